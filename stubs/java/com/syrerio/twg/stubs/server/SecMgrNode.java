/*
 * Stand-in for the management server's security manager service node "SecMgr". It answers:
 *   512   (logon check of TWGNFIPCSecurity): one pwd record (output parm) per user of the users file,
 *         read again at each request;
 *   0x305 (TWGSetSvcNodePublicCmd): return code 0 when the named service node is reachable, 1 if not;
 *   0x306 (UpdateEncryptionSettingsCmd): checks the parameters (flag 1 = new keys, 2 = current keys;
 *         timeout not negative; optional 8-byte user id) and keeps a symmetric key: 1 makes a new one,
 *         2 needs one made before (else RC_FAILED_ENC_NOT_SET); bad parameters give RC_FAILED_NOT_VALID.
 *
 * Users file: plain text, one user per line, "userid:password:services:secmgr" where services is
 * "*" (every service node) or service node names separated by commas, and secmgr is "yes" when the user
 * may address SecMgr (super user). Empty lines and lines starting with '#' are skipped.
 */
package com.syrerio.twg.stubs.server;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.pwd;
import com.syrerio.twg.netipc.UpdateEncryptionSettingsCmd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecMgrNode extends ServiceNode {

	public static final String NAME = "SecMgr";

	public static final long SECMGR_GET_PWD = 512L;
	public static final long SECMGR_SET_SVCNODE_PUBLIC = 0x305L;
	public static final long SECMGR_UPDATE_ENCRYPTION_SETTINGS = 0x306L;

	private String users_file;
	private SecretKey enc_key = null;

	public SecMgrNode(String users_file) throws ServiceNodeException {
		super(NAME);
		this.users_file = users_file;
	}

	public boolean CommandReceived(Command cmd) {
		if (cmd.CommandCode() == SECMGR_GET_PWD) {
			try {
				AttachPwdRecords(cmd);
				cmd.SetReturnCode(0);
			} catch (IOException iox) {
				ManagementServer.console.println("SecMgr: cannot read users file " + users_file + ": " + iox);
				cmd.SetReturnCode(1);
			}
		} else if (cmd.CommandCode() == SECMGR_SET_SVCNODE_PUBLIC) {
			cmd.SetReturnCode(SetSvcNodePublic(cmd));
		} else if (cmd.CommandCode() == SECMGR_UPDATE_ENCRYPTION_SETTINGS) {
			cmd.SetReturnCode(UpdateEncryptionSettings(cmd));
		} else {
			cmd.SetReturnCode(Command.CMDRET_SERVICEFAILED);
		}
		return true;
	}

	/*
	 * Attach the pwd record of each user in the users file as an output parm.
	 */
	private void AttachPwdRecords(Command cmd) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(users_file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] f = line.split(":", -1);
				if (f.length != 4) {
					ManagementServer.console.println("SecMgr: users file line skipped (not userid:password:services:secmgr): " + line);
					continue;
				}
				cmd.AttachOutputParm(pwd.MakePwdStruct(f[0], f[1], f[2].split(","), f[3].equalsIgnoreCase("yes")));
			}
		} finally {
			in.close();
		}
	}

	private long SetSvcNodePublic(Command cmd) {
		if (cmd.NumInputParms() != 1)
			return 1;
		try {
			return ServiceNode.ConnectionActive(IntelByteBuffer.ReadASCIIZ(cmd.InputParm(0), 0)) ? 0 : 1;
		} catch (ServiceNodeException snx) {
			return 1;
		}
	}

	private long UpdateEncryptionSettings(Command cmd) {
		int n = cmd.NumInputParms();
		if (n < 2 || n > 3 || cmd.InputParmLength(0) != 1 || cmd.InputParmLength(1) != 4 ||
			(n == 3 && cmd.InputParmLength(2) != 8))
			return UpdateEncryptionSettingsCmd.RC_FAILED_NOT_VALID;
		int flags = cmd.InputParm(0)[0];
		int timeout = IntelByteBuffer.ReadLONG(cmd.InputParm(1), 0);
		if (timeout < 0)
			return UpdateEncryptionSettingsCmd.RC_FAILED_NOT_VALID;
		if (flags == 1) {
			try {
				enc_key = KeyGenerator.getInstance("AES").generateKey();
			} catch (NoSuchAlgorithmException nsax) {
				return UpdateEncryptionSettingsCmd.RC_FAILED_NEW_SYM_KEY_GEN;
			}
			return UpdateEncryptionSettingsCmd.RC_SUCCESSFUL;
		} else if (flags == 2) {
			if (enc_key == null)
				return UpdateEncryptionSettingsCmd.RC_FAILED_ENC_NOT_SET;
			return UpdateEncryptionSettingsCmd.RC_SUCCESSFUL;
		}
		return UpdateEncryptionSettingsCmd.RC_FAILED_NOT_VALID;
	}
}
