package com.syrerio.twg.libs;

import java.util.LinkedList;

/**
 * A first-in first-out queue of objects.  null is a legal element.
 *
 * All methods synchronize on the queue itself and waiting readers wait on
 * its monitor, so callers may hold synchronized(queue) around enqueue and
 * dequeue (a waiting dequeue gives up the monitor while it waits).
 */
public class ObjectQueue
{
	/** The queued objects, oldest first. */
	private LinkedList list = new LinkedList();

	/**
	 * Add obj at the end of the queue and wake a waiting reader.
	 */
	public synchronized void enqueue(Object obj)
	{
		list.addLast(obj);
		notify();
	}

	/**
	 * Remove and return the oldest object, waiting until there is one.
	 */
	public synchronized Object dequeue() throws InterruptedException
	{
		while (list.isEmpty())
			wait();
		return list.removeFirst();
	}

	/**
	 * Remove and return the oldest object, waiting at most ms milliseconds.
	 * @return the object, or null if none came in time
	 */
	public synchronized Object dequeue(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (list.isEmpty())
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
		return list.removeFirst();
	}

	/**
	 * Return the oldest object without removing it (null when empty).
	 */
	public synchronized Object peek()
	{
		return list.isEmpty() ? null : list.getFirst();
	}

	/**
	 * Remove the first occurrence of obj.
	 * @return true if it was in the queue
	 */
	public synchronized boolean remove(Object obj)
	{
		return list.remove(obj);
	}

	/**
	 * Return the number of queued objects.
	 */
	public synchronized int getQueueLength()
	{
		return list.size();
	}
}
