package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Class which handles SSL TWGSSLLink links.
 */
public class TWGSSLLink extends TWGTCPIPLink {
   /**
    * The cipher suites we should attempt to support.
    */
   protected String cipherSuites[] = null;

   // default SSL port number
   private static final int ssl_default_portnum = 4066;

   /**
    * Class constructor for a TWGSSLLink.
    * @seeAlso TWGTCPIPLink, TWGDataLink
    */
   public TWGSSLLink() { this.is_inited = false; }

   // second class constructor - called from class's listen/accept method
   protected TWGSSLLink(SSLSocket s) {
      // This should only be called when we have successfully connected and
      // so this link is pre-initialized.
      this.is_inited = true;
      // Used only for sockets that were already accepted and handshaken. The new link is a data
      // link rather than a server link, and its streams are left null if they cannot be obtained.
      this.sock = s;
      this.is_server_sock = false;
      try {
         this.inp = this.sock.getInputStream();
         this.outp = this.sock.getOutputStream();
      } catch (IOException iox) {
         this.inp = null;
         this.outp = null;
      }
   }

   /**
    * Method to initialize an TWGSSLLink as a console link.
    * @param init_str A String - the content of which is particular to this
    *        type of TWGLink.
    * @exception IOException An I/O error occured.
    * @exception TWGInitParmException A problem with the supplied initialization
    *            parameters was encountered which prevents initialization of this
    *            link.
    * @exception TWGLinkNotSupportedException This service type is not supported on this
    *            platform.
    * @seeAlso TWGTCPIPLink.TWGInitializeConsoleLink
    */
   public void TWGInitializeConsoleLink(String init_str)
             throws IOException, TWGInitParmException,
                    TWGLinkNotSupportedException
   {
      // The port is reset to the SSL default before parsing. A first token of "*" keeps that
      // default.
      this.portnum = ssl_default_portnum;
         // default SSL port number
      if ((init_str != null) && (init_str.trim().length() > 0)) {
         // The init string is a port number or "*", followed by flag/value pairs. Unrecognized
         // flags are skipped without error.
         StringTokenizer st = new StringTokenizer(init_str);
         try {
            String s = st.nextToken();
            if (!s.equals("*")) {
               try { this.portnum = Integer.parseInt(s); }
               catch (NumberFormatException n)
               { throw new TWGInitParmException("Bad port number " + s + " in initialization string - " +
                                                init_str, n); }
            }
            while (st.hasMoreTokens()) {
               s = st.nextToken();
               if (s.equals("-socksv4addr"))
                  this.socksv4_srvaddr = st.nextToken();
               else if (s.equals("-socksv4port"))
                  try { this.socksv4_srvport = Integer.parseInt(st.nextToken()); }
                  catch (NumberFormatException nfx)
                  { throw new TWGInitParmException("Bad SOCKSv4 port number", nfx); }
               else if (s.equals("-socksv5addr"))
                  this.socksv5_srvaddr = st.nextToken();
               else if (s.equals("-socksv5port"))
                  try { this.socksv5_srvport = Integer.parseInt(st.nextToken()); }
                  catch (NumberFormatException nfx)
                  { throw new TWGInitParmException("Bad SOCKSv5 port number", nfx); }
               else if (s.equals("-socksv5userid"))
                  this.socksv5_userid = st.nextToken();
               else if (s.equals("-socksv5password"))
                  this.socksv5_password = st.nextToken();
               else if (s.equals("-interface") || s.equals("-localaddr")) {
                  try {
                     s = st.nextToken();
                     // The local address is resolved now, at initialization, not at connect time.
                     this.console_local_addr = InetAddress.getByName(s);
                  } catch (UnknownHostException uhx) {
                     throw new TWGInitParmException("Bad local address - " + s, uhx);
                  }
               }
               else if (s.equals("-localport")) {
                  s = st.nextToken();
                  // "*" is stored as local port 0, which lets the system choose the local port.
                  if (s.equals("*"))
                     this.console_local_port = 0;
                  else
                     try { this.console_local_port = Integer.parseInt(s); }
                     catch (NumberFormatException n)
                     { throw new TWGInitParmException("Bad local port number " + s + " in initialization string - " +
                                                      init_str); }
               }
               else if (s.equals("-cipherSuites")) {
                  s = st.nextToken();
                  StringTokenizer cs = new StringTokenizer(s, ",");
                  // The array is sized from the comma count. For example, "A,B" gives two entries.
                  // A value of only commas gives an empty, non-null array, so the factory defaults
                  // are not used in that case.
                  this.cipherSuites = new String[cs.countTokens()];
                  int i = 0;
                  while (cs.hasMoreTokens()) {
                      this.cipherSuites[i] = cs.nextToken();
                      i++;
                  }
               }    
            }
         } catch (NoSuchElementException nsex) {
            // Any flag given without its value ends up here, including a flag that is the last
            // token of the string.
            throw new TWGInitParmException
               ("Missing parameter value in init string - " + init_str, nsex);
         }
      }
      // These flags are set only after the whole string has parsed. The port, however, is already
      // reset even if parsing fails.
      this.is_inited = true;
      this.is_server_sock = false;
   }

