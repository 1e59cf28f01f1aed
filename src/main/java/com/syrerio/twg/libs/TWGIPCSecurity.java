/*
 * Declares logon checks by user ID and password, with a StringBuffer variant, plus calls ending
 * one logon or security altogether.
 */
package com.syrerio.twg.libs;

public interface TWGIPCSecurity {

public TWGIPCSecurityLogon CheckUserLogon(String user_id, String password) 
    throws TWGBadPasswordException, TWGBadUserIDException, InterruptedException;

public TWGIPCSecurityLogon CheckUserLogon(StringBuffer user_id, String password) 
    throws TWGBadPasswordException, TWGBadUserIDException, InterruptedException;

public void TerminateLogon(TWGIPCSecurityLogon logon);

public void TerminateSecurity();
}
