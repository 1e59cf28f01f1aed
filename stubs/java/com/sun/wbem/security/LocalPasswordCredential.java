/*
 * Stand-in for com.sun.wbem.security.LocalPasswordCredential of the Sun WBEM client: the
 * credential of a local user (the local CIM server trusts the process; no password is kept).
 */
package com.sun.wbem.security;

public class LocalPasswordCredential
{
}
