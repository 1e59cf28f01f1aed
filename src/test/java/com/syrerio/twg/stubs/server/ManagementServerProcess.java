package com.syrerio.twg.stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the stand-in management server (ManagementServer) started as a second JVM, as the
 * README starts it, listening with TCP/IP and SSL on free loopback ports. Its root directory is a new
 * temporary one holding the shipped users file and audit settings (twgroot/data: ManagementServerUsers.txt,
 * audit.properties: log/twgaudit.log) and the given system name and network timeout of its service nodes.
 */
public class ManagementServerProcess
{
	/** The security-properties file registering the IBMJSSE stand-in. */
	public static final String SECURITY_PROPERTIES = new File("stubs/ibmjsse.security").getAbsolutePath();

	public final File root;
	public final int tcpPort;
	public final int sslPort;
	private final Process proc;
	private final List<String> output = new ArrayList<>();

	public ManagementServerProcess(String sysName, int timeout) throws Exception
	{
		root = Files.createTempDirectory("h5bserver").toFile();
		File data = new File(root, "data");
		data.mkdir();
		new File(root, "log").mkdir();
		new File(root, "tempdata").mkdir();
		// Relative to the working directory, the project root.
		Files.copy(Paths.get("twgroot/data/ManagementServerUsers.txt"), new File(data, "ManagementServerUsers.txt").toPath());
		Files.copy(Paths.get("twgroot/data/audit.properties"), new File(data, "audit.properties").toPath());
		// ServiceNodeLocal.properties holds the system name and the network timeout.
		write(new File(data, "ServiceNodeLocal.properties"), "ipc.systemname=" + sysName + "\nipc.timeout=" + timeout + "\n");
		// Chosen before start and passed to the server on its command line.
		tcpPort = freePort();
		sslPort = freePort();
		// java() adds this JVM's class path and library path and English locale settings.
		ProcessBuilder pb = new ProcessBuilder(java("-Dtwg.directory.root=" + root, "-Djava.rmi.server.hostname=127.0.0.1",
			"-Djava.security.properties=" + SECURITY_PROPERTIES,
			ManagementServer.class.getName(), "-users", new File(data, "ManagementServerUsers.txt").getPath(),
			"-tcpip", tcpPort + " -interface 127.0.0.1", "-ssl", sslPort + " -interface 127.0.0.1"));
		pb.redirectErrorStream(true);
		proc = pb.start();
		// Released when the server prints exactly "ManagementServer: ready".
		final CountDownLatch ready = new CountDownLatch(1);
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
				String line;
				while ((line = r.readLine()) != null) {
					// Locked because output() reads the list from the test thread.
					synchronized (output) {
						output.add(line);
					}
					if (line.equals("ManagementServer: ready"))
						ready.countDown();
				}
			} catch (IOException iox) {
			}
		});
		// A daemon thread, so the reader never keeps the test JVM alive.
		t.setDaemon(true);
		t.start();
		// If the server is not ready after 60 s, it is stopped and its output goes into the
		// exception.
		if (!ready.await(60, TimeUnit.SECONDS)) {
			stop();
			throw new IllegalStateException("server not ready: " + output());
		}
	}

	/** A java command line with this JVM's class path (and English messages). */
	public static List<String> java(String... args)
	{
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
			"-Duser.language=en", "-Duser.country=US"));
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	public static int freePort() throws IOException
	{
		// Port 0 lets the system choose a free port. The socket is closed on return, which frees
		// the port for the server.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	static void write(File f, String text) throws IOException
	{
		try (Writer w = new FileWriter(f)) {
			w.write(text);
		}
	}

	/** The server's output so far. */
	public String output()
	{
		synchronized (output) {
			return String.join("\n", output);
		}
	}

	public void stop() throws InterruptedException
	{
		proc.destroy();
		// Stops normally first, and forcibly only after 10 s without exit.
		if (!proc.waitFor(10, TimeUnit.SECONDS))
			proc.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
	}
}
