package com.syrerio.twg.libs;

/**
 * A command used by the service node support code itself (for instance
 * to probe whether another service node is still alive).
 */
public class ServiceNodeInternalCommand extends Command
{
	public ServiceNodeInternalCommand(long cmd, CommandCompleteListener ccl)
	{
		super(cmd, ccl);
	}
}
