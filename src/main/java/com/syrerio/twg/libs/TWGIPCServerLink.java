/*
 * Serves one gateway client over a data link. A dedicated thread reads messages and dispatches
 * each by its first byte: logon requests, service commands, or data packets to forward to a
 * service node. Commands and data are refused until a logon succeeds, and each logon request is
 * answered with a scrambled reply. Service nodes created for clients are kept in one static table
 * shared by every link, keyed by name. Each entry records its owning link, so a link only forwards
 * to, deletes or cleans up its own nodes. When the read loop ends, the listener is told, the
 * multiplexer is shut down, and the link's nodes are closed and removed.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.gateway.DES;
import com.syrerio.twg.log.TWGAuditLog;
import com.syrerio.twg.log.TWGAuditManager;
import com.syrerio.twg.log.TWGAuditRecord;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * Server linkage for IPC Gateway server
 *
 * <p>This is an internal class used by the IPC gateway server to forward sessions between Service
 * Nodes on the Management Server to Service Nodes on each computer where a Gateway client
 * connects. Not intended to be used by end users of the library.
 */
public class TWGIPCServerLink extends TWGIPCDataLink implements Runnable {
    /**
     * Holds the fully qualified user name, set only by a successful logon; it stays null otherwise
     * and is encoded into every logon reply.
     */
    private String uid;
    /**
     * Set once by a good logon and never reset here; until then every service command returns a
     * failure and every data packet gets a security-failure reply.
     */
    private boolean logon_success = false;
    private Thread read_thrd;
    /**
     * Static, so one table serves every link in the process; entries are told apart by comparing
     * their GetIPCServerLink() with the current link.
     */
    private static Hashtable svcnode_list = new Hashtable();
    private TWGIPCSecurity secmgr;
    /**
     * Handed out by the security manager at logon; used for destination checks on data packets and
     * released through TerminateLogon in Shutdown.
     */
    private TWGIPCSecurityLogon logon_inst;

    public TWGIPCServerLink(TWGDataLink cli_link, TWGIPCSecurity secure) {
	this(cli_link, secure, null);
    }

    /**
     * The multiplexer and listener are assigned before the thread starts, because run() takes its
     * own copy of link_mux when it begins and may do so before this constructor returns.
     */
    public TWGIPCServerLink(TWGDataLink cli_link, TWGIPCSecurity secure, TWGIPCDataLinkListener dl_listen) {
	link = cli_link;

	link_mux = new TWGDataLinkMultiplexer(link);

	secmgr = secure;

	link_listener = dl_listen;

	read_thrd = new ServiceThread(this);
	read_thrd.setName("TWGIPCServerLink <" + cli_link.TWGGetLinkDriverName(Locale.getDefault()) + ">");
	try {
	    // If a SecurityException blocks raising the priority, the thread simply runs at its
	    // default priority.
	    read_thrd.setPriority(Thread.MAX_PRIORITY);
	} catch(java.lang.SecurityException sx) {}
	read_thrd.start();
    }

    /**
     * Called directly, from finalize, and by a service node whose forwarding fails; fields are
     * nulled so a repeated call skips the multiplexer and the logon release. Service nodes are not
     * closed here but when run() exits.
     */
    public void Shutdown() {
	if(link_mux != null) {
	    try {
		if(!link_mux.IsShutdown()) {
		    link_mux.Shutdown();
		}
	    } catch(InterruptedException ie) {
	    }
	    link_mux = null;
	}
	link = null;
	read_thrd = null;
	if(secmgr != null && logon_inst != null) {
	    secmgr.TerminateLogon(logon_inst);
	}
	logon_inst = null;
	secmgr = null;
    }

