package com.syrerio.twg.libs;

/**
 * Thrown to indicate that a TCP gateway link mechanism was specified in
 * an argument to a constructor but that that link mechanism is unsupported
 * in the specified linkage.
 */
public class TWGLinkNotSupportedException extends TWGLinkInitException {
    public TWGLinkNotSupportedException() {
	super();
    }
    public TWGLinkNotSupportedException(String err) {
	super(err);
    }
    public TWGLinkNotSupportedException(String err, Throwable cause) {
        super(err,cause);
    }
    public TWGLinkNotSupportedException(Throwable cause) {
        super(cause);
    }
}
