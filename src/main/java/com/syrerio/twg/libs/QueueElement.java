package com.syrerio.twg.libs;

/**
 * An object that can be enqueued on a QueueBatch or a QueueTimer.
 */
public interface QueueElement
{
	/** Type passed to process() by a QueueBatch. */
	public static final int QTYPE_BATCH = 1;

	/** Type passed to process() by a QueueTimer. */
	public static final int QTYPE_TIMER = 2;

	/**
	 * Called by the queue's service thread.
	 * @param type QTYPE_BATCH or QTYPE_TIMER
	 */
	public void process(int type);
}
