package com.syrerio.twg.libs;

public class TWGByteStreamException extends Exception {

    /**
     * TWGByteStreamException - default constructor
     */
    public TWGByteStreamException() {
        super();
    }

    /**
     * TWGByteStreamException - constructor
     *
     * @param  message
     */
    public TWGByteStreamException(String message) {
        super(message);
    }

    /**
     * TWGByteStreamException - constructor
     *
     * @param  message
     * @param  cause
     */
    public TWGByteStreamException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * TWGByteStreamException - constructor
     *
     * @param  cause
     */
    public TWGByteStreamException(Throwable cause) {
        super(cause);
    }
}
