/*
 * Starts one management server process for the whole class. Each case then runs the dircmd client
 * (CliClient's main) in its own JVM, with optional stdin and stdout captured to a temporary file.
 * Every case checks the exact output and the exit code. The cases cover short answers, the clear
 * and size options, a long streamed answer with its own exit code, arguments from a pipe, refused
 * logons and their audit lines, runs without a server, and the short answer over SSL.
 */
package com.syrerio.twg.engine.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twg.stubs.server.ManagementServerProcess;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P1 and J5: dircmd (its own main, as a separate JVM) against the stand-in management server
 * (a second JVM built from TWGTCPIPLink/TWGSSLLink, TWGIPCServerLink and TWGNFIPCSecurity) over
 * TCP/IP and SSL on loopback: short and streamed answers with their exit codes, arguments from a
 * pipe, refused logons (audited by the server), and the errors without a server.
 */
public class CliClientTest
{
	static ManagementServerProcess server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The same server serves every test, and the tests read its tcpPort, sslPort and root.
		server = new ManagementServerProcess("H5bServer", 15000);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	/** Output and exit code of a dircmd run. */
	static class Run
	{
		String out;
		int exit;
	}

	static Run dircmd(String stdin, String... args) throws Exception
	{
		// Builds the java command line for CliClient. The other overload appends the dircmd
		// arguments to that list.
		return dircmd(stdin, ManagementServerProcess.java(CliClient.class.getName()), args);
	}

	static Run dircmd(String stdin, List<String> cmd, String... args) throws Exception
	{
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("h5bdircmd", ".out");
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// stderr is thrown away and stdout goes to a file, so the output is read only after the
		// process ends.
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		pb.redirectOutput(out);
		Process p = pb.start();
		// stdin is closed even when there is no input, so a client reading arguments from it
		// reaches end of input.
		try (OutputStream in = p.getOutputStream()) {
			if (stdin != null)
				in.write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		// A run still going after 30 seconds is killed. Its output is read and the file deleted
		// before the assertion fails, so the failure message shows what it printed.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		Run r = new Run();
		r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		assertTrue("dircmd ended: " + r.out, ended);
		r.exit = p.exitValue();
		return r;
	}

	static String[] logon(String user, String pw, String... args)
	{
		// Logon options come first: server host, user, password and the server's TCP port after
		// -o. The call's own arguments follow.
		List<String> l = new ArrayList<>(Arrays.asList("-s", "localhost", "-u", user, "-p", pw, "-o", Integer.toString(server.tcpPort)));
		l.addAll(Arrays.asList(args));
		return l.toArray(new String[0]);
	}

	@Test
	public void shortAnswer() throws Exception
	{
		Run r = dircmd(null, logon("admin", "secret", "bundle", "cmd", "a", "b c"));
		assertEquals("Bundle bundle, command cmd, user admin, locale en_US\nArgument 1: a\nArgument 2: b c\n", r.out);
		assertEquals(0, r.exit);
	}

	/** clear and size=nn after the logon options, as the usage shows, go ahead of the bundle as -c and -s nn */
	@Test
	public void clearAndSizeAfterLogonOptions() throws Exception
	{
		Run r = dircmd(null, logon("admin", "secret", "clear", "size=50", "b", "c"));
		// "clear" becomes -c and "size=50" becomes -s 50, both placed ahead of b c. The server
		// therefore reports -c as the bundle, -s as the command, and 50, b, c as arguments.
		assertEquals("Bundle -c, command -s, user admin, locale en_US\nArgument 1: 50\nArgument 2: b\nArgument 3: c\n", r.out);
		assertEquals(0, r.exit);
	}

	@Test
	public void longAnswerIsStreamedAndExitsWithItsCode() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// 300 lines of "line n" go in through -f. rc=7 becomes the client's exit code. The output
		// carries two extra newlines after the text, the last one from the exit command.
		for (int i = 1; i <= 300; i++)
			text.append("line ").append(i).append('\n');
		File f = File.createTempFile("h5bbig", ".txt");
		Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		Run r = dircmd(null, logon("admin", "secret", "-f", f.getPath(), "b", "c", "rc=7"));
		// the text arrives in order through the 1317 commands; the exit command ends it with a newline
		assertEquals("Bundle b, command c, user admin, locale en_US\nArgument 1: rc=7\nArgument 2: " + text + "\n\n", r.out);
		assertEquals(7, r.exit);
		f.delete();
	}

