package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UID;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Local Implementation Factory
 *       Factory to create local instances of service nodes.
 *      Unlike ServiceNodeFactory, this class is not static; created instances
 *      are stored in the instance so they can be closed.
 */
public class ServiceNodeLocalImplFactory extends ServiceNodeImplFactory {

    public static final int TWG_RMI_REGISTRY_PORT = 14248;

    public static final String FILE_NAME_LOCAL_IPC_KEY = TWGEnvironment.getTempDataDirectory() + File.separator + "localipc.key";

    public static final String PROPERTY_KEY_CREATE_REGISTRY = "twg.rmi.create.registry";

    public static final int LOCAL_IPC_KEY_LEN = 16;
    
    //Service Node Feature Flags
	public static final int FEATURE_FLAGS_REQUIRE_USER_APPROVAL_FOR_SCREEN	= 0x00010;
	public static final int FEATURE_FLAGS_WAKEUPONLAN						= 0x00020;	
	public static final int FEATURE_FLAGS_ADDUNKNOWNAGENTS					= 0x00040;


    private static boolean useNative       = false;
    
    static {
        try {
            useNative   = TWGEnvironment.loadLibrary("bmjniipc");
        }
        catch (SecurityException se) {
            System.err.println("ServiceNodeLocalImplFactory.<clinit>: not authorized to load library bmjniipc");
            throw se;
        }
        catch (UnsatisfiedLinkError ule) {
            if (TWGOutput.isEnabled())
                TWGOutput.println("ServiceNodeLocalImplFactory.<clinit>: unable to load library bmjniipc - using non-native implementation");
        }
    }
 
    //used only with native implementation
    private native boolean nativeConnectionActive(String _sysname);
    private native void nativeSetGlobalTimeout(int timeout);
    private native int nativeGetGlobalTimeout(String _sysname, int default_timeout);
    private native String nativeLocalSystemName();
    private native void nativeSetLocalSystemName(String _name);
    private native byte[] nativeLocalMACAddress();
    private native byte[] nativeLocalUniqueID();
    private native void nativeRegisterAsServiceBase();
    private native int nativeGetFeatureFlags();
    private native void nativeSetFeatureFlags(int flags);
      
    //used for both native and non-native implementations
    private Hashtable myNodes = new Hashtable();
    private static Hashtable ourNodes  = new Hashtable();
    
    //used only with non-native implementation
    private ServiceNodeLocalProperties props;
    private static byte[] localKey  = new byte[LOCAL_IPC_KEY_LEN];

    private static Registry rmiRegistry = null;

    /**
     * Gets the remote method invocation (RMI) registry for the current virtual
     * machine or the remote/separate VM.
     * 
     * @return Remote method invocation (RMI) repository for either the current
     * VM or the target VM.
     */
    public static Registry getRmiRegistry() {
        if (rmiRegistry == null) {
            boolean createRegistry = Boolean.valueOf(System.getProperty(PROPERTY_KEY_CREATE_REGISTRY, "false")).booleanValue();
            if (createRegistry) {
                try {
                    rmiRegistry = LocateRegistry.createRegistry(TWG_RMI_REGISTRY_PORT);
                }
                catch (RemoteException e) {
                    if (TWGOutput.isEnabled())
                        TWGOutput.println("ServiceNodeLocalImplFactory.getRmiRegistry: error exporting rmi registry on port " + TWG_RMI_REGISTRY_PORT + "; exception = " + e);
                    try {
                        rmiRegistry = LocateRegistry.getRegistry(TWG_RMI_REGISTRY_PORT);
                    }
                    catch (RemoteException e2) {
                        if (TWGOutput.isEnabled())
                            TWGOutput.println("ServiceNodeLocalImplFactory.getRmiRegistry: error getting rmi registry on port " + TWG_RMI_REGISTRY_PORT + "; exception = " + e2);
                    }
                }
            }
            else {
                try {
                    rmiRegistry = LocateRegistry.getRegistry(TWG_RMI_REGISTRY_PORT);
                }
                catch (RemoteException e) {
                    if (TWGOutput.isEnabled())
                        TWGOutput.println("ServiceNodeLocalImplFactory.getRmiRegistry: error getting rmi registry on port " + TWG_RMI_REGISTRY_PORT + "; exception = " + e);
                }
            }
        }
        return rmiRegistry;
    }

