package com.syrerio.twg.libs;

/**
 * Thrown to indicate that a parameter passed to a class constructor in
 * a linkage is out of range or otherwise invalid.
 */
public class TWGInitParmException extends TWGLinkInitException {
    public TWGInitParmException() {
	super();
    }
    public TWGInitParmException(String err) {
	super(err);
    }
    public TWGInitParmException(String err, Throwable cause) {
        super(err,cause);
    }
    public TWGInitParmException(Throwable cause) {
        super(cause);
    }
}
