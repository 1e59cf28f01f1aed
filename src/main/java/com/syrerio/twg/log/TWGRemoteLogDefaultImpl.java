/*
 * Exports a log endpoint over RMI that works in one of two modes, chosen at construction by
 * whether initialize has stored a factory. With a factory, it opens a remote enqueue endpoint and
 * write forwards raw bytes there. Without one, remoteEnqueue decodes incoming bytes into TWGRasMsg
 * and queues them on the local log.
 */
package com.syrerio.twg.log;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A default implementation of remote logs.
 *
 */
public class TWGRemoteLogDefaultImpl extends UnicastRemoteObject
    implements TWGRemoteLog, TWGRemoteLogEnqueue{

    /**
     * Shared by every instance, so initialize must run before construction for the forwarding mode
     * to take effect.
     */
    static TWGRemoteLogOpen remoteFactory;
    TWGLogImpl log;
    TWGRemoteLogEnqueue remoteLog;
    static byte[] localkey;

    public static void initialize(TWGRemoteLogOpen rf, byte[] key)
	throws TWGRemoteLogException {

	remoteFactory=rf;
	localkey = key;
    }


    public TWGRemoteLogDefaultImpl(TWGLogImpl impl)
	throws RemoteException, TWGRemoteLogException {

	super();

	// Only one of remoteLog or log gets set, depending on the mode.
	if(remoteFactory!=null) {
	    try {
		remoteLog=remoteFactory.remoteOpen(impl.name(), localkey);
	    }
	    catch (ServerNotActiveException e) {
		String err = "Failed to open remote log"+e;
		System.err.println(err);
		throw new RemoteException(err, e);
	    }
	} else {
	    log=impl;
	}
    }

    /**
     * Failures are printed and dropped, so callers get no error.
     */
    public void write(byte[] data) {
	try	{
	    remoteLog.remoteEnqueue(data);
	} catch (RemoteException e) {
            System.err.println("Remote log write exception: "+e);
        } catch (ServerNotActiveException e) {
            System.err.println("Remote log write exception: "+e);
        } catch (TWGRemoteLogException e) {
            System.err.println("Remote log write exception: "+e);
        }
    }

    public void remoteEnqueue(byte[] data)
	throws RemoteException,ServerNotActiveException,TWGRemoteLogException
    {
	try	{
	    TWGRasMsg msg = new TWGRasMsg(data);
	    log.enqueueLogMsg(msg);
	} catch (UTFDataFormatException e) {
	    System.err.println("Exception: "+e);
	    throw new TWGRemoteLogException(e.toString(), e);
	} catch (IOException e) {
	    System.err.println("Exception: "+e);
	    throw new TWGRemoteLogException(e.toString(), e);
	}
    }

}
