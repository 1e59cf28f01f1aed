package com.syrerio.twg.libs;

/**
 * A command carrying authorization data between service nodes; handled by
 * the service node like its internal commands.
 */
public class SendAuthorizationCommand extends Command
{
	public SendAuthorizationCommand(long cmd, CommandCompleteListener ccl)
	{
		super(cmd, ccl);
	}
}
