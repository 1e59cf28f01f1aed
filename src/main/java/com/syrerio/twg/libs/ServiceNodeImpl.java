package com.syrerio.twg.libs;

/**
 * The implementation behind a ServiceNode: it sends the node's packets and
 * hands the packets it receives to the ServiceNode wrapping it.
 */
public abstract class ServiceNodeImpl
{
	/** The factory which created this implementation. */
	protected ServiceNodeImplFactory our_factory;

	/** The ServiceNode wrapping this implementation. */
	private ServiceNode our_node;

	/**
	 * Get the factory which created this implementation.
	 */
	public ServiceNodeImplFactory GetFactory()
	{
		return our_factory;
	}

	/**
	 * Set the ServiceNode wrapping this implementation (null when it is closed).
	 */
	public void SetServiceNode(ServiceNode sn)
	{
		our_node = sn;
	}

	/**
	 * Return the name of the service node.
	 */
	public abstract String Name();

	/**
	 * Close the service node.
	 */
	public abstract boolean Close() throws ServiceNodeException;

	/**
	 * Send a command packet to the service node named in its destination address.
	 * @return true if the packet was sent
	 */
	public abstract boolean SendBuffer(byte[] data, int start, int length) throws ServiceNodeClosedException, ServiceNodeException;

	/**
	 * Hand a received packet to the wrapping ServiceNode.
	 * @return false if there is no open ServiceNode to take it
	 */
	public boolean EnqueueReceiveBuffer(byte[] data, int start, int length)
	{
		ServiceNode sn = our_node;
		if(sn == null)
			return false;
		try {
			sn.EnqueueReceiveBuffer(data, start, length);
		} catch(ServiceNodeClosedException snce) {
			return false;
		}
		return true;
	}

	/**
	 * Tell the wrapping ServiceNode that a command it sent failed.
	 * @return false if there is no open ServiceNode to take it
	 */
	public boolean EnqueueCommandFail(long cmd_id, long rc)
	{
		ServiceNode sn = our_node;
		if(sn == null)
			return false;
		try {
			sn.EnqueueCommandFail(cmd_id, rc);
		} catch(ServiceNodeClosedException snce) {
			return false;
		}
		return true;
	}

	/**
	 * Tell the wrapping ServiceNode that its connection has died.
	 * @return false if there is no open ServiceNode to take it
	 */
	public boolean EnqueueServiceNodeDeath()
	{
		ServiceNode sn = our_node;
		if(sn == null)
			return false;
		try {
			sn.EnqueueServiceNodeDeath();
		} catch(ServiceNodeClosedException snce) {
			return false;
		}
		return true;
	}
}
