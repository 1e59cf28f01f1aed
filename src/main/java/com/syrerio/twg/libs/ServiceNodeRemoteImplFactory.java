/*
 * Connects service-node calls to a remote process through one TWGIPCClientLink and keeps a
 * synchronized map from each link-assigned node name to the ServiceNodeRemoteImpl created for it.
 * Most public queries forward to the link when one exists and throw ServiceNodeException("Not
 * connected") when it is null. They wrap IOException and InterruptedException, and they report
 * only the IOException to registered error listeners first. Incoming data and command-failure
 * buffers are routed by the destination name they carry to the matching node's queue. Shutdown
 * stops the link, sends a death notice to every tracked node, empties the map and drops the link,
 * and connect runs Shutdown before it builds a new link.
 */
package com.syrerio.twg.libs;

import java.util.Map;
import java.util.Vector;

public class ServiceNodeRemoteImplFactory
    extends com.syrerio.twg.libs.ServiceNodeImplFactory
{
    /**
     * Null after Shutdown, and also when a reconnect fails. Every forwarding method tests it
     * first, so null means not connected.
     */
    private TWGIPCClientLink lnk = null;
    /**
     * Keyed by the name the link returns from CreateServiceNode, not by the name the caller asked
     * for. DeliverBuffer and DeliverCmdFail look nodes up by that key.
     */
    private Map sntable;
    private Vector err_listener = null;

    public ServiceNodeRemoteImplFactory(String link_class,
	String link_init_string, String host, String user_id,
	String password)
	throws java.io.IOException, TWGInitParmException,
	TWGLinkNotSupportedException, TWGBadUserIDException,
	TWGBadPasswordException, java.net.UnknownHostException
    {
	// The map and the listener vector are built before the link, so they are non-null by the time
	// this factory is handed to it.
	sntable = java.util.Collections.synchronizedMap(new java.util.HashMap());
	err_listener = new java.util.Vector();
	lnk = new TWGIPCClientLink(link_class, link_init_string,
	    host, user_id, password, this);
    }

    public synchronized void connect(String link_class,
        String link_init_string, String host, String user_id,
        String password)
	throws java.io.IOException, TWGInitParmException,
	TWGLinkNotSupportedException, TWGBadUserIDException,
	TWGBadPasswordException, java.net.UnknownHostException
    {
	// Shutdown runs first, so nodes tied to the old link get their death notice and the map is
	// empty before the new link is built. If the new link's constructor throws, lnk stays null and
	// the factory reads as not connected.
	Shutdown();
	lnk = new TWGIPCClientLink(link_class, link_init_string,
	    host, user_id, password, this);
    }

    public com.syrerio.twg.libs.ServiceNodeImpl CreateServiceNode(String name)
        throws com.syrerio.twg.libs.ServiceNodeClosedException,
	com.syrerio.twg.libs.ServiceNodeException
    {
        ServiceNodeRemoteImpl snri = null;

        if (lnk != null) {
	    String sn_name;

	    try {
 	        // A null name from the link is reported as a closed node rather than as a general
 	        // ServiceNodeException.
 	        sn_name = lnk.CreateServiceNode(name);
	        if (sn_name == null)
		    throw new ServiceNodeClosedException(
		        "CreateServiceNode failed");
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
	        throw new ServiceNodeException(
		    "Error creating service node " + name, iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error creating service node " + name, ix);
	    }
	    // Stored under the returned name so that incoming buffers addressed to that name can find
	    // this node.
	    snri = new ServiceNodeRemoteImpl(sn_name, this);
	    sntable.put(sn_name, snri);
	    return snri;
	}

	else
	    throw new ServiceNodeException("Not connected");
    }

    public boolean ConnectionActive(String name)
	throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
 		return lnk.ConnectionActive(name);
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
	        throw new ServiceNodeException(
		    "Error testing service node " + name, iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error testing service node " + name, ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    /**
     * With no link the timeout is dropped, not stored for a later connect.
     */
    public void SetGlobalTimeout(int timeout)
    {
	if (lnk != null)
	    lnk.SetGlobalTimeout(timeout);
    }
    
    public int GetGlobalTimeout(String dest, int timeout)
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
	        return lnk.GetGlobalTimeout(dest, timeout);
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException("Error setting global timeout", iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException("Error setting global timeout", ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    public String getHostName()
    {
	if (lnk != null)
	    return lnk.getHostName();

	else
	    return null;
    }

    public String getUserId()
    {
	if (lnk != null)
	    return lnk.getUserId();

	else
	    return null;
    }

    public String LocalSystemName()
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
	        return lnk.LocalSystemName();
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException("Error getting local system name", iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException("Error getting local system name", ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    public void SetLocalSystemName(String name)
        throws com.syrerio.twg.libs.ServiceNodeFunctionUnsupportedException
    {
	throw new ServiceNodeFunctionUnsupportedException(
	    "Not supported");
    }

    public byte[] LocalMACAddress()
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
		return lnk.GetMACAddress();
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException(
		    "Error getting local MAC address", iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error getting local MAC address", ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    public byte[][] LocalMacAddressList()
    {
	if (lnk != null) {
	    // Built without asking the link: while connected it is one fixed six-byte entry, and null
	    // otherwise.
	    byte[][] macAddressList = {{ 0, 0, 0, 0, 0, 0}};
	    return macAddressList;
	}

	else
            return null;
    }
    
    public byte[] LocalUniqueID()
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
		return lnk.GetUniqueID();
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException(
		    "Error getting local UID", iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error getting local UID", ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    public void RegisterAsServiceBase()
	throws ServiceNodeFunctionUnsupportedException
    {
	throw new ServiceNodeFunctionUnsupportedException(
	    "Not supported");
    }
    
    public int GetFeatureFlags()
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
		return lnk.GetFeatureFlags();
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException(
		    "Error getting feature flags", iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error getting feature flags", ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    public void SetFeatureFlags(int flags)
        throws com.syrerio.twg.libs.ServiceNodeFunctionUnsupportedException
    {
        throw new ServiceNodeFunctionUnsupportedException(
            "Not supported");
    }

    boolean CloseServiceNode(String name)
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
		// Removed from the map before the remote delete, so the node stops receiving routed
		// buffers even if the delete call then throws.
		sntable.remove(name);
		return lnk.DeleteServiceNode(name);
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException(
		    "Error closing service node " + name, iox);
	    } catch (InterruptedException ix) {
	        throw new ServiceNodeException(
		    "Error closing service node " + name, ix);
	    }

	else
	    throw new ServiceNodeException("Not connected");
    }

    boolean SendBuffer(byte[] buf, int start, int length)
        throws com.syrerio.twg.libs.ServiceNodeException
    {
	if (lnk != null)
	    try {
	        lnk.EnqueueDataSend(buf, start, length);
	    } catch (java.io.IOException iox) {
		notifyAllErrorListeners(iox);
                throw new ServiceNodeException("Error sending buffer", iox);
	    }

	else
	    throw new ServiceNodeException("Not connected");

	// Reaching here only means the buffer was handed to the link without an exception.
	return true;
    }

    /**
     * The short at start + 14 is an offset relative to start; for example, a value of 20 makes the
     * name begin at start + 20.
     */
    void DeliverBuffer(byte[] buf, int start, int length)
	throws com.syrerio.twg.libs.ServiceNodeClosedException
    {
	if (lnk != null) {
	    // the offset of the destination name is stored at byte 14 of the header
	    String dest = IntelByteBuffer.ReadASCIIZ(buf,
		start + IntelByteBuffer.ReadSHORT(buf, start + 14));
	    // Only the text after the last "::" is the map key. For example, "a::b::node1" becomes
	    // "node1", and a name with no separator is used whole.
	    int last_sep = dest.lastIndexOf("::");
	    if (last_sep != -1)
		dest = dest.substring(last_sep + 2);

	    ServiceNodeRemoteImpl snri =
		(ServiceNodeRemoteImpl)sntable.get(dest);

	    // An unknown name and a node that refuses the buffer are both reported to the caller as a
	    // closed node.
	    if (snri == null)
		throw new ServiceNodeClosedException();

	    else
		if (!snri.EnqueueReceiveBuffer(buf, start, length))
		throw new ServiceNodeClosedException();
	}

	else
	    throw new ServiceNodeClosedException("Not connected");
    }

    void DeliverCmdFail(byte[] buf, int start, int length)
	throws com.syrerio.twg.libs.ServiceNodeClosedException
    {
	if (lnk != null) {
	    // The destination name is a null-terminated string at offset 9. The two four-byte values
	    // at offsets 1 and 5 are passed to the node unchanged. Unlike DeliverBuffer, no "::"
	    // prefix is stripped here.
	    String dest = IntelByteBuffer.ReadASCIIZ(buf, start + 9);

	    ServiceNodeRemoteImpl snri =
		(ServiceNodeRemoteImpl)sntable.get(dest);

	    if (snri == null)
		throw new ServiceNodeClosedException();

	    else
		if (!snri.EnqueueCommandFail(
		    IntelByteBuffer.ReadULONG(buf, start + 1),
		    IntelByteBuffer.ReadULONG(buf, start + 5)))
		throw new ServiceNodeClosedException();
	}

	else
	    throw new ServiceNodeClosedException("Not connected");
    }

    public synchronized void Shutdown()
    {
	if (lnk != null)
	    lnk.Shutdown();
	// CloseUp runs after the link is stopped, and lnk is cleared last. The method holds the
	// factory lock, so connect cannot interleave with it.
	CloseUp();
	lnk = null;
    }

    public void CloseUp()
    {
	// Iterating a synchronized map requires holding its own monitor; this also keeps other map
	// calls out until the clear is done.
	synchronized(sntable) {
	    java.util.Iterator iter = sntable.values().iterator();
	    
	    while(iter.hasNext()) {
		ServiceNodeRemoteImpl snri = 
		    (ServiceNodeRemoteImpl)iter.next();
		// Each node gets its death notice before the map is emptied.
		if (snri != null)
		    snri.EnqueueServiceNodeDeath();
	    }
	    sntable.clear();
	}
    }

    public void registerErrorListener(ServiceNodeRemoteListener listener) {
        // Adding the same listener twice means it is notified twice; removeElement drops only its
        // first occurrence.
        err_listener.addElement(listener);
    }

    public void deregisterErrorListener(ServiceNodeRemoteListener listener) {
        err_listener.removeElement(listener);
    }

    /**
     * Reached only from IOException paths. Interruptions are wrapped and rethrown without
     * notifying listeners.
     */
    private void notifyAllErrorListeners(Exception excpt) {
        try {
            // a copy: a listener may deregister itself while it is called
            Vector listeners = (Vector)err_listener.clone();
            int cnt = listeners.size();
            for(int i=0; i<cnt; i++) {
                ServiceNodeRemoteListener snrl =
                    (ServiceNodeRemoteListener)listeners.elementAt(i);
                snrl.serviceNodeFactoryError(excpt, this);
            }
        }
        catch(java.util.NoSuchElementException nsex) {
        }
    }
}
