package com.syrerio.twg.libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides support for the TCP/IP link protocol.
 * <p>
 * Console initialization string format: [port#]
 * [-socksv4addr socksv4addr] [-socksv4port socksv4port]
 * [-socksv5addr socksv5addr] [-socksv5port socksv5port]
 * [-socksv5userid socksv5userid] [-socksv5password socksv5password]
 * [-interface bind_addr]
 * [-localport local_port]
 * <br>
 * where the default port number for the console connector is 2033,
 * and * can be used to specify the default for this parm.
 * Only one level of SOCKS can be used at this time.
 * <p>
 * If the link is used with SOCKS(v4/v5), the assumption is that
 * portnum is the real TCP/IP port number that the connector or
 * tmsgd expects to see.  The value specified for the SOCKS address
 * and port is the address and port of the socks server, which is
 * used to route the connection.
 * The hostname parm passed into TWGOpenLink is assumed
 * to be the real address of the connector or tcp manager.
 *
 * Server initialization string format:  [port#]
 * where the default port number for the message daemon is 2033,
 * and * can be used to specify the default for this parm.
 * <p>
 * Restrictions on allowed source addresses or networks can be specified
 * following the possible port number.
 * <p>
 * <br>
 * -allowedAddress addr          sessions from addr are allowed
 * -allowedRange start end       sessions from [start, end] are allowed
 * -interface addr               local interface address for listening
 * <p>
 *
 */
public class TWGTCPIPLink implements TWGDataLink
	{
    //  Fields
    //
    protected static final int default_portnum = 2033;
    protected Socket sock;
    protected ServerSocket server_sock;
    protected boolean is_server_sock;
    protected int portnum;
    protected boolean is_inited;
    protected byte[] xmitbuf = new byte[512];
    protected InputStream inp     = null;
    protected OutputStream outp   = null;

    protected String socksv4_srvaddr = null;
    protected int socksv4_srvport = 1080;
    protected String socksv5_srvaddr = null;
    protected int socksv5_srvport = 1080;
    protected String socksv5_userid = null;
    protected String socksv5_password = null;

    protected Vector allowed_addr = null;
    protected InetAddress server_local_addr = null;
    protected InetAddress console_local_addr = null;
    protected int console_local_port = 0;



    /**
     * Constructor for TWGTCPIPLink, with no Socket connection.
     */
    public TWGTCPIPLink()
    	{
	    super();
    	    is_inited = false;
    	}



    /**
     * Constructor for TWGTCPIPLink, with specified socket.
     * This is used for sockets accepted by a server link.
     */
    protected TWGTCPIPLink(Socket s)
    	{
	    super();
    	    // Links built from accepted sockets count as initialized, client-mode links.
    	    is_inited = true;
	    sock = s;
	    is_server_sock = false;
	    try
		{
		    // If getting the streams fails, they stay null, and TWGReadData and TWGWriteData then
		    // throw IOException.
		    inp = sock.getInputStream();
		    outp = sock.getOutputStream();
		}
	    catch (IOException iox)
		{
		    inp = null;
		    outp = null;
		}
    	}



    /**
     * Initialize the TCPIP console link.
     *
     */
    public void TWGInitializeConsoleLink(String init_str)
    	throws IOException, TWGInitParmException, TWGLinkNotSupportedException
	{
	    // The port defaults to 2033, and "*" keeps that default. Each option uses the next token
	    // as its value, and unrecognised tokens are ignored.
	    portnum = default_portnum;
	    if ((init_str != null) &&
		(init_str.trim().length() > 0))
		{
		    StringTokenizer st = new StringTokenizer(init_str);
		    try
			{
			    String s = st.nextToken();
			    if (!s.equals("*"))
				{
				    try
					{
					    portnum = Integer.parseInt(s);
					}
				    catch (NumberFormatException n)
					{
					    throw(new TWGInitParmException("Bad port number " + 
									   s + 
									   " in initialization string - " + 
									   init_str, n));
					}
				} // portnum
			    while (st.hasMoreTokens())
				{
				    s = st.nextToken();
				    if (s.equals("-socksv4addr"))
					{
					    socksv4_srvaddr = st.nextToken();
					}
				    else if (s.equals("-socksv4port"))
					{
					    try
						{
						    socksv4_srvport = Integer.parseInt(st.nextToken());
						}
					    catch (NumberFormatException nfx)
						{
						    throw(new TWGInitParmException("Bad SOCKSv4 port number", nfx));
						}
					}
				    else if (s.equals("-socksv5addr"))
					{
					    socksv5_srvaddr = st.nextToken();
					}
				    else if (s.equals("-socksv5port"))
					{
					    try
						{
						    socksv5_srvport = Integer.parseInt(st.nextToken());
						}
					    catch (NumberFormatException nfx)
						{
						    throw(new TWGInitParmException("Bad SOCKSv5 port number", nfx));
						}
					}
				    else if (s.equals("-socksv5userid"))
					{
					    socksv5_userid = st.nextToken();
					}
				    else if (s.equals("-socksv5password"))
					{
					    socksv5_password = st.nextToken();
					}
				    else if (s.equals("-interface") ||
					     s.equals("-localaddr"))
					{
					    try
						{
						    s = st.nextToken();
						    console_local_addr = InetAddress.getByName(s);
						}
					    catch (UnknownHostException uhx)
						{
						    throw(new TWGInitParmException("Bad local address - " + s, uhx));
						}
					}
				    else if (s.equals("-localport"))
					{
					    s = st.nextToken();
					    if (s.equals("*"))
						{
						    // Local port 0 lets the system pick an ephemeral port.
						    console_local_port = 0;
						}
					    else
						{
						    try
							{
							    console_local_port = Integer.parseInt(s);
							}
						    catch (NumberFormatException n)
							{
							    throw(new TWGInitParmException("Bad local port number " + 
											   s + 
											   " in initialization string - " + 
											   init_str));
							}
						}
					}
				} // while st
			} // try
		    catch (NoSuchElementException nsex)
			{
			    // An option given without its value ends the token stream and is reported as an
			    // init parameter error.
			    throw(new TWGInitParmException("Missing parameter value in init string - " + init_str, nsex));
			}
		} // parms
	    is_inited = true;
	    is_server_sock = false;
	}



    /**
     * Attempt to communicate with the TCP manager running on a
     * machine to the machine specified by hostname.
     *
     * @param hostname name of the machine to connect to
     * @param userid name of the user
     * @param password password for the user
     */
    public synchronized boolean TWGOpenLink(String hostname, String userid, String password)
	throws UnknownHostException, IOException
	{
	    IOException firstone = null;

	    if (!is_inited)
		throw(new IOException("Link not initialized"));
	    if (is_server_sock)
		throw(new IOException("Not console link"));
	    // Reopening closes any existing connection before a new one is made.
	    if (sock != null)
		{
		    sock.close();
		    sock   = null;
		    inp    = null;
		    outp   = null;
		}

	    // SOCKSv5 is tried first, then SOCKSv4, then a direct connection. The first failure is
	    // kept and thrown only if every attempt fails.
	    if ((sock == null) &&
		(socksv5_srvaddr != null))
		{
		    try
			{
			    sock = connectUsingSocksV5(hostname);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		}

	    if ((sock == null) &&
		(socksv4_srvaddr != null))
		{
		    try
			{
			    sock = connectUsingSocksV4(hostname);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		}

	    if (sock == null)
		{
		    try
			{
			    // A null local address with port 0 binds to any local interface and an ephemeral
			    // port.
			    sock = new Socket(hostname, portnum, console_local_addr, console_local_port);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		}

	    if (sock == null)
		throw(firstone);

	    // Nagle's algorithm is turned off so each small length-prefixed message goes out without
	    // waiting to be combined with later data.
	    sock.setTcpNoDelay(true);
	    try
		{
		    inp = sock.getInputStream();
		    outp = sock.getOutputStream();
		}
	    catch (IOException iox)
		{
		    inp = null;
		    outp = null;
		}
	    return(true);
	}



    /**
     * Attempt to communicate with the TCP manager running on a
     * machine to the machine specified by hostname.
     *
     * @param hostname name of the machine to connect to
     * @param authcode authorization code for the console
     */
    public synchronized boolean TWGOpenLink(String hostname, long authcode)
	throws UnknownHostException, IOException
	{
	    IOException firstone = null;

	    if (!is_inited)
		throw(new IOException("Link not initialized"));
	    if (is_server_sock)
		throw(new IOException("Not console link"));
	    if (sock != null)
		{
		    sock.close();
		    sock   = null;
		    inp    = null;
		    outp   = null;
		}

	    if ((sock == null) &&
		(socksv5_srvaddr != null))
		{
		    try
			{
			    sock = connectUsingSocksV5(hostname);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		}

	    if ((sock == null) &&
		(socksv4_srvaddr != null))
		{
		    try
			{
			    sock = connectUsingSocksV4(hostname);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		} // socksv4

	    if (sock == null)
		{
		    try
			{
			    sock = new Socket(hostname, portnum, console_local_addr, console_local_port);
			}
		    catch (IOException iox)
			{
			    if (firstone == null)
				firstone = iox;
			}
		}

	    if (sock == null)
		throw(firstone);

	    sock.setTcpNoDelay(true);
	    try
		{
		    inp = sock.getInputStream();
		    outp = sock.getOutputStream();
		}
	    catch (IOException iox)
		{
		    inp = null;
		    outp = null;
		}
	    return(true);
	}



    protected Socket connectUsingSocksV4(String hostname)
	throws IOException
	{
	    // The connection to the proxy uses the same local address and port settings as a direct
	    // connection.
	    Socket s4sock = new Socket(socksv4_srvaddr, socksv4_srvport,
				       console_local_addr, console_local_port);
	    InputStream s4_ins = s4sock.getInputStream();
	    OutputStream s4_outs = s4sock.getOutputStream();

	    // SOCKSv4 carries only a numeric address, so the target is resolved here, not by the
	    // proxy.
	    InetAddress addr = InetAddress.getByName(hostname);

	    // This is a SOCKSv4 CONNECT: version 4, command 1, destination port big-endian, IPv4
	    // address, then an empty user ID ended by a zero byte. For example, port 2033 is sent as
	    // 0x07 0xF1.
	    byte[] cmd = new byte[9];
	    cmd[0] = 4;
	    cmd[1] = 1;		// connect request
	    cmd[2] = (byte) (portnum >> 8);
	    cmd[3] = (byte) (portnum);
	    System.arraycopy(addr.getAddress(), 0, cmd, 4, 4);
	    cmd[8] = 0;		// User ID
	    s4_outs.write(cmd);

	    byte[] reply = new byte[8];
	    int len = s4_ins.read(reply);
	    if (len < 8)
		{
		    s4sock.close();
		    throw(new IOException("Bad response from SocksV4 server"));
		}
	    else if (reply[0] != 0)
		{
		    s4sock.close();
		    throw(new IOException("Bad response version from SocksV4 server"));
		}
	    else if (reply[1] != 90) // request granted
		{
		    s4sock.close();
		    throw(new IOException("SocksV4 connect request rejected - " + 
					  reply[1]));
		}
	    return(s4sock);
	}



    protected Socket connectUsingSocksV5(String hostname)
	throws IOException
	{
	    Socket s5sock = new Socket(socksv5_srvaddr, socksv5_srvport, 
				       console_local_addr, console_local_port);
	    InputStream s5_ins = s5sock.getInputStream();
	    OutputStream s5_outs = s5sock.getOutputStream();

	    // The username/password method (2) is offered only when both userid and password are set.
	    byte[] neg_cmd;
	    if ((socksv5_userid != null) && 
		(socksv5_password != null))
		{
		    neg_cmd = new byte[4];
		    neg_cmd[0] = 5; // version
		    neg_cmd[1] = 2; // number of methods supported
		    neg_cmd[2] = 0; // No Authentication required
		    neg_cmd[3] = 2; // User Name/Password
		} // userid/password available
	    else
		{
		    neg_cmd = new byte[3];
		    neg_cmd[0] = 5; // version
		    neg_cmd[1] = 1; // number of methods supported
		    neg_cmd[2] = 0; // No Authentication required
		} // no userid/password
	    s5_outs.write(neg_cmd);

	    byte[] neg_reply = new byte[2];
	    int len = s5_ins.read(neg_reply);
	    if (len < 2)
		{
		    s5sock.close();
		    throw(new IOException("Bad reply from SocksV5 server"));
		} // short reply
	    else if (neg_reply[1] == (byte) 0xff)
		{
		    s5sock.close();
		    throw(new IOException("No supported method for SocksV5 server"));
		} // no supported method

	    // process the sub-negotiation for userid/password if necessary
	    if ((neg_reply[1] == 2) &&
		(socksv5_userid != null) &&
		(socksv5_password != null))
		{
		    byte[] uid;
		    byte[] pwd;
		    try
			{
			    // send userid/password as ISO8859_1
			    uid = socksv5_userid.getBytes("ISO8859_1");
			    pwd = socksv5_password.getBytes("ISO8859_1");
			}
		    catch (UnsupportedEncodingException uex)
			{
			    s5sock.close();
			    IOException iox = new IOException("Error encoding userid/password - " + 
							      socksv5_userid);
			    iox.initCause(uex);
			    throw(iox);
			}

		    // This is the username/password sub-negotiation: version 1, one length byte, the name,
		    // one length byte, the password. The total is 3 + uid.length + pwd.length bytes.
		    byte[] logon_cmd = new byte[3 + uid.length + pwd.length];
		    logon_cmd[0] = 1; // sub-negotiation version
		    logon_cmd[1] = (byte) uid.length;
		    System.arraycopy(uid, 0, logon_cmd, 2, uid.length);
		    logon_cmd[2 + uid.length] = (byte) pwd.length;
		    System.arraycopy(pwd, 0, logon_cmd, 3 + uid.length, pwd.length);
		    s5_outs.write(logon_cmd);

		    byte[] subneg_reply = new byte[2];
		    len = s5_ins.read(subneg_reply);
		    if (len < 2)
			{
			    s5sock.close();
			    throw(new IOException("SocksV5 userid/password error - short"));
			} // short reply
		    else if (subneg_reply[1] != 0)
			{
			    s5sock.close();
			    throw(new IOException("SocksV5 userid/password error - " +
						  subneg_reply[1]));
			} // userid/password error
		} // userid/password OK
	    
	    // either no authentication, or userid/password OK
	    if (neg_reply[1] == 0 || neg_reply[1] == 2)
		{
		    byte[] host = null;
		    byte[] hostaddr = null;
		    try
			{
			    // The name is resolved locally first. If that fails, it is sent as a DOMAINNAME so
			    // the proxy resolves it.
			    InetAddress hosta = InetAddress.getByName(hostname);
			    hostaddr = hosta.getAddress();
			} // try to encode into IP address
		    catch (UnknownHostException uhx)
			{
			    // not resolvable here - send the host name
			    try
				{
				    host = hostname.getBytes("ISO8859_1");
				}
			    catch (UnsupportedEncodingException uex)
				{
				    s5sock.close();
				    IOException iox = new IOException("Error encoding hostname - " + hostname);
				    iox.initCause(uex);
				    throw(iox);
				}
			}

		    byte[] cmd;
		    // The IPv4 form is 10 bytes: 4 header bytes, 4 address bytes and 2 port bytes. The
		    // name form is 7 + n bytes: 4 header bytes, 1 length byte, n name bytes and 2 port
		    // bytes.
		    if (hostaddr != null)
			cmd = new byte[10];
		    else
			cmd = new byte[7 + host.length];
		    cmd[0] = 5; // version
		    cmd[1] = 1; // CONNECT
		    cmd[2] = 0; // RSV
		    if (hostaddr != null)
			{
			    cmd[3] = 1; // IP address
			    System.arraycopy(hostaddr, 0, cmd, 4, 4);
			    cmd[8] = (byte) (portnum >> 8);
			    cmd[9] = (byte) (portnum);
			} // IP address
		    else
			{
			    cmd[3] = 3; // DOMAINNAME
			    cmd[4] = (byte) host.length;
			    System.arraycopy(host, 0, cmd, 5, host.length);
			    cmd[5 + host.length] = (byte) (portnum >> 8);
			    cmd[6 + host.length] = (byte) (portnum);
			} // DOMAINNAME
		    s5_outs.write(cmd);

		    // These 5 bytes are VER, REP, RSV, ATYP and the first byte of the bound address. What
		    // remains is then skipped: IPv4 needs 4 - 1 + 2 = 5, a name needs its length (the byte
		    // already read) + 2, and IPv6 needs 16 - 1 + 2 = 17.
		    byte[] reply = new byte[5];
		    len = s5_ins.read(reply);
		    if (len < 5)
			{
			    s5sock.close();
			    throw(new IOException("Error in SocksV5 reply - short"));
			} // short reply
		    else if (reply[1] != 0) // SUCCESS
			{
			    s5sock.close();
			    throw(new IOException("Error in SocksV5 reply - code=" + reply[1]));
			} // reply error
		    else
			{
			    // skip the rest of the bound address and port
			    if (reply[3] == 1) // IP address
				s5_ins.skip(5);
			    else if (reply[3] == 3) // DOMAINNAME
				s5_ins.skip(2 + (0xff & reply[4]));
			    else if (reply[3] == 4) // IPV6
				s5_ins.skip(17);
			    else
				s5_ins.skip(s5_ins.available());
			}
		}
	    return(s5sock);
	}



    /**
     * Write data to the TCP manager running on a
     * machine to the machine specified by hostname.
     * Writes data in the following format:
     * <pre>
     * variable length integer:  length of message
     * data
     * </pre>
     * <p>
     * Variable length integer is coded as follows.<br>
     * Each 7 bits of integer is copied into a byte, starting
     * with the least significant bits, with the most significant
     * bit of each byte being used as a continuation mask.
     * The continuation bit is set in all bytes except the last
     * byte, indicating that the integer continues in the next
     * byte.
     */
    public void TWGWriteData(byte[] b, int off, int len)
	throws IOException
	{
	    // The stream is read into a local once, so a field cleared by TWGCloseLink during the call
	    // is not seen as null partway through.
	    OutputStream os = this.outp;
	    if (os == null)
		throw(new IOException());
	    int xmitoff = 0;
	    // The buffer holds the prefix of up to 4 bytes plus the payload. It is kept between calls
	    // and only ever grows.
	    if (xmitbuf.length < (len + 4))
		xmitbuf = new byte[len + 4];
	    // The prefix is 1 byte below 128, 2 bytes below 16384 (2^14), 3 bytes below 2097152
	    // (2^21), and otherwise 4 bytes. For example, len 300 is sent as 0xAC 0x02: the low 7 bits
	    // are 44 with the continuation bit set, and the next group is 2.
	    if (len < 128)
		xmitbuf[xmitoff++] = (byte) len;
	    else if (len < 16384)
		{
		    xmitbuf[xmitoff++] = (byte) ((len & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) ((len >> 7) & 0x7f);
		}
	    else if (len < 2097152)
		{
		    xmitbuf[xmitoff++] = (byte) ((len & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) (((len >> 7) & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) ((len >> 14) & 0x7f);
		}
	    else
		{
		    xmitbuf[xmitoff++] = (byte) ((len & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) (((len >> 7) & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) (((len >> 14) & 0x7f) | 0x80);
		    xmitbuf[xmitoff++] = (byte) ((len >> 21) & 0x7f);
		}
	    System.arraycopy(b, off, xmitbuf, xmitoff, len);
	    os.write(xmitbuf, 0, xmitoff + len);
	}



    /**
     * Read data from the TCP manager running on a
     * machine to the machine specified by hostname.
     * Reads data in the following format:
     * <pre>
     * variable length integer:  length of message
     * data
     * </pre>
     * where the length is a variable length integer
     * whose format is described under TWGWriteData.
     * <p>
     * If len is bigger than the message, only the
     * bytes for the message are returned.  The
     * return value will be less than len.
     *
     * @return msg_len length of the message
     */
    public int TWGReadData(byte[] b, int off, int len)
	throws IOException
	{
	    int msg_len = 0;
	    int l;
	    InputStream is = this.inp;
	    if (is == null)
		throw(new IOException());

	    // read the msg_len
	    int shft = 0;
	    do
		{
		    // This allows at most four length bytes (shifts 0, 7, 14 and 21), matching the longest
		    // prefix TWGWriteData produces. A fifth continuation byte is treated as a corrupt
		    // length.
		    if (shft >= 28)
			throw(new IOException("Bad message length"));
		    l = is.read();
		    if (l == -1)
			throw(new IOException());
		    // Each byte adds its low 7 bits at the next 7-bit position, least significant group
		    // first. For example, bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300.
		    msg_len |= ((l & 0x7f) << shft);
		    shft += 7;
		}
	    while ((l & 0x80) == 0x80);

	    // read up to len bytes of the message

	    int read_to_go = msg_len;
	    int cur_off = off;
	    // When the message is longer than the caller's space, only len bytes are copied and the
	    // rest is discarded, so the next read starts on a length prefix. The returned msg_len can
	    // then be larger than len.
	    if (msg_len > len)
		read_to_go = len;
	    int skip_to_go = msg_len - read_to_go;
	    while (read_to_go > 0)
		{
		    // A read may return fewer bytes than asked for, so this loops until the requested
		    // count arrives or the stream ends.
		    l = is.read(b, cur_off, read_to_go);
		    if (l == -1)
			throw(new IOException());
		    cur_off += l;
		    read_to_go -= l;
		}
	    // if the message is longer than the amount read,
	    // skip it
	    while (skip_to_go > 0)
		{
		    // skip may return 0 without being at end of stream. Reading one byte then detects end
		    // of stream and still makes progress.
		    l = (int) is.skip(skip_to_go);
		    if (l <= 0)
			{
			    if (is.read() == -1)
				throw(new IOException());
			    l = 1;
			}
		    skip_to_go -= l;
		}

	    return(msg_len);
	}



    /**
     * Close the TCP link for this client/server
     * socket.
     */
    public void TWGCloseLink() throws IOException
    	{
	    // Only the socket that matches this link's mode is closed. Closing again after that does
	    // nothing.
	    if (is_server_sock)
		{
		    if (server_sock != null)
			{
			    server_sock.close();
			    server_sock = null;
			}
		}
	    else
		{
		    if (sock != null)
			{
			    sock.close();
			    sock   = null;
			    inp    = null;
			    outp   = null;
			}
		}
    	}



    /**
     * This function initializes the server to listen on the
     * specified port.
     * <p>
     * Server initialization string format:  [port#]
     * where the default port number for the message daemon is 2033,
     * and * can be used to specify the default for this parm.
     * <p>
     * Restrictions on allowed source addresses or networks can be specified
     * following the possible port number.
     * <p>
     * <br>
     * -allowedAddress addr          sessions from addr are allowed
     * -allowedRange start end       sessions from [start, end] are allowed
     * -interface addr               local interface address for listening
     * <br>
     *
     * @param init_str initialization string
     */
    public void TWGInitializeServerLink(String init_str)
    	throws IOException, TWGInitParmException, TWGLinkNotSupportedException
	{
	    // Each server initialization starts again from the default port and from listening on all
	    // interfaces.
	    portnum = default_portnum;
	    server_local_addr = null;
	    if ((init_str != null) &&
		(init_str.trim().length() > 0))
		{
		    StringTokenizer st = new StringTokenizer(init_str);
		    try
			{
			    String s = st.nextToken();
			    if (!s.equals("*"))
				{
				    try
					{
					    portnum = Integer.parseInt(s);
					}
				    catch (NumberFormatException n)
					{
					    throw(new TWGInitParmException("Bad port number " + 
									   s + 
									   " in initialization string - " + 
									   init_str, n));
					}
				} // portnum
			    while (st.hasMoreTokens())
				{
				    s = st.nextToken();
				    if (s.equals("-allowedAddress"))
					{
					    try
						{
						    s = st.nextToken();
						    if (allowed_addr == null)
							allowed_addr = new Vector();
						    InetAddress a = InetAddress.getByName(s);
						    // A single address is stored as the range [v, v], so allowed_addr
						    // always holds lo/hi pairs.
						    Long v = new Long(getIPFromInetAddress(a));
						    allowed_addr.addElement(v);
						    allowed_addr.addElement(v);
						}
					    catch (UnknownHostException uhx)
						{
						    throw(new TWGInitParmException("Bad allowedAddress - " + s, uhx));
						}
					} // allowedAddress
				    else if (s.equals("-allowedRange"))
					{
					    try
						{
						    s = st.nextToken();
						    if (allowed_addr == null)
							allowed_addr = new Vector();
						    InetAddress a = InetAddress.getByName(s);
						    Long v = new Long(getIPFromInetAddress(a));
						    allowed_addr.addElement(v);
						    s = st.nextToken();
						    a = InetAddress.getByName(s);
						    v = new Long(getIPFromInetAddress(a));
						    allowed_addr.addElement(v);
						}
					    catch (UnknownHostException uhx)
						{
						    throw(new TWGInitParmException("Bad allowedRange - " + s, uhx));
						}
					} // allowedRange
				    else if (s.equals("-interface"))
					{
					    try
						{
						    s = st.nextToken();
						    server_local_addr = InetAddress.getByName(s);
						}
					    catch (UnknownHostException uhx)
						{
						    throw(new TWGInitParmException("Bad interface address - " + s, uhx));
						}
					}
				} // while st
			} // try
		    catch (NoSuchElementException nsex)
			{
			    throw(new TWGInitParmException("Missing parameter value in init string - " + init_str, nsex));
			}
		} // parms
	    // Any earlier listening socket is closed before binding again. 50 is the connection
	    // backlog, and a null address listens on all interfaces.
	    if (server_sock != null)
		{
		    server_sock.close();
		    server_sock = null;
		}
	    server_sock = new ServerSocket(portnum, 50,
					   server_local_addr);
	    is_inited = true;
	    is_server_sock = true;
	}



    /**
     * Listen for a connection and return a TWGDataLink
     * representing it.
     * <p>
     */
    public TWGDataLink TWGServerListen()
	throws IOException
	{
	    if (!is_inited)
		throw(new IOException("Link not initialized"));
	    if (!is_server_sock)
		throw(new IOException("Not server link"));
	    // The server socket is read into a local once, so a close during the loop does not cause a
	    // null dereference here.
	    ServerSocket ss = server_sock;
	    if (ss == null)
		throw(new IOException("No server socket"));
	    Socket s = null;
	    while (s == null)
		{
		    s = ss.accept();
		    if (allowed_addr != null)
			{
			    long addr = getIPFromInetAddress(s.getInetAddress());
			    boolean good = false;
			    // Entries are inclusive lo/hi pairs, and a peer is accepted if it falls in any of
			    // them. A rejected connection is closed and accept is called again, so this call
			    // blocks until an allowed peer connects.
			    for (int i = 0; (!good) && (i < allowed_addr.size()); i+=2)
				{
				    Long lo = (Long) allowed_addr.elementAt(i);
				    Long hi = (Long) allowed_addr.elementAt(i+1);
				    if (addr >= lo && addr <= hi)
					good = true;
				}
			    if (!good)
				{
				    s.close();
				    s = null;
				}
			}
		}
	    // Accepted links also turn off Nagle's algorithm, for the same small-message reason as
	    // console links.
	    s.setTcpNoDelay(true);
	    // The accepted connection becomes a separate client-mode link, while this object keeps
	    // listening.
	    return(new TWGTCPIPLink(s));
	}



    // Get the hostname on the other end of the socket
    // connection, or of the server socket's local address

    public String TWGGetHostname()
    	{
	    // "localhost" is returned when no socket is open.
	    String s = "localhost";
	    if (sock != null)
		s = sock.getInetAddress().getHostName();
	    else if (server_sock != null)
		s = server_sock.getInetAddress().getHostName();
    	    return(s);
    	}



    // Get the name of the link driver.
    //
    public String TWGGetLinkDriverName(Locale loc)
    	{
	    return("TCPIP");
    	}

    protected static long getIPFromInetAddress(InetAddress ia)
	{
	    byte[] b = ia.getAddress();
	    long v = ((b[0] & 0xffL) << 24) | ((b[1] & 0xffL) << 16) | ((b[2] & 0xffL) << 8) | (b[3] & 0xffL);
	    return(v);
	}
}