   /**
    * Method to create a connection to the specified port on the specified node.
    * This overrides a similar method in TWGTCPIPLink to create an SSLSocket
    * instead of a normal Socket.
    * @param hostname A String containing the server's IP hostname or
    *        ASCII dotted decimal IP address.
    * @param userid A String containing a userid.
    * @param password A String containing a password.
    * @exception UnknownHostException The server specified would not be
    * found.
    * @exception IOException An I/O error occured.
    * @see TWGTCPIPLink.connectUsingSocksV5, TWGTCPIPLink.connectUsingSocksV4,
    *      TWGTCPIPLink.TWGOpenLink(String, String, String)
    */
   public synchronized boolean TWGOpenLink(String hostname, String userid,
                                           String password)
      throws UnknownHostException, IOException
   {
      // Holds the exception from the first method that failed, so that this is the one reported
      // when no method succeeds.
      IOException firstone = null;

      // Only a link initialized as a console link can open a connection. A server link is refused.
      if (!this.is_inited) throw new IOException("Link not initialized");
      if (this.is_server_sock)
         throw new IOException("Not console link");

      // Any previous connection is closed and its streams dropped before reconnecting, so a link
      // never holds two sockets.
      if (this.sock != null) {   // prior connection?
         this.sock.close();      // yep, dump it
         this.sock = null;       // and get rid of input/output streams
         this.inp = null;
         this.outp = null;
      }

      // Connection methods are tried in a fixed order: SOCKSv5, then SOCKSv4, then direct. Each
      // one runs only if no earlier method produced a socket, and a proxy is tried only if its
      // server address was configured.
      if ((this.sock == null) && (this.socksv5_srvaddr != null)) {
               // try socksv5 connection
         try {
            Socket s5sock = this.connectUsingSocksV5(hostname);
            this.sock = this.connectUsingSSL(s5sock, hostname);
         } catch (IOException iox) {
            if (firstone == null)
               firstone = iox;
         }
      }
      if ((this.sock == null) && (this.socksv4_srvaddr != null)) {
               // try socksv4 connection
         try {
            Socket s4sock = this.connectUsingSocksV4(hostname);
            this.sock = this.connectUsingSSL(s4sock, hostname);
         } catch (IOException iox) {
            if (firstone == null)
               firstone = iox;
         }
      }
      // The direct attempt binds to console_local_addr and console_local_port when these were set.
      // A local port of 0 lets the system pick any free port.
      if (this.sock == null)     // direct connection?
         try {
           Socket s = new Socket(hostname, this.portnum, 
                       this.console_local_addr,
                       this.console_local_port);
           this.sock=this.connectUsingSSL(s,hostname);
         } catch (IOException iox) {
           if (firstone == null) {
              firstone = iox;
           }
        }
      if (this.sock != null) {   // anything worked?
          // SSL session should now be established - obtain it
          SSLSession session = ((SSLSocket)this.sock).getSession();
          if (session == null) {
              throw firstone;
          } else {
              TWGOutput.println("TWGSSLLink.TWGOpenLink: SSL session established; cipher suite = " +
                              session.getCipherSuite());
              // Disables Nagle's algorithm so that small link messages are sent at once instead of
              // being held back for coalescing.
              this.sock.setTcpNoDelay(true);
              // If the streams cannot be obtained, the method still returns true, but inp and outp
              // are left null.
              try {
                  this.inp = this.sock.getInputStream();
                  this.outp = this.sock.getOutputStream();
              } catch (IOException iox) {
                  this.inp = null;
                  this.outp = null;
              }
              return(true);         // yes
          }
      } else {                   // no
          // Every configured method failed, so the earliest failure is reported.
          throw firstone;
      }
   }

