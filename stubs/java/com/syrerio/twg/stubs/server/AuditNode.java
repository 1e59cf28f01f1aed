/*
 * Stand-in for the management server's audit service node "AUDIT", which TWGRemoteAuditLog (the audit log
 * of the JVMs other than the server's) sends to. Command 0x1001 carries audit records (TWGAuditRecord[]),
 * written through the server's audit log (TWGAuditManager: TWGLocalAuditLog in the server);
 * command 0x1011 carries new audit settings (TWGAuditSettings, Boolean delete old logs).
 */
package com.syrerio.twg.stubs.server;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGIPCServerLink;
import com.syrerio.twg.log.TWGAuditManager;
import com.syrerio.twg.log.TWGAuditRecord;
import com.syrerio.twg.log.TWGAuditSettings;

public class AuditNode extends ServiceNode {

	public static final String NAME = "AUDIT";

	public static final long AUDIT_RECORDS = 0x1001L;
	public static final long AUDIT_SETTINGS = 0x1011L;

	public AuditNode() throws ServiceNodeException {
		super(NAME);
	}

	public boolean CommandReceived(Command cmd) {
		try {
			if (cmd.CommandCode() == AUDIT_RECORDS) {
				TWGAuditManager.getAuditLog().audit((TWGAuditRecord[]) cmd.GetObjectFromInputParm(0));
				cmd.SetReturnCode(0);
			} else if (cmd.CommandCode() == AUDIT_SETTINGS) {
				// the user and host of a console's request; the server itself otherwise
				String user = "";
				String host = ServiceNode.LocalSystemName();
				TWGIPCServerLink lnk = TWGIPCServerLink.FindIPCServerLinkForServiceNode(cmd.DestinationAddress());
				if (lnk != null) {
					user = lnk.UserID();
					host = lnk.getHostName();
				}
				TWGAuditManager.changeAuditLogSettings((TWGAuditSettings) cmd.GetObjectFromInputParm(0),
					((Boolean) cmd.GetObjectFromInputParm(1)).booleanValue(), user, host);
				cmd.SetReturnCode(0);
			} else {
				cmd.SetReturnCode(Command.CMDRET_SERVICEFAILED);
			}
		} catch (Exception e) {
			ManagementServer.console.println("AUDIT: bad command " + cmd.CommandCode() + ": " + e);
			cmd.SetReturnCode(1);
		}
		return true;
	}
}
