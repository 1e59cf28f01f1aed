/*
 * Exercises service nodes of the local factory inside one JVM. setUp builds a sender and a
 * listener node under a temp root and gives the listener three handlers: Adder for CMD_ADD, a
 * CMD_TEXT handler that decodes text into the texts queue, and a CMD_NEVER handler that postpones
 * its reply and puts the command into the postponed queue. Tests send through the sender or
 * through extra nodes, then read results from the command itself or from those queues; tests that
 * depend on a queue clear it first. Both nodes are closed once, after all tests.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J3 in one JVM: service nodes of the local factory (pure-Java path) exchange commands.
 */
public class ServiceNodeTest
{
	/**
	 * Command codes used as listener keys; CMD_NEVER gets an answer only if a test sends the
	 * postponed reply itself.
	 */
	static final long CMD_ADD = 0x4801;
	static final long CMD_TEXT = 0x4802;
	static final long CMD_NEVER = 0x4803;

	static ServiceNode sender, listener;
	/**
	 * Filled on listener threads and read by tests with timed polls, so a test waits for the
	 * listener without sleeping.
	 */
	static BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
	static BlockingQueue<Command> postponed = new LinkedBlockingQueue<Command>();

	/**
	 * Four bytes written by WriteLONG at offset 0; ReadLONG at offset 0 reads the same int back.
	 */
	static byte[] longParm(int v)
	{
		byte[] b = new byte[4];
		IntelByteBuffer.WriteLONG(b, v, 0);
		return b;
	}

	/** Answers CMD_ADD: output 0 the sum, output 1 the product of the two input parms, rc 7. */
	static class Adder implements CommandReceivedListener
	{
		/**
		 * For inputs 6 and 7 it appends output 0 = 13, then output 1 = 42; the order of the
		 * AddOutputParm calls fixes the output indexes.
		 */
		public boolean CommandReceived(ServiceNode sn, Command cmd)
		{
			int a = IntelByteBuffer.ReadLONG(cmd.InputParm(0), 0);
			int b = IntelByteBuffer.ReadLONG(cmd.InputParm(1), 0);
			cmd.AddOutputParm(longParm(a + b));
			cmd.AddOutputParm(longParm(a * b));
			cmd.SetReturnCode(7);
			return true;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		File root = Files.createTempDirectory("h3sn").toFile();
		new File(root, "data").mkdir();
		new File(root, "tempdata").mkdir();
		System.setProperty("twg.directory.root", root.getPath());
		System.setProperty("twg.rmi.create.registry", "true");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());
		// The pid suffix keeps these node names apart from those of another test process on the
		// machine.
		String tag = Long.toString(ProcessHandle.current().pid());
		sender = new ServiceNode("H3Sender" + tag);
		listener = new ServiceNode("H3Listener" + tag);
		listener.RegisterCommandListener(CMD_ADD, new Adder());
		listener.RegisterCommandListener(CMD_TEXT, (sn, cmd) -> {
			// The text is decoded from offset 0 of input 0; the IPCStringWriter test reads it from
			// the queue.
			texts.add(IntelByteBuffer.ReadCompUnicode(cmd.InputParm(0), 0));
			return true;
		});
		listener.RegisterCommandListener(CMD_NEVER, (sn, cmd) -> {
			postponed.add(cmd);
			// The sender stays waiting until SendPostponedReply, its timeout, or the end of its
			// node.
			cmd.PostponeReply();
			return true;
		});
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		sender.Close();
		listener.Close();
	}

	static Command addCommand(CommandCompleteListener ccl) throws Exception
	{
		// ccl may be null for synchronous sends, which read the results straight from the command.
		Command cmd = new Command(CMD_ADD, ccl);
		cmd.SetDestinationAddress(listener.Name());
		cmd.AddInputParm(longParm(6));
		cmd.AddInputParm(longParm(7));
		return cmd;
	}

	@Test
	public void sendCommandGetsOutputParmsAndReturnCode() throws Exception
	{
		Command cmd = addCommand(null);
		// A session mode set before sending is still reported by the command after the reply.
		cmd.SetSessionMode(Command.SESSION_PREFERRED);
		assertTrue(sender.SendCommand(cmd));
		assertEquals(7, cmd.ReturnCode());
		assertEquals(2, cmd.NumOutputParms());
		assertEquals(13, IntelByteBuffer.ReadLONG(cmd.OutputParm(0), 0));
		assertEquals(42, IntelByteBuffer.ReadLONG(cmd.OutputParm(1), 0));
		assertEquals(Command.SESSION_PREFERRED, cmd.SessionMode());
	}

