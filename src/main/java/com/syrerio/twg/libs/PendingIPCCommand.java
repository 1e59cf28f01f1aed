package com.syrerio.twg.libs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A request sent by a console link (<code>TWGIPCClientLink</code>) to the server
 * link, waiting for the server's reply with the same request id.
 *
 * <p>The request is <code>[SEND_CMD_MSG_ID][id(4)][sub-command][parameters]</code>; the
 * reply is <code>[SEND_CMD_REPLY_MSG_ID][id(4)][result code(4)][output]</code>.
 */
public class PendingIPCCommand {

private static Hashtable pending = new Hashtable();
private static int next_id = 1;

private TWGIPCClientLink link;
private int id;
private byte[] reply = null;
private boolean cancelled = false;

public PendingIPCCommand(TWGIPCClientLink lnk) {
    link = lnk;
    id = NewRequestID();
}

private static synchronized int NewRequestID() {
    return next_id++;
}

/**
 * Send the request and wait for its reply.
 *
 * @param sub_cmd   the sub-command (<code>TWGIPCDataLink.SEND_CMD_SUBCMD_...</code>)
 * @param parms     its parameters, or null
 * @return false when the server answered FAIL or BAD_CMD
 * @exception IOException   the link is closed or ended before the reply came
 */
public boolean IssueCommandRequest(byte sub_cmd, byte[] parms) throws IOException, InterruptedException {
    int plen = (parms == null) ? 0 : parms.length;
    byte[] msg = new byte[TWGIPCDataLink.SEND_CMD_CMD_PARMS_OFF + plen];
    msg[0] = TWGIPCDataLink.SEND_CMD_MSG_ID;
    IntelByteBuffer.WriteLONG(msg, id, TWGIPCDataLink.SEND_CMD_MSG_ID_OFF);
    msg[TWGIPCDataLink.SEND_CMD_CMD_CODE_OFF] = sub_cmd;
    if (plen > 0)
        System.arraycopy(parms, 0, msg, TWGIPCDataLink.SEND_CMD_CMD_PARMS_OFF, plen);
    Integer key = new Integer(id);
    pending.put(key, this);
    try {
        link.EnqueueMessage(msg, 0, msg.length);
        synchronized (this) {
            while (reply == null) {
                TWGDataLinkMultiplexer dlm = link.link_mux;
                if (cancelled || dlm == null || dlm.IsShutdown())
                    throw new IOException("Link closed");
                wait(1000);
            }
        }
    } finally {
        pending.remove(key);
    }
    int rc = ResultCode();
    return rc != TWGIPCDataLink.SEND_CMD_RSLT_FAIL && rc != TWGIPCDataLink.SEND_CMD_RSLT_BAD_CMD;
}

/**
 * The whole reply message (output starts at <code>SEND_CMD_RSLT_OUTPUT_OFF</code>).
 */
public byte[] ReplyBuffer() {
    return reply;
}

/**
 * The result code of the reply (<code>TWGIPCDataLink.SEND_CMD_RSLT_...</code>).
 */
public int ResultCode() {
    return IntelByteBuffer.ReadLONG(reply, TWGIPCDataLink.SEND_CMD_RSLT_RC_OFF);
}

/**
 * Hand a reply received by a client link to the request waiting for it.
 */
public static void DeliverReply(int id, byte[] msg, int len) {
    PendingIPCCommand cmd = (PendingIPCCommand) pending.remove(new Integer(id));
    if (cmd != null && len >= TWGIPCDataLink.SEND_CMD_RSLT_OUTPUT_OFF) {
        byte[] rply = new byte[len];
        System.arraycopy(msg, 0, rply, 0, len);
        synchronized (cmd) {
            cmd.reply = rply;
            cmd.notifyAll();
        }
    }
}

/**
 * End every request waiting on a link that is shut down.
 */
public static void CancelPending(TWGIPCClientLink lnk) {
    Enumeration e = pending.elements();
    while (e.hasMoreElements()) {
        PendingIPCCommand cmd = (PendingIPCCommand) e.nextElement();
        if (cmd.link == lnk) {
            synchronized (cmd) {
                cmd.cancelled = true;
                cmd.notifyAll();
            }
        }
    }
}
}
