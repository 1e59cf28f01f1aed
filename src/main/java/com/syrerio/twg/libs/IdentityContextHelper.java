package com.syrerio.twg.libs;

/**
 * Interface that allows mapping to various authentication context types.
 * The current implementation supports only Type1.  In order to 
 * support other types based on other variables, a set of interfaces 
 * should be derived for this interface.
 * 
 *
 */
public interface IdentityContextHelper {

	/**
	 * Resolve identity context using single sign on.
	 * @param userString - user string in application specific manner (Type1 - "ctx_admin:user")
	 * @param identityContextRef - identity context reference number
	 * @return Return a corresponding user name that was used for the authentication
	 * @throws Exception
	 */
	public String resolveIdentityContext(String userString, String identityContextRef) throws Exception;

}
