/*
 * Local service node that delivers command packets either straight to another node of the same
 * factory or, failing that, through a Java RMI registry. Construction binds a receiver object
 * under the factory's RMI prefix plus the node name, and Close removes both the factory entry and
 * that binding. SendBuffer takes the next hop from the packet's '::'-separated destination using
 * its step number. It then tries the factory, a cached stub and a fresh registry lookup, in that
 * order. Every remote call carries the factory's local key, which the receiving side must match.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.ServerNotActiveException;
import java.util.Hashtable;

public class ServiceNodeLocalRmiImpl extends ServiceNodeImpl {
  /**
   * Remote stubs keyed by destination name, so later sends skip the registry lookup; an entry is
   * dropped whenever a call through it fails.
   */
  private Hashtable	cachedNodes = new Hashtable();
  private String		name = null, rmiName = null;
  private Registry	rmiRegistry = null;
  private byte[]		localKey = null;
  private ServiceNodeRemoteEnqueueImpl myRmiReceiver = null;
  private boolean 	closed = false;

  /**
   * Throws ServiceNodeClosedException when there is no registry or the receiver cannot be bound,
   * so every node that is constructed has a bound receiver.
   */
  ServiceNodeLocalRmiImpl(String name, ServiceNodeLocalImplFactory factory)
    throws ServiceNodeClosedException, ServiceNodeException {
    this.name = name;
    our_factory = factory;
    this.rmiName = factory.getRmiPrefix() + name;
    this.rmiRegistry = factory.getRmiRegistry();
    this.localKey = factory.getLocalKey();
    if (rmiRegistry != null) {
      try {
        myRmiReceiver = new ServiceNodeRemoteEnqueueImpl(this,rmiName,localKey);
      } catch (AlreadyBoundException exc) {
        String msg = "failed to create RMI server " + rmiName + "; exception = " + exc;
        TWGOutput.println("ServiceNodeLocalRmiImpl.<init>: " + msg);
        throw new ServiceNodeClosedException(msg,exc);
      } catch (RemoteException exc) {
        String msg = "failed to create RMI server " + rmiName + "; exception = " + exc;
        TWGOutput.println("ServiceNodeLocalRmiImpl.<init>: " + msg);
        throw new ServiceNodeClosedException(msg,exc);
      }
    } else {
      throw new ServiceNodeClosedException("RMI registry not available");
    }
  }
  public boolean Close()
    throws ServiceNodeException {
    // The flag makes repeated calls do nothing, and from then on SendBuffer throws
    // ServiceNodeClosedException.
    if (!closed) {
      closed = true;
      ((ServiceNodeLocalImplFactory) our_factory).CloseServiceNode(name);
      myRmiReceiver.Close();
      myRmiReceiver = null;
    }
    return true;
  }
  public String Name() {
    return name;
  }
  String getRmiName() {
    return rmiName;
  }
  public boolean SendBuffer(byte[] data, int start, int length)
    throws ServiceNodeClosedException, ServiceNodeException {
    if (closed)
      throw new ServiceNodeClosedException();
    CmdPacket cmd = new CmdPacket(data,start);
    String	dest = cmd.ReadASCIIZ(cmd.DestAddrOff());
    int		step_num = cmd.StepNum();
    int		next_sep = 0;
    int		sep = 0;
    // Skips one '::' separator per completed step; e.g. dest "a::b::c" with step 1 leaves sep at
    // 3, so the segment picked below is "b". When steps outnumber separators, sep stays at the
    // last segment.
    for (int i = 0; i < step_num; i++) {
      next_sep = dest.indexOf("::",sep);
      if (next_sep > 0)
        sep = next_sep + 2;
    }
    next_sep = dest.indexOf("::",sep);
    if (next_sep < 0) {
      dest = dest.substring(sep);
    } else {
      dest = dest.substring(sep,next_sep);
    }
    // The count is raised before forwarding so the receiving node picks the following segment of
    // the destination.
    step_num += 1;
    cmd.SetStepNum(step_num);
    ServiceNodeImpl sni = ((ServiceNodeLocalImplFactory)our_factory).find(dest);

    if (sni != null) { // the other side is local
      sni.EnqueueReceiveBuffer(data,start,length);
      return true;
    } else {
      ServiceNodeRemoteEnqueue	targetnode = (ServiceNodeRemoteEnqueue) cachedNodes.get(dest);
      if (targetnode != null) { // cached RMI stub exists
        try {
          targetnode.remoteEnqueue(data,start,length,localKey);
          return true;
        } catch (RemoteException exc) {
        } catch (ServerNotActiveException exc) {
        } catch (ServiceNodeException exc) {
        }
        // A failing cached stub is discarded and the send falls through to a fresh registry lookup
        // instead of failing at once.
        cachedNodes.remove(dest);
      }
      if (rmiRegistry != null) {
        Remote stub = null;
        try {
          stub = rmiRegistry.lookup(((ServiceNodeLocalImplFactory)our_factory).getRmiPrefix()+dest);
        } catch (NotBoundException exc) {
          // Nothing is bound under that name, so the destination is unknown and the send reports
          // false rather than throwing.
          return false;
        } catch (RemoteException exc) {
          throw new ServiceNodeException("RMI registry lookup error",exc);
        }
        if (stub != null) {
          if (stub instanceof ServiceNodeRemoteEnqueue) {
            targetnode = (ServiceNodeRemoteEnqueue) stub;
            cachedNodes.put(dest,targetnode);
            Exception excep = null;
            try {
              targetnode.remoteEnqueue(data,start,length,localKey);
              return true;
            } catch (RemoteException exc) {
              excep = exc;
            } catch (ServerNotActiveException exc) {
              excep = exc;
            } catch (ServiceNodeException exc) {
              excep = exc;
            }
            // at this point we have a lookup and remoteEnqueue exception
            cachedNodes.remove(dest);
            // Unbinding the name keeps later lookups from returning the same failing stub; the
            // enqueue error is rethrown only if the unbind itself succeeds.
            try {
              rmiRegistry.unbind(((ServiceNodeLocalImplFactory)our_factory).getRmiPrefix()+dest);
            } catch (RemoteException exc) {
              throw new ServiceNodeException("Error attempting to unbind \"" +
                                             dest + "\" after remoteEnqueue error",exc);
            } catch (NotBoundException exc) {
              throw new ServiceNodeException("Error attempting to unbind \"" +
                                             dest + "\" after remoteEnqueue error",exc);
            }
            throw new ServiceNodeException("RMI error from remoteEnqueue \"" + 
                                           dest + "\"",excep);
          } else {
            // not a service node stub; it is left in the registry
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }
}
