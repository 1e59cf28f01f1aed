/*
 * Holds the byte layout of an IPC link protocol: message ID bytes, field offsets for logon,
 * command and data-send messages, and their status and result codes. Instances keep a data link, a
 * multiplexer and one listener. The enqueue methods build a short header in a new array and hand
 * it, sometimes with a caller's payload, to the multiplexer. They throw IOException while the
 * multiplexer field is null.
 */
package com.syrerio.twg.libs;

import java.io.IOException;

public class TWGIPCDataLink {
  
public static final byte LOGON_MSG_ID = 1;

public static final byte LOGON_REPLY_MSG_ID = 2;

public static final byte DATA_SEND_MSG_ID = 3;

public static final byte SEND_CMD_MSG_ID = 4;

public static final byte SEND_CMD_REPLY_MSG_ID = 5;

public static final byte DATA_SEND_ERROR_MSG_ID = 6;

public static final int LOGON_MSG_GARBLE_OFF = 1;

public static final int LOGON_MSG_GARBLE_LEN = 4;

/**
 * Evaluates to 5, so the user ID starts right after the message ID byte and the 4-byte garble.
 */
public static final int LOGON_MSG_USERID_OFF = LOGON_MSG_GARBLE_OFF+LOGON_MSG_GARBLE_LEN;

/**
 * Among the three reply lengths, 2 covers the ID and status bytes. 6 reaches the end of the 4-byte
 * version at offset 2. 10 reaches the end of the 4-byte garble at offset 6.
 */
public static final int LOGON_REPLY_LEN = 6;

public static final int LOGON_REPLY_LEN_V1 = 2;

public static final int LOGON_REPLY_LEN_V4 = 10;

public static final int LOGON_REPLY_STATUS_OFF = 1;

public static final int LOGON_REPLY_VERSION_OFF = 2;

public static final int LOGON_REPLY_GARBLE_OFF = 6;

/**
 * Evaluates to 10, the same value as LOGON_REPLY_LEN_V4, so the user ID starts where a V4-length
 * reply ends.
 */
public static final int LOGON_REPLY_UID_OFF = LOGON_REPLY_GARBLE_OFF+LOGON_MSG_GARBLE_LEN;

public static final byte LOGON_REPLY_STATUS_GOOD = 0;

public static final byte LOGON_REPLY_STATUS_BAD_UID = 1;

public static final byte LOGON_REPLY_STATUS_BAD_PWD = 2;

public static final byte LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_IDS = 3;

public static final byte LOGON_REPLY_STATUS_TOO_MANY_ACTIVE_LOGONS = 4;

public static final byte LOGON_REPLY_STATUS_EXPIRED_PWD = 5;

public static final byte LOGON_REPLY_STATUS_DISABLED_UID = 6;

public static final byte LOGON_REPLY_STATUS_DOWNLEVEL_CONSOLE = 7;

public static final byte LOGON_REPLY_STATUS_UPLEVEL_CONSOLE = 8;

public static final int SEND_CMD_MSG_ID_OFF = 1;

/**
 * A command message puts its 4-byte ID at offset 1, the command code at 5 and the parameters from
 * 6.
 */
public static final int SEND_CMD_CMD_CODE_OFF = SEND_CMD_MSG_ID_OFF+4;

public static final int SEND_CMD_CMD_PARMS_OFF = SEND_CMD_CMD_CODE_OFF+1;

public static final int SEND_CMD_RSLT_ID_OFF = SEND_CMD_MSG_ID_OFF;

/**
 * Result fields sit at 5 (return code) and 9 (output), so each subcommand output offset below
 * resolves to 9.
 */
public static final int SEND_CMD_RSLT_RC_OFF = SEND_CMD_RSLT_ID_OFF+4;

public static final int SEND_CMD_RSLT_OUTPUT_OFF = SEND_CMD_RSLT_RC_OFF+4;

public static final int SEND_CMD_RSLT_OK = 0;

public static final int SEND_CMD_RSLT_BAD_CMD = 1;

public static final int SEND_CMD_RSLT_FAIL = 2;

public static final int SEND_CMD_RSLT_TRUE = 3;

public static final int SEND_CMD_RSLT_FALSE = 4;

public static final byte SEND_CMD_SUBCMD_GET_UNIQUE_ID = 0;

public static final byte SEND_CMD_SUBCMD_CONNECT_ACTIVE = 1;

public static final byte SEND_CMD_SUBCMD_LOCAL_SYSNAME = 2;

public static final byte SEND_CMD_SUBCMD_GET_MAC_ADDR = 3;

public static final byte SEND_CMD_SUBCMD_GET_TIMEOUT = 4;

public static final byte SEND_CMD_SUBCMD_CREATE_SVCNODE = 5;

public static final byte SEND_CMD_SUBCMD_DELETE_SVCNODE = 6;

public static final byte SEND_CMD_SUBCMD_GET_FEATURES = 7;

public static final int SUBCMD_GET_UNIQUE_ID_OFF = SEND_CMD_RSLT_OUTPUT_OFF;

public static final int SUBCMD_GET_UNIQUE_ID_LEN = 8;

public static final int SUBCMD_CONNECT_ACTIVE_SVCNODE_OFF = SEND_CMD_CMD_PARMS_OFF;

public static final int SUBCMD_LOCAL_SYSNAME_NAME_OFF = SEND_CMD_RSLT_OUTPUT_OFF;

public static final int SUBCMD_GET_MAC_ADDR_ID_OFF = SEND_CMD_RSLT_OUTPUT_OFF;

public static final int SUBCMD_GET_MAC_ADDR_ID_LEN = 6;

public static final int SUBCMD_GET_TIMEOUT_OUT_VAL_OFF = SEND_CMD_RSLT_OUTPUT_OFF;

public static final int SUBCMD_CREATE_SVCNODE_IN_NAME_OFF = SEND_CMD_CMD_PARMS_OFF;

public static final int SUBCMD_CREATE_SVCNODE_OUT_NAME_OFF = SEND_CMD_RSLT_OUTPUT_OFF;

public static final int SUBCMD_DELETE_SVCNODE_IN_NAME_OFF = SEND_CMD_CMD_PARMS_OFF;

/**
 * Shares the timeout output offset, 9, rather than having its own field position.
 */
public static final int SUBCMD_GET_FEATURES_OUT_VAL_OFF = SUBCMD_GET_TIMEOUT_OUT_VAL_OFF;

public static final int DATA_SEND_HDR_LEN = 3;

public static final int DATA_SEND_HDR_LEN_OFF = 1;

public static final int DATA_SEND_ERR_CMD_ID_OFF = 1;

/**
 * Gives offsets 1, 5 and 9 for command ID, return code and service node name, each numeric field 4
 * bytes wide.
 */
public static final int DATA_SEND_ERR_RC_OFF = DATA_SEND_ERR_CMD_ID_OFF+4;

public static final int DATA_SEND_ERR_SVCNODE_OFF = DATA_SEND_ERR_RC_OFF+4;

/**
 * Evaluates to 120000000, with 1 in the hundred-millions digit and 2 in the ten-millions digit.
 */
public static final int SERVER_VERSION_PRE_V2_1 = (1 * 100000000 + 2 * 10000000);

public static final int CONSOLE_VERSION_PRE_V2_1 = (1 * 100000000 + 2 * 10000000);

protected TWGDataLink link = null;

/**
 * While null, every enqueue method throws IOException instead of transmitting.
 */
protected TWGDataLinkMultiplexer link_mux = null;

protected TWGIPCDataLinkListener link_listener = null;

// The logon message is:
//    logon_msg_id                byte = LOGON_MSG_ID (1)           (Unencrypted)
//    logon_garble                len(4)                            ("..random..")
//    user_id                     CompUnicode                       (Garbled)
//    domain                      CompUnicode (empty)               (Garbled)
//    con_version                 len(4)                            (Garbled)
//    encrypted_buff_len          len(4)                            (Garbled)
//    encrypted_buffer            CHARARRAY[encrypted_buff_len]     (Garbled)
//                                iv                     len(8)
//                                password               DES-CBC encrypted UTF-8

public void EnqueueMessage(byte[] buffer, int start, int len) throws IOException {
    // Unlike the other enqueue methods, it adds no header, so the caller's bytes go out as the
    // whole message.
    if (link_mux != null)
        link_mux.EnqueueTransmitMessage(buffer, start, len);
    else 
        throw new IOException("Link multiplexer closed");
}

public void EnqueueDataSend(byte[] buffer, int start, int len) throws IOException {
    // Build the header for the data send.
    byte[] msghdr = new byte[DATA_SEND_HDR_LEN];
    msghdr[0] = DATA_SEND_MSG_ID;
    // Stores the header's own length, 3, at offset 1, not the payload length. The payload is
    // passed separately so it is never copied into the header array.
    IntelByteBuffer.WriteSHORT(msghdr, msghdr.length, DATA_SEND_HDR_LEN_OFF);
    // Transmit the buffer.
    if (link_mux != null)
        link_mux.EnqueueTransmitMessage(msghdr, 0, msghdr.length, buffer, start, len);
    else 
        throw new IOException("Link multiplexer closed");
}

public void EnqueueDataSendError(String svc_node, long cmd_id, long rc) throws IOException {
    // The array size is 9 plus the name's ASCIIZ length. For example, a name measuring 5 gives a
    // 14-byte message.
    byte[] msghdr = new byte[DATA_SEND_ERR_SVCNODE_OFF + IntelByteBuffer.GetASCIIZLength(svc_node)];
    msghdr[0] = DATA_SEND_ERROR_MSG_ID;
    // Takes long values so that 4-byte unsigned quantities fit without sign problems.
    IntelByteBuffer.WriteULONG(msghdr, cmd_id, DATA_SEND_ERR_CMD_ID_OFF);
    IntelByteBuffer.WriteULONG(msghdr, rc, DATA_SEND_ERR_RC_OFF);
    IntelByteBuffer.WriteASCIIZ(msghdr, svc_node, DATA_SEND_ERR_SVCNODE_OFF);
    // The array is built before this check, so a closed multiplexer still costs the allocation
    // before the exception.
    if (link_mux != null)
        link_mux.EnqueueTransmitMessage(msghdr, 0, msghdr.length);
    else 
        throw new IOException("Link multiplexer closed");
}

public void RegisterLinkListener(TWGIPCDataLinkListener listener) {
    // Keeps only one listener, and a later registration replaces the earlier one.
    link_listener = listener;
}

public void UnregisterLinkListener() {
    link_listener = null;
}


/** Construct a new password string.
 * The returned characters are used for deriving the DES key
 * used to encrypt the logon password.
 * 
 * @return a newly constructed array of characters.
 * 
 */
protected static char[] generatePW()  {
  // Copies the phrase's characters into a new array on every call, so a caller can overwrite its
  // array without affecting later calls.
  StringBuffer strBuf = new StringBuffer(16);
  strBuf.append("<des-key-phrase>");
  char [] password = new char[strBuf.length()];
  strBuf.getChars(0,strBuf.length(),password,0);
  return password;
}
}
