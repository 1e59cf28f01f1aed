package com.syrerio.twg.libs;

/**
 * A service node in raw mode: the data it receives is passed to
 * ReceiveData() instead of being processed as commands.
 */
public class RawConnection extends ServiceNode
{
	/**
	 * Create a raw service node with its own thread.
	 * @param name The name of the service node
	 */
	public RawConnection(String name) throws BadServiceNodeImplException, ServiceNodeException
	{
		super(name, true, true);
	}
}