    /**
     * Loops until the multiplexer reports shutdown or a receive throws. All three exits (normal
     * break, IOException, any other Throwable) do the same cleanup; only the Throwable path
     * rethrows afterwards.
     */
    public void run() {
	TWGReceiveObject rcv_obj;
	byte[] rcv_msg;
	IntelByteBuffer rcv_buf = new IntelByteBuffer(null);
	// A local copy keeps the loop working after Shutdown sets link_mux to null.
	TWGDataLinkMultiplexer dlm = link_mux;
	Enumeration e;
	IPCServerRawConnection sn;
	Vector svcnodes_to_remove;
	int i;

	try {
	    for(;;) {
		rcv_obj = dlm.ReceiveMessage();
		rcv_msg = rcv_obj.MessageBuffer();
		rcv_buf.SetBuffer(rcv_msg);
		// The buffer object is reused for every message, so the offset must be reset before
		// parsing.
		rcv_buf.SetOffset(0);
		ProcessServerReceive(rcv_buf);
		rcv_obj = null;
		rcv_buf.SetBuffer(null);
		if(dlm.IsShutdown()) break;
	    }
	} catch(java.io.IOException iox) {
	    if(link_listener != null) {
		link_listener.TWGIPCLinkTerminated(this);
		// Clearing the listener means TWGIPCLinkTerminated is delivered once, even if cleanup
		// paths overlap.
		link_listener = null;
	    }
	    try {
		if(!dlm.IsShutdown()) {
		    dlm.Shutdown();
		}
	    } catch(InterruptedException ie) {}

	    // Clean up all open service nodes
	    e = svcnode_list.elements();
	    // Names are gathered first and removed after the enumeration finishes, so the shared table
	    // is not changed while it is being walked.
	    svcnodes_to_remove = new Vector();
	    while(e.hasMoreElements()) {
		sn = (IPCServerRawConnection)e.nextElement();
		// Only nodes owned by this link are closed; other links' nodes in the shared table are
		// left alone.
		if(sn != null && sn.GetIPCServerLink() == this) {
		    try {
			svcnodes_to_remove.addElement(sn.Name());
			sn.Close();
		    } catch(ServiceNodeException snx) {}
		}
	    }
	    for(i=0;i<svcnodes_to_remove.size();i++) {
		svcnode_list.remove( svcnodes_to_remove.elementAt(i) );
	    }

	    return;
	} catch(Throwable err) {
	    if(link_listener != null) {
		link_listener.TWGIPCLinkTerminated(this);
		link_listener = null;
	    }
	    try {
		if(!dlm.IsShutdown()) {
		    dlm.Shutdown();
		}
	    } catch(InterruptedException ie) {}

	    // Clean up all open service nodes
	    e = svcnode_list.elements();
	    svcnodes_to_remove = new Vector();
	    while(e.hasMoreElements()) {
		sn = (IPCServerRawConnection)e.nextElement();
		if(sn != null && sn.GetIPCServerLink() == this) {
		    try {
			svcnodes_to_remove.addElement(sn.Name());
			sn.Close();
		    } catch(ServiceNodeException snx) {}
		}
	    }
	    for(i=0;i<svcnodes_to_remove.size();i++) {
		svcnode_list.remove( svcnodes_to_remove.elementAt(i) );
	    }

	    // Cleanup is done first, then the original error is propagated to the thread.
	    throw err;
	}

	if(link_listener != null) {
	    link_listener.TWGIPCLinkTerminated(this);
	    link_listener = null;
	}
	try {
	    if(!dlm.IsShutdown()) {
		dlm.Shutdown();
	    }
	} catch(InterruptedException ie) {}

	// Clean up all open service nodes
	e = svcnode_list.elements();
	svcnodes_to_remove = new Vector();
	while(e.hasMoreElements()) {
	    sn = (IPCServerRawConnection)e.nextElement();
	    if(sn != null && sn.GetIPCServerLink() == this) {
		try {
		    svcnodes_to_remove.addElement(sn.Name());
		    sn.Close();
		} catch(ServiceNodeException snx) {}
	    }
	}
	for(i=0;i<svcnodes_to_remove.size();i++) {
	    svcnode_list.remove( svcnodes_to_remove.elementAt(i) );
	}
    }

