package com.syrerio.twg.libs;

/**
 * Access to the operating system's user ids, used by UserIDSecurity.
 * TWGEnvironment.getNativeUserProviderClassName() names the class
 * implementing it for the running system.
 */
public interface NativeUserProvider
{
	/**
	 * Validate that uid and password match; otherwise throw an exception.
	 * The uid may be replaced by the user id it resolves to.
	 * Privileges of privs_requested that the user has are inserted into privs_granted.
	 */
	public void validateUserIDPassword(StringBuffer uid, String password,
		StringValueSet privs_requested, StringValueSet privs_granted)
		throws TWGBadPasswordException, TWGBadUserIDException;

	/**
	 * Validate that uid and password match; otherwise throw an exception.
	 */
	public void validateUserIDPassword(String uid, String password,
		StringValueSet privs_requested, StringValueSet privs_granted)
		throws TWGBadPasswordException, TWGBadUserIDException;

	/** @return the user id the agent runs as */
	public String getAgentRunAsUser();

	/** @return the user id the server runs as */
	public String getServerRunAsUser();

	/** @return the native user ids (length 0 for none) */
	public String[] getNativeUserIDs();

	/** @return the inactive native user ids (length 0 for none) */
	public String[] getInactiveNativeUserIDs();

	/** @return the native user ids that cannot be revoked (length 0 for none) */
	public String[] getUnrevokableNativeUserIDs();

	/** @return true if the id's activity could be set */
	public boolean setNativeUserIDActive(String uid, boolean is_active);

	/** @return the user's full name, or null */
	public String getUserFullName(String uid);

	/** @return the user's description, or null */
	public String getUserDescription(String uid);

	/** @return true if the user is a super user */
	public boolean isSuperUser(String uid);
}
