/*
 * Tests VPDParser and the VPD-based inventory tables by starting a second JVM in a new mount
 * namespace, where the stubs/vpd directory is bind-mounted over /proc/device-tree. That JVM runs
 * this class's main. main prints VPDParser's output for a full listing and for two keyword
 * lookups, then the text of four broker tables. The test reads the child's whole stdout and looks
 * for each expected block in it. The test is skipped where /proc/device-tree is not a directory,
 * and unshare with mount needs root.
 */
package com.syrerio.tic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * P9: VPDParser and the VPD groups on the VPD blob stubs/vpd/ibm,vpd, bind-mounted over
 * /proc/device-tree in a mount namespace of their own (unshare -m, as root).
 */
public class VPDParserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** runs in the mount namespace: VPDParser as its users run it, then the VPD groups' tables */
	public static void main(String[] args)
	{
		// With no arguments VPDParser lists every block. With a block and a keyword it prints the
		// match, or a not-found line as for the System block below.
		VPDParser.main(new String[0]);
		VPDParser.main(new String[] { "System Planar", "SN" });
		VPDParser.main(new String[] { "System", "SN" });
		TicAgentBroker broker = new TicAgentBroker();
		broker.init(0, 0);
		long[] ids = { 0x1, 0x10, 0x28, 0x29 };
		for (int i = 0; i < ids.length; i++)
			System.out.println(broker.getTable(ids[i]));
	}

	@Test
	public void parserAndGroupsReadTheVPD() throws Exception
	{
		assumeTrue("needs /proc/device-tree to mount over", new File("/proc/device-tree").isDirectory());
		// The child's class path puts the locations of the parser classes and the test classes
		// ahead of this JVM's class path, so main and the parser both load there.
		String cp = new File(VPDParser.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
			+ new File(VPDParserTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
			+ System.getProperty("java.class.path");
		List<String> cmd = new ArrayList<String>();
		cmd.add("unshare");
		cmd.add("-m");
		cmd.add("sh");
		cmd.add("-c");
		// sh -c takes the first argument after the script as $0 (the VPD directory) and the rest
		// as "$@" (the java command line). The && runs java only if the mount succeeded. exec
		// replaces the shell, so the exit value seen by the test is the JVM's own.
		cmd.add("mount --bind \"$0\" /proc/device-tree && exec \"$@\"");
		cmd.add(new File("stubs/vpd").getAbsolutePath());
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(cp);
		cmd.add("-Dtwg.directory.root=" + tmp.getRoot());
		cmd.add("-Dtwg.directory.proddata=" + new File("twgroot/proddata").getAbsolutePath());
		cmd.add(VPDParserTest.class.getName());
		// stderr goes to a file in the temporary folder, so only stdout is piped. stdout is read
		// to its end before waitFor.
		Process p = new ProcessBuilder(cmd).redirectError(new File(tmp.getRoot(), "err")).start();
		String out;
		try (InputStream in = p.getInputStream())
		{
			out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		// The output is the assertion message, so a non-zero exit shows what the child printed.
		assertEquals(out, 0, p.exitValue());

		// The parser prints each block's name on its own line and each keyword as [keyword,
		// length, value], with a blank line between blocks.
		assertTrue(out, out.contains("\nSystem VPD\n[TM, 8, 9117-MMA]\n[SE, 7, 10A1B2C]\n[MN, 7, SYRERIO]\n[VK, 9, ipzSeries]"
			+ "\n[FN, 10, ASSET-0042]\n[MU, 32, 6E4A9C1D2F3B4A5C8D7E9F0A1B2C3D4E]\n\nSystem Planar\n[MN, 7, SYRERIO]"
			+ "\n[PN, 7, 10N7223]\n[EC, 6, H81412]\n[SN, 12, YL10HA68P08B]\n[VK, 9, ipzSeries]\n[FN, 7, 10N7224]"
			+ "\nFound: [SN, 12, YL10HA68P08B]\nSN from block System not found.\n"));
		// component id: no ET keyword; enclosure: no SN, so the serial is SE
		assertTrue(out, out.contains("\nTicTable ComponentID (1) ver=1\n  Row\n    7 = 6E4A9C1D2F3B4A5C8D7E9F0A1B2C3D4E"
			+ "\n    1 = SYRERIO\n    4 = 10A1B2C\n    2 = 9117-MMA\n"));
		assertTrue(out, out.contains("\nTicTable System Enclosure (10) ver=1\n  Row\n    1 = ASSET-0042\n    2 = SYRERIO"
			+ "\n    3 = ipzSeries\n    4 = 9117-MMA\n    5 = 10A1B2C\n"));
		// On Board Devices gets one row per VPD block found, numbered from 1. Its column 2 is left
		// out when a block has no TM value.
		assertTrue(out, out.contains("\nTicTable On Board Devices (28) ver=1\n  Row\n    1 = 1\n    2 = 9117-MMA\n    3 = Enabled"
			+ "\n    4 = System VPD\n  Row\n    1 = 2\n    3 = Enabled\n    4 = System Planar\n"));
		assertTrue(out, out.contains("\nTicTable BaseBoard (29) ver=1\n  Row\n    1 = SYRERIO\n    2 = 10N7223\n    3 = H81412"
			+ "\n    4 = YL10HA68P08B\n    5 = ipzSeries\n    6 = 1\n    7 = 10N7224\n"));
	}
}
