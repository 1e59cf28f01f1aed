/*
 * Stand-in for com.ibm.sysmgt.cim.cimfac.CIMClientFactory (IBM's factory of CIM client connections).
 * Instead of connecting to a CIM server (CIMOM) it opens the stand-in CIM server: the CIM instances
 * in the file named by the system property "cim.instances" (format: see CIMOMHandle).
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.security.LocalPasswordCredential;

import java.io.File;
import java.security.Principal;

public class CIMClientFactory
{
	/** the setting that names the instance file of the stand-in CIM server */
	public static final String INSTANCES_PROPERTY = "cim.instances";

	/**
	 * Connects to the CIM server of ns.
	 * @param ns host and namespace
	 * @param principal the user (the local server accepts the local users)
	 * @param credential the user's credential
	 * @param type the kind of client (the stand-in has one)
	 * @return the connection to the namespace
	 * @throws CIMException CIM_ERR_FAILED when there is no CIM server (no instance file)
	 */
	public static CIMOMHandle getClient(CIMNameSpace ns, Principal principal, LocalPasswordCredential credential, int type)
		throws CIMException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		// principal, credential and type are ignored, so any user connects, while a real CIM
		// server checks the credential.
		String file = System.getProperty(INSTANCES_PROPERTY);
		if (file == null || !new File(file).isFile())
			throw new CIMException("CIM_ERR_FAILED: no CIM server on " + ns.getHost() + " (" + INSTANCES_PROPERTY + "=" + file + ")");
		return new CIMOMHandle(ns.getNameSpace(), new File(file));
	}
}