	@Test
	public void sendAsynchCommandCallsCommandComplete() throws Exception
	{
		final CountDownLatch done = new CountDownLatch(1);
		// The callback only counts down the latch; results are checked once the await shows
		// completion, with a 10-second limit.
		Command cmd = addCommand(c -> done.countDown());
		assertTrue(sender.SendAsynchCommand(cmd));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(7, cmd.ReturnCode());
		assertEquals(42, IntelByteBuffer.ReadLONG(cmd.OutputParm(1), 0));
	}

	@Test
	public void sendLocalCommandHandsTheCommandItself() throws Exception
	{
		Command cmd = addCommand(null);
		assertTrue(sender.SendLocalCommand(cmd));
		assertEquals(7, cmd.ReturnCode());
		assertEquals(13, IntelByteBuffer.ReadLONG(cmd.OutputParm(0), 0));
	}

	@Test(timeout = 5000)
	public void commandToMissingNodeFails() throws Exception
	{
		Command cmd = new Command(CMD_ADD);
		// No node has this name, so the return code is the send-buffer failure with the sender
		// flag and no low-byte reason, unlike the cross-JVM refusal, which adds 0xFF.
		cmd.SetDestinationAddress("H3NoSuchNode");
		sender.SendCommand(cmd);
		assertEquals(Command.CMDRET_SEND_BUFFER_FAILED | Command.CMD_SENDER_FLAG, cmd.ReturnCode());
	}

	@Test(timeout = 10000)
	public void unansweredCommandTimesOut() throws Exception
	{
		Command cmd = new Command(CMD_NEVER);
		cmd.SetDestinationAddress(listener.Name());
		// CMD_NEVER is postponed and never answered, so after 300 ms SendCommand returns with
		// CMDRET_SEND_TIMEOUT; the 10-second test limit catches a hang.
		cmd.SetTimeOut(300);
		sender.SendCommand(cmd);
		assertEquals(Command.CMDRET_SEND_TIMEOUT, cmd.ReturnCode());
	}

	/** A listener answers a command from a local node with a postponed reply. */
	@Test(timeout = 10000)
	public void postponedReplyToLocalSender() throws Exception
	{
		// Cleared so that the poll below returns this command and not one left over by an earlier
		// test.
		postponed.clear();
		final CountDownLatch done = new CountDownLatch(1);
		Command cmd = new Command(CMD_NEVER, c -> done.countDown());
		cmd.SetDestinationAddress(listener.Name());
		assertTrue(sender.SendLocalAsyncCommand(cmd));
		// The command as the listener got it; its return code is set to 9 and sent back, and the
		// sender's completion callback must then see 9.
		Command received = postponed.poll(5, TimeUnit.SECONDS);
		received.SetReturnCode(9);
		assertTrue(listener.SendPostponedReply(received));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(9, cmd.ReturnCode());
	}

	/** Sends a CMD_NEVER from node in a thread of its own; returns once the listener holds it. */
	static Thread pendingSend(final ServiceNode node, final Command cmd) throws Exception
	{
		postponed.clear();
		cmd.SetDestinationAddress(listener.Name());
		// Sixty seconds is well past the test limit, so the send can end only through the close or
		// death path under test.
		cmd.SetTimeOut(60000);
		Thread t = new Thread(() -> {
			// Exceptions are ignored; the test judges the outcome by the return code.
			try {
				node.SendCommand(cmd);
			} catch (Exception e) {
			}
		});
		// A daemon thread cannot keep the JVM alive if its send never returns.
		t.setDaemon(true);
		t.start();
		// Returning only after the listener holds the command guarantees the send is pending when
		// the caller acts.
		assertNotNull(postponed.poll(5, TimeUnit.SECONDS));
		return t;
	}

	/** Closing a node, and its death, complete and wake a synchronous send still waiting for its reply. */
	@Test(timeout = 20000)
	public void closeOrDeathWakesPendingSend() throws Exception
	{
		long pid = ProcessHandle.current().pid();
		ServiceNode closed = new ServiceNode("H3Closed" + pid);
		ServiceNode died = new ServiceNode("H3Died" + pid);
		Command c1 = new Command(CMD_NEVER);
		Command c2 = new Command(CMD_NEVER);
		Thread t1 = pendingSend(closed, c1);
		Thread t2 = pendingSend(died, c2);
		// One node is closed and the other gets a death event; each pending send must end with
		// CMDRET_NO_LOCAL_SVCNODE_IMPL.
		closed.Close();
		died.EnqueueServiceNodeDeath();
		t1.join(5000);
		t2.join(5000);
		assertFalse(t1.isAlive());
		assertFalse(t2.isAlive());
		assertEquals(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL, c1.ReturnCode());
		assertEquals(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL, c2.ReturnCode());
	}

