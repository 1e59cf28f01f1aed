/*
 * Opens a console link by loading a TWGDataLink implementation by class name, then logs on with a
 * garbled message carrying a DES-encrypted password, turning each failing reply status into its
 * own exception. After logon, the constructor starts a ServiceThread built on this object. run
 * reads messages from the multiplexer and routes command replies to PendingIPCCommand by id, and
 * data and error messages to the service-node factory. Each request method builds a
 * PendingIPCCommand, issues one subcommand and reads its reply buffer. Shutdown closes the
 * multiplexer and link, and also runs whenever construction fails.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.gateway.DES;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Random;

public class TWGIPCClientLink extends TWGIPCDataLink implements Runnable {
  
/**
 * User ID reported by getUserId: the one passed in, replaced by the server-supplied one when the
 * logon reply is long enough to carry it.
 */
private String uid = null;
private boolean link_active = false;
private Thread read_thrd = null;
/**
 * Cached server timeout; 0 means not fetched yet, so GetGlobalTimeout asks the server again.
 */
private int glob_timeout = 0;
private ServiceNodeRemoteImplFactory snrif = null;
private boolean ignoreVersionCheck = false;

public TWGIPCClientLink(String link_class, String link_init_string, String host, String user_id, String password, ServiceNodeRemoteImplFactory factory) 
    throws IOException, TWGInitParmException, TWGLinkNotSupportedException, TWGBadUserIDException, TWGBadPasswordException, UnknownHostException {
    this(link_class, link_init_string, host, user_id, password, factory, null);
}

public TWGIPCClientLink(String link_class, String link_init_string, String host, String user_id, String password, ServiceNodeRemoteImplFactory factory, TWGIPCDataLinkListener listen) 
    throws IOException, TWGInitParmException, TWGLinkNotSupportedException, TWGBadUserIDException, TWGBadPasswordException, UnknownHostException {
    link_active = false;
    glob_timeout = 0;
    link_listener = listen;
    uid = user_id;
    try {
        Class lnk_class = Class.forName(link_class);
        link = (TWGDataLink) lnk_class.newInstance();
        link.TWGInitializeConsoleLink(link_init_string);
        if (!link.TWGOpenLink(host, user_id, password))
            throw new IOException("Error opening link");
        link_mux = new TWGDataLinkMultiplexer(link);
        // Must be set before the logon message is built, because MakeLogonRequestMessage reads
        // this flag when it writes the console version.
        ignoreVersionCheck = ignoreConsoleVersionCheck(link_init_string);
        // Build the logon message and send it.
        byte logon_msg[] = MakeLogonRequestMessage(user_id, password);
        link_mux.EnqueueTransmitMessage(logon_msg, 0, logon_msg.length);
        // Wait until the logon reply is received.
        TWGReceiveObject rcv = link_mux.ReceiveMessage();
        // Check the status of the reply.
        byte[] logon_rply = rcv.MessageBuffer();
        // Byte 0 of the reply is the message ID and byte 1 is the logon status; any unknown status
        // is reported as an unsupported link.
        if (logon_rply[0] != LOGON_REPLY_MSG_ID) {
            throw new TWGLinkNotSupportedException("Invalid logon reply");
        } else if (logon_rply[1] != LOGON_REPLY_STATUS_GOOD) {
            // The logon failed, raise the appropriate exception
            if (logon_rply[1] == LOGON_REPLY_STATUS_BAD_UID)
                throw new TWGBadUserIDException("Bad UserID = " + user_id);
            else if (logon_rply[1] == LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_IDS)
                throw new TWGUserIDCountExceededException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_LOGONS)
                throw new TWGLogonCountExceededException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_EXPIRED_PWD)
                throw new TWGExpiredPasswordException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_DISABLED_UID)
                throw new TWGDisabledUserIDException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_DOWNLEVEL_CONSOLE)
                throw new TWGDownlevelConsoleException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_UPLEVEL_CONSOLE)
                throw new TWGUplevelConsoleException();
            else if (logon_rply[1] == LOGON_REPLY_STATUS_BAD_PWD)
                throw new TWGBadPasswordException();
            else
                throw new TWGLinkNotSupportedException("Invalid logon reply status");
        }
        // Replies longer than the version-1 length carry the server version; shorter ones are
        // given the fixed pre-2.1 version.
        if (logon_rply.length > LOGON_REPLY_LEN_V1)
            TWGConVersion.setServerVersion(IntelByteBuffer.ReadLONG(logon_rply, LOGON_REPLY_VERSION_OFF));
        else 
            TWGConVersion.setServerVersion(SERVER_VERSION_PRE_V2_1);
        // Replies longer than the version-4 length carry a garbled user ID; each byte from the UID
        // offset on is XORed with one of the four bytes at the garble offset, picked by i % 4, so
        // i = 10 uses the byte at garble offset + 2.
        if (logon_rply.length > LOGON_REPLY_LEN_V4) {
            /* Ungarble the version 4 logon reply. */
            byte[] ungarbled = new byte[logon_rply.length];
            System.arraycopy(logon_rply, 0, ungarbled, 0, logon_rply.length);
            for (int i = LOGON_REPLY_UID_OFF; i < ungarbled.length; i++) 
                ungarbled[i] ^= ungarbled[LOGON_REPLY_GARBLE_OFF + i % 4];
            uid = IntelByteBuffer.ReadCompUnicode(ungarbled, LOGON_REPLY_UID_OFF);
        }
        // Notify the link listener and start the read thread.
        if (link_listener != null)
            link_listener.TWGIPCLinkStarted(this);
        // Set only after every check and the listener callback have passed; until then the finally
        // block treats any exception as a failed start and calls Shutdown.
        link_active = true;
        snrif = factory;
        read_thrd = new ServiceThread(this);
        read_thrd.setName("TWGIPCClientLink <" + link.TWGGetLinkDriverName(Locale.getDefault()) + " for " + host + "/" + user_id + ">");
        // If raising the priority is refused, the thread still starts at its default priority.
        try {
            read_thrd.setPriority(Thread.MAX_PRIORITY);
        } catch (SecurityException sx) {
        }
        read_thrd.start();
    } catch (ClassNotFoundException cnfe) {
        throw new TWGLinkNotSupportedException("Link class not found", cnfe);
    } catch (InstantiationException ie) {
        throw new TWGLinkNotSupportedException("Link construct failed", ie);
    } catch (IllegalAccessException iae) {
        throw new TWGLinkNotSupportedException("Link construct not public", iae);
    } catch (ClassCastException cce) {
        throw new TWGLinkNotSupportedException("Link class not subclass of TWGDataLink", cce);
    } finally {
        // Catches every exit through an exception, including the logon-status exceptions thrown
        // above, so the opened link is never left open.
        if (link_active == false)
            Shutdown();
    }
}

