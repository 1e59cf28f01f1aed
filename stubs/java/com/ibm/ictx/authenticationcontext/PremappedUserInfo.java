/*
 * Stand-in for the pre-mapped user of a manifest of the IBM identity context library
 * (com.ibm.ictx).
 */
package com.ibm.ictx.authenticationcontext;

public class PremappedUserInfo {

	private final String user;

	PremappedUserInfo(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
