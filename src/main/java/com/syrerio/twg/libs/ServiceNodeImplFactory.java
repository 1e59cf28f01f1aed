package com.syrerio.twg.libs;

/**
 * Factory creating the implementations (ServiceNodeImpl) behind service nodes,
 * and answering questions about the system they run on.  The local factory
 * (ServiceNodeLocalImplFactory) reaches service nodes on this machine, the
 * remote factory (ServiceNodeRemoteImplFactory) those of a server over a link.
 * Set the one to use with ServiceNode.SetServiceNodeFactory().
 */
public abstract class ServiceNodeImplFactory
{
	/**
	 * Create the implementation of a service node.
	 * @param name The name of the service node, or null for a generated name
	 */
	public abstract ServiceNodeImpl CreateServiceNode(String name) throws ServiceNodeClosedException, ServiceNodeException;

	/**
	 * Tell whether a service node of the given name can be reached.
	 */
	public abstract boolean ConnectionActive(String name) throws ServiceNodeException;

	/**
	 * Set the global timeout (milliseconds).
	 */
	public abstract void SetGlobalTimeout(int timeout) throws ServiceNodeException;

	/**
	 * Get the timeout to use for a command to a destination, given its own timeout.
	 */
	public abstract int GetGlobalTimeout(String dest, int timeout) throws ServiceNodeException;

	public abstract String LocalSystemName() throws ServiceNodeException;

	public abstract void SetLocalSystemName(String name) throws ServiceNodeException;

	public abstract byte[] LocalMACAddress() throws ServiceNodeException;

	public abstract byte[][] LocalMacAddressList() throws ServiceNodeException;

	public abstract byte[] LocalUniqueID() throws ServiceNodeException;

	public abstract void RegisterAsServiceBase() throws ServiceNodeException;

	public abstract int GetFeatureFlags() throws ServiceNodeException;

	public abstract void SetFeatureFlags(int flags) throws ServiceNodeException;
}
