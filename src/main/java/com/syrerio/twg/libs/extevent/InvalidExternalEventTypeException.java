package com.syrerio.twg.libs.extevent;

/**
 * Exception thrown when the event binder method {@link ExternalEvent#addListener(String, ExternalEventListener)}
 * is given an invalid event type argument.
 */
public class InvalidExternalEventTypeException extends
		ExternalEventWaiterException {

	public InvalidExternalEventTypeException() {
		super();
	}

	public InvalidExternalEventTypeException(String cause) {
		super(cause);
	}

	public InvalidExternalEventTypeException(String cause, Throwable throwable) {
		super(cause, throwable);
	}

	public InvalidExternalEventTypeException(Throwable throwable) {
		super(throwable);
	}

}
