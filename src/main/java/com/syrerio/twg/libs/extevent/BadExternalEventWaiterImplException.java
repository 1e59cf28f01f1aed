package com.syrerio.twg.libs.extevent;

/**
 * Exception thrown when the External Event Waiter implementation
 * cannot be loaded or instantiated.
 */
public class BadExternalEventWaiterImplException extends ExternalEventWaiterException {

	public BadExternalEventWaiterImplException() {
		super();
	}

	public BadExternalEventWaiterImplException(String cause) {
		super(cause);
	}

	public BadExternalEventWaiterImplException(String cause,
			Throwable throwable) {
		super(cause, throwable);
	}

	public BadExternalEventWaiterImplException(Throwable throwable) {
		super(throwable);
	}

}
