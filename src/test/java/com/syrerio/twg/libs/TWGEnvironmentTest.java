/*
 * Checks on Linux that TWGEnvironment reports the Linux and UNIX platform and the matching Unix
 * provider class names. It also checks the directories it derives from the root and log properties
 * set here. Both properties are given with a trailing separator, which must be dropped. Unset
 * directories such as data lie below the root, and the start command in ConfigProperties is built
 * from the root's bin directory.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J19: platform facts and product directories (on Linux).
 */
public class TWGEnvironmentTest
{
	@Test
	public void linuxFactsAndDirectoriesFromProperties() throws Exception
	{
		String root = Files.createTempDirectory("h1env").toString();
		String log = new File(root, "mylogs").getPath();
		// The properties are set before any getter is called, as the directory assertions below
		// depend on them.
		System.setProperty(TWGEnvironment.PROP_DIR_ROOT, root + File.separator);
		System.setProperty(TWGEnvironment.PROP_DIR_LOG, log + File.separator);

		// These platform assertions hold only when the test runs on Linux.
		assertEquals(TWGEnvironment.OS_TYPE_LINUX, TWGEnvironment.getOSType());
		assertTrue(TWGEnvironment.isLinux());
		assertTrue(TWGEnvironment.isUNIX());
		assertEquals("linux", TWGEnvironment.getInterpType());
		assertEquals("com.syrerio.twg.libs.unix.UnixNativeUserProvider",
			TWGEnvironment.getNativeUserProviderClassName());
		assertEquals("com.syrerio.twg.libs.unix.ExternalEventUnixWaiter",
			TWGEnvironment.getExternalEventWaiterClassName());

		// trailing separators dropped; unset directories below the root
		assertEquals(root, TWGEnvironment.getRootDirectory());
		assertEquals(log, TWGEnvironment.getLogDirectory());
		assertEquals(root + File.separator + "data", TWGEnvironment.getDataDirectory());
		// Codepages lie below the product data directory, whatever that resolves to.
		assertEquals(TWGEnvironment.getProdDataDirectory() + File.separator + "codepages",
			TWGEnvironment.getCodePagesDirectory());
		assertTrue(TWGEnvironment.ConfigProperties().getProperty("twg.start.java")
			.startsWith("sh " + root + File.separator + "bin" + File.separator + "twgjava -child"));
	}
}
