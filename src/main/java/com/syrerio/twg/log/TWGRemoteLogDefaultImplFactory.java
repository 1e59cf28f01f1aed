package com.syrerio.twg.log;

import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNodeLocalImplFactory;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This is a default implementation of a Remote Log Factory.
 *
 */
public class TWGRemoteLogDefaultImplFactory extends
    UnicastRemoteObject implements TWGRemoteLogFactory,
    TWGRemoteLogOpen, TWGLogParmListener
{

    /**
     * Static, so every instance in the JVM shares the writer role, the registry, the logs-by-name
     * table and the remote factory reference.
     */
    static boolean localWriter;
    static Registry rmiRegistry;
    static Hashtable logs=new Hashtable();
    static TWGRemoteLogOpen remoteFactory;
    static final String FACTORY_NAME = "TWGRemoteLogFactory";
    static final String RMI_NAME = "LOGFACT:TWGRemoteLogFactory";

    /*
     * File holding the access key shared between the local writer and remote clients
     */
    public static final String FILENAME_LOG_KEY =
	TWGEnvironment.getTempDataDirectory() + File.separator + "log.key";
    public static final int LOG_KEY_LEN = 16;

    TWGLogImpl log;
    boolean registeredForParmUpdates;
    byte[] localkey = new byte[LOG_KEY_LEN];
    Vector parmListeners = new Vector();


    /**
     * Always false here.
     */
    public boolean isPrepend4(){
	    return false;
    }

    /**
     * Rejects any length other than LOG_KEY_LEN, then stops at the first differing byte. A null
     * key throws NullPointerException.
     */
    private final boolean checkKey(byte[] key) {
	if(key.length!=localkey.length)
	    return false;

	for(int i=0; i<localkey.length; ++i)
	    if(localkey[i]!=key[i])
		return false;

	return true;
    }



    public TWGRemoteLogDefaultImplFactory()
	throws RemoteException{
    }

    public void finalize()
	throws Throwable {

	close();

	super.finalize();
    }


    public void close() {

        // The writer unbinds its name so a later initialize can bind it again; unbind failures are
        // ignored.
        if(localWriter) {
            try	{
		rmiRegistry.unbind(RMI_NAME);
	    } catch (Exception e)
	    {
	    }
	    TWGOutput.println("TWGRemoteLogDefaultImplFactory.close: deregistered log factory "+RMI_NAME);
	} else {
            remoteFactory = null;
	}

	try {
	    // force is true, so the object is unexported even with calls in progress.
	    // NoSuchObjectException is ignored, so calling close twice is harmless.
	    UnicastRemoteObject.unexportObject(this, true);
	} catch (NoSuchObjectException x) {
	}

    }

    /**
     * Called every time some parameters change on the server.
     * Passes the new parameters to the log files.
     */
    public void updateParms() {
	// Update local log
	if (localWriter) {
	    boolean sysout = TWGRas.getSysout();
	    long components = TWGRas.getComponents();
	    int types = TWGRas.getTypes();

	    // Iterates over a clone because failing listeners are removed from parmListeners inside
	    // the loop. A removed listener gets no later updates.
	    Enumeration enumeration = ((Vector) parmListeners.clone()).elements();
	    while (enumeration.hasMoreElements()) {
		TWGLogParmListener listener =
		    (TWGLogParmListener) enumeration.nextElement();
		try	{
		    listener.updateLogParms(sysout, components, types);
		} catch(RemoteException x) {
		    TWGRas.error(TWGRas.LOG,
				 "TWGRemoteLogDefaultImplFactory.updateParms: error updating log parms", x);
		    parmListeners.removeElement(listener);
		}
		catch(ServerNotActiveException se) {
		    TWGRas.error(TWGRas.LOG,
				 "TWGRemoteLogDefaultImplFactory.updateParms: error updating log parms", se);
		    parmListeners.removeElement(listener);
		}
	    }
	} else {
	    if(!registeredForParmUpdates) {
		// The flag is set before the call, so this side registers with the writer's factory at
		// most once, even if that attempt fails.
		registeredForParmUpdates = true;
		try {
		    remoteFactory.registerLogParmListener(this);
		}
		catch(RemoteException x) {
		    TWGRas.error(TWGRas.LOG,
				 "TWGRemoteLogDefaultImplFactory.updateParms: error updating log parms", x);
		}
		catch(ServerNotActiveException se) {
		    TWGRas.error(TWGRas.LOG,
				 "TWGRemoteLogDefaultImplFactory.updateParms: error updating log parms", se);
		}
		catch(TWGRemoteLogException tre) {
		    TWGRas.error(TWGRas.LOG,
				 "TWGRemoteLogDefaultImplFactory.updateParms: error updating log parms", tre);
		}
	    }
	}
    }


    public void registerLogParmListener(TWGLogParmListener listener)
	throws RemoteException,
	ServerNotActiveException,
	TWGRemoteLogException {

        TWGRas.entryExit(TWGRas.LOG,
                         "TWGRemoteLogDefaultImplFactory.registerLogParmListener: listener = "+listener);
        // A new listener first gets the current settings; it is added only if that push succeeds.
        try {
	    // Write the default parms
	    listener.updateLogParms(TWGRas.getSysout(), TWGRas.getComponents(),
				    TWGRas.getTypes());

	    // Add this listener to the list
	    parmListeners.addElement(listener);
	}
	catch(RemoteException x) {
	    TWGRas.error(TWGRas.LOG,
			 "TWGRemoteLogDefaultImplFactory.registerLogParmListener: error updating log parms", x);
	}
	catch(ServerNotActiveException se) {
	    TWGRas.error(TWGRas.LOG,
			 "TWGRemoteLogDefaultImplFactory.registerLogParmListener: error updating log parms", se);
	}
    }


    /**
     * This operation is called to update the parameters of the log file.
     * @param sysout New sysout value
     * @param components New components value
     * @param types New types value
     * @exception RemoteException
     * @exception ServerNotActiveException
     */
    public void updateLogParms(boolean sysout, long components, int types)
	throws RemoteException, ServerNotActiveException {

        TWGRas.entryExit(TWGRas.LOG,
                         "TWGRemoteLogDefaultImplFactory.updateLogParms: "+
                         "sysout = "+sysout+" components = "+components+" types = "+types);

        // A NullPointerException from updateParms is printed and swallowed, so the remote caller
        // still sees success.
        try {
            TWGRas.updateParms(sysout, components, types);
        } catch(NullPointerException e) {
            TWGOutput.println("TWGRemoteLogDefaultImplFactory.updateLogParms: "+
                              "exception = "+e);
            e.printStackTrace();
        }
    }

    /**
     * Initialize remote log factory.  This method will initialize the remote log factory
     * depending whether or not we are local to the factory (i.e. if localWriter) or not.
     *   - If local, then clear the existing log key file (which is located in the temp data
     *    directory) and create a new one. Then register this remote log factory in the registry.
     *   - If remote, then use the key file to initialize the remote log factory.
     * @param lw True means log factory is local, false means it is remote.
     * @exception TWGRemoteLogException If unable to register factory with remote registry.
     */
    public void initialize(boolean lw) throws TWGRemoteLogException {
	localWriter=lw;
        rmiRegistry = ServiceNodeLocalImplFactory.getRmiRegistry();

	if(localWriter) {
	    // The old key file is removed first. The new key is random bytes with the current time
	    // written over its start, so each writer start gets a different key.
	    File file = new File(FILENAME_LOG_KEY);
	    file.delete();
	    TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: generating new remote log access key");
	    (new SecureRandom()).nextBytes(localkey);
	    IntelByteBuffer.WriteLong64(localkey, System.currentTimeMillis(),
					0);

	    try {
		// The key file is written before the name is bound, so a client that finds the factory can
		// already read the matching key.
		FileOutputStream fo = new FileOutputStream(FILENAME_LOG_KEY);
		fo.write(localkey);
		fo.close();
	    }
	    catch (IOException e) {
		String err = "error creating log key file "+FILENAME_LOG_KEY+"; exception = "+e;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, e);
	    }

	    try {
		// Fails with AlreadyBoundException when another writer already holds the name.
		rmiRegistry.bind(RMI_NAME, this);
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: registered log factory "+RMI_NAME);
	    }
	    catch (AlreadyBoundException e) {
		String err = "failed to create RMI server "+RMI_NAME+"; exception = "+e;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, e);
	    }
	    catch (RemoteException e) {
		String err = "failed to create RMI server "+RMI_NAME+"; exception = "+e;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, e);
	    }

	} else {
	    try {
		FileInputStream fi = new FileInputStream(FILENAME_LOG_KEY);
		fi.read(localkey);
		fi.close();
	    }
	    catch (IOException iox) {
		String err = "error reading log key file "+FILENAME_LOG_KEY+"; exception = "+iox;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, iox);
	    }

	    try {
		remoteFactory = (TWGRemoteLogOpen) rmiRegistry.lookup(RMI_NAME);
		// A null reference is reported with a dump of the registry to help diagnosis; errors while
		// listing it are ignored.
		if (remoteFactory == null) {
		    String err = "failed to lookup log factory: remote object reference is null for "+RMI_NAME;
		    TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);

		    try {
			String[] names = rmiRegistry.list();
			if (names != null) {
			    TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: registry snapshot:");
			    for (int i=0; i<names.length; i++)
				TWGOutput.println("  "+names[i]+" bound to "+rmiRegistry.lookup(names[i]));
			}
		    }
		    catch (RemoteException rx) {
		    }

		    throw new TWGRemoteLogException(err);
		}
		// The remote logs get the writer's factory and the key, which remoteOpen checks.
		TWGRemoteLogDefaultImpl.initialize(remoteFactory, localkey);
	    }
	    catch(RemoteException x) {
		String err = "failed to lookup log factory; exception = "+x;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, x);
	    }
	    catch(NotBoundException x) {
		String err = "failed to lookup log factory; exception = "+x;
		TWGOutput.println("TWGRemoteLogDefaultImplFactory.initialize: "+err);
		throw new TWGRemoteLogException(err, x);
	    }
	}
    }

    /**
     * Create a new remote log.  Instantiate an instance of TWGRemoteLogDefaultImpl
     * that can either handle the log write locally (i.e. the enqueueLogMsg(...))
     * method if this TWGRemoteLogDefaultImplFactory is local to the TWGLogImpl
     * object, else will call the remoteEnqueue(...) method on this factory, perhaps
     * remotely.
     * @param impl TWGLogImpl object for which to create an associated TWGRemoteLog.
     * @return A remote log.
     * @exception TWGRemoteLogException If unable to create the TWGRemoteLogDefaultImpl object.
     */
    public TWGRemoteLog create(TWGLogImpl impl)
	throws TWGRemoteLogException {
	TWGRemoteLog rmtlog = null;
	try {
	    rmtlog = new TWGRemoteLogDefaultImpl(impl);
	    // Logs are kept by name; creating another with the same name replaces the earlier entry.
	    logs.put(impl.name(), rmtlog);
	} catch (RemoteException e) {
	    String err = "unable to create remote log; exception = "+e;
	    TWGOutput.println("TWGRemoteLogDefaultImplFactory.create: "+err);
	    throw new TWGRemoteLogException(err, e);
	}
        return rmtlog;
    }

    /**
     * Obtain the TWGRemoteLogEnqueue object associated with the specified name.
     * @param name Name of connected TWGRemoteLogEnqueue.
     * @param key Authorization key
     * @return the TWGRemoteLogEnqueue object.
     * @exception RemoteException, ServerNotActiveException, TWGRemoteLogException
     */
    public TWGRemoteLogEnqueue remoteOpen(String name, byte[] key)
	throws RemoteException, TWGRemoteLogException, ServerNotActiveException{

	TWGRemoteLogEnqueue impl = null;

	// Only callers holding the same bytes as the writer's key file get a log; all others are
	// logged by host and refused.
	if (checkKey(key)) {
	    // ok to open this remote log
	    impl = (TWGRemoteLogEnqueue) logs.get(name);
	    // An unknown name gets a new TWGLog, and that log's remote log is returned.
	    if (impl==null) {
		TWGLog log = new TWGLog(name);
		impl=(TWGRemoteLogEnqueue) log.getLogImpl().getRemoteLog();
	    }
	}
	// failed authentication
	else {
	    TWGOutput.println("TWGRemoteLogDefaultImplFactory.remoteOpen: rejecting RMI client on host "+getClientHost()+" access to "+RMI_NAME+"; failed authentication");
	    throw new RemoteException("RMI client failed authentication");
	}
	return impl;
    }

}
