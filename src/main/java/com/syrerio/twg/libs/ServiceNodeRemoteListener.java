package com.syrerio.twg.libs;

/**
 * Listener told of link errors of a <code>ServiceNodeRemoteImplFactory</code>.
 */
public interface ServiceNodeRemoteListener {

/**
 * The factory's link to the server failed.
 */
public void serviceNodeFactoryError(Exception excpt, ServiceNodeRemoteImplFactory factory);
}
