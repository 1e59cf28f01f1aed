package com.syrerio.twg.libs.extevent;

/**
 * Platform waiter that receives the events of the External Event Agents
 * from a named queue and hands each one to
 * {@link ExternalEvent#receiveEvent(String, byte[], int, int)}.
 * The class for the platform is named by
 * TWGEnvironment.getExternalEventWaiterClassName().
 */
public interface ExternalEventWaiter {

	/**
	 * Start waiting for events on the named queue.
	 * 
	 * @param queueName  name of the queue on this machine.
	 * @throws ExternalEventWaiterException if the queue cannot be opened.
	 */
	public void start(String queueName) throws ExternalEventWaiterException;

	/**
	 * Stop waiting for events.
	 */
	public void terminate();

}
