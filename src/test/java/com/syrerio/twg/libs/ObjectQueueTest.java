/*
 * Checks three things about ObjectQueue: it treats null as an ordinary element, a reader blocked
 * in dequeue while holding the queue's monitor still lets a writer enter synchronized(queue), and
 * a timed dequeue returns null when nothing arrives. The second test runs a job through a
 * QueueBatch and inspects the per-thread debug stack that ServiceThread keeps. pushDebugObject
 * returns a depth, and popDebugObjectsUpToIndex later uses that depth to unwind the stack.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The ObjectQueue and ServiceThread rules the service nodes, logs and queues rest on.
 */
public class ObjectQueueTest
{
	@Test
	public void nullIsAnElementAndWaitersGiveUpTheQueueMonitor() throws Exception
	{
		final ObjectQueue queue = new ObjectQueue();
		// Results pass through a blocking queue so the test thread can wait with a timeout instead
		// of sharing fields with the reader.
		final BlockingQueue got = new ArrayBlockingQueue(4);
		// a reader waiting while it holds synchronized(queue), as ServiceNode and TWGLogImpl do
		Thread reader = new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < 2; i++)
					{
						synchronized (queue)
						{
							Object o = queue.dequeue();
							// A null from dequeue is turned into the string "null" because
							// ArrayBlockingQueue does not accept null elements.
							got.put(o == null ? "null" : o);
						}
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		// The pause lets the reader block in dequeue first. Entering the monitor below then proves
		// the waiting reader gave it up; if it had not, this block would hang.
		Thread.sleep(50);
		synchronized (queue)
		{
			queue.enqueue("first");
			queue.enqueue(null);   // the stop element
		}
		assertEquals("first", got.poll(5, TimeUnit.SECONDS));
		assertEquals("null", got.poll(5, TimeUnit.SECONDS));

		// a timed wait ends with null when nothing comes
		long t0 = System.currentTimeMillis();
		assertNull(queue.dequeue(80));
		// The bound of 70 ms leaves 10 ms of slack below the 80 ms timeout.
		assertTrue(System.currentTimeMillis() - t0 >= 70);
		assertEquals(0, queue.getQueueLength());
	}

	@Test
	public void serviceThreadsShowWhatTheyAreDoing() throws Exception
	{
		final BlockingQueue stacks = new ArrayBlockingQueue(1);
		final QueueElement job = new QueueElement()
		{
			public void process(int type)
			{
				ServiceThread.pushDebugObject("inner step");
				stacks.add(((ServiceThread) Thread.currentThread()).generateDebugStack());
			}

			public String toString()
			{
				return "the job";
			}
		};
		QueueBatch batch = new QueueBatch("debug");
		batch.enqueue(job);
		// The stack is captured inside process on the service thread. It holds the job, the call
		// note pushed by the thread, and the step pushed by the job, in that order.
		Vect stack = (Vect) stacks.poll(5, TimeUnit.SECONDS);
		assertEquals(3, stack.size());
		assertEquals("the job", stack.elementAt(0));
		assertEquals("Calling element.process(QueueElement.QTYPE_BATCH)", stack.elementAt(1));
		assertEquals("inner step", stack.elementAt(2));

		// the current thread's stack is dumped, and popped back to the depth returned
		int depth = ServiceThread.pushDebugObject("outer");
		ServiceThread.pushDebugObject("nested");
		StringWriter out = new StringWriter();
		ServiceThread.dumpThreadDebugObjects(out);
		assertTrue(out.toString().contains("  outer\r\n  nested\r\n"));
		ServiceThread.popDebugObjectsUpToIndex(depth);
		out = new StringWriter();
		ServiceThread.dumpThreadDebugObjects(out);
		assertTrue(!out.toString().contains("outer"));
	}
}
