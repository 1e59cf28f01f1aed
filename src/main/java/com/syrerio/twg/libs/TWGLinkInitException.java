package com.syrerio.twg.libs;

/**
 * Thrown to indicate an error in initializing a TWG linkage.
 *
 */
public class TWGLinkInitException extends TWGLinkException {
    public TWGLinkInitException() {
	super();
    }
    public TWGLinkInitException(String err) {
	super(err);
    }
    public TWGLinkInitException(String err, Throwable cause) {
        super(err,cause);
    }
    public TWGLinkInitException(Throwable cause) {
        super(cause);
    }
}
