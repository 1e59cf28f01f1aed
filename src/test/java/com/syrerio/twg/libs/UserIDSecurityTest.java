/*
 * Creates three local accounts that share PW before any test runs and deletes them after the last
 * one: one usable, one locked with usermod -L, and one whose password is aged out with chage -d 0.
 * setUp points twg.directory.root at a temp tree, so the non-native id file lands under its data
 * directory. The tests call UserIDSecurity in-process and also run it as a separate JVM with
 * -listall, passing the same root through -D.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P5 and J21 on Linux: UserIDSecurity over UnixNativeUserProvider and the machine's own
 * user database (local accounts made with useradd/chpasswd, removed afterwards; needs root),
 * then data/TWGUserIDs.prop for non-native ids.
 */
public class UserIDSecurityTest
{
	static final String PW = "Secret7pw";
	static final String OK = "twgh7ok", LOCK = "twgh7lock", EXP = "twgh7exp";
	/**
	 * Temp directory shared by every test, set once in setUp.
	 */
	static File root;

	/**
	 * Merges stderr into stdout and closes stdin after the optional input, so commands that read
	 * stdin see its end. It reads all output before waiting, so a full pipe cannot stall the
	 * child. The exit status is ignored.
	 */
	static String run(String input, String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		OutputStream os = p.getOutputStream();
		if (input != null)
			os.write(input.getBytes());
		os.close();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		root = Files.createTempDirectory("h7uid").toFile();
		new File(root, "data").mkdirs();
		System.setProperty("twg.directory.root", root.getPath());
		for (String u : new String[] { OK, LOCK, EXP }) {
			// userdel clears any account left from an earlier run; when none exists, its failure
			// goes unnoticed because run ignores exit codes.
			run(null, "userdel", u);
			run(null, "useradd", "-M", "-s", "/usr/sbin/nologin", u);
			// chpasswd reads "user:password" lines from stdin and hashes them with the method
			// named after -c.
			run(u + ":" + PW + "\n", "chpasswd", "-c", "YESCRYPT");
		}
		run(null, "usermod", "-L", LOCK);
		run(null, "chage", "-d", "0", EXP);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		for (String u : new String[] { OK, LOCK, EXP })
			run(null, "userdel", u);
	}

	/**
	 * Returns the line that follows the first line starting with title, with a space in front.
	 * With that space, a contains check for " name " also matches a name at the start of the line.
	 * The loop stops before the last line, since a title there has no line after it.
	 */
	static String lineAfter(String out, String title)
	{
		String[] lines = out.split("\n");
		for (int i = 0; i < lines.length - 1; i++)
			if (lines[i].startsWith(title))
				return " " + lines[i + 1];
		fail("no " + title + " in " + out);
		return null;
	}