/**
 * Build the garbled logon request message.
 */
public byte[] MakeLogonRequestMessage(String user_id, String pwd) {
    byte[] encryptedPassword = EncryptPassword(pwd);
    // Header up to the user ID, then the encoded user ID and empty domain, 4 bytes of console
    // version, 4 bytes of encrypted length, and the encrypted password.
    int len = LOGON_MSG_USERID_OFF + CompUnicodeString.GetEncodedLength(user_id) + CompUnicodeString.GetEncodedLength("") + 4 + 4 + encryptedPassword.length;
    byte[] msg = new byte[len];
    IntelByteBuffer msgbuf = new IntelByteBuffer(msg);
    Random rnd = new Random();
    // logon message header.
    msg[0] = LOGON_MSG_ID;
    int rndint = rnd.nextInt();
    // These four random bytes are the garble key for everything written from the user ID offset
    // onward.
    msgbuf.WriteLONG(rndint, LOGON_MSG_GARBLE_OFF);

    // logon message data
    /* Unencrypted user data. */
    int off = msgbuf.WriteCompUnicode(user_id, LOGON_MSG_USERID_OFF) ;
    // Write the domain to be empty.
    off = msgbuf.WriteCompUnicode("", off);
    // write the console version.
    off = msgbuf.WriteLONG(ignoreVersionCheck ? 
                           TWGConVersion.getConsoleVersion() - TWGConVersion.getConsoleVersion() % 1000000 :
                           TWGConVersion.getConsoleVersion(), off);
    // write the length of the encrypted buffer.
    off = msgbuf.WriteLONG(encryptedPassword.length, off);    
    // write the encrypted password.
    off = msgbuf.WriteCHARArray(encryptedPassword, off);
    // The garble covers only bytes from the user ID offset to the end, so the ID byte and the
    // garble key stay readable to the receiver.
    for (int i = LOGON_MSG_USERID_OFF; i < len; i++) 
        msg[i] ^= msg[LOGON_MSG_GARBLE_OFF + i % 4];
    return msg;
}

