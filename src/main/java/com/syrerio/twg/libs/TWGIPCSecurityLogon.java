package com.syrerio.twg.libs;

/**
 * A console logon accepted by a <code>TWGIPCSecurity</code>: says which
 * service nodes the user may send commands to.
 */
public interface TWGIPCSecurityLogon {

/**
 * Whether the user may send commands to the service node.
 */
public boolean IsDestinationAuthorized(String dest_addr);

/**
 * Whether the user has security (super user) access.
 */
public boolean isSuperUser();
}
