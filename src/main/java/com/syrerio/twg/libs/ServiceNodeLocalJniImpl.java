package com.syrerio.twg.libs;

/**
 * <strong>This is a Java class that allows the access to service nodes.</strong>
 *      This is a local only (i.e. same machine) implementation that uses
 *      direct connections between service nodes.
 */

public class ServiceNodeLocalJniImpl extends ServiceNodeImpl {

   private String name = null;

   private long handle = 0;

   private boolean closed = false;


    /**
     * Constructor is used to create a service node using a given name, which is typically the UID.
     * @param _name The name, or UID.
     * @param _factory The service node factory
     * @throws ServiceNodeClosedException
     * @throws ServiceNodeException
     */
   ServiceNodeLocalJniImpl(String _name, ServiceNodeLocalImplFactory _factory) throws ServiceNodeClosedException, ServiceNodeException {

      name = _name;

      our_factory = _factory;

      handle = OpenServiceNode(name);

      if (handle == 0) {

         throw new ServiceNodeClosedException();
      }
   }

   private native long OpenServiceNode(String _name);

    /**
     * Closes the service node.
     * @return true if the service node was closed successfully or was already closed.
     * @throws ServiceNodeException
     */
   public boolean Close() throws ServiceNodeException {

      if (closed == false) {

         closed = true;

         ((ServiceNodeLocalImplFactory)our_factory).CloseServiceNode(name);

         boolean rc = true;

         if (handle != 0) {

            rc = CloseServiceNode(handle);

            handle = 0;
         }

         return rc;
      }

      return true; // already closed = no error
   }

   private native boolean CloseServiceNode(long _handle);

    /**
     * Returns the name of the service node.
     * @return The service node name.
     */
   public String Name() {

      return name;
   }

    /**
     * <p>Sends a piece of data to the specified node.</p>
     * @param _buffer byte buffer containing the message to send
     * @param _bufIdx Beginning index of data in the byte buffer
     * @param _bufLen Length of data in the byte buffer
     * @return true if the data was sent.
     * @throws ServiceNodeClosedException
     * @throws ServiceNodeException
    */
   public boolean SendBuffer(byte[] _buffer, int _bufIdx, int _bufLen) throws ServiceNodeClosedException, ServiceNodeException {

      if (closed) {

         throw new ServiceNodeClosedException();
      }

      if (SendBufferServiceNode(handle, _buffer, _bufIdx, _bufLen)) {

         return true;
         }

      throw new ServiceNodeException();
    }

   private native boolean SendBufferServiceNode(long _handle, byte[] _buffer, int _bufIdx, int _bufLen);

   private boolean DoEnqueueReceiveBuffer(byte[] _buffer, int _bufIdx, int _bufLen) {

      return EnqueueReceiveBuffer(_buffer, _bufIdx, _bufLen);
   }

   static {

      TWGEnvironment.loadLibrary("bmjniipc");
   }

}
