/*
 * Stand-in for the identity context of the IBM identity context library (com.ibm.ictx):
 * the context type (OID) and its encoded authentication context.
 */
package com.ibm.ictx.util;

public class IdentityContext {

	private final String oid;
	private final byte[] bytes;

	public IdentityContext(String oid, byte[] bytes) {
		this.oid = oid;
		this.bytes = bytes;
	}

	public String getOID() {
		return oid;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
