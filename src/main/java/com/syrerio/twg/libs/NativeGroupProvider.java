package com.syrerio.twg.libs;

/**
 * Access to the operating system's groups, used by UserIDSecurity when
 * its NativeUserProvider also implements this.
 */
public interface NativeGroupProvider
{
	/** @return the native group ids (length 0 for none) */
	public String[] getNativeGroupIDs();

	/** @return the group's description, or null */
	public String getGroupDescription(String group);

	/** @return the groups the user belongs to, or null */
	public String[] getGroupMemberships(String user);
}