    static ServiceNodeImpl find(String _name) {
        return (ServiceNodeImpl)ourNodes.get(_name);
    }
    
    /**
     * Local Implementation Factory constructor.  has no arguments.
     */
    public ServiceNodeLocalImplFactory() {
        if (!useNative) {
            props = new ServiceNodeLocalProperties();
            props.initializeDefaults();
            if (TWGOutput.isEnabled())
                    TWGOutput.println("ServiceNodeLocalImplFactory.<init>: load local ipc key");
            InputStream is  = null;
            try {
                is  = new FileInputStream(FILE_NAME_LOCAL_IPC_KEY);
                is.read(localKey);
            }
            catch (FileNotFoundException e) {
                if (TWGOutput.isEnabled())
                    TWGOutput.println("ServiceNodeLocalImplFactory.<init>: create new local ipc key");
                new SecureRandom().nextBytes(localKey);
                OutputStream os  = null;
                try {
                    os  = new FileOutputStream(FILE_NAME_LOCAL_IPC_KEY);
                    os.write(localKey);
                    os.flush();
                }
                catch (IOException e2) {
                    if (TWGOutput.isEnabled())
                        TWGOutput.println("ServiceNodeLocalImplFactory.<init>: unable to create local ipc key file " + FILE_NAME_LOCAL_IPC_KEY + "; exception = " + e2);
                }
                finally {
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (IOException e2) {}
                        os  = null;
                    }
                }
            }
            catch (IOException e) {
                if (TWGOutput.isEnabled())
                    TWGOutput.println("ServiceNodeLocalImplFactory.<init>: unable to load local ipc key file " + FILE_NAME_LOCAL_IPC_KEY + "; exception = " + e);
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {}
                    is  = null;
                }
            }
            getRmiRegistry();
        }
    }
 
    /**
     * Creates a service node with the given name.  If the name is not provided
     * and is null, then a UID is used to create the service node.  This method
     * is used to set up the local implementation of a service node, and it 
     * allows for the ability to connect local service nodes to local service 
     * nodes.
     * @param _name
     * @return The service node instance.
     * @throws ServiceNodeClosedException
     * @throws ServiceNodeException
     */
    public ServiceNodeImpl CreateServiceNode(String _name) throws ServiceNodeClosedException, ServiceNodeException {

        String sn_name = ((_name != null) ? _name : "SvcNode" + new UID());
        
        ServiceNodeImpl snli = null;

        if (useNative)
            snli = new ServiceNodeLocalJniImpl(sn_name, this);
        else
            snli = new ServiceNodeLocalRmiImpl(sn_name, this);
            
        myNodes.put(sn_name, snli);

        ourNodes.put(sn_name, snli);

        return snli;
    }

    /**
     * Closes a service node when given its name.
     * @param _name The name of the service node
     * @return   true
     * @throws ServiceNodeException
     */
    boolean CloseServiceNode(String _name) throws ServiceNodeException {
        ourNodes.remove(_name);
        myNodes.remove(_name);
        return true;
    }

    /**
     * Connection Active
     *     Verify that a local service node exists to which a 
     *     message could be sent.
     * 
     * @param _sysname
     * @return boolean true if connection exists; otherwise, false.
     */
    public boolean ConnectionActive(String _sysname) {

        if (useNative)
            return nativeConnectionActive(_sysname);

        ServiceNodeImpl sni = (ServiceNodeImpl)ourNodes.get(_sysname);

        if (sni != null) {
            return true;
        }

        if (rmiRegistry != null) {
        	Remote stub	= null;
        	try {
        	    stub = rmiRegistry.lookup(getRmiPrefix() + _sysname);
        	} 
        	catch (NotBoundException e) {
        	    return false;
        	}
        	catch (RemoteException e) {
        	    return false;
        	}

        	if (stub != null) {
        	    return stub instanceof ServiceNodeRemoteEnqueue;
        	}
        }
        
        return false;
    }

    public void SetGlobalTimeout(int timeout) {
        if (useNative)
            nativeSetGlobalTimeout(timeout);
        else
            props.setGlobalTimeout(timeout);
    }

    public int GetGlobalTimeout(String _sysname, int default_timeout) {
        if (useNative)
            return nativeGetGlobalTimeout(_sysname, default_timeout);
        else
            return default_timeout * (props.getGlobalTimeout()/1000) / 15;
    }

    /**
     * Local System Name
     *      Obtain the name of the local service node.
     * 
     * @return The local system name.
     */
    public String LocalSystemName() {

        if (useNative)
            return nativeLocalSystemName();
        else
            return props.getSystemName();
    }

    String getRmiPrefix() {
        return "SN:";
    }
    
    byte[] getLocalKey() {
        return localKey;
    }
    
    /**
     * Reset the local key file.
     */
    public static void resetLocalKey() {
        if (!useNative) {
            File file   = new File(FILE_NAME_LOCAL_IPC_KEY);
            file.delete();
        }
    }
    
    /**
     * Returns true if service node's RPC server is accessible from outside the VM.
     * @return true/if accessible from outside of the VM. False otherwise
     */
    public boolean isExternalVMAccessible() {
        return true;
    }
    
    /**
     * Does nothing.
     * @param enabled
     */
    public static void setExternalVMAccessible(boolean enabled) {
    }
    
    /**
     * Check if local service node is native
     * @return boolean true if using native. false otherwise
     */
    public boolean isNative() { 
        return useNative; 
    }


    /**
     * Sets local service node's system name.
     * @param _name
     */
    public void SetLocalSystemName(String _name) {
        if (useNative)
            nativeSetLocalSystemName(_name);
        else
            props.setSystemName(_name);
    }
    
    /**
     * LocalMACAddress - return the default available MAC address of the local system
     * @return byte[6] - the MAC address
     */
    public byte[] LocalMACAddress() {
        if (useNative)
            return nativeLocalMACAddress();
        else
            return props.getMACAddress();

    }

    /**
     * LocalMAcAddressList - return the possible MAC addresses of the local system
     * @return byte[x][6] - the MAC address
     */
    public byte[][] LocalMacAddressList() {
        if (useNative) {
            byte[][] macAddresses	= new byte[1][6];
            byte[] mac_addr	= nativeLocalMACAddress();
            System.arraycopy(mac_addr, 0, macAddresses[0], 0, 6);
            return macAddresses;
        }
        else
            return props.getMACAddressList();
    }
    
    /**
     * LocalUniqueID - return the unique id of the local system
     * @return byte[] - the unique id
     */
    public byte[] LocalUniqueID() {
        if (useNative)
            return nativeLocalUniqueID();
        else
            return props.getUniqueID();

    }

    /**
     * This method is used to register the local system as a service base.
     * It only has an effect with the native implementation.
     */
    public void RegisterAsServiceBase() {
        if (useNative)
            nativeRegisterAsServiceBase();
    }
    
    /**
     * This method is used to get the feature flags for local service node.
     * @return the feature flags
     */
    public int GetFeatureFlags() {
        if (useNative)
            return nativeGetFeatureFlags();
        else
        	return props.getFeatureFlags();
    }

    /**
     * This method is used to set new feature flags of local service node.
     * @param flags	- the new feature flags
     */
    public void SetFeatureFlags(int flags) {
    	if (useNative)
    		nativeSetFeatureFlags(flags);
    	else
    		props.setFeatureFlags(flags);
    }
}
