/*
 * Runs TWGIPCServerLink behind a TCP/IP listener on a free loopback port and connects
 * TWGIPCClientLink to it. A daemon thread accepts connections in a loop, wraps each one in a
 * server link with Security and Listener, and queues it in servers. Security records each password
 * it receives and Listener records start and failure events, so tests see the server side through
 * these queues. Polls wait at most 10 seconds, and tests clear the queues they depend on.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Console logon and requests between TWGIPCClientLink and TWGIPCServerLink over TCP/IP on
 * loopback, with a security that answers by user id: the garbled, DES-encrypted logon reaches
 * the server intact, each refusal comes back to the console as its own exception, and requests
 * get their replies (or end when the link ends).
 */
public class TWGIPCClientLinkTest
{
	/**
	 * Driver class name that the client link is given.
	 */
	static final String LINK = "com.syrerio.twg.libs.TWGTCPIPLink";
	/**
	 * Non-ASCII characters check that the password reaches the server unchanged.
	 */
	static final String PASSWORD = "Sécret pass-phrase 17";

	static TWGTCPIPLink listen;
	static String port;
	static BlockingQueue<String> passwords = new LinkedBlockingQueue<>();
	static BlockingQueue<String> events = new LinkedBlockingQueue<>();
	static BlockingQueue<TWGIPCServerLink> servers = new LinkedBlockingQueue<>();
	static ExecutorService pool = Executors.newCachedThreadPool();

	/** Refuses the user ids named after the refusals; "good" must give PASSWORD. */
	static class Security implements TWGIPCSecurity
	{
		/**
		 * The special ids are checked first and any other id but good is a bad user id, so the
		 * password is compared only for good; a wrong password for nobody still reports a bad user
		 * id.
		 */
		public TWGIPCSecurityLogon CheckUserLogon(StringBuffer uid, String pw) throws TWGBadPasswordException, TWGBadUserIDException
		{
			passwords.add(pw);
			String u = uid.toString();
			if (u.equals("expired")) throw new TWGExpiredPasswordException();
			if (u.equals("disabled")) throw new TWGDisabledUserIDException();
			if (u.equals("toomanyids")) throw new TWGUserIDCountExceededException();
			if (u.equals("toomanylogons")) throw new TWGLogonCountExceededException();
			if (!u.equals("good")) throw new TWGBadUserIDException(u);
			if (!pw.equals(PASSWORD)) throw new TWGBadPasswordException(u);
			// The "*" list is what the test later checks against CommandLineInterfaceServer.
			return new TWGNFIPCSecurityLogon(new pwd(pwd.MakePwdStruct(u, pw, new String[] { "*" }, false), 0));
		}
		public TWGIPCSecurityLogon CheckUserLogon(String uid, String pw) throws TWGBadPasswordException, TWGBadUserIDException
		{
			return CheckUserLogon(new StringBuffer(uid), pw);
		}
		public void TerminateLogon(TWGIPCSecurityLogon l) {}
		public void TerminateSecurity() {}
	}

	static class Listener implements TWGIPCDataLinkListener
	{
		public void TWGIPCLinkStarted(TWGIPCDataLink l) { events.add("started"); }
		public void TWGIPCLinkTerminated(TWGIPCDataLink l) {}
		/**
		 * Recorded as uid and status, e.g. "nobody 1" for an unknown user.
		 */
		public void TWGIPCLinkFailed(TWGIPCDataLink l, String uid, byte status) { events.add(uid + " " + status); }
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		File root = Files.createTempDirectory("h5alink").toFile();
		new File(root, "data").mkdir();
		new File(root, "log").mkdir();
		System.setProperty("twg.directory.root", root.getPath());
		listen = new TWGTCPIPLink();
		// Port 0 lets the system choose a free port, which is read back from server_sock for the
		// clients.
		listen.TWGInitializeServerLink("0 -interface 127.0.0.1");
		port = Integer.toString(listen.server_sock.getLocalPort());
		Thread t = new Thread(() -> {
			try {
				// The loop ends only when listening or building a server link throws an
				// IOException.
				for (;;)
					servers.add(new TWGIPCServerLink(listen.TWGServerListen(), new Security(), new Listener()));
			} catch (IOException iox) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		listen.TWGCloseLink();
		pool.shutdownNow();
	}

	/**
	 * Shutdown runs only if the logon wrongly succeeds. The exception class must match exactly,
	 * not as a subclass, and the event and the server link are taken off their queues so the next
	 * call sees its own.
	 */
	static void refused(String uid, String pw, Class expected, String event) throws Exception
	{
		try {
			new TWGIPCClientLink(LINK, port, "127.0.0.1", uid, pw, null).Shutdown();
			fail(uid + " logged on");
		} catch (Exception x) {
			assertEquals(uid, expected, x.getClass());
		}
		assertEquals(event, events.poll(10, TimeUnit.SECONDS));
		servers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void refusedLogonsRaiseTheirExceptions() throws Exception
	{
		// The status bytes 1 to 6 follow the order of the refusals.
		refused("nobody", PASSWORD, TWGBadUserIDException.class, "nobody 1");
		refused("good", "secret", TWGBadPasswordException.class, "good 2");
		refused("toomanyids", PASSWORD, TWGUserIDCountExceededException.class, "toomanyids 3");
		refused("toomanylogons", PASSWORD, TWGLogonCountExceededException.class, "toomanylogons 4");
		refused("expired", PASSWORD, TWGExpiredPasswordException.class, "expired 5");
		refused("disabled", PASSWORD, TWGDisabledUserIDException.class, "disabled 6");
	}

	@Test
	public void logonAndRequests() throws Exception
	{
		// Cleared of the passwords left by the refusal test.
		passwords.clear();
		final TWGIPCClientLink cl = new TWGIPCClientLink(LINK, port, "127.0.0.1", "good", PASSWORD, null);
		assertEquals(PASSWORD, passwords.poll(10, TimeUnit.SECONDS));
		assertEquals("started", events.poll(10, TimeUnit.SECONDS));
		TWGIPCServerLink srv = servers.poll(10, TimeUnit.SECONDS);
		// The user id seen by the server matches the one the console reports.
		assertEquals(srv.UserID(), cl.getUserId());
		assertTrue(srv.getLogon().IsDestinationAuthorized("CommandLineInterfaceServer"));

		// an unknown request is answered BAD_CMD, one the server cannot do FAIL: both are false
		PendingIPCCommand bad = new PendingIPCCommand(cl);
		// Request code 99 is unknown to the server, so the call returns false and the result code
		// is BAD_CMD.
		assertFalse(bad.IssueCommandRequest((byte) 99, null));
		assertEquals(TWGIPCDataLink.SEND_CMD_RSLT_BAD_CMD, bad.ResultCode());
		assertFalse(cl.DeleteServiceNode("NoSuchNode"));
		// The server side answers with an empty system name and six zero bytes.
		assertEquals("", cl.LocalSystemName());
		assertArrayEquals(new byte[6], cl.GetMACAddress());

		// when the link ends, requests fail instead of waiting
		srv.Shutdown();
		try {
			pool.submit(() -> cl.LocalSystemName()).get(10, TimeUnit.SECONDS);
			fail("request on a closed link");
		} catch (ExecutionException ex) {
			assertEquals(IOException.class, ex.getCause().getClass());
		}
		cl.Shutdown();
	}
}
