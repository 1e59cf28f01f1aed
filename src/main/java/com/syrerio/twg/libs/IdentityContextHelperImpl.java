package com.syrerio.twg.libs;

import com.ibm.ictx.authenticationcontext.ManifestInfo;
import com.ibm.ictx.authenticationcontext.PremappedUserInfo;
import com.ibm.ictx.authenticationcontext.Type1AuthenticationContext;
import com.ibm.ictx.authenticationcontext.Type1AuthenticationContextManager;
import com.ibm.ictx.util.IdentityContext;
import com.ibm.ve.security.servlet.client.VESSOClientUtility;

import java.util.ArrayList;

public class IdentityContextHelperImpl implements IdentityContextHelper {

	private VESSOClientUtility util = null;
	private String TYPE1OID = null;

	public IdentityContextHelperImpl() {
		util = new VESSOClientUtility();
		TYPE1OID = "1.3.18.0.33.100";
	}

	/**
	 * Resolve identity context using single sign on.
	 * @param userString - user string in application specific manner (Type1 - "ctx_admin:user")
	 * @param identityContextRef - identity context reference number
	 * @return Return a corresponding user name that was used for the authentication
	 * @throws Exception
	 */
	public String resolveIdentityContext(String userString, String identityContextRef) throws Exception {
		byte[] authContextBytes = null;

		try {
			authContextBytes = util.retrieveAuthenticationContext(userString,identityContextRef);
		}
		catch (Exception e) {
			throw e;
		}
		
		IdentityContext idContext = new IdentityContext("1.3.18.0.33.100", authContextBytes);

		Type1AuthenticationContextManager authContextMgr = new Type1AuthenticationContextManager();
		
		Type1AuthenticationContext authContext = (Type1AuthenticationContext)(Object)authContextMgr.getAuthenticationContext(idContext);
		
		// validity states: 0 = valid, 1 = expired, 2 = not yet valid
		if ( authContext.isValid() == 1 ) {
			throw new TWGExpiredPasswordException("Authentication context has expired");
		} else if ( authContext.isValid() == 2 ) {
			throw new TWGBadUserIDException("Authentication context is not yet valid");
		} else if ( authContext.isValid() != 0 ) {
			throw new TWGBadUserIDException("Unknown error in the Authentication context");
		}
		
		ArrayList manifests = authContext.getManifests();
		ManifestInfo manInfo = (ManifestInfo)(manifests.get(0));
		PremappedUserInfo userInfo = manInfo.getPremapped();
		String user = userInfo.getUser();
		return user;
	}
	
}
