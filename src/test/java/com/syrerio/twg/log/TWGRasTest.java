/*
 * Starts TWGRas as the log engine in the test JVM under a root made by newRoot, and writes entry,
 * debug, error, dump and exit records. It then runs main in a child JVM, which writes through the
 * engine's remote log. Only after the child exits is TWGRas terminated; the whole log is then read
 * back with readLog and searched with find.
 */
package com.syrerio.twg.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * J1: a writer JVM (INIT_ENGINE) and a second JVM (INIT_NONE, main() below,
 * through the RMI remote log) write trace, error and dump records into the
 * same DIR/log/TWGRas.log.
 */
public class TWGRasTest
{
	/** Make DIR with data/TWGRas.properties tracing the given components, all types. */
	static File newRoot(String comps) throws IOException
	{
		File root = Files.createTempDirectory("h4ras").toFile();
		new File(root, "data").mkdir();
		new File(root, "log").mkdir();
		new File(root, "tempdata").mkdir();
		FileWriter w = new FileWriter(new File(root, "data/TWGRas.properties"));
		// The types value sets all 31 low bits. comps is the caller's component mask, and "0"
		// traces none.
		w.write("twg.ras.comps=" + comps + "\ntwg.ras.types=0x7FFFFFFF\ntwg.sysout=1\n");
		w.close();
		return root;
	}

	/** All records of a RAS log. */
	static List<TWGRasMsg> readLog(File file) throws IOException
	{
		List<TWGRasMsg> msgs = new ArrayList<TWGRasMsg>();
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			while (true)
				msgs.add(new TWGRasMsg(in));
		} catch (EOFException eof) {
		} finally {
			in.close();
		}
		return msgs;
	}

	static TWGRasMsg find(List<TWGRasMsg> msgs, String text)
	{
		// Returns the first record whose text equals text, or null if there is none. Records with
		// null text never match, because equals is called on text.
		for (TWGRasMsg m : msgs)
			if (text.equals(m.text()))
				return m;
		return null;
	}

	@Test(timeout = 60000)
	public void writerAndSecondJvmShareTheLog() throws Exception
	{
		File root = newRoot(Long.toString(TWGRas.UNIT_TEST));
		System.setProperty("twg.directory.root", root.getPath());
		System.setProperty("twg.rmi.create.registry", "true");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");

		TWGRas.initialize("TWGRas", TWGRas.INIT_ENGINE);
		byte[] data = new byte[40];
		// Fills 40 different bytes; for example, i=39 gives 173, which is stored as the signed
		// byte -83.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 - 100);
		TWGRas.entry(TWGRas.UNIT_TEST, "entry one");
		TWGRas.debug(TWGRas.UNIT_TEST, "debug one");
		// CONSOLE is not among the traced components, so this debug record is dropped. The CONSOLE
		// error below is still written.
		TWGRas.debug(TWGRas.CONSOLE, "not traced");
		StringBuilder big = new StringBuilder();
		// 70000 characters exceed what one record holds; the log keeps the first 16384, as
		// asserted below.
		for (int i = 0; i < 70000; i++)
			big.append('\u00e9');
		TWGRas.debug(TWGRas.UNIT_TEST, big.toString());
		TWGRas.error(TWGRas.CONSOLE, "error one", new IOException("boom"));
		// Only 32 of the 40 bytes are dumped, so the data record must equal the first 32.
		TWGRas.dump(TWGRas.UNIT_TEST, "dump one", data, 32);
		TWGRas.exit(TWGRas.UNIT_TEST, "exit one");

		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Djava.rmi.server.hostname=127.0.0.1",
			"-Dtwg.directory.root=" + root.getPath(), TWGRasTest.class.getName());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(root, "second.out"));
		Process p = pb.start();
		// The child must end before terminate is called, because its records reach this JVM's
		// engine through RMI.
		assertTrue("second JVM ends", p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(new String(Files.readAllBytes(new File(root, "second.out").toPath())), 0, p.exitValue());
		TWGRas.terminate();

		List<TWGRasMsg> msgs = readLog(new File(root, "log/TWGRas.log"));
		assertEquals(TWGRas.RAS_MSG_ENTRY, find(msgs, "entry one").type());
		assertEquals(TWGRas.RAS_MSG_DEBUG, find(msgs, "debug one").type());
		assertEquals(TWGRas.RAS_MSG_EXIT, find(msgs, "exit one").type());
		assertEquals(null, find(msgs, "not traced"));
		// errors are written for any component, the stack trace one record per line
		assertEquals(TWGRas.CONSOLE, find(msgs, "error one").component());
		assertEquals(TWGRas.RAS_MSG_ERROR, find(msgs, "java.io.IOException: boom").type());
		boolean at = false;
		for (TWGRasMsg m : msgs)
			at |= m.text() != null && m.text().startsWith("\tat com.syrerio.twg.log.TWGRasTest.");
		assertTrue(at);
		// a text too long for one record is cut, not fatal to the writer
		assertTrue(find(msgs, big.substring(0, 16384)) != null);
		int dump = msgs.indexOf(find(msgs, "dump one"));
		assertEquals(TWGRas.RAS_MSG_DUMP_HEADER, msgs.get(dump).type());
		assertEquals(TWGRas.RAS_MSG_DUMP_DATA, msgs.get(dump + 1).type());
		byte[] first = new byte[32];
		System.arraycopy(data, 0, first, 0, 32);
		assertArrayEquals(first, msgs.get(dump + 1).dumpData());
		TWGRasMsg remote = find(msgs, "debug from second JVM");
		assertEquals(TWGRas.UNIT_TEST, remote.component());
		// The remote dump has null text, and its data record comes right after the remote debug
		// record with no header in between.
		assertEquals(TWGRas.RAS_MSG_DUMP_DATA, msgs.get(msgs.indexOf(remote) + 1).type());
		assertArrayEquals(new byte[] { 1, 2, 3 }, msgs.get(msgs.indexOf(remote) + 1).dumpData());
		assertFalse(msgs.get(0).text().isEmpty());
	}

	/** The second JVM: writes through the remote log of the writer JVM. */
	public static void main(String[] args)
	{
		// Takes the same root as the parent, which passes it with -D.
		TWGRas.initialize("TWGRas", TWGRas.INIT_NONE);
		TWGRas.debug(TWGRas.UNIT_TEST, "debug from second JVM");
		TWGRas.dump(TWGRas.UNIT_TEST, null, new byte[] { 1, 2, 3 }, 3);
		// Exit status 0 ends the child even if RMI threads are still running; the parent asserts
		// that status.
		System.exit(0);
	}
}
