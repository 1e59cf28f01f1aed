/*
 * Runs TWGOpSysEvent in a separate JVM whose directory root is a fresh temp tree, then checks its
 * console output and the error log it appends there. The child inherits this JVM's class path, and
 * its stdout and stderr go to one file, so their order is kept.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * P4: TWGOpSysEvent -ver prints the version, -logerror and -logexcep append
 * their blocks to DIR/log/TWGOpSysEvent.err.
 */
public class TWGOpSysEventTest
{
	@Test(timeout = 30000)
	public void versionErrorAndExceptionBlocks() throws Exception
	{
		File root = Files.createTempDirectory("h4ose").toFile();
		// The log directory must exist beforehand, because the test reads log/TWGOpSysEvent.err
		// from it.
		new File(root, "log").mkdir();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Dtwg.directory.root=" + root.getPath(),
			TWGOpSysEvent.class.getName(), "-ver", "-logerror", "-logexcep");
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(root, "out"));
		Process p = pb.start();
		// waitFor with a timeout returns false while the child still runs; exitValue on a live
		// process would throw instead.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		// Only the leading part of the version is matched: integer division by 100000000, so
		// 305000000 gives "3.".
		String version = " (TWGVersion " + (TWGVersion.getVersion() / 100000000) + ".";
		String out = new String(Files.readAllBytes(new File(root, "out").toPath()));
		assertTrue(out, out.startsWith("App version is" + version));
		assertTrue(out, out.endsWith(" build id " + TWGVersion.getBuildId() + ")\nTesting logApplicationError\nTesting logUnhandledException\n"));

		String err = new String(Files.readAllBytes(new File(root, "log/TWGOpSysEvent.err").toPath()));
		// Later searches start at excep, so the thread, exception and stack frame must sit in the
		// exception block, after the application error block.
		int excep = err.indexOf("Unhandled Exception Error:\r\n");
		assertTrue(err, err.startsWith("Application Error:\r\n") && excep > 0);
		assertTrue(err, err.indexOf("Application: TWGOpSysEvent" + version) > 0);
		assertTrue(err, err.indexOf("Error Code: -1\r\nError Message: Test error message\r\n") > 0);
		assertTrue(err, err.indexOf("Thread: main\r\n", excep) > 0);
		assertTrue(err, err.indexOf("Exception: java.lang.NullPointerException\r\n", excep) > 0);
		assertTrue(err, err.indexOf("at com.syrerio.twg.libs.TWGOpSysEvent.main(", excep) > 0);
	}
}
