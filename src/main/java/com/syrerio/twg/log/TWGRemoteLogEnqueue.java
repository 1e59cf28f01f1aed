package com.syrerio.twg.log;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * Remote interface of a log in the JVM that writes it.
 */
public interface TWGRemoteLogEnqueue extends Remote {

	/**
	 * Enqueue one serialized message to be written to the log.
	 */
	public void remoteEnqueue(byte[] data) throws RemoteException,
			ServerNotActiveException, TWGRemoteLogException;
}