   /**
    * Method to create a connection to the specified port on the specified node.
    * This overrides a similar method in TWGTCPIPLink to create an SSLSocket
    * instead of a normal Socket.
    * @param hostname A String containing the server's IP hostname or
    *        ASCII dotted decimal IP address.
    * @param authcode A long containing an authorization code.
    * @exception UnknownHostException The server specified would not be
    * found.
    * @exception IOException An I/O error occured.
    * @see TWGTCPIPLink.connectUsingSocksV5, TWGTCPIPLink.connectUsingSocksV4,
    *      TWGTCPIPLink.TWGOpenLink(String, long)
    */
   public synchronized boolean TWGOpenLink(String hostname, long authcode)
          throws UnknownHostException, IOException
   {
      IOException firstone = null;
      if (!this.is_inited) throw new IOException("Link not initialized");
      if (this.is_server_sock)
         throw new IOException("Not console link");

      if (this.sock != null) {   // prior connection?
         this.sock.close();      // yep, dump it
         this.sock = null;       // and get rid of input/output streams
         this.inp = null;
         this.outp = null;
      }

      // Same connection order as the userid/password overload: SOCKSv5, SOCKSv4, then direct.
      if ((this.sock == null) && (this.socksv5_srvaddr != null)) {
               // try socksv5 connection
         try {
            Socket s5sock = this.connectUsingSocksV5(hostname);
            this.sock = this.connectUsingSSL(s5sock, hostname);
         } catch (IOException iox) {
            if (firstone == null)
               firstone = iox;
         }
      }
      if ((this.sock == null) && (this.socksv4_srvaddr != null)) {
               // try socksv4 connection
         try {
            Socket s4sock = this.connectUsingSocksV4(hostname);
            this.sock = this.connectUsingSSL(s4sock, hostname);
         } catch (IOException iox) {
            if (firstone == null)
               firstone = iox;
         }
      }
      if (this.sock == null)     // direct connection?
         try {
           Socket s = new Socket(hostname, this.portnum, 
                       this.console_local_addr,
                       this.console_local_port);
           this.sock = this.connectUsingSSL(s,hostname);
         } catch (IOException iox) {
            if (firstone == null) {
                firstone = iox;
            }
         }
      if (this.sock != null) {   // anything worked?
          // SSL session should now be established - obtain it
          SSLSession session = ((SSLSocket)this.sock).getSession();
          if (session == null) {
              throw firstone;
          } else {
              TWGOutput.println("TWGSSLLink.TWGOpenLink: SSL session established; cipher suite = " +
                              session.getCipherSuite());
              this.sock.setTcpNoDelay(true);
              try {
                  this.inp = this.sock.getInputStream();
                  this.outp = this.sock.getOutputStream();
              } catch (IOException iox) {
                  this.inp = null;
                  this.outp = null;
              }
              return(true);         // yes
          }
      } else {                   // no
          throw firstone;
      }
   }

