package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The console link's packet layer over TCP/IP on loopback: messages are cut into packets of
 * at most 2048 bytes with transfer ids and joined again, also while several are in flight.
 */
public class TWGDataLinkMultiplexerTest
{
	TWGTCPIPLink consoleLink;
	TWGDataLink serverLink;
	Recording rec;
	TWGDataLinkMultiplexer sender, receiver;
	ExecutorService pool = Executors.newCachedThreadPool();

	/** Hands every call to a link and records the largest packet written. */
	static class Recording implements TWGDataLink
	{
		TWGDataLink l;
		/**
		 * Updated from the multiplexer's writing threads, hence the synchronized TWGWriteData.
		 */
		int maxWrite, writes;
		Recording(TWGDataLink l) { this.l = l; }
		public void TWGInitializeConsoleLink(String s) {}
		public boolean TWGOpenLink(String h, String u, String p) { return true; }
		public boolean TWGOpenLink(String h, long a) { return true; }
		public synchronized void TWGWriteData(byte[] b, int off, int len) throws IOException
		{
			maxWrite = Math.max(maxWrite, len);
			writes++;
			l.TWGWriteData(b, off, len);
		}
		public int TWGReadData(byte[] b, int off, int len) throws IOException { return l.TWGReadData(b, off, len); }
		public void TWGCloseLink() throws IOException { l.TWGCloseLink(); }
		public void TWGInitializeServerLink(String s) {}
		public TWGDataLink TWGServerListen() { return null; }
		public String TWGGetHostname() { return l.TWGGetHostname(); }
		public String TWGGetLinkDriverName(Locale loc) { return l.TWGGetLinkDriverName(loc); }
	}

	@Before
	public void connect() throws Exception
	{
		final TWGTCPIPLink listen = new TWGTCPIPLink();
		// Port 0 takes a free port, which is read back from server_sock below.
		listen.TWGInitializeServerLink("0 -interface 127.0.0.1");
		// Accept runs in the pool so it is already waiting when the console opens the link.
		Future<TWGDataLink> acc = pool.submit(() -> listen.TWGServerListen());
		consoleLink = new TWGTCPIPLink();
		consoleLink.TWGInitializeConsoleLink(Integer.toString(listen.server_sock.getLocalPort()));
		assertTrue(consoleLink.TWGOpenLink("127.0.0.1", "u", "p"));
		serverLink = acc.get(10, TimeUnit.SECONDS);
		// Only the listening socket is closed; the accepted serverLink stays in use.
		listen.TWGCloseLink();
		rec = new Recording(consoleLink);
		sender = new TWGDataLinkMultiplexer(rec);
		receiver = new TWGDataLinkMultiplexer(serverLink);
	}

	@After
	public void close() throws Exception
	{
		sender.Shutdown();
		receiver.Shutdown();
		serverLink.TWGCloseLink();
		pool.shutdownNow();
	}

	static byte[] message(int tag, int len)
	{
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = (byte) (tag * 31 + i * 7 + i / 251);
		// The tag in byte 0 identifies each message, since several are in flight and may arrive in
		// any order.
		b[0] = (byte) tag;
		return b;
	}

	TWGReceiveObject receive() throws Exception
	{
		return pool.submit(() -> receiver.ReceiveMessage()).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void messagesAreSplitAndJoined() throws Exception
	{
		// 2044 is the largest message fitting one 2048-byte packet, and 2045 the smallest that is
		// split.
		int[] sizes = { 2044, 2045, 10000 };
		Map<Integer, byte[]> sent = new HashMap<>();
		for (int t = 0; t < sizes.length; t++) {
			sent.put(t, message(t, sizes[t]));
			sender.EnqueueTransmitMessage(sent.get(t), 0, sizes[t]);
		}
		// header and data given apart are sent as one message; the caller may reuse its buffers at once
		byte[] hdr = message(3, 3);
		byte[] data = message(9, 5000);
		byte[] joined = new byte[5003];
		System.arraycopy(hdr, 0, joined, 0, 3);
		System.arraycopy(data, 0, joined, 3, 5000);
		sent.put(3, joined);
		sender.EnqueueTransmitMessage(hdr, 0, 3, data, 0, 5000);
		// Overwriting the caller's buffers after enqueueing must not change what is sent.
		hdr[0] = 99;
		data[0] = 99;

		TWGReceiveObject first = receive();
		byte[] firstMsg = first.MessageBuffer();
		byte[] firstCopy = firstMsg.clone();
		Map<Integer, byte[]> got = new HashMap<>();
		got.put((int) firstMsg[0], firstMsg);
		for (int i = 1; i < sent.size(); i++) {
			byte[] m = receive().MessageBuffer();
			got.put((int) m[0], m);
		}
		for (int t = 0; t < sent.size(); t++)
			assertArrayEquals("message " + t, sent.get(t), got.get(t));
		// the receive buffer of the multiplexer is reused: a message must not change afterwards
		assertArrayEquals(firstCopy, firstMsg);
		assertTrue("packet of " + rec.maxWrite + " bytes", rec.maxWrite <= 2048);
		// 1 + 2 + 5 + 3 packets
		assertEquals(11, rec.writes);
	}

	@Test
	public void badPacketsAreDropped() throws Exception
	{
		// a full-message packet with a wrong checksum
		byte[] bad = { 0, 1, 0, 0, 42 };
		// Its checksum byte would have to be 'M' ^ 0 ^ 1 ^ 0, which is not 0.
		consoleLink.TWGWriteData(bad, 0, bad.length);
		// a frame longer than any packet (its rest is skipped by the TCP/IP link)
		byte[] big = message(0, 20000);
		// Byte 3 is 'M' XORed with bytes 0 to 2, so this frame passes the checksum and is dropped
		// only for its length.
		big[3] = (byte) ('M' ^ big[0] ^ big[1] ^ big[2]);
		consoleLink.TWGWriteData(big, 0, big.length);
		// the middle of a split message nobody started
		byte[] orphan = { 2, 7, 7, (byte) ('M' ^ 2 ^ 7 ^ 7), 1, 2 };
		consoleLink.TWGWriteData(orphan, 0, orphan.length);
		byte[] good = message(3, 300);
		sender.EnqueueTransmitMessage(good, 0, good.length);
		// The good message still arrives whole after the dropped frames.
		assertArrayEquals(good, receive().MessageBuffer());
	}

	@Test
	public void frameOfOverTwoMegabytesKeepsItsLength() throws Exception
	{
		// 2100000 needs a four-byte length; the reader takes what fits and skips the rest
		byte[] huge = message(0, 2100000);
		// The read is started first so the 2100000-byte write has a reader and cannot stall on a
		// full socket buffer.
		Future<Integer> len = pool.submit(() -> serverLink.TWGReadData(new byte[2048], 0, 2048));
		consoleLink.TWGWriteData(huge, 0, huge.length);
		assertEquals(2100000, (int) len.get(10, TimeUnit.SECONDS));
	}
}