    /**
     * Any logon message always produces a reply, even a failed one. A malformed logon throws
     * IOException, which ends the read loop and tears the link down. A malformed data packet is
     * only logged and dropped.
     */
    private void ProcessServerReceive(IntelByteBuffer rcv_buf) throws java.io.IOException {
	// cmd_id can be:
	//	1	Client->server logon request
	//	2	Server->client logon response
	//	3	Data packet request or data packet to be delivered
	//	4	Service Node related command
	//	5	Service Node related command reply

	byte[] msg = rcv_buf.GetBuffer();
	int msglen = msg.length;
	int msg_off;

	if(msg.length > 0) {
	    if(msg[0] == LOGON_MSG_ID) {
		// Client Logon Request
		byte[] decrypt_msg;
		// This stays the result if the version check or the password check never changes it.
		byte result_code = LOGON_REPLY_STATUS_BAD_UID;
		String pwd;
		String user_id = "";
		int console_ver;

		try {
		    // Descrambles a copy; msg itself keeps the scrambled bytes.
		    decrypt_msg = DecryptLogonMessage(msg);
		    rcv_buf.SetBuffer(decrypt_msg);

		    rcv_buf.SetOffset(LOGON_MSG_USERID_OFF);

		    user_id = rcv_buf.ReadCompUnicode();


		    // The second string is read only to move the offset past it; its value is discarded.
		    rcv_buf.ReadCompUnicode();

		    console_ver = CONSOLE_VERSION_PRE_V2_1;
		    // A message with no version field keeps the pre-V2.1 value.
		    if(rcv_buf.GetOffset()+4 <= decrypt_msg.length) {
			console_ver = rcv_buf.ReadLONG();
			// For example, 503000000 has zero in its low six digits and 503000000 / 100000000 = 5;
			// if the local major version is 5, the console is treated as exactly this server's
			// version.
			if((console_ver % 1000000) == 0 && (console_ver / 100000000) == TWGVersion.getVersionMajor()) {
			    console_ver = TWGVersion.getVersion();
			}
		    }
		    // Versions are compared after dividing by 1000000; for example, 503020000 against a
		    // local 504000000 gives 503 < 504, so the console is downlevel.
		    if(console_ver / 1000000 < TWGVersion.getVersion() / 1000000) {
			result_code = LOGON_REPLY_STATUS_DOWNLEVEL_CONSOLE;
		    } else if(console_ver / 1000000 > TWGVersion.getVersion() / 1000000) {
			result_code = LOGON_REPLY_STATUS_UPLEVEL_CONSOLE;
		    } else {
			try {
			    // These bounds checks turn a truncated password field into a bad-password result
			    // instead of an exception.
			    if(rcv_buf.GetOffset()+4 > decrypt_msg.length) throw new TWGBadPasswordException("Bad password for uid=" + user_id);
			    int pwd_len = rcv_buf.ReadLONG();
			    if(rcv_buf.GetOffset()+pwd_len > decrypt_msg.length) throw new TWGBadPasswordException("Bad password for uid=" + user_id);
			    pwd = DecryptPassword(decrypt_msg, rcv_buf.GetOffset(), pwd_len);
			    // The security manager gets a StringBuffer it may change, and uid is built from
			    // the buffer's contents after the call.
			    StringBuffer userIdBuf = new StringBuffer(user_id);
			    logon_inst = secmgr.CheckUserLogon(userIdBuf,pwd);
			    result_code = LOGON_REPLY_STATUS_GOOD;
			    logon_success = true;
			    uid = UserIDSecurity.getFullyQualifiedUserName(userIdBuf.toString());
			} catch(TWGUserIDCountExceededException uidcx) {
			    result_code = LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_IDS;
			} catch(TWGLogonCountExceededException lcx) {
			    result_code = LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_LOGONS;
			} catch(TWGExpiredPasswordException xpx) {
			    result_code = 5;
			} catch(TWGDisabledUserIDException dux) {
			    result_code = LOGON_REPLY_STATUS_DISABLED_UID;
			} catch(TWGBadPasswordException bpx) {
			    result_code = LOGON_REPLY_STATUS_BAD_PWD;
			} catch(TWGBadUserIDException buidx) {
			    result_code = LOGON_REPLY_STATUS_BAD_UID;
			} catch(InterruptedException intx) {
			    result_code = LOGON_REPLY_STATUS_BAD_UID;
			}
		    }
		} catch(IndexOutOfBoundsException ioobe) {
		    throw new java.io.IOException("TWGIPCServerLink Invalid Logon message");
		} catch(NegativeArraySizeException nase) {
		    throw new java.io.IOException("TWGIPCServerLink Invalid Logon message.");
		}

		// Only failed logons are audited.
		if(result_code != LOGON_REPLY_STATUS_GOOD) {
		    TWGAuditLog auditLog = TWGAuditManager.getAuditLog();
		    if(auditLog.auditingEnabled(TWGAuditRecord.USER_LOGON_FAILED)) {
			auditLog.audit(TWGAuditRecord.USER_LOGON_FAILED,
				       user_id, getHostName(),
				       null, null);
		    }
		}

		if(link_listener != null) {
		    if(result_code != LOGON_REPLY_STATUS_GOOD) {
			link_listener.TWGIPCLinkFailed(this,user_id,result_code);
		    } else {
			link_listener.TWGIPCLinkStarted(this);
		    }
		}

		int len = LOGON_REPLY_UID_OFF + CompUnicodeString.GetEncodedLength(uid);
		byte[] reply = new byte[len];

		// Logon response
		reply[0] = LOGON_REPLY_MSG_ID;
		reply[1] = result_code;
		IntelByteBuffer.WriteLONG(reply, TWGVersion.getVersion(), LOGON_REPLY_VERSION_OFF);
		// Obscure the user ID byte buffer
		Random rnd = new Random();
		int rndint = rnd.nextInt();
		IntelByteBuffer.WriteLONG(reply, rndint, LOGON_REPLY_GARBLE_OFF);
		IntelByteBuffer.WriteCompUnicode(reply, uid, LOGON_REPLY_UID_OFF);
		for(int i=LOGON_REPLY_UID_OFF;i<len;i++) reply[i] ^= reply[LOGON_REPLY_GARBLE_OFF+i%4];
		link_mux.EnqueueTransmitMessage(reply, 0, len);
	    } else if(msg[0] == SEND_CMD_MSG_ID) {
		// Service command
		ProcessCommandRequest(rcv_buf);
	    } else if(msg[0] == DATA_SEND_MSG_ID) {
		// Data Packet
		try {
		    // The 16-bit header length gives the offset where the packet itself starts within the
		    // message.
		    msg_off = IntelByteBuffer.ReadSHORT(msg, DATA_SEND_HDR_LEN_OFF);
		    CmdPacket pkt = new CmdPacket(msg, msg_off);
		    // && binds tighter than ||, so a packet is refused if there is no logon, or if bit 0
		    // of its type is clear and the destination is not authorized. Packets with bit 0 set
		    // skip the destination check.
		    if(!logon_success || (pkt.PacketType()&1) == 0 && !logon_inst.IsDestinationAuthorized(pkt.ReadASCIIZ(pkt.DestAddrOff()))) {
			EnqueueDataSendError(pkt.ReadASCIIZ(pkt.ReturnAddrOff()),pkt.CmdID(),Command.CMDRET_SECURE_FAIL);
		    } else {
			String ret_addr = pkt.ReadASCIIZ(pkt.ReturnAddrOff());
			// The packet's return address names the service node that sends it on, and failures
			// are reported back to that address.
			IPCServerRawConnection targ = (IPCServerRawConnection)svcnode_list.get(ret_addr);
			if(targ != null && targ.GetIPCServerLink() == this) {
			    try {
				targ.SendBuffer(msg, msg_off, (int)pkt.Length());
			    } catch(ServiceNodeClosedException sncx) {
				EnqueueDataSendError(ret_addr,pkt.CmdID(),Command.CMDRET_SEND_FAILED);
				try {
				    targ.Close();
				} catch(ServiceNodeException snx) {}
				svcnode_list.remove(ret_addr);
			    } catch(ServiceNodeException snx) {
				EnqueueDataSendError(ret_addr,pkt.CmdID(),Command.CMDRET_SEND_FAILED);
			    }
			} else {
			    EnqueueDataSendError(ret_addr,pkt.CmdID(),Command.CMDRET_SEND_FAILED);
			}
		    }
		} catch(IndexOutOfBoundsException ioobe) {
		    System.out.println("TWGIPCServerLink.ProcessServerReceive Received invalid packet from: " + link.TWGGetHostname());
		}
	    } else {
		System.out.println("TWGIPCServerLink.ProcessServerReceive Received invalid packet type:" + msg[0] + " from: " + link.TWGGetHostname());
	    }
	} else {
	    System.out.println("TWGIPCServerLink.ProcessServerReceive Received invalid packet len:" + msglen + " from: " + link.TWGGetHostname());
	}
    }

