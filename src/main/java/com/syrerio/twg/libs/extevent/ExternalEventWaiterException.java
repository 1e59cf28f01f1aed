/*
 * Checked exception for the external event waiter package; each of its four constructors passes
 * its message and cause straight to Exception.
 */
package com.syrerio.twg.libs.extevent;

/**
 * Base exception for External Event Waiter Exceptions.
 */
public class ExternalEventWaiterException extends Exception {

	public ExternalEventWaiterException() {
		super();
	}

	public ExternalEventWaiterException(String message) {
		super(message);
	}

	/**
	 * Wraps an underlying failure while supplying a custom message.
	 */
	public ExternalEventWaiterException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExternalEventWaiterException(Throwable cause) {
		super(cause);
	}

}