	/** A node with its own thread, made in a daemon thread group and idle, times out what it sends. */
	@Test(timeout = 20000)
	public void idleNodeOfDaemonGroupTimesOutItsCommand() throws Exception
	{
		// A one-slot array lets the lambda hand the node out; the join below makes the stored
		// value visible to this thread.
		final ServiceNode[] node = new ServiceNode[1];
		ThreadGroup tg = new ThreadGroup("H3Daemons");
		tg.setDaemon(true);
		// The node is built on a thread of the daemon group, and that thread ends right after.
		Thread t = new Thread(tg, () -> {
			try {
				node[0] = new ServiceNode("H3Daemon" + ProcessHandle.current().pid());
			} catch (Exception e) {
			}
		});
		t.start();
		t.join();
		Thread.sleep(200);	// its thread now waits for work
		Command cmd = new Command(CMD_NEVER);
		cmd.SetDestinationAddress(listener.Name());
		cmd.SetTimeOut(300);
		// Even from that idle node, the send ends through its 300 ms timeout instead of hanging.
		node[0].SendCommand(cmd);
		assertEquals(Command.CMDRET_SEND_TIMEOUT, cmd.ReturnCode());
		node[0].Close();
	}

	/** A compressed object parm cut short is reported corrupt. */
	@Test(timeout = 5000)
	public void truncatedObjectParmIsCorrupt() throws Exception
	{
		byte[] whole = Command.CompressObject("an object parm");
		Command cmd = new Command(CMD_TEXT);
		// Half of the compressed bytes go in through the offset and length overload; decoding must
		// throw StreamCorruptedException, and fail() is reached otherwise.
		cmd.AddInputParm(whole, 0, whole.length / 2);
		try {
			cmd.GetObjectFromInputParm(0);
			fail();
		} catch (StreamCorruptedException e) {
		}
	}

	/** The system name set is the one read back. */
	@Test
	public void localSystemNameIsTheOneSet() throws Exception
	{
		// The old name is restored in finally so later tests see the original.
		String old = ServiceNode.LocalSystemName();
		ServiceNode.SetLocalSystemName("H3System");
		try {
			assertEquals("H3System", ServiceNode.LocalSystemName());
		} finally {
			ServiceNode.SetLocalSystemName(old);
		}
	}

	/** The first (by ifindex) non-loopback, non-zero address in /sys/class/net, or zeros. */
	static String firstMacAddress() throws Exception
	{
		// Kept when no interface qualifies.
		String first = "000000000000";
		int firstIndex = Integer.MAX_VALUE;
		// Each interface directory under /sys/class/net has address, ifindex and type files;
		// try-with-resources closes the listing.
		try (java.util.stream.Stream<Path> nets = Files.list(Paths.get("/sys/class/net"))) {
			for (Path net : (Iterable<Path>) nets::iterator) {
				// Colons are dropped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
				String addr = Files.readString(net.resolve("address")).trim().replace(":", "");
				int index = Integer.parseInt(Files.readString(net.resolve("ifindex")).trim());
				// An interface whose type file reads 772 counts as loopback here.
				boolean loopback = Files.readString(net.resolve("type")).trim().equals("772");
				// Addresses that are not 12 hex digits, or are all zeros, are skipped; among the
				// rest the lowest ifindex wins.
				if (!loopback && addr.length() == 12 && !addr.equals("000000000000") && index < firstIndex) {
					first = addr;
					firstIndex = index;
				}
			}
		}
		return first;
	}

	/** The local node's MAC address is this machine's (zeros and no list where it has none). */
	@Test
	public void localMacAddressIsThisMachines() throws Exception
	{
		String first = firstMacAddress();
		// formatHex writes lowercase hex with no separators, the same form firstMacAddress
		// returns.
		assertEquals(first, HexFormat.of().formatHex(ServiceNode.LocalMACAddress()));
		byte[][] list = ServiceNode.LocalMacAddressList();
		// An empty list is compared as zeros, matching firstMacAddress's default.
		assertEquals(first, list.length == 0 ? "000000000000" : HexFormat.of().formatHex(list[0]));
	}

	@Test
	public void ipcStringWriterSendsEachFlushAsCommand() throws Exception
	{
		// Each flush sends the buffered text to the listener as one CMD_TEXT, so two flushes give
		// two texts in order; the umlauts check that non-ASCII text survives.
		IPCStringWriter w = new IPCStringWriter(sender, CMD_TEXT, listener.Name());
		w.write("Grüße, node");
		w.flush();
		w.write("again");
		w.flush();
		assertEquals("Grüße, node", texts.poll(5, TimeUnit.SECONDS));
		assertEquals("again", texts.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void ipcStringWriterKeepsTextItCouldNotSend() throws Exception
	{
		// The node is closed before the writer uses it, so the flush cannot send and the text
		// remains readable through toString.
		ServiceNode closed = new ServiceNode("H3Closed" + ProcessHandle.current().pid());
		closed.Close();
		IPCStringWriter w = new IPCStringWriter(closed, CMD_TEXT, listener.Name());
		w.write("kept");
		w.flush();
		assertEquals("kept", w.toString());
	}
}