private byte[] EncryptPassword(String pwd) {
    Random rnd = null;
    // Addition binds tighter than &, so the UTF-8 length is rounded up to a multiple of 8 for DES
    // blocks: 5 becomes 8, 8 stays 8, 9 becomes 16.
    int pwdlen = IntelByteBuffer.GetUTF8Length(pwd) + 7 & ~7;
    // The output holds the 8-byte IV followed by the encrypted blocks.
    byte[] outp = new byte[pwdlen + 8];
    byte[] key = new byte[8];
    DES.des_string_to_key(generatePW(), key);
    if (rnd == null)
        rnd = new Random();
    // Generate the IV
    byte ivec[] = new byte[8];
    rnd.nextBytes(ivec);
    // The key from generatePW is XORed with the random IV, and the IV is copied to the front of
    // the output so the receiver gets it.
    for (int j = 0; j < 8; j++) {
        key[j] ^= ivec[j];            // key XOR iv
        outp[j] = ivec[j];            // outp preceded by iv
    }
    // XORing with the IV changes key bits, so parity is fixed before the key schedule is built.
    DES.des_fixup_key_parity(key, 0);
    byte inp[] = new byte[pwdlen];
    // Bytes past the UTF-8 text stay zero and pad the last block.
    IntelByteBuffer.WriteUTF8(inp, pwd, 0);
    long ks[][] = DES.allocate_key_sched();
    DES.des_key_sched(key, 0, ks);
    DES.des_cbc_encrypt(inp, 0, outp, 8, pwdlen, ks, ivec, true);
    return outp;
}

/* Handlers for the TWG connection. These are used to issue the
 * different commands allowed over the console link
 */
public void Shutdown() {
    if (link_mux != null) {
        try {
            link_mux.Shutdown();
        } catch (InterruptedException ie) {
        }
        link_mux = null;
    }
    if (link != null) {
        try {
            link.TWGCloseLink();
        } catch (IOException iox2) {
        }
        link = null;
    }
    link_active = false;
    read_thrd = null;
    // Pending commands on this link are cancelled last, after the link is closed.
    PendingIPCCommand.CancelPending(this);
}

public void run() { 
    IntelByteBuffer rcv_buf = new IntelByteBuffer(null);
    // The multiplexer is held in a local, because Shutdown sets link_mux to null while this loop
    // may still be running.
    TWGDataLinkMultiplexer dlm = link_mux;
    try {
        for (;;) {
            TWGReceiveObject rcv_obj = dlm.ReceiveMessage();
            rcv_buf.SetBuffer(rcv_obj.MessageBuffer());
            rcv_buf.SetOffset(0);
            ProcessConsoleReceive(rcv_buf);
            rcv_obj = null;
            rcv_buf.SetBuffer(null);
            // Shutdown is checked only after a received message has been handled, so a message
            // already returned is still processed.
            if (dlm.IsShutdown())
                break;
        }
    } catch (IOException iox) {
    } finally {
        if (link_listener != null) {
            link_listener.TWGIPCLinkTerminated(this);
            // Cleared after notifying, so the listener hears about termination only once.
            link_listener = null;
        }
        try {
            if (dlm.IsShutdown() == false)
                dlm.Shutdown();
        } catch (InterruptedException ie) {
        }
        // Closing the factory here stops further data delivery once the reader has stopped.
        if (snrif != null) {
            snrif.CloseUp();
            snrif = null;
        }
    }
}

private void ProcessConsoleReceive(IntelByteBuffer rcv_buf) throws IOException {
    byte[] msg = rcv_buf.GetBuffer();
    int msglen = msg.length;
    // Messages are dispatched on their first byte; any other ID is ignored.
    if (msg[0] == SEND_CMD_REPLY_MSG_ID) {
        // Pass this reply to the pending command with the matching id.
        int id = rcv_buf.ReadLONG(SEND_CMD_RSLT_ID_OFF);
        PendingIPCCommand.DeliverReply(id, msg, msglen);
    } else if (msg[0] == DATA_SEND_MSG_ID) {
        // The factory is read once into a local, so the null check and the call use the same
        // reference.
        ServiceNodeRemoteImplFactory s = snrif;
        if (s != null) {
            // The header length sits at a fixed offset; only the bytes after the header are passed
            // on as data.
            int off = rcv_buf.ReadSHORT(DATA_SEND_HDR_LEN_OFF);
            try {
                s.DeliverBuffer(msg, off, msg.length - off);
            } catch (ServiceNodeClosedException sncx) {
            }
        }
    } else if (msg[0] == DATA_SEND_ERROR_MSG_ID) {
        ServiceNodeRemoteImplFactory s = snrif;
        if (s != null) {
            try {
                // Error messages are passed on whole, header included.
                s.DeliverCmdFail(msg, 0, msg.length);
            } catch (ServiceNodeClosedException sncx) {
            }
        }
    }
}

public byte[] GetUniqueID() throws IOException, InterruptedException {
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_GET_UNIQUE_ID, null)) {
        byte[] val = cmd.ReplyBuffer();
        return IntelByteBuffer.ReadCHARArray(val, SUBCMD_GET_UNIQUE_ID_OFF, SUBCMD_GET_UNIQUE_ID_LEN);
    } else {
        // Null signals that the request did not succeed.
        return null;
    }
}