	@Test
	public void argumentsFromPipe() throws Exception
	{
		// With -r the arguments are read from stdin and split on spaces and newlines, so "x
		// y\nz\n" gives x, y and z.
		Run r = dircmd("x y\nz\n", logon("operator", "op-pw", "-r", "b", "c"));
		assertEquals("Bundle b, command c, user operator, locale en_US\nArgument 1: x\nArgument 2: y\nArgument 3: z\n", r.out);
		assertEquals(0, r.exit);
		// A bundle with no command is refused by the client with exit code 1.
		r = dircmd(null, logon("admin", "secret", "b"));
		assertEquals("Error: no command given for bundle b\n", r.out);
		assertEquals(1, r.exit);
	}

	@Test
	public void refusedLogonsAreAudited() throws Exception
	{
		// A wrong password and an unknown user both end with exit code 3. Only the last line of
		// the output is checked.
		Run r = dircmd(null, logon("admin", "wrong", "b", "c"));
		assertTrue(r.out, r.out.endsWith("Error: invalid password provided\n"));
		assertEquals(3, r.exit);
		r = dircmd(null, logon("nobody", "secret", "b", "c"));
		assertTrue(r.out, r.out.endsWith("Error: invalid super-userid provided\n"));
		assertEquals(3, r.exit);

		File audit = new File(server.root, "log/twgaudit.log");
		String log = "";
		// Polls up to 100 times at 100 ms intervals (about 10 seconds), rereading the audit log
		// until both failed logons appear, since the lines may show up after the client has
		// exited.
		for (int i = 0; i < 100 && !(log.contains("User Logon failed, , admin, localhost") && log.contains("nobody")); i++) {
			Thread.sleep(100);
			log = audit.exists() ? new String(Files.readAllBytes(audit.toPath()), StandardCharsets.UTF_8) : "";
		}
		assertTrue(log, log.contains("User Logon failed, , admin, localhost"));
		assertTrue(log, log.contains("User Logon failed, , nobody, localhost"));
	}

	@Test
	public void noServer() throws Exception
	{
		// freePort gives a port with no listener, so the connection is refused with exit code 5.
		// Leaving out -s entirely fails with exit code 1 before any connection.
		Run r = dircmd(null, "-s", "localhost", "-u", "admin", "-p", "secret", "-o",
			Integer.toString(ManagementServerProcess.freePort()), "b", "c");
		assertEquals("Error: network connection refused\n", r.out);
		assertEquals(5, r.exit);
		r = dircmd(null, "-u", "admin", "-p", "secret", "b", "c");
		assertEquals("Error: a server was not specified\n", r.out);
		assertEquals(1, r.exit);
	}

	@Test
	public void overSsl() throws Exception
	{
		// The SSL run starts the client JVM with the security properties file, picks TWGSSLLink
		// with -k and uses the server's SSL port. Its output and exit code must match the TCP
		// short answer.
		List<String> java = ManagementServerProcess.java("-Djava.security.properties=" + ManagementServerProcess.SECURITY_PROPERTIES,
			CliClient.class.getName());
		Run r = dircmd(null, java, "-s", "localhost", "-u", "admin", "-p", "secret", "-k", "com.syrerio.twg.libs.TWGSSLLink",
			"-o", Integer.toString(server.sslPort), "bundle", "cmd", "a", "b c");
		assertEquals("Bundle bundle, command cmd, user admin, locale en_US\nArgument 1: a\nArgument 2: b c\n", r.out);
		assertEquals(0, r.exit);
	}
}
