/*
 * Stand-in for com.sun.wbem.security.LocalUserPrincipal of the Sun WBEM client: the local
 * user this process runs as, signing on to the CIM server of the same machine.
 */
package com.sun.wbem.security;

import java.security.Principal;

public class LocalUserPrincipal implements Principal
{
	public String getName()
	{
		return System.getProperty("user.name");
	}
}