public boolean ConnectionActive(String sn_name) throws IOException, InterruptedException {
    boolean rslt = false;
    int len = IntelByteBuffer.GetASCIIZLength(sn_name);
    byte[] sn = new byte[len];
    IntelByteBuffer.WriteASCIIZ(sn, sn_name, 0);
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_CONNECT_ACTIVE, sn)) {
        // True only when the result code is the true code; a failed request also gives false.
        if (cmd.ResultCode() == SEND_CMD_RSLT_TRUE)
            rslt = true;
    }
    return rslt;
}

public String LocalSystemName() throws IOException, InterruptedException {
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_LOCAL_SYSNAME, null)) {
        byte[] val = cmd.ReplyBuffer();
        return IntelByteBuffer.ReadCompUnicode(val, SUBCMD_LOCAL_SYSNAME_NAME_OFF);
    } else
        return "";
}

public byte[] GetMACAddress() throws IOException, InterruptedException {
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_GET_MAC_ADDR, null)) {
        byte[] val = cmd.ReplyBuffer();
        return IntelByteBuffer.ReadCHARArray(val, SUBCMD_GET_MAC_ADDR_ID_OFF, SUBCMD_GET_MAC_ADDR_ID_LEN);
    } else {
        // A failed request yields an all-zero array of the normal MAC length, not null.
        byte[] nullval = new byte[SUBCMD_GET_MAC_ADDR_ID_LEN];
        for (int i = 0; i < SUBCMD_GET_MAC_ADDR_ID_LEN; i++) 
            nullval[i] = 0;
        return nullval;
    }
}

public int GetGlobalTimeout(String dest, int timeout) throws IOException, InterruptedException {
    if (glob_timeout == 0) {
        PendingIPCCommand cmd = new PendingIPCCommand(this);
        // If the request fails, glob_timeout stays 0, this call returns 0, and the next call asks
        // again.
        if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_GET_TIMEOUT, null)) 
            glob_timeout = IntelByteBuffer.ReadLONG(cmd.ReplyBuffer(), SUBCMD_GET_TIMEOUT_OUT_VAL_OFF);
    }
    // Scales the caller's timeout by the server timeout relative to the default command timeout;
    // the product is taken as a long so it cannot overflow int. If the server timeout is twice the
    // default, a timeout of 30 becomes 60.
    long t = (long) glob_timeout * timeout;
    return (int) (t / Command.DEFAULT_CMD_TIMEOUT);
}

public int GetFeatureFlags() throws IOException, InterruptedException {
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_GET_FEATURES,null)) {
    	return IntelByteBuffer.ReadLONG( cmd.ReplyBuffer(), SUBCMD_GET_FEATURES_OUT_VAL_OFF);
    }
    
    // 0 means no features when the request fails.
    return 0;
}

public void SetGlobalTimeout(int timeout) {
    // Setting 0 makes the next GetGlobalTimeout fetch the value from the server.
    glob_timeout = timeout;
}

public String CreateServiceNode(String sn_name) throws IOException, InterruptedException {
    String rslt = null;
    if (sn_name == null) 
        sn_name = "*";
    int len = IntelByteBuffer.GetASCIIZLength(sn_name);
    byte[] sn = new byte[len];
    IntelByteBuffer.WriteASCIIZ(sn, sn_name, 0);
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_CREATE_SVCNODE, sn)) {
        if (cmd.ResultCode() == SEND_CMD_RSLT_OK) {
            byte[] val = cmd.ReplyBuffer();
            // The name returned is read from the reply, not copied from the request.
            rslt = IntelByteBuffer.ReadASCIIZ(val, SUBCMD_CREATE_SVCNODE_OUT_NAME_OFF);
        }
    }
    return rslt;
}

public boolean DeleteServiceNode(String sn_name) throws IOException, InterruptedException {
    boolean rslt = false;
    int len = IntelByteBuffer.GetASCIIZLength(sn_name);
    byte[] sn = new byte[len];
    IntelByteBuffer.WriteASCIIZ(sn, sn_name, 0);
    PendingIPCCommand cmd = new PendingIPCCommand(this);
    if (cmd.IssueCommandRequest(SEND_CMD_SUBCMD_DELETE_SVCNODE, sn)) {
        if (cmd.ResultCode() == SEND_CMD_RSLT_OK)
            rslt = true;
    }
    return rslt;
}

public String getHostName() {
    // Returns an empty string after Shutdown, which sets link to null.
    if (link != null)
        return link.TWGGetHostname();
    else
        return "";
}

public String getUserId() {
    return uid;
}

public void finalize() throws Throwable {
    this.Shutdown();
    super.finalize();
}

private boolean ignoreConsoleVersionCheck(String init_parms) {
    boolean ignore = false;
    // A plain substring test: "-ignoreversion" anywhere in the init string turns the check off.
    if (init_parms != null && init_parms.indexOf("-ignoreversion") != -1 ) {
        ignore = true;
    }
    return ignore;
}
}