   // wrap an already connected socket in SSL and perform the handshake
   private SSLSocket connectUsingSSL(Socket sock, String hostname)
                     throws IOException
   {
        SSLSocketFactory factory = null;

            try {
                // The context always comes from the "IBMJSSE" provider. Peer certificates are
                // judged by TWGTrustManager. A missing provider or algorithm is reported to the
                // caller as a plain IOException.
                SSLContext context = SSLContext.getInstance("SSL", "IBMJSSE");
                context.init(null,
                             new TrustManager[] { new TWGTrustManager() },
                             null);
                factory = context.getSocketFactory();
            } catch (java.security.NoSuchProviderException nspe) {
                TWGOutput.println(nspe);
                throw new java.io.IOException("No such provider \"IBMJSSE\" while initializing SSLContext");
            } catch (java.security.NoSuchAlgorithmException nsae) {
                TWGOutput.println(nsae);
                throw new java.io.IOException("No such algorithm \"SSL\" while initializing SSLContext");
            } catch (java.security.KeyManagementException kme) {
                TWGOutput.println(kme);
                throw new java.io.IOException("Key Management Exception while initializing SSLContext");
            }
        String supportedCipherSuites[] = factory.getSupportedCipherSuites();
        TWGOutput.println("TWGSSLLink.connectUsingSSL: Supported cipher suites:");
        for (int i=0; i<supportedCipherSuites.length; i++) {
            TWGOutput.println("  " + supportedCipherSuites[i]);
        }

        // The final argument true means that closing the SSL socket also closes the underlying
        // socket returned by the SOCKS or direct connect.
        SSLSocket socket = (SSLSocket)factory.createSocket(sock, hostname,
                                                           this.portnum, true);
        // A non-null cipherSuites list replaces the factory defaults entirely.
        if (this.cipherSuites != null) {
            socket.setEnabledCipherSuites(this.cipherSuites);
        } else {
            socket.setEnabledCipherSuites(factory.getDefaultCipherSuites());
        }
        String enabledCipherSuites[] = socket.getEnabledCipherSuites();
        TWGOutput.println("TWGSSLLink.connectUsingSSL: Enabled cipher suites:");
        for (int i=0; i<enabledCipherSuites.length; i++) {
            TWGOutput.println("  " + enabledCipherSuites[i]);
        }
        try {
            // The handshake is forced here so that a failure shows up inside connectUsingSSL. The
            // socket is then closed, and the caller records the exception and tries the next
            // connection method.
            socket.startHandshake();
        } catch (IOException iox) {
            TWGOutput.println(iox);
            try {
                socket.close();
            } catch (IOException iox2) {
            }
            socket = null;
            throw iox;
        }
        return(socket);
    }