    /**
     * The key comes from generatePW(), is XORed with the 8-byte IV that starts the field, and is
     * parity-fixed. The remaining len-8 bytes are CBC-decrypted (encrypt=false) and the result is
     * read as UTF-8.
     */
    private static String DecryptPassword(byte[] encrypted_pwd, int start, int len) {
	byte[] key = new byte[8];
	boolean encrypt = false;
	DES.des_string_to_key(generatePW(),key);
	byte[] ivec = new byte[8];
	// The first 8 characters are the Initialization Vector
	System.arraycopy(encrypted_pwd,start,ivec,0,8);
	for(int j=0;j<8;j++) {
		key[j] ^= ivec[j];
	}
	DES.des_fixup_key_parity(key,0);
	byte[] outp = new byte[len - 8];
	long[][] sched = DES.allocate_key_sched();
	DES.des_key_sched(key,0,sched);
	DES.des_cbc_encrypt(encrypted_pwd,start+8,outp,0,len-8,sched,ivec,encrypt);
	return IntelByteBuffer.ReadUTF8(outp,0);
    }

    /**
     * Bytes before LOGON_MSG_USERID_OFF are copied unchanged; the rest are XORed with the four
     * garble bytes.
     */
    private static byte[] DecryptLogonMessage(byte[] msg) {
	byte[] newmsg = new byte[msg.length];
	System.arraycopy(msg,0,newmsg,0,msg.length);
	for(int i=LOGON_MSG_USERID_OFF;i<newmsg.length;i++) {
	    newmsg[i] ^= newmsg[LOGON_MSG_GARBLE_OFF+i%4];
	}
	return newmsg;
    }

