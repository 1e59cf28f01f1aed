package com.syrerio.twg.libs;

/**
 * Thrown to indicate that a problem occurred while doing TWG linkage.
 *
 */
public class TWGLinkException extends java.lang.Exception {
    public TWGLinkException() {
	super();
    }
    public TWGLinkException(String err) {
	super(err);
    }
    public TWGLinkException(String err, Throwable cause) {
        super(err,cause);
    }
    public TWGLinkException(Throwable cause) {
        super(cause);
    }
}