    /**
     * Method to initialize an TWGSSLLink as a server link.
     * This will create the server socket and open for connected sockets.
     * @param init_str A String - the content of which is particular to this
     *        type of TWGLink.
     * @exception IOException An I/O error occured with setting up a server.
     * @exception TWGInitParmException A problem with the supplied
     *            initialization parameters was detected that prevents this
     *            link from being initialized.
     * @exception TWGLinkNotSupportedException This service type is not supported on this
     *            platform.
     * @see TWGTCPIPLink.TWGInitializeServerLink
     */
    public void TWGInitializeServerLink(String init_str) throws IOException, TWGInitParmException, TWGLinkNotSupportedException {
        // portnum and server_local_addr are reset for each initialization. cipherSuites is
        // replaced only when -cipherSuites is given.
        this.portnum = ssl_default_portnum;
        // reset - in case this was previously a server link
        this.server_local_addr = null;
        if (init_str != null && init_str.trim().length() > 0) {
            StringTokenizer st = new StringTokenizer(init_str);
            try {
                String s = st.nextToken();
                if (!s.equals("*")) {
                    try {
                        this.portnum = Integer.parseInt(s);
                    } catch (NumberFormatException n) {
                        throw new TWGInitParmException("Bad port number " + s + " in " +
                                                       "initialization string - " + init_str, n);
                    }
                }
                while (st.hasMoreTokens()) {
                    s = st.nextToken();
                    if (s.equals("-allowedAddress")) {
                        try {
                            s = st.nextToken();
                            // allowed_addr is not cleared at the start of this method, so
                            // addresses and ranges from an earlier server initialization stay in
                            // force.
                            if (this.allowed_addr == null)
                               this.allowed_addr = new Vector<Long>();
                            InetAddress a = InetAddress.getByName(s);
                            Long v = new Long(this.getIPFromInetAddress(a));
                            this.allowed_addr.addElement(v);
                            // The same address is added twice so that a single allowed address is
                            // stored as a range whose low and high ends are equal.
                            this.allowed_addr.addElement(v);
                        } catch (UnknownHostException uhx) {
                            throw new TWGInitParmException("Bad allowedAddress - " + s, uhx);
                        }
                    } else if (s.equals("-allowedRange")) {
                        try {
                            s = st.nextToken();
                            if (this.allowed_addr == null)
                               this.allowed_addr = new Vector<Long>();
                            InetAddress a = InetAddress.getByName(s);
                            Long v = new Long(this.getIPFromInetAddress(a));
                            // The first address given is the low end and the second is the high
                            // end. If they are given in the other order, no client address can
                            // fall inside the range.
                            this.allowed_addr.addElement(v);
                            s = st.nextToken();
                            a = InetAddress.getByName(s);
                            v = new Long(this.getIPFromInetAddress(a));
                            this.allowed_addr.addElement(v);
                        } catch (UnknownHostException uhx) {
                            throw new TWGInitParmException("Bad allowedRange - " + s, uhx);
                        }
                    } else if (s.equals("-interface")) {
                        try {
                            s = st.nextToken();
                            this.server_local_addr = InetAddress.getByName(s);
                        } catch (UnknownHostException uhx) {
                            throw new TWGInitParmException("Bad interface address - " + s, uhx);
                        }
                    } else if (s.equals("-cipherSuites")) {
                        s = st.nextToken();
                        StringTokenizer cs = new StringTokenizer(s, ",");
                        this.cipherSuites = new String[cs.countTokens()];
                        int i = 0;
                        while (cs.hasMoreTokens()) {
                            this.cipherSuites[i] = cs.nextToken();
                            i++;
                        }
                    }
                }
            } catch (NoSuchElementException nsex) {
                throw new TWGInitParmException
                      ("Missing parameter value in init string - " + init_str, nsex);
            }
        }
        // A prior server socket is closed before the new one is bound, so that its port can be
        // reused.
        if (this.server_sock != null) {
            // close a prior existing server socket
            this.server_sock.close();
            this.server_sock = null;
        }
        SSLServerSocketFactory factory = null;
            try {
                SSLContext context = SSLContext.getInstance("SSL", "IBMJSSE");
                context.init(null,
                             new javax.net.ssl.TrustManager[] { new com.syrerio.twg.libs.TWGTrustManager() },
                             null);
                factory = context.getServerSocketFactory();
            } catch (java.security.NoSuchProviderException nspe) {
                TWGOutput.println(nspe);
                throw new java.io.IOException("No such provider \"IBMJSSE\" while initializing SSLContext");
            } catch (java.security.NoSuchAlgorithmException nsae) {
                TWGOutput.println(nsae);
                throw new java.io.IOException("No such algorithm \"SSL\" while initializing SSLContext");
            } catch (java.security.KeyManagementException kme) {
                TWGOutput.println(kme);
                throw new java.io.IOException("Key Management Exception while initializing SSLContext");
            } 
        String supportedCipherSuites[] = factory.getSupportedCipherSuites();
        TWGOutput.println("TWGSSLLink.TWGInitializeServerLink: Supported cipher suites:");
        for (int i=0; i<supportedCipherSuites.length; i++) {
            TWGOutput.println("  " + supportedCipherSuites[i]);
        }

        // Backlog of 50 pending connections. A null server_local_addr binds to all local
        // addresses.
        this.server_sock = factory.createServerSocket(
                                 this.portnum,
                                 50,
                                 this.server_local_addr);
        // A configured cipher suite list overrides the defaults for every accepted connection.
        if (this.cipherSuites != null) {
            ((SSLServerSocket)this.server_sock).setEnabledCipherSuites(this.cipherSuites);
        } else {
            ((SSLServerSocket)this.server_sock).setEnabledCipherSuites(factory.getDefaultCipherSuites());
        }
        String enabledCipherSuites[] = ((SSLServerSocket)this.server_sock).getEnabledCipherSuites();
        TWGOutput.println("TWGSSLLink.TWGInitializeServerLink: Enabled cipher suites:");
        for (int i=0; i<enabledCipherSuites.length; i++) {
            TWGOutput.println("  " + enabledCipherSuites[i]);
        }
        // The link becomes a server link only after the server socket has been created and
        // configured.
        this.is_inited = true;
        this.is_server_sock = true;
    }

