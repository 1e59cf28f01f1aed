/*
 * Stand-in for the management server's "CommandLineInterfaceServer" service node, which ran the bundle
 * commands sent by dircmd (engine.cli.CliClient, command 357). The real node ran the server's bundles;
 * this one knows none: its answer is a text built from the request - bundle, command, user, locale and
 * each argument. Its return code is 0, 1 when no command is given, or N when an argument is "rc=N".
 * An answer of up to MAX_REPLY_LEN characters comes back in the reply. A longer one is streamed: the reply
 * carries return code 1317 and no text, and the text goes to the console's service node as 1317 commands
 * (STREAM_CHUNK_LEN characters each) written through IPCStringWriter, then the exit command, whose
 * command code is the return code.
 */
package com.syrerio.twg.stubs.server;

import com.syrerio.twg.engine.cli.CliCommand;
import com.syrerio.twg.engine.cli.CliConstants;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IPCStringWriter;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.ServiceThread;

public class CliServerNode extends ServiceNode {

	/** Longest answer returned in the reply. */
	public static final int MAX_REPLY_LEN = 1024;

	/** Characters of a streamed answer per 1317 command. */
	public static final int STREAM_CHUNK_LEN = 512;

	public CliServerNode() throws ServiceNodeException {
		super(CliConstants.CliServerNodeName);
	}

	public boolean CommandReceived(Command cmd) {
		if (cmd.CommandCode() != CliConstants.CLI_INIT) {
			cmd.SetReturnCode(CliCommand.CLI_RTN_ERR);
			return true;
		}

		String bundle = CliCommand.getBundleName(cmd);
		String[] args = CliCommand.getInputArgs(cmd);
		StringBuffer out = new StringBuffer();
		int rc = 0;
		if (args == null || args.length == 0) {
			out.append("Error: no command given for bundle " + bundle + "\n");
			rc = 1;
		} else {
			out.append("Bundle " + bundle + ", command " + args[0] + ", user " + CliCommand.getUser(cmd) +
				", locale " + CliCommand.getLocale(cmd) + "\n");
			for (int i = 1; i < args.length; i++) {
				out.append("Argument " + i + ": " + args[i] + "\n");
				if (args[i].startsWith("rc=")) {
					try {
						rc = Integer.parseInt(args[i].substring(3));
					} catch (NumberFormatException nfx) {
					}
				}
			}
		}

		if (out.length() <= MAX_REPLY_LEN) {
			CliCommand.setOutputString(cmd, out.toString());
			cmd.SetReturnCode(rc & 0xffffffffL);
		} else {
			cmd.SetReturnCode(CliConstants.CLI_PROCESSING);
			// a received command holds its sender as destination (the addresses are swapped for the reply)
			Thread t = new ServiceThread(new Streamer(cmd.DestinationAddress(), out.toString(), rc),
				"CommandLineInterfaceServer <stream to " + cmd.DestinationAddress() + ">");
			t.start();
		}
		return true;
	}

	/*
	 * Streams a long answer to the console's service node from a service node of its own.
	 */
	private static class Streamer implements Runnable {
		private String dest;
		private String text;
		private int rc;

		Streamer(String dest, String text, int rc) {
			this.dest = dest;
			this.text = text;
			this.rc = rc;
		}

		public void run() {
			ServiceNode sn = null;
			try {
				sn = new ServiceNode();
				IPCStringWriter w = new IPCStringWriter(sn, CliConstants.CLI_PROCESSING, dest);
				for (int i = 0; i < text.length(); i += STREAM_CHUNK_LEN) {
					w.write(text, i, Math.min(STREAM_CHUNK_LEN, text.length() - i));
					w.flush();
				}
				w.flush(rc & 0xffffffffL);
			} catch (ServiceNodeException snx) {
				ManagementServer.console.println("CommandLineInterfaceServer: cannot stream to " + dest + ": " + snx);
			} finally {
				if (sn != null) {
					try {
						sn.Close();
					} catch (ServiceNodeException snx) {
					}
				}
			}
		}
	}
}
