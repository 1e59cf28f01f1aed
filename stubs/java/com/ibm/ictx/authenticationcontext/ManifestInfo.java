/*
 * Stand-in for a manifest of an authentication context of the IBM identity context
 * library (com.ibm.ictx).
 */
package com.ibm.ictx.authenticationcontext;

public class ManifestInfo {

	private final PremappedUserInfo premapped;

	ManifestInfo(PremappedUserInfo premapped) {
		this.premapped = premapped;
	}

	public PremappedUserInfo getPremapped() {
		return premapped;
	}
}
