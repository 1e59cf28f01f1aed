/*
 * Drives QueueBatch, QueueTimer and GenericPoller with elements that record "name:type" in
 * synchronized lists, or count down latches, from worker threads. The main thread waits on
 * waitForIdle or on a latch before it asserts, so every result is visible by then.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * J8: work queues (QueueBatch, QueueTimer, GenericPoller).
 */
public class WorkQueueTest
{
	/** An element recording the type it was processed with. */
	private static class Job implements QueueElement
	{
		/**
		 * Worker threads add to this list concurrently, so callers pass a synchronized list.
		 */
		final List done;
		final String name;

		Job(List done, String name)
		{
			this.done = done;
			this.name = name;
		}

		public void process(int type)
		{
			done.add(name + ":" + type);
		}
	}

	@Test
	public void batchThreadsProcessEveryElement()
	{
		List done = Collections.synchronizedList(new ArrayList());
		QueueBatch fixed = new QueueBatch("fixed", 3);
		// on demand: threads are started by enqueue and die after 50 ms idle
		QueueBatch onDemand = new QueueBatch("demand", 2, true, 50);
		for (int i = 0; i < 20; i++)
		{
			fixed.enqueue(new Job(done, "f" + i));
			onDemand.enqueue(new Job(done, "d" + i));
		}
		// waitForIdle blocks until each queue has drained, so the count of 40 sees every job.
		fixed.waitForIdle();
		onDemand.waitForIdle();
		assertEquals(40, done.size());
		assertTrue(done.contains("f19:" + QueueElement.QTYPE_BATCH));
		assertTrue(done.contains("d0:" + QueueElement.QTYPE_BATCH));
		assertEquals(0, fixed.getQueuedCount());
	}

	@Test
	public void timerRunsElementsInTimeOrderAndRemoveCancels() throws Exception
	{
		List done = Collections.synchronizedList(new ArrayList());
		final CountDownLatch last = new CountDownLatch(1);
		QueueTimer timer = new QueueTimer("timer");
		// now is taken once, and the absolute times are set from it. For the expected order a, b,
		// c to hold, the 60 given with false must act as a delay from now.
		long now = System.currentTimeMillis();
		Job cancelled = new Job(done, "x");
		timer.enqueue(new Job(done, "c"), now + 240);
		timer.enqueue(new Job(done, "a"), 60, false);
		timer.enqueue(cancelled, now + 100);
		timer.enqueue(new Job(done, "b"), new java.util.Date(now + 150));
		timer.enqueue(new QueueElement()
		{
			public void process(int type)
			{
				last.countDown();
			}
		}, now + 300);
		// Removing before the due time cancels the element; a second remove finds nothing and
		// returns false.
		assertTrue(timer.remove(cancelled));
		assertFalse(timer.remove(cancelled));

		assertTrue(last.await(5, TimeUnit.SECONDS));
		// The last element was due at now + 300, and the timer never runs it early.
		assertTrue(System.currentTimeMillis() >= now + 300);
		int t = QueueElement.QTYPE_TIMER;
		assertEquals(List.of("a:" + t, "b:" + t, "c:" + t), done);
	}

	@Test
	public void timerThreadOutlivesElementThatThrows() throws Exception
	{
		final CountDownLatch ran = new CountDownLatch(1);
		QueueTimer timer = new QueueTimer("throwing", 1);
		// The first element throws at 10 ms; the second, due at 60 ms, must still run on the same
		// timer.
		timer.enqueue(new QueueElement()
		{
			public void process(int type)
			{
				throw new IllegalStateException("element failed");
			}
		}, 10, false);
		timer.enqueue(new QueueElement()
		{
			public void process(int type)
			{
				ran.countDown();
			}
		}, 60, false);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void pollerReportsConditionOrRetriesRunOut() throws Exception
	{
		final AtomicInteger polls = new AtomicInteger();
		// The poller threads write these flags, and the main thread reads them only after
		// finished.await, which orders the writes before the reads.
		final boolean[] results = new boolean[2];
		final CountDownLatch finished = new CountDownLatch(2);
		// met at the third poll
		GenericPoller.wait(new GenericWaiter()
		{
			public boolean isDone()
			{
				// Only the first waiter increments polls, so a final count of 3 shows polling
				// stopped once the condition held.
				return polls.incrementAndGet() >= 3;
			}

			public void done(boolean conditionMet)
			{
				results[0] = conditionMet;
				finished.countDown();
			}
		}, 20, GenericPoller.INFINITE);
		// never met: given up after 2 polls
		GenericPoller.wait(new GenericWaiter()
		{
			public boolean isDone()
			{
				return false;
			}

			public void done(boolean conditionMet)
			{
				results[1] = !conditionMet;
				finished.countDown();
			}
		}, 20, 2);

		assertTrue(finished.await(5, TimeUnit.SECONDS));
		assertEquals(3, polls.get());
		assertTrue(results[0]);
		assertTrue(results[1]);
	}
}
