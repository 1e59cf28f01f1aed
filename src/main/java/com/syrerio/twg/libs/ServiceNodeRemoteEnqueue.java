package com.syrerio.twg.libs;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * RMI interface of a local service node: another VM on the same machine
 * hands it command packets through the RMI registry.
 */
public interface ServiceNodeRemoteEnqueue extends Remote
{
	/**
	 * Enqueue a received command packet on the service node.
	 * @param data Buffer holding the packet
	 * @param start Offset of the packet in the buffer
	 * @param length Length of the packet
	 * @param key The local IPC key (from the key file) proving the caller is on this machine
	 */
	public void remoteEnqueue(byte[] data, int start, int length, byte[] key)
		throws ServiceNodeException, RemoteException, ServerNotActiveException;
}
