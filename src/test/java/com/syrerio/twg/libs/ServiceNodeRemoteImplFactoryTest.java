package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	static ManagementServerProcess server;
	static ServiceNodeRemoteImplFactory fact;
	static ServiceNode sn;

	@BeforeClass
	public static void connect() throws Exception
	{
		server = new ManagementServerProcess("H5bServer", 30000);
		fact = new ServiceNodeRemoteImplFactory("com.syrerio.twg.libs.TWGTCPIPLink", Integer.toString(server.tcpPort),
			"localhost", "admin", "secret");
		ServiceNode.SetServiceNodeFactory(fact);
		sn = new ServiceNode();
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		sn.Close();
		fact.Shutdown();
		server.stop();
	}

	@Test
	public void consoleUsesTheServersNodes() throws Exception
	{
		assertTrue(ServiceNode.ConnectionActive(sn.Name()));
		assertFalse(ServiceNode.ConnectionActive("NoSuchNode"));

		CliCommand cmd = new CliCommand(Locale.GERMANY, "admin", "bundle", new String[] { "cmd", "x" });
		cmd.SetCommandCode(357);
		assertTrue(sn.SendCommand(cmd));
		assertEquals(0, cmd.ReturnCode());
		assertEquals("Bundle bundle, command cmd, user admin, locale de_DE\nArgument 1: x\n", cmd.getOutputString());

		assertEquals("H5bServer", ServiceNode.LocalSystemName());
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(server.root, "data/ServiceNodeLocal.properties"))) {
			p.load(in);
		}
		byte[] uid = ServiceNode.LocalUniqueID();
		StringBuilder hex = new StringBuilder();
		for (byte b : uid)
			hex.append(String.format("%02X", b));
		assertEquals(p.getProperty("ipc.uid"), hex.toString());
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
}
