/*
 * Starts a ManagementServerProcess and links this JVM to it over loopback TCP through
 * ServiceNodeRemoteImplFactory. The factory is registered before the shared ServiceNode is
 * created, so that node is owned on the server. The tests send commands to the server's nodes,
 * read its system name, unique id, MAC address and scaled timeout, and update encryption settings.
 * They also check that a link that has not logged on, or another console, cannot use this
 * console's node. Setup and teardown each run once for the whole class.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrerio.twg.engine.cli.CliCommand;
import com.syrerio.twg.netipc.UpdateEncryptionSettingsCmd;
import com.syrerio.twg.stubs.server.ManagementServerProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4 and J27 (SecMgr): this JVM is a console linked to the stand-in management server (a second
 * JVM) over TCP/IP on loopback through ServiceNodeRemoteImplFactory: it owns a service node there,
 * sends commands to the server's nodes, asks the server's system name, unique id and timeout, and
 * asks SecMgr to update the encryption settings.
 */
public class ServiceNodeRemoteImplFactoryTest
{
	/**
	 * These are shared by every test and created once in connect, so no test may close sn, shut
	 * down fact or stop the server.
	 */
	static ManagementServerProcess server;
	static ServiceNodeRemoteImplFactory fact;
	static ServiceNode sn;

	@BeforeClass
	public static void connect() throws Exception
	{
		server = new ManagementServerProcess("H5bServer", 30000);
		fact = new ServiceNodeRemoteImplFactory("com.syrerio.twg.libs.TWGTCPIPLink", Integer.toString(server.tcpPort),
			"localhost", "admin", "secret");
		// The factory is registered before the node is constructed so that the node is created
		// through the remote link.
		ServiceNode.SetServiceNodeFactory(fact);
		sn = new ServiceNode();
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		// Teardown reverses setup: close the node while the link is still up, then shut the link,
		// then stop the server.
		sn.Close();
		fact.Shutdown();
		server.stop();
	}

	@Test
	public void consoleUsesTheServersNodes() throws Exception
	{
		// Active connections are looked up by node name on the server, and an unknown name reports
		// false.
		assertTrue(ServiceNode.ConnectionActive(sn.Name()));
		assertFalse(ServiceNode.ConnectionActive("NoSuchNode"));

		CliCommand cmd = new CliCommand(Locale.GERMANY, "admin", "bundle", new String[] { "cmd", "x" });
		cmd.SetCommandCode(357);
		assertTrue(sn.SendCommand(cmd));
		assertEquals(0, cmd.ReturnCode());
		// The reply echoes the bundle, command, user and locale, showing that the Locale.GERMANY
		// sent here arrives on the server as de_DE.
		assertEquals("Bundle bundle, command cmd, user admin, locale de_DE\nArgument 1: x\n", cmd.getOutputString());

		assertEquals("H5bServer", ServiceNode.LocalSystemName());
		Properties p = new Properties();
		// The unique id must match the ipc.uid property that the server wrote under its root
		// folder, written as uppercase hex.
		try (InputStream in = new FileInputStream(new File(server.root, "data/ServiceNodeLocal.properties"))) {
			p.load(in);
		}
		byte[] uid = ServiceNode.LocalUniqueID();
		StringBuilder hex = new StringBuilder();
		for (byte b : uid)
			hex.append(String.format("%02X", b));
		assertEquals(p.getProperty("ipc.uid"), hex.toString());
		// The server's MAC address must equal the first one ServiceNodeTest finds on this machine,
		// written as lowercase hex.
		assertEquals(ServiceNodeTest.firstMacAddress(), HexFormat.of().formatHex(ServiceNode.LocalMACAddress()));
		// the server's timeout (30 s for 15 s) scales the command timeouts of the console
		assertEquals(60000, fact.GetGlobalTimeout("SecMgr", 30000));
		assertEquals("admin", fact.getUserId());
	}

