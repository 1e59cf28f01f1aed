package com.syrerio.twg.libs;

/**
 * Listener registered on a service node (RegisterCommandListener or
 * RegisterDefaultCommandListener) to handle the commands it receives.
 * The listener reads the input parms, adds output parms and sets the
 * return code; the reply is sent when it returns, unless it called
 * PostponeReply() on the command.
 */
public interface CommandReceivedListener
{
	/**
	 * Called for each command received.
	 * @param sn The service node which received the command
	 * @param cmd The received command
	 * @return If false, the service node is closed
	 */
	public boolean CommandReceived(ServiceNode sn, Command cmd);
}
