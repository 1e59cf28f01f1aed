/*
 * RMI endpoint for one local service node: constructing it exports the object and binds it in the
 * factory's registry under the given name. remoteEnqueue lets remote senders hand packet bytes to
 * that node. Each call must present a key identical to the local key, or it is logged with the
 * client host and rejected. Close, also run from finalize, unbinds and unexports the object and
 * detaches it from the node.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

public class ServiceNodeRemoteEnqueueImpl extends UnicastRemoteObject implements ServiceNodeRemoteEnqueue {
  private ServiceNodeLocalRmiImpl	snlri;
  private String			rmi_name;
  private byte[]			localkey;
  private int				localkeylen;
  
  ServiceNodeRemoteEnqueueImpl(ServiceNodeLocalRmiImpl sn, String rmi_name,
                               byte[] localkey)
    throws RemoteException, AlreadyBoundException {
    snlri = sn;
    this.rmi_name = rmi_name;
    this.localkey = localkey;
    localkeylen = localkey.length;
    ServiceNodeLocalImplFactory.getRmiRegistry().bind(rmi_name,this);
    TWGOutput.println("ServiceNodeRemoteEnqueueImpl.<init>: registered service node "+rmi_name);
  }
  public void	finalize()
    throws Throwable {
    Close();
    super.finalize();
  }
  /**
   * Clearing snlri first makes the teardown run only once and makes any later remoteEnqueue throw
   * ServiceNodeClosedException; unbind and unexport errors are ignored so the rest of the teardown
   * still runs.
   */
  void Close() {
    if (snlri != null) {
      snlri = null;
      try {
        ServiceNodeLocalImplFactory.getRmiRegistry().unbind(rmi_name);
      } catch (RemoteException exc) {
      } catch (NotBoundException exc) {
      }
      TWGOutput.println("ServiceNodeRemoteEnqueueImpl.Close: deregistered service node "+rmi_name);
      try {
        // Passing true unexports the object even while remote calls are still in progress.
        unexportObject(this,true);
      } catch (NoSuchObjectException exc) {
      }
    }
  }
  private final boolean checkKey(byte[] key) {
    // Keys of different length never match; equal lengths are compared byte by byte, returning
    // false at the first difference.
    if (key.length != localkeylen) {
      return false;
    } else {
      for (int i = 0; i < localkeylen; i++) {
        if (localkey[i] != key[i]) {
          return false;
        }
      }
      return true;
    }
  }
  public void remoteEnqueue(byte[] data, int start, int length, byte[] key)
    throws ServiceNodeClosedException, RemoteException, ServerNotActiveException {
    if (checkKey(key)) {
      if (snlri != null) {
        snlri.EnqueueReceiveBuffer(data,start,length);
      } else {
        throw new ServiceNodeClosedException();
      }
    } else {
      TWGOutput.println("ServiceNodeRemoteEnqueueImpl.remoteEnqueue: rejecting RMI client on host "+getClientHost()+" access to "+rmi_name+"; failed authentication");
      throw new RemoteException("RMI client failed authentication");
    }
  }
}
