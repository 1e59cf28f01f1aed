/*
 * Stand-in for IBM's JSSE provider "IBMJSSE" (com.ibm.jsse.IBMJSSEProvider), which TWGSSLLink asks for
 * by name (SSLContext.getInstance("SSL", "IBMJSSE")). It offers only that SSLContext and hands it on to
 * the JDK's own TLS (see SSLContextImpl). It is registered by the security-properties file
 * stubs/ibmjsse.security, given to the JVM with -Djava.security.properties=stubs/ibmjsse.security.
 */
package com.ibm.jsse;

import java.security.Provider;

public final class IBMJSSEProvider extends Provider {

	public IBMJSSEProvider() {
		super("IBMJSSE", "1.0", "Stand-in for the IBM JSSE provider: SSLContext SSL handed on to the JDK's TLS");
		put("SSLContext.SSL", "com.ibm.jsse.SSLContextImpl");
	}
}