    /**
     * Method which listens for console connections on the link's port.
     * This overrides a similar method in TWGTCPIPLink to create an SSLSocket
     * instead of a normal Socket.
     * @exception IOException An error occured trying to accept a client
     * connection.
     */
    public TWGDataLink TWGServerListen() throws IOException {
        if (!this.is_inited) throw new IOException("Link not initialized");
        if (!this.is_server_sock) throw new IOException("Not server link");
        // The cast holds because server_sock is created only by the SSL server socket factory in
        // TWGInitializeServerLink.
        SSLServerSocket ss = (SSLServerSocket)this.server_sock;
        if (ss == null) throw new IOException("No server socket");
        SSLSocket s = null;
        // Loops until a client completes the handshake and passes the address check. Clients that
        // fail either one are closed and accept is called again. An IOException from accept that
        // is not an SSLException leaves this method.
        while (s == null) {
            try {
                s = (SSLSocket)ss.accept();
                // The handshake runs before the address check, so a client outside every allowed
                // range still completes the handshake before it is dropped.
                s.startHandshake();
                TWGOutput.println("TWGSSLLink.TWGServerListen: SSL session established; cipher suite = " +
                                  s.getSession().getCipherSuite());
                if (this.allowed_addr != null) {
                    // The address is compared as the long from getIPFromInetAddress, the same form
                    // used for the values stored in allowed_addr.
                    long addr = this.getIPFromInetAddress(s.getInetAddress());
                    // make sure this client is allowed to connect in
                    boolean good = false;
                    // allowed_addr holds inclusive (low, high) pairs, so the loop steps by two and
                    // reads element i as the low end and element i+1 as the high end.
                    for (int i = 0; !good && (i < this.allowed_addr.size()); i+=2) {
                        Long lo = (Long)this.allowed_addr.elementAt(i);
                        Long hi = (Long)this.allowed_addr.elementAt(i+1);
                        if (addr >= lo && addr <= hi)
                            good = true;
                    } 
                    if (!good) {
                        // address not allowed - drop it and start again
                       s.close();
                       s = null;
                    }
                }
            } catch (SSLException sslx) {
                TWGOutput.println("TWGSSLLink.TWGServerListen: SSL failure");
                TWGOutput.println(sslx);
                if (s != null) { 
                    s.close();
                }
                s = null;
            }
        }
        s.setTcpNoDelay(true);
        // The accepted socket is wrapped in a new, already initialized link, while this link keeps
        // listening.
        return(new TWGSSLLink(s));
    }
  // end of method TWGServerListen

  // return the descriptive name for this link type (SSL)
  /**
   * Return the descriptive name of this link type.
   * @param loc the Locale used by the caller or null if the default is desired.
   * @return A String containing the name of this TWGLink type.
   */
    public String TWGGetLinkDriverName(java.util.Locale loc) {
        return("SSL");
    }
  // end of method TWGGetLinkDriverName
}
// end of class TWGSSLLink
