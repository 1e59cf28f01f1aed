package com.syrerio.twg.libs;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * A data link carrying whole messages between a console and a server
 * (for example <code>TWGTCPIPLink</code>, <code>TWGSSLLink</code>).
 */
public interface TWGDataLink {

/**
 * Initialize the link as a console link; the format of the string is link specific.
 */
public void TWGInitializeConsoleLink(String init_str)
    throws IOException, TWGInitParmException, TWGLinkNotSupportedException;

/**
 * Connect a console link to a host.
 */
public boolean TWGOpenLink(String hostname, String userid, String password)
    throws UnknownHostException, IOException;

/**
 * Write one message.
 */
public void TWGWriteData(byte[] b, int off, int len) throws IOException;

/**
 * Read one message into the buffer (at most len bytes are stored).
 *
 * @return the length of the message
 */
public int TWGReadData(byte[] b, int off, int len) throws IOException;

/**
 * Close the link.
 */
public void TWGCloseLink() throws IOException;

/**
 * Initialize the link as a server link listening for consoles.
 */
public void TWGInitializeServerLink(String init_str)
    throws IOException, TWGInitParmException, TWGLinkNotSupportedException;

/**
 * Wait for a console and return the link to it.
 */
public TWGDataLink TWGServerListen() throws IOException;

/**
 * Name of the host at the other end.
 */
public String TWGGetHostname();

/**
 * Name of the link driver.
 */
public String TWGGetLinkDriverName(Locale loc);
}
