/*
 * Stand-in for the Type1 authentication context manager of the IBM identity context
 * library (com.ibm.ictx): decodes the context VESSOClientUtility returns
 * ("user\nnotBefore\nnotAfter", UTF-8).
 */
package com.ibm.ictx.authenticationcontext;

import com.ibm.ictx.util.IdentityContext;

import java.nio.charset.StandardCharsets;

public class Type1AuthenticationContextManager {

	public static final String TYPE1_OID = "1.3.18.0.33.100";

	public Type1AuthenticationContextManager() {
	}

	public Type1AuthenticationContext getAuthenticationContext(IdentityContext idContext) throws Exception {
		if (!TYPE1_OID.equals(idContext.getOID()) || idContext.getBytes() == null) {
			throw new Exception("Not a Type1 authentication context");
		}
		String[] f = new String(idContext.getBytes(), StandardCharsets.UTF_8).split("\n", -1);
		if (f.length != 3 || f[0].length() == 0) {
			throw new Exception("Malformed Type1 authentication context");
		}
		long notBefore = f[1].length() == 0 ? Long.MIN_VALUE : Long.parseLong(f[1]);
		long notAfter = f[2].length() == 0 ? Long.MAX_VALUE : Long.parseLong(f[2]);
		return new Type1AuthenticationContext(f[0], notBefore, notAfter);
	}
}
