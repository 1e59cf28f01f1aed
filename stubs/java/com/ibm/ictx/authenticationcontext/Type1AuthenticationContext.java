/*
 * Stand-in for a Type1 authentication context of the IBM identity context library
 * (com.ibm.ictx): its validity period and one manifest naming the pre-mapped user.
 */
package com.ibm.ictx.authenticationcontext;

import java.util.ArrayList;

public class Type1AuthenticationContext {

	private final long notBefore;
	private final long notAfter;
	private final ArrayList manifests = new ArrayList();

	Type1AuthenticationContext(String user, long notBefore, long notAfter) {
		this.notBefore = notBefore;
		this.notAfter = notAfter;
		manifests.add(new ManifestInfo(new PremappedUserInfo(user)));
	}

	/**
	 * @return 0 = valid, 1 = expired, 2 = not yet valid
	 */
	public int isValid() {
		long now = System.currentTimeMillis();
		if (now > notAfter) {
			return 1;
		}
		if (now < notBefore) {
			return 2;
		}
		return 0;
	}

	public ArrayList getManifests() {
		return manifests;
	}
}
