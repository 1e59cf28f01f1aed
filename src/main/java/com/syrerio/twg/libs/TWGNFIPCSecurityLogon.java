/*
 * Holds one logged-on user's permissions and answers per-destination checks. A service list of
 * exactly "*" grants everything; otherwise the listed names are looked up in a table.
 */
package com.syrerio.twg.libs;

import java.util.Hashtable;

public class TWGNFIPCSecurityLogon implements TWGIPCSecurityLogon {
	private pwd pwd_record;
	private boolean netmgr_ok, all_ok, secmgr_ok;
	private Hashtable svc_list;

	public TWGNFIPCSecurityLogon(pwd passwd) {
		pwd_record = passwd;
		String[] svcs = pwd_record.getservices();
		if(svcs.length == 1 && svcs[0].equals("*")) {
			all_ok = true;
			netmgr_ok = true;
		} else {
			svc_list = new Hashtable();
			for(int i=0;i<svcs.length;i++) svc_list.put(svcs[i], svcs[i]);
			if(svc_list.containsKey("NetMgr")) netmgr_ok = true;
		}
		secmgr_ok = passwd.getsecurityaccess();
	}

	public boolean IsDestinationAuthorized(String dest_addr) {
		// Checked in order: any address containing "::" depends on NetMgr rights, "SecMgr" on
		// security access, and only then the wildcard or the table.
		if(dest_addr.indexOf("::") != -1) return netmgr_ok;
		if(dest_addr.equals("SecMgr")) return secmgr_ok;
		if(all_ok) return true;
		if(svc_list.containsKey(dest_addr)) return true;
		return false;
	}

	public boolean isSuperUser() {
		return secmgr_ok;
	}
}
