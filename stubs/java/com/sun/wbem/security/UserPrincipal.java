/*
 * Stand-in for com.sun.wbem.security.UserPrincipal of the Sun WBEM client: a named user
 * signing on to a CIM server.
 */
package com.sun.wbem.security;

import java.security.Principal;

public class UserPrincipal implements Principal
{
	private String name;

	public UserPrincipal(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
