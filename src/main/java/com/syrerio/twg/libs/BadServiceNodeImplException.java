package com.syrerio.twg.libs;

/**
 * Thrown when a service node is used before a service node
 * implementation factory has been set (see ServiceNode.SetServiceNodeFactory).
 */
public class BadServiceNodeImplException
	extends ServiceNodeException
{
	public BadServiceNodeImplException()
	{
	}
}