	@Test
	public void secMgrUpdatesEncryptionSettings() throws Exception
	{
		Command cmd = new UpdateEncryptionSettingsCmd(0x1, 60);
		sn.SendCommand(cmd);
		assertEquals(UpdateEncryptionSettingsCmd.RC_SUCCESSFUL, cmd.ReturnCode());
	}

	/** A link that has not logged on gets its requests refused and its data packets returned. */
	@Test
	public void nothingBeforeLogon() throws Exception
	{
		// This raw link is opened with an empty user and password and never logs on, so both
		// requests below must be refused.
		TWGTCPIPLink raw = new TWGTCPIPLink();
		raw.TWGInitializeConsoleLink(Integer.toString(server.tcpPort));
		raw.TWGOpenLink("localhost", "", "");
		TWGDataLinkMultiplexer mux = new TWGDataLinkMultiplexer(raw);
		// The message id, four bytes as given, then the subcommand that asks for the local system
		// name.
		byte[] req = { TWGIPCDataLink.SEND_CMD_MSG_ID, 1, 0, 0, 0, TWGIPCDataLink.SEND_CMD_SUBCMD_LOCAL_SYSNAME };
		mux.EnqueueTransmitMessage(req, 0, req.length);
		byte[] reply = mux.ReceiveMessage().MessageBuffer();
		assertEquals(TWGIPCDataLink.SEND_CMD_REPLY_MSG_ID, reply[0]);
		// The refusal comes back as a reply carrying the fail result code; the link is not
		// dropped.
		assertEquals(TWGIPCDataLink.SEND_CMD_RSLT_FAIL, IntelByteBuffer.ReadLONG(reply, TWGIPCDataLink.SEND_CMD_RSLT_RC_OFF));

		Command cmd = new Command(357);
		cmd.SetDestinationAddress("CommandLineInterfaceServer");
		cmd.SetReturnAddress("H5bNobody");
		byte[] pkt = cmd.MakeFlatInputBuffer(0);
		// A header with the data-send id and header length; the flattened command follows it in
		// the same message.
		byte[] hdr = { TWGIPCDataLink.DATA_SEND_MSG_ID, TWGIPCDataLink.DATA_SEND_HDR_LEN, 0 };
		mux.EnqueueTransmitMessage(hdr, 0, hdr.length, pkt, 0, pkt.length);
		reply = mux.ReceiveMessage().MessageBuffer();
		assertEquals(TWGIPCDataLink.DATA_SEND_ERROR_MSG_ID, reply[0]);
		// The error reply names the return address set above, so the sender can tell whose packet
		// came back.
		assertEquals("H5bNobody", IntelByteBuffer.ReadASCIIZ(reply, TWGIPCDataLink.DATA_SEND_ERR_SVCNODE_OFF));
		mux.Shutdown();
	}

	/** Another console can neither close this console's service node nor send through it. */
	@Test
	public void anotherConsoleCannotUseThisConsolesNode() throws Exception
	{
		BlockingQueue<Long> received = new LinkedBlockingQueue<>();
		// The listener records any 0x4810 command that reaches this node; the test expects none to
		// arrive.
		sn.RegisterCommandListener(0x4810, (n, c) -> received.add(c.CommandCode()));
		TWGIPCClientLink other = new TWGIPCClientLink("com.syrerio.twg.libs.TWGTCPIPLink", Integer.toString(server.tcpPort),
			"localhost", "admin", "secret", null);
		Command cmd = new Command(0x4810);
		cmd.SetDestinationAddress(sn.Name());
		cmd.SetReturnAddress(sn.Name());
		byte[] pkt = cmd.MakeFlatInputBuffer(0);
		other.EnqueueDataSend(pkt, 0, pkt.length);
		// The other console's attempt to delete this console's node must fail, and the node must
		// stay active.
		assertFalse(other.DeleteServiceNode(sn.Name()));
		other.Shutdown();
		assertTrue(ServiceNode.ConnectionActive(sn.Name()));
		// A two-second wait gives the packet sent through the other console time to arrive if it
		// were delivered; nothing may be received.
		assertNull(received.poll(2, TimeUnit.SECONDS));
	}
}
