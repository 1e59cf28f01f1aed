package com.syrerio.twg.log;

/** This class just defines various exceptions specific to remote logs.
 */

public class TWGRemoteLogException extends Exception {

    public TWGRemoteLogException() {
    }

    public TWGRemoteLogException(String message) {
	    super(message);
    }

    public TWGRemoteLogException(String message, Throwable throwable) {
	    super(message, throwable);
    }

    public TWGRemoteLogException(Throwable throwable) {
	    super(throwable);
    }



}
