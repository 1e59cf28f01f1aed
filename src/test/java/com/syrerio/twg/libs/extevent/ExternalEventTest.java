/*
 * Starts ExternalEvent's waiter on queue "q" under a temp root, where the test expects a Unix
 * domain socket at tempdata/q. One listener registered for "H7TEST    " pushes events into a
 * blocking queue, which the tests poll with timeouts. Each message starts with a ten-byte type
 * field, and any bytes after it are the event data.
 */
package com.syrerio.twg.libs.extevent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.log.TWGRas;

/**
 * J20: events written to the queue of ExternalEvent.start (the Unix waiter's socket
 * in tempdata) reach their listeners.
 */
public class ExternalEventTest
{
	static File root, queue;
	static BlockingQueue events = new LinkedBlockingQueue();

	@BeforeClass
	public static void setUp() throws Exception
	{
		root = Files.createTempDirectory("h7ev").toFile();
		System.setProperty("twg.directory.root", root.getPath());
		// The source is padded with spaces to the ten bytes of the type field.
		ExternalEvent.addListener("H7TEST    ", new ExternalEventListener() {
			public void receiveExternalEvent(ExternalEvent event) {
				events.add(event);
			}
		});
		ExternalEvent.start("q");
		queue = new File(root, "tempdata/q");
	}

	@AfterClass
	public static void tearDown()
	{
		ExternalEvent.terminate();
		// terminate must remove the socket file.
		assertFalse(queue.exists());
	}

	/**
	 * Each event uses its own connection, closed after one write.
	 */
	static void send(byte[] event) throws Exception
	{
		try (SocketChannel sc = SocketChannel.open(StandardProtocolFamily.UNIX)) {
			sc.connect(UnixDomainSocketAddress.of(queue.toPath()));
			sc.write(ByteBuffer.wrap(event));
		}
	}

	@Test
	public void eventReachesListener() throws Exception
	{
		send("H7TEST    first".getBytes());
		// The event with no listener is dropped, so the second event polled is the third one sent.
		send("OTHERTYPE no listener".getBytes());
		send("H7TEST    ".getBytes());
		ExternalEvent e = (ExternalEvent) events.poll(5, TimeUnit.SECONDS);
		assertNotNull(e);
		assertEquals("H7TEST    ", e.getSource());
		assertArrayEquals("first".getBytes(), e.getData());
		e = (ExternalEvent) events.poll(5, TimeUnit.SECONDS);
		assertNotNull(e);
		// A message holding only the type field gives null data, not an empty array.
		assertEquals(null, e.getData());
	}

	/** A RASPARMUPD event with sysout, components and types changes TWGRas's trace settings. */
	@Test
	public void rasParmUpdate() throws Exception
	{
		TWGRas.initialize("H7Ras");
		long comps = TWGRas.CONSOLE | TWGRas.SNMP | TWGRas.HMC;
		assertTrue(TWGRas.getComponents() != comps);
		// Ten bytes of type, one byte for the sysout flag, eight bytes of components and four
		// bytes of types make 23.
		byte[] data = new byte[10 + 13];
		System.arraycopy(TWGRas.EVENT_TYPE_RASPARMUPD.getBytes(), 0, data, 0, 10);
		data[10] = 0;
		// The components go at offset 11 and the types at offset 19, both in the little-endian
		// order of IntelByteBuffer.
		IntelByteBuffer.WriteLong64(data, comps, 11);
		IntelByteBuffer.WriteLONG(data, TWGRas.getTypes() | 1, 19);
		send(data);
		// The waiter thread applies the update, so the test polls up to 50 times at 100 ms
		// intervals.
		for (int i = 0; i < 50 && TWGRas.getComponents() != comps; i++)
			Thread.sleep(100);
		assertEquals(comps, TWGRas.getComponents());
		TWGRas.terminate();
	}
}
