package com.syrerio.twg.log;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * Remote interface of the remote log factory in the JVM that writes the logs.
 */
public interface TWGRemoteLogOpen extends Remote {

	/**
	 * Open the named log; key is the content of the log key file.
	 */
	public TWGRemoteLogEnqueue remoteOpen(String name, byte[] key)
			throws RemoteException, TWGRemoteLogException,
			ServerNotActiveException;

	/**
	 * Register a listener for changes of the RAS parameters.
	 */
	public void registerLogParmListener(TWGLogParmListener listener)
			throws RemoteException, ServerNotActiveException,
			TWGRemoteLogException;
}
