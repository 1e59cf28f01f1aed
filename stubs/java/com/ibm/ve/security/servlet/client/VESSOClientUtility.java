/*
 * Stand-in for the single-sign-on client of the VE security service (com.ibm.ve.security),
 * with only the member IdentityContextHelperImpl calls.
 *
 * The sign-on service's issued contexts are read from the properties file named by the
 * system property "com.ibm.ve.sso.contexts", one line per context reference:
 *     <reference>=<user>[,<notBefore>,<notAfter>]
 * (times in milliseconds since 1970, either may be empty = no limit).
 */
package com.ibm.ve.security.servlet.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class VESSOClientUtility {

	public static final String PROP_CONTEXTS = "com.ibm.ve.sso.contexts";

	public VESSOClientUtility() {
	}

	/**
	 * The authentication context the reference stands for, as bytes
	 * "user\nnotBefore\nnotAfter" (UTF-8), which Type1AuthenticationContextManager reads.
	 *
	 * @param userString user string of the application (not checked by the stand-in)
	 * @param identityContextRef the context reference
	 * @throws Exception when the service has no context for the reference
	 */
	public byte[] retrieveAuthenticationContext(String userString, String identityContextRef) throws Exception {
		String file = System.getProperty(PROP_CONTEXTS);
		if (file == null) {
			throw new Exception("No single sign-on service configured (" + PROP_CONTEXTS + ")");
		}
		Properties contexts = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			contexts.load(in);
		} catch (IOException iox) {
			throw new Exception("Single sign-on service not reachable: " + iox.getMessage(), iox);
		}
		String entry = identityContextRef == null ? null : contexts.getProperty(identityContextRef);
		if (entry == null) {
			throw new Exception("No authentication context for reference " + identityContextRef);
		}
		String[] f = entry.split(",", -1);
		String ctx = f[0].trim() + "\n" + (f.length > 1 ? f[1].trim() : "") + "\n" + (f.length > 2 ? f[2].trim() : "");
		return ctx.getBytes(StandardCharsets.UTF_8);
	}
}
