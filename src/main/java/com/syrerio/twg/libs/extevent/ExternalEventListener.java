package com.syrerio.twg.libs.extevent;

import java.util.EventListener;

/**
 * Listener for the events of one External Event type, registered with
 * {@link ExternalEvent#addListener(String, ExternalEventListener)}.
 */
public interface ExternalEventListener extends EventListener {

	/**
	 * Called for each event of the type the listener is registered for.
	 * 
	 * @param event  the event; its source is the 10 character event type.
	 */
	public void receiveExternalEvent(ExternalEvent event);

}
