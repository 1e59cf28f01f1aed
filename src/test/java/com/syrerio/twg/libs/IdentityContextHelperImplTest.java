/*
 * Writes a contexts file whose lines map an id to a user name with optional comma-separated times,
 * and points the com.ibm.ve.sso.contexts property at it. It then checks that
 * resolveIdentityContext returns the user name, or throws TWGExpiredPasswordException or
 * TWGBadUserIDException, depending on the times in the entry.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J26: an identity context reference resolves to the user the sign-on service (stand-in) names.
 */
public class IdentityContextHelperImplTest
{
	@Test
	public void resolve() throws Exception
	{
		long now = System.currentTimeMillis();
		File ctx = new File(Files.createTempDirectory("h7sso").toFile(), "contexts.properties");
		try (FileWriter w = new FileWriter(ctx)) {
			w.write("1001=alice\n");
			// Bob's third field is one minute in the past, and his lookup must fail with the
			// expired-password exception.
			w.write("1002=bob,," + (now - 60000) + "\n");
			// Carol has a time one hour ahead in the second field and an empty third field, and
			// her lookup must be refused as a bad user id.
			w.write("1003=carol," + (now + 3600000) + ",\n");
		}
		System.setProperty("com.ibm.ve.sso.contexts", ctx.getPath());
		IdentityContextHelper helper = new IdentityContextHelperImpl();
		assertEquals("alice", helper.resolveIdentityContext("ctx_admin:alice", "1001"));
		try {
			helper.resolveIdentityContext("ctx_admin:bob", "1002");
			fail();
		} catch (TWGExpiredPasswordException e) {
		}
		try {
			helper.resolveIdentityContext("ctx_admin:carol", "1003");
			fail();
		} catch (TWGBadUserIDException e) {
		}
	}
}
