/*
 * Checks that a command crosses a process boundary. setUp gives this JVM a temp root, turns on
 * registry creation and builds the sender node. startNode launches a child JVM that runs main,
 * where a node answers CMD_ADD with ServiceNodeTest.Adder; the child signals readiness by printing
 * READY and lives until its stdin is closed, which stop does. The refusal test gives the child its
 * own fresh root rather than the shared one.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J3 across two JVMs on this machine: the second JVM (main() below) owns a
 * service node answering CMD_ADD; commands and replies go through the RMI
 * registry on port 14248, owned by this JVM.
 */
public class ServiceNodeRmiTest
{
	/**
	 * Shared temp root: the first test hands it to its child, so both JVMs use the same directory.
	 */
	static File root;
	static ServiceNode sender;

	@BeforeClass
	public static void setUp() throws Exception
	{
		root = newRoot();
		System.setProperty("twg.directory.root", root.getPath());
		// Only this JVM is told to create the registry; the child gets no such property.
		System.setProperty("twg.rmi.create.registry", "true");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());
		sender = new ServiceNode("H3RmiSender" + ProcessHandle.current().pid());
	}

	/**
	 * A fresh temp directory has neither subdirectory, so the mkdir results are not checked.
	 */
	static File newRoot() throws Exception
	{
		File r = Files.createTempDirectory("h3rmi").toFile();
		new File(r, "data").mkdir();
		new File(r, "tempdata").mkdir();
		return r;
	}

	/** Start the second JVM with a node of the given name; returns once it is registered. */
	static Process startNode(File dir, String name) throws Exception
	{
		// Same java binary and classpath; the child runs this class's main with the node name as
		// args[0].
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Djava.rmi.server.hostname=127.0.0.1",
			"-Dtwg.directory.root=" + dir.getPath(), ServiceNodeRmiTest.class.getName(), name);
		// The child's stderr shows in this process's output, while its stdout is kept for the
		// READY handshake.
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		// Earlier output lines are skipped; if the child exits first, readLine gives null and the
		// assert below fails instead of looping.
		while((line = r.readLine()) != null && !line.equals("READY"))
			;
		assertEquals("READY", line);
		return p;
	}

	static void stop(Process p) throws Exception
	{
		// Closing the child's stdin makes its read return -1, so it closes its node and exits;
		// after 10 seconds it is killed.
		p.getOutputStream().close();
		if(!p.waitFor(10, TimeUnit.SECONDS))
			p.destroyForcibly();
	}

	/**
	 * Inputs 6 and 7 with no completion listener; the child's Adder replies 13 and 42 with rc 7.
	 */
	static Command addCommand(String dest)
	{
		Command cmd = new Command(ServiceNodeTest.CMD_ADD);
		cmd.SetDestinationAddress(dest);
		cmd.AddInputParm(ServiceNodeTest.longParm(6));
		cmd.AddInputParm(ServiceNodeTest.longParm(7));
		return cmd;
	}

	@Test(timeout = 30000)
	public void commandToNodeInOtherJvm() throws Exception
	{
		String name = "H3RmiNode" + ProcessHandle.current().pid();
		Process p = startNode(root, name);
		try {
			assertTrue(ServiceNode.ConnectionActive(name));
			Command cmd = addCommand(name);
			sender.SendCommand(cmd);
			assertEquals(7, cmd.ReturnCode());
			assertEquals(13, IntelByteBuffer.ReadLONG(cmd.OutputParm(0), 0));
			assertEquals(42, IntelByteBuffer.ReadLONG(cmd.OutputParm(1), 0));
		} finally {
			stop(p);
		}
	}

	@Test(timeout = 30000)
	public void jvmWithOtherKeyIsRefused() throws Exception
	{
		String name = "H3RmiStranger" + ProcessHandle.current().pid();
		Process p = startNode(newRoot(), name);
		try {
			Command cmd = addCommand(name);
			sender.SendCommand(cmd);
			// refused by the other JVM: send-buffer failure seen by the sender, general failure
			assertEquals(Command.CMDRET_SEND_BUFFER_FAILED | Command.CMD_SENDER_FLAG | 0xFF, cmd.ReturnCode());
			// The string spells out the three parts: the failure code, the sender flag as (SNDR),
			// and the low byte 0xFF as ENQUEUE_GENERAL_FAILURE.
			assertEquals("CMDRET_SEND_BUFFER_FAILED (SNDR) ENQUEUE_GENERAL_FAILURE", Command.ReturnCodeToString(cmd.ReturnCode()));
			assertEquals(0, cmd.NumOutputParms());
		} finally {
			stop(p);
		}
	}

	/** The second JVM: args[0] = node name; runs until stdin closes. */
	public static void main(String[] args) throws Exception
	{
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());
		ServiceNode node = new ServiceNode(args[0]);
		node.RegisterCommandListener(ServiceNodeTest.CMD_ADD, new ServiceNodeTest.Adder());
		// READY is printed and flushed only after the listener is registered, so the parent never
		// sends before the node can answer.
		System.out.println("READY");
		System.out.flush();
		while(System.in.read() != -1)
			;
		node.Close();
		// exit ends the process even if threads started by the node are still running.
		System.exit(0);
	}
}
