package com.syrerio.twg.log;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * Remote listener for changes of the RAS parameters of the writing JVM.
 */
public interface TWGLogParmListener extends Remote {

	public void updateLogParms(boolean sysout, long components, int types)
			throws RemoteException, ServerNotActiveException;
}
