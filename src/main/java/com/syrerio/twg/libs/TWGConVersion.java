package com.syrerio.twg.libs;

/**
 * Version information of a console connection: the console's own version and
 * the version of the server it logged on to.
 */
public class TWGConVersion {

private static int server_version = 0;

/**
 * Return the version code of this console (the product version).
 */
public static int getConsoleVersion() {
    return TWGVersion.getVersion();
}

/**
 * Record the version code the server sent in its logon reply.
 */
public static void setServerVersion(int version) {
    server_version = version;
}
}
