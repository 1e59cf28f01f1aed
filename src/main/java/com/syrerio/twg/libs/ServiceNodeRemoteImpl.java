package com.syrerio.twg.libs;

/**
 * Service node implementation for a console: the node lives on the server the
 * <code>ServiceNodeRemoteImplFactory</code> is logged on to, and its packets go
 * through the factory's console link.
 */
public class ServiceNodeRemoteImpl extends ServiceNodeImpl {
    private String name;
    private boolean closed = false;

    ServiceNodeRemoteImpl(String name, ServiceNodeRemoteImplFactory factory) {
	this.name = name;
	our_factory = factory;
    }

    public boolean Close()
	throws ServiceNodeException
    {
	if (!closed) {
	    closed = true;
	    return ((ServiceNodeRemoteImplFactory) our_factory).CloseServiceNode(name);
	}
	return true;
    }

    public String Name() {
	return name;
    }

    public boolean SendBuffer(byte[] data, int start, int length)
	throws ServiceNodeClosedException, ServiceNodeException
    {
	if (closed)
	    throw new ServiceNodeClosedException();
	return ((ServiceNodeRemoteImplFactory) our_factory).SendBuffer(data, start, length);
    }
}
