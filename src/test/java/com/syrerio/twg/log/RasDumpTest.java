/*
 * Writes five records of known content into a temporary TWGRas.log and runs RasDump with -d and -c
 * on it in a child JVM. It then checks the child's standard output line by line and makes sure its
 * error output holds no UTFDataFormatException.
 */
package com.syrerio.twg.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * P3: rasdump prints every record of a TWGRas.log, dump records in hex and
 * ASCII (also when their bytes are not UTF), and ends normally.
 */
public class RasDumpTest
{
	/**
	 * Every record uses the same seconds value; only the millisecond field differs, and it shows
	 * up as the .005 and .008 suffixes.
	 */
	static final int TIME = 1765000000;

	@Test(timeout = 30000)
	public void dumpsTextAndDumpRecords() throws Exception
	{
		File dir = Files.createTempDirectory("h4dump").toFile();
		File log = new File(dir, "TWGRas.log");
		// 17 bytes give one full 16-byte hex line at offset 00000000 and one line at 00000010 (16)
		// for the last byte. That last line is padded so the ASCII column stays aligned.
		byte[] data = new byte[17];
		// Bytes that cannot be printed appear as '.' in the ASCII column, while 'A' and 'B' appear
		// as themselves.
		data[0] = (byte) 0xFF;
		data[1] = (byte) 0xC0;
		data[2] = 'A';
		data[3] = 'B';
		RandomAccessFile raf = new RandomAccessFile(log, "rw");
		new TWGLogMsg(TWGRas.UNIT_TEST, TWGRas.RAS_MSG_DEBUG, 1, TIME, (short) 5, "before dump").writeToFile(raf);
		new TWGLogMsg(TWGRas.UNIT_TEST, TWGRas.RAS_MSG_DUMP_HEADER, 1, TIME, (short) 6, "dump header").writeToFile(raf);
		new TWGRasMsg(TWGRas.UNIT_TEST, TWGRas.RAS_MSG_DUMP_DATA, 1, TIME, (short) 6, data, data.length).writeToFile(raf);
		// This record must not be printed. The five output lines are the first text record, the
		// header, the two hex lines and the last record.
		new TWGLogMsg(TWGRas.UNIT_TEST, TWGRas.RAS_MSG_DEBUGH, 1, TIME, (short) 7, "high use").writeToFile(raf);
		new TWGLogMsg(TWGRas.CONSOLE, TWGRas.RAS_MSG_ERROR, 1, TIME, (short) 8, "after dump").writeToFile(raf);
		raf.close();

		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), RasDump.class.getName(), "-d", "-c", log.getPath());
		pb.redirectOutput(new File(dir, "out"));
		pb.redirectError(new File(dir, "err"));
		Process p = pb.start();
		// The bounded waitFor returns false if the child hangs, so the test fails instead of
		// blocking until the JUnit timeout.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertFalse(new String(Files.readAllBytes(new File(dir, "err").toPath())).contains("UTFDataFormatException"));

		List<String> out = Files.readAllLines(new File(dir, "out").toPath());
		assertEquals(5, out.size());
		assertTrue(out.get(0), out.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.005 UNIT_TEST     -- before dump"));
		assertTrue(out.get(1), out.get(1).endsWith(" UNIT_TEST     ## dump header"));
		assertEquals("00000000 ffc04142000000000000000000000000 ..AB............", out.get(2));
		assertEquals("00000010 00                               .               ", out.get(3));
		assertTrue(out.get(4), out.get(4).endsWith(".008 CONSOLE       !! after dump"));
		assertFalse(out.toString().contains("high use"));
	}
}
