package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SecMgr password records a server logon is decided by (TWGNFIPCSecurity): which record
 * fits a user id and password, and what the logon made from it may address.
 */
public class TWGNFIPCSecurityLogonTest
{
	@Test
	public void recordsDecideLogonAndAccess()
	{
		// Only admin has the last flag set, and its logon alone may address AUDIT and SecMgr.
		byte[] any = pwd.MakePwdStruct("*", "guestpw", new String[] { "*" }, false);
		byte[] admin = pwd.MakePwdStruct("admin", "Adm1n", new String[] { "*" }, true);
		byte[] op = pwd.MakePwdStruct("op", "oppw", new String[] { "CommandLineInterfaceServer", "NetMgr" }, false);

		// 0 is a fit, 1 the right user with a wrong password, 2 another user. User ids match
		// without case ("ADMIN"), passwords with case ("adm1n").
		assertEquals(0, pwd.TestPwdStructForUIDPassword(admin, 0, "ADMIN", "Adm1n"));
		assertEquals(1, pwd.TestPwdStructForUIDPassword(admin, 0, "admin", "adm1n"));
		assertEquals(2, pwd.TestPwdStructForUIDPassword(admin, 0, "op", "Adm1n"));
		// the "*" record fits any user with its password, and is no refusal otherwise
		assertEquals(0, pwd.TestPwdStructForUIDPassword(any, 0, "someone", "guestpw"));
		assertEquals(2, pwd.TestPwdStructForUIDPassword(any, 0, "admin", "Adm1n"));

		TWGNFIPCSecurityLogon opLogon = new TWGNFIPCSecurityLogon(new pwd(op, 0));
		assertTrue(opLogon.IsDestinationAuthorized("CommandLineInterfaceServer"));
		// A "host::" destination is allowed even though op's list does not name it.
		assertTrue(opLogon.IsDestinationAuthorized("host::SomeNode"));
		assertFalse(opLogon.IsDestinationAuthorized("AUDIT"));
		assertFalse(opLogon.IsDestinationAuthorized("SecMgr"));

		TWGNFIPCSecurityLogon adminLogon = new TWGNFIPCSecurityLogon(new pwd(admin, 0));
		assertTrue(adminLogon.IsDestinationAuthorized("AUDIT"));
		assertTrue(adminLogon.IsDestinationAuthorized("SecMgr"));
	}
}
