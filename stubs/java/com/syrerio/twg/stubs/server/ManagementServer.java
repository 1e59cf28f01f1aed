/*
 * Stand-in for the management server (the product's "TWGServer"), the host of dircmd and of the other
 * consoles. Built from the project's own server classes: it listens with TWGTCPIPLink (and TWGSSLLink),
 * serves each console with TWGIPCServerLink and TWGNFIPCSecurity, and runs its service nodes through
 * ServiceNodeLocalImplFactory. Like the product's server it runs as application "TWGServer"
 * (-Dtwg.application.name, set here when not given), creates the RMI registry of the local service nodes
 * (twg.rmi.create.registry) and calls TWGRas.initialize(INIT_ENGINE) and TWGRas.initServiceNode().
 * Its service nodes are plain stand-ins: SecMgr (SecMgrNode), CommandLineInterfaceServer (CliServerNode)
 * and AUDIT (AuditNode).
 *
 * Use: ManagementServer -users FILE [-tcpip "INIT"] [-ssl "INIT"]
 *   -users FILE   users allowed to log on (format: see SecMgrNode)
 *   -tcpip INIT   TWGTCPIPLink server init string (port [-interface addr] ...), default "2034"
 *   -ssl INIT     also listen with TWGSSLLink (init string as for TCP/IP, e.g. "4066")
 * It prints "ManagementServer: ready" once it listens, and runs until it is stopped. Its messages go to
 * the standard output it was started with (TWGRas silences System.out unless data/TWGRas.properties
 * sets twg.sysout=1).
 */
package com.syrerio.twg.stubs.server;

import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeLocalImplFactory;
import com.syrerio.twg.libs.ServiceThread;
import com.syrerio.twg.libs.TWGDataLink;
import com.syrerio.twg.libs.TWGIPCDataLink;
import com.syrerio.twg.libs.TWGIPCDataLinkListener;
import com.syrerio.twg.libs.TWGIPCServerLink;
import com.syrerio.twg.libs.TWGNFIPCSecurity;
import com.syrerio.twg.libs.TWGSSLLink;
import com.syrerio.twg.libs.TWGTCPIPLink;
import com.syrerio.twg.log.TWGAuditManager;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

public class ManagementServer implements Runnable {

	/** The server's console: System.out as it was before TWGRas (which may silence System.out) started. */
	static final PrintStream console = System.out;

	private TWGDataLink server_link;

	public ManagementServer(TWGDataLink server_link) {
		this.server_link = server_link;
	}

	/**
	 * Accept consoles on the server link, each served by its own TWGIPCServerLink.
	 */
	public void run() {
		String driver = server_link.TWGGetLinkDriverName(Locale.getDefault());
		for (;;) {
			try {
				TWGDataLink lnk = server_link.TWGServerListen();
				console.println("ManagementServer: " + driver + " console from " + lnk.TWGGetHostname());
				TWGNFIPCSecurity secure = new TWGNFIPCSecurity();
				new TWGIPCServerLink(lnk, secure, new ConsoleListener(secure));
			} catch (Exception e) {
				// e.g. a console that left during the SSL handshake: go on listening
				console.println("ManagementServer: " + driver + " listen failed: " + e);
			}
		}
	}

	/*
	 * Reports the logon of a console and ends its security instance with the link.
	 */
	private static class ConsoleListener implements TWGIPCDataLinkListener {
		private TWGNFIPCSecurity secure;

		ConsoleListener(TWGNFIPCSecurity secure) {
			this.secure = secure;
		}

		public void TWGIPCLinkStarted(TWGIPCDataLink link) {
			TWGIPCServerLink sl = (TWGIPCServerLink) link;
			console.println("ManagementServer: logon of " + sl.UserID() + " from " + sl.getHostName());
		}

		public void TWGIPCLinkTerminated(TWGIPCDataLink link) {
			secure.TerminateSecurity();
		}

		public void TWGIPCLinkFailed(TWGIPCDataLink link, String user_id, byte status) {
			console.println("ManagementServer: logon of " + user_id + " from " +
				((TWGIPCServerLink) link).getHostName() + " failed, status " + status);
		}
	}

	private static void Listen(TWGDataLink server_link, String init) throws Exception {
		server_link.TWGInitializeServerLink(init);
		Thread t = new ServiceThread(new ManagementServer(server_link),
			"ManagementServer <" + server_link.TWGGetLinkDriverName(Locale.getDefault()) + " " + init + ">");
		t.start();
		console.println("ManagementServer: listening with " + server_link.TWGGetLinkDriverName(Locale.getDefault()) +
			" on " + init);
	}

	public static void main(String[] args) throws Exception {
		String users = null;
		String tcpip = "2034";
		String ssl = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-users"))
				users = args[i + 1];
			else if (args[i].equals("-tcpip"))
				tcpip = args[i + 1];
			else if (args[i].equals("-ssl"))
				ssl = args[i + 1];
		}
		if (users == null || args.length % 2 != 0) {
			console.println("Use: ManagementServer -users FILE [-tcpip \"INIT\"] [-ssl \"INIT\"]");
			System.exit(1);
		}
		if (!new File(users).canRead()) {
			console.println("ManagementServer: cannot read users file " + users);
			System.exit(1);
		}
		if (System.getProperty("twg.application.name") == null)
			System.setProperty("twg.application.name", "TWGServer");
		if (System.getProperty(ServiceNodeLocalImplFactory.PROPERTY_KEY_CREATE_REGISTRY) == null)
			System.setProperty(ServiceNodeLocalImplFactory.PROPERTY_KEY_CREATE_REGISTRY, "true");

		TWGRas.initialize(TWGRas.INIT_ENGINE);
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());

		new SecMgrNode(users);
		new CliServerNode();
		new AuditNode();
		TWGRas.initServiceNode();
		TWGAuditManager.initializeAuditLog();

		Listen(new TWGTCPIPLink(), tcpip);
		if (ssl != null)
			Listen(new TWGSSLLink(), ssl);
		console.println("ManagementServer: ready");
	}
}
