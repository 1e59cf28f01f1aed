/*
 * Starts RasView in child JVMs through Viewer, which gathers their merged output on a daemon
 * thread into a shared list. The test can then block until an expected line appears after a given
 * index. The first test writes records, truncates the log and writes again. The second checks only
 * the mask built from two component options. The third starts TWGRas in this JVM with an RMI
 * registry so that rasview -w can reach it and change its trace levels.
 */
package com.syrerio.twg.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeLocalImplFactory;

/**
 * P2: rasview -d shows the records of the -mask= components, then new ones as
 * they are written, and "** NEW LOG FILE **" when the log starts again;
 * each -<component> option selects its own component's bit;
 * rasview -w raises the trace levels of the process writing the log.
 */
public class RasViewTest
{
	/** Output lines of a started rasview, read by a thread. */
	static class Viewer
	{
		Process p;
		/**
		 * Shared by the reader thread and waitFor. Both lock the list itself, so notifyAll in the
		 * reader wakes a waitFor that is waiting.
		 */
		List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		Viewer(File root, String... args) throws IOException
		{
			List<String> cmd = new ArrayList<String>();
			cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add("-Djava.rmi.server.hostname=127.0.0.1");
			cmd.add("-Dtwg.directory.root=" + root.getPath());
			cmd.add(RasView.class.getName());
			for (String a : args)
				cmd.add(a);
			ProcessBuilder pb = new ProcessBuilder(cmd);
			// Merging the error stream lets waitFor see rasview's error messages too, and keeps an
			// unread pipe from filling up and blocking the child.
			pb.redirectErrorStream(true);
			p = pb.start();
			final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			Thread t = new Thread() {
				public void run()
				{
					try {
						String line;
						while ((line = r.readLine()) != null)
							synchronized (lines) {
								lines.add(line);
								lines.notifyAll();
							}
					} catch (IOException iox) {
					}
				}
			};
			// A daemon thread, so a reader that is still running never keeps the test JVM alive
			// after the child is destroyed.
			t.setDaemon(true);
			t.start();
		}

		/** Index of the first line after from ending with text; fails after 20 s. */
		int waitFor(String text, int from) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 20000;
			synchronized (lines) {
				while (true) {
					// Lines before from are skipped. Passing the returned index into the next call
					// therefore makes the expected lines appear in that order.
					for (int i = from; i < lines.size(); i++)
						if (lines.get(i).endsWith(text))
							return i;
					long left = end - System.currentTimeMillis();
					assertTrue("no \"" + text + "\" in " + lines, left > 0);
					// wait releases the lock so the reader can add lines. It wakes on notifyAll or
					// when the remaining time runs out, and once left reaches 0 the next pass
					// fails the assertion.
					lines.wait(left);
				}
			}
		}

		void stop()
		{
			p.destroy();
		}
	}

	static void write(RandomAccessFile raf, long comp, String text) throws IOException
	{
		long now = System.currentTimeMillis();
		// Splits the current time into whole seconds and the millisecond remainder; for example,
		// 1765000000123 ms gives 1765000000 and 123.
		new TWGLogMsg(comp, TWGRas.RAS_MSG_DEBUG, 1, (int) (now / 1000), (short) (now % 1000), text).writeToFile(raf);
	}

	@Test(timeout = 60000)
	public void dumpsFiltersFollowsAndSeesNewLog() throws Exception
	{
		File root = Files.createTempDirectory("h4view").toFile();
		File log = new File(root, "TWGRas.log");
		RandomAccessFile raf = new RandomAccessFile(log, "rw");
		write(raf, TWGRas.UNIT_TEST, "unit one");
		write(raf, TWGRas.CONSOLE, "console one");
		write(raf, TWGRas.UNIT_TEST, "unit two");

		// The mask 800000 is taken as hex, as the echoed 0x800000 shows. CONSOLE records stay out,
		// which the last assertion checks.
		Viewer v = new Viewer(root, "-d", "-mask=800000", log.getPath());
		try {
			int i = v.waitFor("Viewing log for component mask 0x800000", 0);
			i = v.waitFor(" -- unit one", i);
			i = v.waitFor(" -- unit two", i);
			write(raf, TWGRas.UNIT_TEST, "unit three");
			i = v.waitFor(" -- unit three", i);
			// Shrinking the file to 0 also moves raf's file pointer back to 0. The next record
			// therefore starts a new log, which rasview reports.
			raf.setLength(0);
			write(raf, TWGRas.UNIT_TEST, "unit four");
			i = v.waitFor("** NEW LOG FILE **", i);
			v.waitFor(" -- unit four", i);
			assertFalse(v.lines.toString().contains("console one"));
		} finally {
			v.stop();
			raf.close();
		}
	}

	@Test(timeout = 60000)
	public void componentOptionsSelectTheirOwnComponents() throws Exception
	{
		File root = Files.createTempDirectory("h4view").toFile();
		// file_xfer and sw_dist share their first three letters with filefind and sw_health
		Viewer v = new Viewer(root, "-file_xfer", "-sw_dist", new File(root, "TWGRas.log").getPath());
		try {
			// The expected mask is the OR of one separate bit per option, so neither option may
			// pick a neighbouring component.
			v.waitFor("Viewing log for component mask 0x40100", 0);
		} finally {
			v.stop();
		}
	}

	@Test(timeout = 60000)
	public void watchRaisesTraceLevelsOfTracedProcess() throws Exception
	{
		// newRoot("0") traces no component, so UNIT_TEST debug stays off until rasview raises it.
		File root = TWGRasTest.newRoot("0");
		System.setProperty("twg.directory.root", root.getPath());
		System.setProperty("twg.rmi.create.registry", "true");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());
		TWGRas.initialize("TWGRas", TWGRas.INIT_ENGINE);
		TWGRas.initServiceNode();
		assertFalse(TWGRas.isDebugEnabled(TWGRas.UNIT_TEST));

		Viewer v = new Viewer(root, "-w", "-mask=800000", new File(root, "log/TWGRas.log").getPath());
		try {
			int i = v.waitFor("Viewing log for component mask 0x800000", 0);
			assertTrue(TWGRas.isDebugEnabled(TWGRas.UNIT_TEST));
			assertFalse(TWGRas.isDebugEnabled(TWGRas.CONSOLE));
			// rasview -w shows what comes after it opened the log
			for (int n = 0; !v.lines.toString().contains(" -- watched"); n++) {
				TWGRas.debug(TWGRas.UNIT_TEST, "watched " + n);
				Thread.sleep(500);
			}
		} finally {
			v.stop();
			// Ends TWGRas in this JVM even when an assertion above failed.
			TWGRas.terminate();
		}
	}
}
