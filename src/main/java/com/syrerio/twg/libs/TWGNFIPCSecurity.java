package com.syrerio.twg.libs;

/**
 * Implementation of <code>TWGIPCSecurity</code> that satisfies the <code>TWGIPCSecurity</code>
 * interface through a Tivoli Netfinity Security Manager entitlement
 */
public class TWGNFIPCSecurity implements TWGIPCSecurity {
	/**
	 * Service node used to send the password query to SecMgr.
	 */
	private ServiceNode sn;

	public TWGNFIPCSecurity() throws ServiceNodeException {
		sn = new ServiceNode();
	}

	/**
	 * Logon to the IPC Gateway Server. Should return a valid <code>TWGIPCSecurityLogon</code>
	 * object is pass the logon/password test. Implementors should pick an interface
	 * that checks for logon request using the supplied userid and password and
	 * generates a <code>TWGIPCSecurityLogon</code> object for the logon
	 *
	 * @param userid	The userid to check for being valid
	 * @param password	The password to check for being valid for the userid
	 *
	 * @return the <code>TWGIPCSecurityLogon</code> object corresponding to the logon
	 *
	 * @exception com.syrerio.twg.libs.TWGBadPasswordException	The password for the userid is not correct
	 * @exception com.syrerio.twg.libs.TWGBadUserIDException		The userid is not registered
	 */
	public TWGIPCSecurityLogon CheckUserLogon(StringBuffer userid, String password) throws TWGBadPasswordException, TWGBadUserIDException, InterruptedException {
		boolean done;
		pwd p = null;
		int rc, i;

		done = false;
		// Asks SecMgr for its password records. Each output parm holds one record and is tested
		// against the user ID and password: 0 means a match, 1 means a bad password, and anything
		// else skips the record.
		Command c = new Command(512L);
		c.SetDestinationAddress("SecMgr");
		try {
			sn.SendCommand(c);
			for(i=0;!done && i<c.NumOutputParms();i++) {
				rc = pwd.TestPwdStructForUIDPassword(c.OutputParm(i), 0, userid.toString(), password);
				if(rc == 0) {
					p = new pwd(c.OutputParm(i),0);
					// A "*" record is kept but the scan goes on. A matching record for a specific
					// user ends the scan and takes precedence. If only "*" records match, the last
					// one is used.
					if(!p.getuid().equals("*")) done = true;
				} else if(rc == 1) {
					// A bad password stops the scan at once, even if a later record might match.
					throw new TWGBadPasswordException("Bad password for uid=" + userid.toString());
				}
			}
			if(p == null) throw new TWGBadUserIDException("Bad userid, uid=" + userid.toString());
			return new TWGNFIPCSecurityLogon(p);
		} catch(ServiceNodeException snx) {
			// A failure to reach SecMgr is reported as a bad user ID.
			throw new TWGBadUserIDException("SendCommand() exception",snx);
		}
	}

	/**
	 * Logon to the IPC Gateway Server. Should return a valid <code>TWGIPCSecurityLogon</code>
	 * object is pass the logon/password test. Implementors should pick an interface
	 * that checks for logon request using the supplied userid and password and
	 * generates a <code>TWGIPCSecurityLogon</code> object for the logon
	 *
	 * @param userid	The userid to check for being valid
	 * @param password	The password to check for being valid for the userid
	 *
	 * @return the <code>TWGIPCSecurityLogon</code> object corresponding to the logon
	 *
	 * @exception com.syrerio.twg.libs.TWGBadPasswordException	The password for the userid is not correct
	 * @exception com.syrerio.twg.libs.TWGBadUserIDException		The userid is not registered
	 */
	public TWGIPCSecurityLogon CheckUserLogon(String userid, String password) throws TWGBadPasswordException, TWGBadUserIDException, InterruptedException {
	    // Same check for callers that do not need the user ID rewritten back.
	    return CheckUserLogon(new StringBuffer(userid), password);
	}

	/**
	 * Terminates a logon established through an earlier call to <code>TWGIPCSecurity.CheckUserLogon</code>
	 * Once called, the <code>TWGIPCSecurityLogon</code> object passed to this call is no longer valid.
	 * Clean up any data associated with the logon
	 *
	 * @param logon_inst	The <code>TWGIPCSecurityLogon</code> object to be terminated
	 */
	public void TerminateLogon(TWGIPCSecurityLogon logon_inst) {
	}

	/**
	 * Terminate any security structure associated with the running IPC Gateway Server instance
	 */
	public void TerminateSecurity() {
		if(sn != null) {
			try {
				sn.Close();
			} catch(ServiceNodeException snx) {
			}
			// Set to null so a second call does nothing.
			sn = null;
		}
	}
}
