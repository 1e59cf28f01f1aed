package com.syrerio.twg.libs;

/**
 * Listener called when a command sent through a service node has completed:
 * its reply has arrived, or it failed (see the command's return code).
 */
public interface CommandCompleteListener
{
	/**
	 * Called once the command has completed.
	 * @param cmd The completed command
	 */
	public void CommandComplete(Command cmd);
}
