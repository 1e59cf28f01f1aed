package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * J17: reader/writer lock.
 */
public class ReadWriteMuxTest
{
	/** Start a thread taking read or write access; latch counts down once it has it. */
	private static Thread taker(final ReadWriteMux mux, final boolean write, final CountDownLatch got)
	{
		// The access is released right after the countdown, so a counted latch means access was
		// granted, not that it is still held.
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					if (write)
						mux.requestWriteAccess();
					else
						mux.requestReadAccess();
					got.countDown();
					if (write)
						mux.releaseWriteAccess();
					else
						mux.releaseReadAccess();
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		// Daemon threads, so a taker still blocked when the test ends does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void readersShareWritersExclude() throws Exception
	{
		ReadWriteMux mux = new ReadWriteMux();

		// readers share: another reader gets in while we read, a writer waits
		mux.requestReadAccess();
		CountDownLatch reader = new CountDownLatch(1);
		taker(mux, false, reader);
		assertTrue(reader.await(5, TimeUnit.SECONDS));
		CountDownLatch writer = new CountDownLatch(1);
		taker(mux, true, writer);
		// 100 ms only shows the writer is still waiting, not that it would wait forever.
		assertFalse(writer.await(100, TimeUnit.MILLISECONDS));
		mux.releaseReadAccess();
		assertTrue(writer.await(5, TimeUnit.SECONDS));

		// a writer (also nested, and reading inside) keeps others out until its last release
		mux.requestWriteAccess();
		mux.requestWriteAccess();
		// The write holder may also take read access without blocking itself.
		mux.requestReadAccess();
		mux.releaseReadAccess();
		CountDownLatch other = new CountDownLatch(2);
		taker(mux, false, other);
		taker(mux, true, other);
		// Only one of two nested write accesses is released, so the mux stays write-locked.
		mux.releaseWriteAccess();
		assertFalse(other.await(100, TimeUnit.MILLISECONDS));
		// Neither the reader nor the writer got in.
		assertEquals(2, other.getCount());
		mux.releaseWriteAccess();
		assertTrue(other.await(5, TimeUnit.SECONDS));
	}
}
