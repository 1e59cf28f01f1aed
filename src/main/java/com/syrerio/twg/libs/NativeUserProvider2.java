package com.syrerio.twg.libs;

/**
 * A NativeUserProvider that also knows normalized user ids and security domains.
 */
public interface NativeUserProvider2 extends NativeUserProvider
{
	/** @return the normalized user id (without the security domain) */
	public String getNormalizedUserID(String uid);

	/** @return the security domains ("" for one with no name) */
	public String[] getSecurityDomainList();
}