    /**
     * A header that cannot be read ends the link through IOException. Otherwise exactly one reply
     * is queued, echoing req_id and carrying rc and, when set, replydat.
     */
    private void ProcessCommandRequest(IntelByteBuffer msg) throws java.io.IOException {
	// Format of requests:
	//  <request-id>
	//  0-No args
	//  1-<name of service node to test connection with>
	//  4-No args
	//  5-<name of service node, or * for auto-created>
	//  6-<name of service node>
	byte cmd_code;
	int req_id;

	try {
	    cmd_code = msg.ReadCHAR(SEND_CMD_CMD_CODE_OFF);
	    req_id = msg.ReadLONG(SEND_CMD_MSG_ID_OFF);
	} catch(IndexOutOfBoundsException ioobe) {
	    throw new java.io.IOException("TWGIPCServerLink.ProcessCommandRequest Invalid message format");
	}

	byte[] replydat = null;
	int rc = SEND_CMD_RSLT_OK;

	// No service commands before a successful logon
	if(!logon_success) {
	    rc = SEND_CMD_RSLT_FAIL;
	} else
	switch(cmd_code) {
	    case SEND_CMD_SUBCMD_GET_UNIQUE_ID:	// System Unique ID
			try {
			    replydat = ServiceNode.LocalUniqueID();
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_CONNECT_ACTIVE:	// Test connection
			try {
			    String name = msg.ReadASCIIZ(SUBCMD_CONNECT_ACTIVE_SVCNODE_OFF);
			    if(ServiceNode.ConnectionActive(name))
				rc = SEND_CMD_RSLT_TRUE;
			    else	rc = SEND_CMD_RSLT_FALSE;
			} catch(ServiceNodeException snx) {
			    rc = SEND_CMD_RSLT_FAIL;
			} catch(IndexOutOfBoundsException ioobe) {
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_LOCAL_SYSNAME:	// System Name
			try {
			    String name = ServiceNode.LocalSystemName();
			    CompUnicodeString cus = new CompUnicodeString(name);
			    replydat = cus.getCompUnicode();
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_GET_MAC_ADDR:	// MAC Address
			try {
			    replydat = ServiceNode.LocalMACAddress();
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_GET_TIMEOUT:	// Time Out value from the IPC Service
			try {
			    int timeout = ServiceNode.GetServiceNodeFactory().GetGlobalTimeout("",Command.DEFAULT_CMD_TIMEOUT);
			    replydat = new byte[4];
			    IntelByteBuffer.WriteLONG(replydat, timeout, 0);
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_CREATE_SVCNODE:	// Open new service node
			try {
			    String name = msg.ReadASCIIZ(SUBCMD_CREATE_SVCNODE_IN_NAME_OFF);
			    // "*" becomes a null name, so the connection's own Name() supplies the name that
			    // is returned and used as the table key.
			    if(name.equals("*")) name = null;
			    IPCServerRawConnection svcnode = new IPCServerRawConnection(name, this);
			    name = svcnode.Name();
			    replydat = new byte[IntelByteBuffer.GetASCIIZLength(name)];
			    IntelByteBuffer.WriteASCIIZ(replydat, name, 0);
			    svcnode_list.put(name, svcnode);
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			} catch(IndexOutOfBoundsException ioobe) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_DELETE_SVCNODE:	// Close service node
			try {
			    String name = msg.ReadASCIIZ(SUBCMD_DELETE_SVCNODE_IN_NAME_OFF);
			    IPCServerRawConnection svcnode = (IPCServerRawConnection)svcnode_list.get(name);
			    // Only the owning link may delete a node; an unknown name or another link's node
			    // returns a failure.
			    if(svcnode != null && svcnode.GetIPCServerLink() == this) {
				svcnode.Close();
				svcnode_list.remove(name);
			    } else {
			    	rc = SEND_CMD_RSLT_FAIL;
			    }
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			} catch(IndexOutOfBoundsException ioobe) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    case SEND_CMD_SUBCMD_GET_FEATURES:	// Get Supported features flag value
			try {
			    int flags = ServiceNode.GetFeatureFlags();
			    replydat = new byte[4];
			    IntelByteBuffer.WriteLONG(replydat, flags, 0);
			} catch(ServiceNodeException snx) {
			    replydat = null;
			    rc = SEND_CMD_RSLT_FAIL;
			}
			break;
	    default:	rc = SEND_CMD_RSLT_BAD_CMD;
			break;
	}

	// The reply is only the fixed header; replydat, when present, goes to the multiplexer as a
	// second segment.
	byte[] reply = new byte[SEND_CMD_RSLT_OUTPUT_OFF];

	reply[0] = SEND_CMD_REPLY_MSG_ID;
	IntelByteBuffer.WriteLONG(reply, req_id, SEND_CMD_RSLT_ID_OFF);
	IntelByteBuffer.WriteLONG(reply, rc, SEND_CMD_RSLT_RC_OFF);
	if(replydat == null) {
	    link_mux.EnqueueTransmitMessage(reply, 0, reply.length);
	} else {
	    link_mux.EnqueueTransmitMessage(reply, 0, reply.length, replydat, 0, replydat.length);
	}
    }

    /**
     * Returns an empty string once Shutdown has cleared the link.
     */
    public String getHostName() {
      if (link != null)
         return link.TWGGetHostname();
      return "";
    }

    public String UserID() {
	return uid;
    }

    /**
     * Searches the table shared by all links; returns null when no node has this name.
     */
    public static TWGIPCServerLink FindIPCServerLinkForServiceNode(String sn_name) {
	IPCServerRawConnection sn = (IPCServerRawConnection)svcnode_list.get(sn_name);
	if(sn != null) {
	    return sn.GetIPCServerLink();
	}
	return null;
    }

    public void finalize() throws Throwable {
	Shutdown();
	super.finalize();
    }

    public TWGIPCSecurityLogon getLogon() {
	return logon_inst;
    }

    /**
     * Each instance is a service node created by a client command. Data that arrives on it is
     * queued to that client, and a failed queue shuts the link down.
     */
    class IPCServerRawConnection extends RawConnection {
	private TWGIPCServerLink our_link;

	public IPCServerRawConnection(String name, TWGIPCServerLink lnk) throws BadServiceNodeImplException, ServiceNodeException {
	    super(name);
	    our_link = lnk;
	}

	/**
	 * Callback routine for data received on this service node. The data is
	 * forwarded over the IPC link; the link is shut down if that fails.
	 *
	 * @param data		The buffer holding the received data
	 * @param start		Offset of the data in the buffer
	 * @param length	Length of the data
	 */
	public void ReceiveData(byte[] data, int start, int length) {
	    try {
		our_link.EnqueueDataSend(data, start, length);
	    } catch(java.io.IOException iox) {
		our_link.Shutdown();
	    }
	}

	/**
	 * Gets the identity of the IPC Gateway Server link handling
	 * this class' communications
	 */
	public TWGIPCServerLink GetIPCServerLink() {
	    return our_link;
	}
    }
}