	/** P5: the program lists active, inactive (locked) and unrevokable accounts and the run-as user. */
	@Test
	public void listAll() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		String out = run(null, java, "-cp", System.getProperty("java.class.path"),
				"-Dtwg.directory.root=" + root.getPath(), "com.syrerio.twg.libs.UserIDSecurity", "-listall");
		String active = lineAfter(out, "Active NativeUserIDs:");
		String inactive = lineAfter(out, "InactiveNativeUserIDs:");
		// The account with the aged-out password still counts as active; only the locked one is
		// inactive.
		assertTrue(out, active.contains(" " + OK + " ") && active.contains(" " + EXP + " "));
		assertFalse(out, active.contains(" " + LOCK + " "));
		assertTrue(out, inactive.contains(" " + LOCK + " "));
		assertTrue(out, lineAfter(out, "UnrevokableNativeUserIDs:").contains(" root "));
		assertTrue(out, out.contains("run as :" + System.getProperty("user.name")));
	}

	/** J21: a local account with its password; wrong password; unknown user. */
	@Test
	public void nativeAccount() throws Exception
	{
		assertEquals(UserIDSecurity.VALID_USERID_PASSWORD, UserIDSecurity.validateUserIDPassword(OK, PW));
		try {
			// The wrong password differs only in letter case, so the check must be case-sensitive.
			UserIDSecurity.validateUserIDPassword(OK, PW.toLowerCase());
			fail();
		} catch (TWGBadPasswordException e) {
			// Comparing classes rather than using instanceof rules out any subclass of the
			// exception.
			assertEquals(TWGBadPasswordException.class, e.getClass());
		}
		try {
			UserIDSecurity.validateUserIDPassword("twgh7nobody", PW);
			fail();
		} catch (TWGBadUserIDException e) {
			assertEquals(TWGBadUserIDException.class, e.getClass());
		}
		assertFalse(UserIDSecurity.isSuperUser(OK));
		assertTrue(UserIDSecurity.isSuperUser("root"));
		assertTrue(Arrays.asList(UserIDSecurity.getGroupMemberships(OK)).contains(OK));
	}

	/** The Windows provider without its native library resolves no user, so it accepts no password. */
	@Test
	public void win32ProviderWithoutLibraryRefuses() throws Exception
	{
		try {
			new Win32NativeUserProvider().validateUserIDPassword(OK, "any", new StringValueSet(), new StringValueSet());
			fail();
		} catch (TWGBadUserIDException e) {
			assertEquals(TWGBadUserIDException.class, e.getClass());
		}
	}

	/** Locked accounts are disabled until unlocked; an expired password is refused as such. */
	@Test
	public void accountStates() throws Exception
	{
		try {
			UserIDSecurity.validateUserIDPassword(LOCK, PW);
			fail();
		} catch (TWGDisabledUserIDException e) {
		}
		// Unlocking lets the same password validate, and locking again restores the state setUp
		// made, which listAll expects whatever the test order.
		assertTrue(UserIDSecurity.setNativeUserIDActive(LOCK, true));
		assertEquals(UserIDSecurity.VALID_USERID_PASSWORD, UserIDSecurity.validateUserIDPassword(LOCK, PW));
		assertTrue(UserIDSecurity.setNativeUserIDActive(LOCK, false));
		assertTrue(Arrays.asList(UserIDSecurity.getInactiveNativeUserIDs()).contains(LOCK));
		try {
			UserIDSecurity.validateUserIDPassword(EXP, PW);
			fail();
		} catch (TWGExpiredPasswordException e) {
		}
	}

	/** J21: non-native ids in data/TWGUserIDs.prop: add, update password, set super user, remove. */
	@Test
	public void nonNativeIds() throws Exception
	{
		// The space and @ in the id check that such characters survive storage in the prop file.
		String id = "H7 Web@User";
		assertTrue(UserIDSecurity.addNonNativeUserID(id, "First1", false));
		// A second add of an existing id returns false, and the first password stays valid, as the
		// next validation shows.
		assertFalse(UserIDSecurity.addNonNativeUserID(id, "Other", false));
		assertTrue(new File(root, "data/TWGUserIDs.prop").isFile());
		assertTrue(UserIDSecurity.isUserNonNative(id));
		assertEquals(UserIDSecurity.VALID_USERID_PASSWORD, UserIDSecurity.validateUserIDPassword(id, "First1"));

		assertTrue(UserIDSecurity.updateNonNativeUserIDPassword(id, "Second2"));
		try {
			UserIDSecurity.validateUserIDPassword(id, "First1");
			fail();
		} catch (TWGBadPasswordException e) {
		}
		assertTrue(UserIDSecurity.setNonNativeSuperUser(id, true));
		assertTrue(UserIDSecurity.isSuperUser(id));
		// After setNonNativeSuperUser, the same check returns the super-user code instead of
		// VALID_USERID_PASSWORD.
		assertEquals(UserIDSecurity.VALID_SUPERUSERID_PASSWORD, UserIDSecurity.validateUserIDPassword(id, "Second2"));

		assertTrue(UserIDSecurity.removeNonNativeUserID(id));
		try {
			UserIDSecurity.validateUserIDPassword(id, "Second2");
			fail();
		} catch (TWGBadUserIDException e) {
		}
	}

	/** An identity context reference logs on as the user the sign-on service resolves it to. */
	@Test
	public void identityContextRef() throws Exception
	{
		File ctx = new File(root, "sso.properties");
		try (FileWriter w = new FileWriter(ctx)) {
			w.write("ref-root=root\n");
		}
		// The property names a properties file that maps context references to user names.
		// "**ctx_admin" with "ref-root" resolves to root, and the StringBuffer is rewritten in
		// place to that name. "ref-none" has no entry and is refused as a bad user id.
		System.setProperty("com.ibm.ve.sso.contexts", ctx.getPath());
		StringBuffer uid = new StringBuffer("**ctx_admin");
		assertEquals(UserIDSecurity.VALID_SUPERUSERID_PASSWORD, UserIDSecurity.validateUserIDPassword(uid, "ref-root"));
		assertEquals("root", uid.toString());
		try {
			UserIDSecurity.validateUserIDPassword(new StringBuffer("**ctx_admin"), "ref-none");
			fail();
		} catch (TWGBadUserIDException e) {
		}
	}
}
