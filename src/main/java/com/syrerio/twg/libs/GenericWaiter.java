package com.syrerio.twg.libs;

/**
 * A condition polled by GenericPoller.
 */
public interface GenericWaiter
{
	/**
	 * Return true once the awaited condition is met.
	 */
	public boolean isDone();

	/**
	 * Called once when polling ends.
	 * @param conditionMet true if isDone() returned true, false if the retries ran out
	 */
	public void done(boolean conditionMet);
}
