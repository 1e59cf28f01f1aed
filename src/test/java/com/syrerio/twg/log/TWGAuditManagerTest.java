package com.syrerio.twg.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

/**
 * J2: in the server JVM (application name "TWGServer") audit records go as
 * CSV lines into the log file of data/audit.properties (the shipped one);
 * settings changes are logged and stored; deleteAuditLogs empties the log;
 * a log whose file cannot be created starts and takes a good file later.
 * The default locale has no bundle of its own: the texts are the base bundle's English ones.
 */
public class TWGAuditManagerTest
{
	/** Content of file once it contains text; fails after 10 s. */
	static String waitFor(File file, String text) throws Exception
	{
		// 100 tries at 100 ms, about 10 s.
		for (int i = 0; i < 100; i++) {
			// Writes are asynchronous, so a missing file counts as empty.
			String s = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
			if (s.contains(text))
				return s;
			Thread.sleep(100);
		}
		throw new AssertionError("no \"" + text + "\" in " + file);
	}

	@Test(timeout = 30000)
	public void auditChangeSettingsAndDelete() throws Exception
	{
		// A JVM-wide setting, left in place for later tests.
		Locale.setDefault(Locale.JAPAN);
		File root = Files.createTempDirectory("h4audit").toFile();
		new File(root, "data").mkdir();
		new File(root, "log").mkdir();
		File props = new File(root, "data/audit.properties");
		// Relative to the working directory, the project root.
		Files.copy(new File("twgroot/data/audit.properties").toPath(), props.toPath());
		System.setProperty("twg.directory.root", root.getPath());
		// Must be set before getAuditLog, which the assertion below expects to give a
		// TWGLocalAuditLog.
		System.setProperty("twg.application.name", "TWGServer");

		TWGAuditLog log = TWGAuditManager.getAuditLog();
		assertTrue(log instanceof TWGLocalAuditLog);
		// an action without a category (no table entry) does not stop the records after it
		assertTrue(log.auditingEnabled(TWGAuditRecord.START_REMOTE_SESSION));
		log.audit(new TWGAuditRecord(TWGAuditRecord.START_REMOTE_SESSION, "alice", "console1", null, null));
		log.audit(new TWGAuditRecord(TWGAuditRecord.USER_LOGON_SUCCESS, "alice", "console1",
			new String[] { "srv1", "srv2" }, new String[] { "a,b" }));
		File first = new File(root, "log/twgaudit.log");
		String text = waitFor(first, "User Logon");
		// Fields are joined by ", ". List items are joined by ":", and a comma inside a value
		// becomes ";".
		assertTrue(text, text.contains(", Security, , , User Logon, , alice, console1, srv1:srv2, a;b" + System.lineSeparator()));
		assertTrue(text, text.contains(", Security, IBM Director Auditing, Initializing Auditing, Security auditing, currently auditing ["));

		TWGAuditManager.changeAuditLogSettings(new TWGAuditSettings("TWG_AUDIT_LOG", true, "twgaudit2.log", 1, 1,
			TWGAuditRecord.SECURITY, null), false, "admin", "console2");
		log.audit(new TWGAuditRecord(TWGAuditRecord.USER_CREATE_SUCCESS, "alice", "console1", null, new String[] { "bob" }));
		log.audit(new TWGAuditRecord(TWGAuditRecord.USER_LOGOFF, "alice", "console1", null, new String[] { "5" }));
		File second = new File(root, "log/twgaudit2.log");
		text = waitFor(second, "User Logoff");
		// The settings change is itself recorded, with the user and console that made it.
		assertTrue(text, text.contains("Changing security auditing, previously auditing [") && text.contains(", admin, console2, "));
		assertFalse(text, text.contains("bob"));
		// The change is stored back into the properties file as entry 1.
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(props);
		p.load(in);
		in.close();
		assertEquals("twgaudit2.log", p.getProperty("director.audit.log.filename.1"));
		assertEquals("SECURITY", p.getProperty("director.audit.log.categorymask.1"));

		TWGAuditManager.deleteAuditLogs("TWG_AUDIT_LOG");
		// Deletion is asynchronous: poll for up to 10 s for the file to be empty.
		for (int i = 0; i < 100 && second.length() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, second.length());

		// a log file that cannot be created: the log starts, and a change to a good file writes there
		TWGLocalAuditLog other = new TWGLocalAuditLog("OTHER", true, new File(root, "nodir/bad.log").getPath(), 1, 1,
			TWGAuditRecord.ALL, "com.syrerio.twg.log.TWGAuditingResourceBundle");
		other.changeAuditLogSettings(new TWGAuditSettings("OTHER", true, "twgaudit3.log", 1, 1, TWGAuditRecord.ALL,
			null), false, "admin", "console2");
		other.audit(new TWGAuditRecord(TWGAuditRecord.USER_LOGOFF, "carol", "console3", null, null));
		waitFor(new File(root, "log/twgaudit3.log"), "carol");
	}
}
