package com.syrerio.twg.libs;

/**
 * Listener told when an IPC data link (console or server side) is logged on,
 * ends, or fails its logon.
 */
public interface TWGIPCDataLinkListener {

/**
 * The logon on the link succeeded.
 */
public void TWGIPCLinkStarted(TWGIPCDataLink link);

/**
 * The link has ended.
 */
public void TWGIPCLinkTerminated(TWGIPCDataLink link);

/**
 * A logon on the link failed.
 *
 * @param user_id   the user id that tried to log on
 * @param status    the logon reply status (<code>TWGIPCDataLink.LOGON_REPLY_STATUS_...</code>)
 */
public void TWGIPCLinkFailed(TWGIPCDataLink link, String user_id, byte status);
}
