package com.syrerio.twg.engine.cli;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.CommandReceivedListener;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ProgramErrorException;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.ServiceNodeImplFactory;
import com.syrerio.twg.libs.ServiceNodeRemoteImplFactory;
import com.syrerio.twg.libs.TWGBadPasswordException;
import com.syrerio.twg.libs.TWGBadUserIDException;
import com.syrerio.twg.libs.TWGDisabledUserIDException;
import com.syrerio.twg.libs.TWGDownlevelConsoleException;
import com.syrerio.twg.libs.TWGExpiredPasswordException;
import com.syrerio.twg.libs.TWGInitParmException;
import com.syrerio.twg.libs.TWGLinkException;
import com.syrerio.twg.libs.TWGLinkNotSupportedException;
import com.syrerio.twg.libs.TWGUplevelConsoleException;
import com.syrerio.twg.libs.TWGUserIDCountExceededException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class enables a user to issue a bundle command from the command line.
 * 
 * USE: dircmd [-s server] [-u userid] [-p passwd] [-r] [clear] [size=nn] bundle command [parms]
 * 
 * Options as listed above specify optional commands that direct the dircmd client behaviour:<br>
 * clear - Clear screen<br>
 * -r - Read arguments input from a pipe<br>
 * size=nn - Screen buffer size
 * 
 * ManagementArguments as listed above specify management server and user account:<br>
 * -s <address> - Address of server (non-optional)<br>
 * -u <userid> - Userid (non-optional)<br>
 * -p <passwd> - Password (non-optional)<br>
 *
 * Command specifies the function of the bundle to execute.<br>
 * Bundle specifies the bundle that you want to invoke<br>
 * CommandArguments are optional command specific inputs for each bundles command.<br>
 */
public class CliClient implements CommandReceivedListener {

	/**
	 * The default datalink class name to be used for connection to the server.
	 */
	private String datalink = "com.syrerio.twg.libs.TWGTCPIPLink";

	/**
	 * The datalink parameters. For use by the datalink layer. Format is class specific.
	 */
	private String linkparms = "2034";

	/**
	 * The ServiceNodeImplFactory to be used.
	 */
	private ServiceNodeImplFactory fact = null;

	/**
	 * The ServiceNode being used.
	 */
	private ServiceNode sn = null;

	/** Flag indicating that an exit command return code was received. */
	private boolean receivedExitSignal = false;

	/**
	 * The command's return code. Used internally.
	 */
	private int returnCode = 5;

	/**
	 * Input option processing index reference. Used internally.
	 */
	private int argProcIndex = 0;

	/** The local Writer to use for output. */
	private PrintWriter clientOut = null;

	/*
	 * ResourceBundle for NLS messages.
	 */
	private ResourceBundle msg;

	/*
	 * The ResourceBundle class name for NLS
	 */
	private static final String NLSClass = "com.syrerio.twg.engine.cli.CliClientNLS";

	/**
	 * Constructor.
	 */
	public CliClient(PrintWriter pw) {
		clientOut = pw;
	}

	/**
	 * Start a command to be processed. Validate the arguments to be passed to the
	 * appropriate service node command interface methods, then pass control to
	 * those methods to process the command.
	 * @param sIn String argument array passed to the application.
	 */
	public int execute(String[] sIn) {
		int code = 0;
		String[] sOut;
		CliCommand cmd;

		// pull in the NLS messages
		try {
			// If the lookup for the default locale throws, it is retried with Locale.US. An
			// exception from the retry is not caught and leaves execute.
			msg = ResourceBundle.getBundle(NLSClass, Locale.getDefault());
		} catch (Exception e) {
			msg = ResourceBundle.getBundle(NLSClass, Locale.US);
		}

		if (sIn.length == 0) {
			printHelp();
			return 1;
		}

		// Process the arguments.
		if ((sOut = processInputArguments(sIn)) == null) {
			return 1;
		}

		// connect to the server
		if ((code = connectToServer()) != 0) {
			// Returns 3 or 5 from connectToServer.
			return code;
		}

		// format commands to be sent through the socket
		cmd = new CliCommand(Locale.getDefault(), userid, bundle, sOut);
		cmd.SetCommandCode(CliConstants.CLI_INIT);

		if (sendCommand(cmd) == false) {
			// Exit code 5 when the command could not be sent.
			return 5;
		}

		// May block until CommandReceived delivers the final code.
		processCommandOutput(cmd);

		// done with processing for this unit of work, close service node
		// try to close connection in case it still exists
		try {
			sn.DeregisterDefaultCommandListener();
			sn.Close();
		} catch (ServiceNodeException e) {
			// ignore error, we made a best effort to clean up
		}

		// Still 5 unless a return code was set from the command or the exit signal.
		return returnCode;
	}

	/**
	 * Send the command to the server.
	 * @return boolean, true if the command was sent, false if it was not.
	 */
	boolean sendCommand(Command cmd) {
		boolean rtn = false;

		try {
			if (sn.SendCommand(cmd) == false) {
				clientOut.println(msg.getString("ERROR.COMM"));
			} else {
				rtn = true;
			}
		} catch (Exception e) {
			clientOut.println(msg.getString("ERROR.COMM"));
		}

		return rtn;
	}

	/**
	 * Process the command lines passed in the app's arguments. This method
	 * checks for validity of parameters and fill in the command structure
	 * with the options, ClientID and command, Arguments passed.
	 * @param s String Array containing the command line arguments.
	 * @return sOut containing the commands Arguments to be passed to the server.
	 */
	protected String[] processInputArguments(String[] s) {
		List out = new LinkedList();
		String[] sOut = null;

		try {
			// check for options
			if (processOptions(s, out) == false) {
				return null;
			}

			while (argProcIndex < s.length) {
				out.add(readArg(s));
			}
		} catch (ProgramErrorException e) {
			clientOut.println(msg.getString("ERROR.QUOTES") + "\n");
			printHelp();
			return null;
		} catch (Exception e) {
			printHelp();
			return null;
		}

		// check if a file was to be read in
		if (fileName != null) {
			String fileBuf;
			// An empty file also returns null and aborts the command, with no message printed.
			if ((fileBuf = getFileBuffer(fileName)) == null) {
				return null;
			}
			// The whole file becomes one argument, placed after the command-line arguments and
			// before any piped ones.
			out.add(fileBuf);
		}

		// check if pipe input is also required
		if (readPipe == true) {
			readPipedArgs(out);
		}

		// check for all required parameters and return a java array
		// Leave the bundle command. It is checked by the server.
		if (hostname == null) {
			// These checks run after file and pipe input have been read, so stdin is consumed even
			// when a required option is missing.
			clientOut.println(msg.getString("ERROR.NO_SERVER"));
			return null;
		}

		if (userid == null) {
			clientOut.println(msg.getString("ERROR.NO_USERID"));
			return null;
		}

		if (password == null) {
			clientOut.println(msg.getString("ERROR.NO_PASSWORD"));
			return null;
		}

		if (out.size() > 0) {
			// The first collected argument becomes the bundle; the rest go to the server. Example:
			// "-s h -u u -p p cli ListBundle" gives bundle "cli" and sOut ["ListBundle"].
			bundle = (String) out.remove(0);
			sOut = new String[out.size()];
			for (int i = 0; i < sOut.length; i++) {
				sOut[i] = (String) out.get(i);
			}
			out = null;
		} else {
			// sOut stays null here, so execute returns 1.
			clientOut.println(msg.getString("ERROR.INCOMPLETE_CMD") + "\n");
			printHelp();
		}

		return sOut;
	}

	/*
	 * The user's Userid.
	 */
	private String userid = null;

	/*
	 * The user's password to be used as authentication to the management server.
	 */
	private String password = null;

	/*
	 * The bundle to run on the server.
	 */
	private String bundle = null;

	/*
	 * The file to use.
	 */
	private String fileName = null;

	/*
	 * Set if arguments are also read from the stdin pipe.
	 */
	private boolean readPipe = false;

	/**
	 * The name of the server to which commands will be sent.
	 */
	private String hostname = null;

	/*
	 * Read the input options until either a non-option is found or all
	 * options are read.
	 */
	protected boolean processOptions(String[] s, List out) {
		int historyIndex = 0;
		boolean doingOptions = true;

		while (doingOptions && (argProcIndex < s.length)) {
			if (s[argProcIndex].equals("-s")) {
				hostname = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("-u")) {
				userid = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("-p")) {
				password = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("-r")) {
				readPipe = true;
			} else if (s[argProcIndex].equals("-?")) {
				printHelp();
				return false;
			} else if (s[argProcIndex].equals("-h")) {
				printHelp();
				return false;
			} else if (s[argProcIndex].equals("-b")) {
				// -b and -l print a notice and return false, so execute returns 1 without
				// connecting.
				clientOut.println(msg.getString("UNSUP.BUNDLE_LISTING"));
				return false;
			} else if (s[argProcIndex].equals("-l")) {
				clientOut.println(msg.getString("UNSUP.LEGACY_LOG"));
				return false;
			} else if (s[argProcIndex].equals("-f")) {
				fileName = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("-k")) {
				datalink = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("-o")) {
				linkparms = s[argProcIndex + 1];
				argProcIndex += 1;
			} else if (s[argProcIndex].equals("clear") && (historyIndex == argProcIndex)) {
				// clear and size=nn are turned into "-c" and "-s nn" in the output list. The size
				// value is not checked.
				out.add("-c");
			} else if (s[argProcIndex].startsWith("size=") && (historyIndex == argProcIndex)) {
				String size = s[argProcIndex].substring("size=".length());
				out.add("-s");
				out.add(size);
			} else {
				// The first non-option ends option parsing. argProcIndex is left on it so readArg
				// starts there. Options placed after the bundle are passed on as plain arguments.
				doingOptions = false;
				// don't increment if we encountered a non-option. Break.
				break;
			}

			if (doingOptions) {
				argProcIndex += 1;
				historyIndex = argProcIndex;
			}
		}
		return true;
	}

	/*
	 * Read the next argument. An argument starting with a quote is joined with the
	 * following arguments, separated by single spaces, until one ends with a quote.
	 * The enclosing quotes are removed by the client.
	 */
	protected String readArg(String[] args) throws ProgramErrorException {
		// Example: tokens ["\"a", "b", "c\""] give "a b c" and advance the index by 3; the single
		// token "\"x\"" gives "x". A lone quote token throws StringIndexOutOfBoundsException,
		// which the caller answers by printing help.
		if (args[argProcIndex].startsWith("\"") == false) {
			return args[argProcIndex++];
		}
		// else started quotes

		if (args[argProcIndex].endsWith("\"")) {
			// started and ended quotes in same string (e.g. "Options")
			String arg = args[argProcIndex].substring(1, args[argProcIndex].length() - 1);
			argProcIndex++;
			return arg;
		}
		// else more to read
		boolean complete = false;
		// Pieces are rejoined with one space each, whatever spacing the shell removed.
		StringBuffer sb = new StringBuffer(args[argProcIndex].substring(1));

		while (complete == false) {
			// read next String. Check overflow and quotes
			if ((++argProcIndex) >= args.length) {
				// The closing quote was never found; the caller reports ERROR.QUOTES.
				throw new ProgramErrorException();
			}

			if (args[argProcIndex].endsWith("\"")) {
				sb.append(" " + args[argProcIndex].substring(0, args[argProcIndex].length() - 1));
				complete = true;
			} else {
				sb.append(" " + args[argProcIndex]);
			}
		}

		argProcIndex++;
		return sb.toString();
	}

	/*
	 * Read the input file.
	 */
	protected String getFileBuffer(String fileName) {
		String out = null;
		int ch;
		BufferedReader in = null;

		StringBuffer buf = new StringBuffer();

		try {
			in = new BufferedReader(new FileReader(fileName));

			// FileReader decodes with the platform default charset.
			while ((ch = in.read()) > -1) {
				buf.append(((char) ch));
			}

			in.close();
		} catch (FileNotFoundException e) {
			clientOut.println(msg.getString("ERROR.FILE_NOT_FOUND"));
		} catch (IOException e) {
			clientOut.println(msg.getString("ERROR.FILE_READ"));
		}

		if (buf.length() == 0) {
			out = null;
		} else {
			out = buf.toString();
		}
		return out;
	}

	/*
	 * Read space delimited arguments from System.in.
	 */
	protected void readPipedArgs(List argLst) {
		String in;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			// Each line is split on single spaces only. Example: "a  b " gives "a", "", "b": inner
			// empty pieces are kept, and only an empty last piece is dropped. Tabs and quotes get
			// no special handling.
			for (in = br.readLine(); in != null; in = br.readLine()) {
				int mrk1 = 0;
				int mrk2 = in.indexOf(' ');
				while (mrk2 >= 0) {
					argLst.add(in.substring(mrk1, mrk2));
					mrk1 = mrk2 + 1;
					mrk2 = in.indexOf(' ', mrk1);
				}
				String arg = in.substring(mrk1);
				if (arg.length() > 0) {
					argLst.add(arg);
				}
			}
		} catch (IOException e) {
			// On a read error, arguments already collected stay in the list.
			clientOut.println(msg.getString("ERROR.PIPE"));
		}
	}

	/**
	 * Synchronously process return of server command data. This function will process
	 * the command's returned output.
	 * @param cmd CliCommand to process.
	 */
	public void processCommandOutput(CliCommand cmd) {
		/*
		 * Grab any output and display it here. If the client received the exit command ret code
		 * wait for the signal.
		 */
		String stdOut = cmd.getOutputString();
		if ((stdOut != null) && (stdOut.equals("") == false)) {
			clientOut.print(stdOut);
			clientOut.flush();
		}

		// CLI_PROCESSING means the final code arrives later through CommandReceived. The flag is
		// tested under the same lock that CommandReceived holds while setting it, so a signal that
		// comes before wait() is not lost. The wait is not in a loop: an interrupt returns with
		// returnCode as last set.
		if (cmd.ReturnCode() == CliConstants.CLI_PROCESSING) {
			synchronized (this) {
				try {
					if (receivedExitSignal == false) {
						this.wait();
					}
				} catch (InterruptedException e) {
					// unknown wakeup. just exit
				}
			}
		} else {
			returnCode = (int) cmd.ReturnCode();
		}
	}

	/**
	 * Implementation of the method required for unsolicited server commands.
	 * @return true - the command was processed successfully.
	 */
	public boolean CommandReceived(ServiceNode sn, Command cmd) {

		/*
		 * Grab any output and display it here. If this is a return code
		 * from the server then notify the main thread.
		 */
		String stdOut = IntelByteBuffer.ReadCompUnicode(cmd.InputParm(0), 0);
		// The text is decoded from the first input parameter, starting at offset 0.
		if ((stdOut != null) && (stdOut.equals("") == false)) {
			clientOut.print(stdOut);
			clientOut.flush();
		}

		// Any code other than CLI_PROCESSING is final. The flag is set before notify, under the
		// lock, so the waiting thread either sees the flag or is woken. The command code becomes
		// the process exit code.
		if (cmd.CommandCode() != CliConstants.CLI_PROCESSING) {
			synchronized (this) {
				receivedExitSignal = true;
				clientOut.println("");
				clientOut.flush();
				returnCode = (int) cmd.CommandCode();
				this.notify();
			}
		}

		return true;
	}

	/**
	 * Connect to the server.
	 * @return int The return code.
	 */
	int connectToServer() {
		int rtnCode = 0;

		try {
			// Create the ServiceNodeImplFactory and ServiceNode being used
			fact = new ServiceNodeRemoteImplFactory
					(
							datalink, 
							linkparms, 
							hostname, 
							userid, 
							password);

			ServiceNode.SetServiceNodeFactory(fact);

			sn = new ServiceNode();

			sn.RegisterDefaultCommandListener(this);

			if (!sn.Create()) {
				clientOut.println(msg.getString("ERROR.COMM"));
				rtnCode = 5;
			}

		} catch (TWGExpiredPasswordException e) {
			// Exit code 3 marks credential or account problems; 5 marks link, version and network
			// failures.
			clientOut.println(msg.getString("ERROR.PASSWORDEXP"));
			rtnCode = 3;
		} catch (TWGBadPasswordException e) {
			clientOut.println(msg.getString("ERROR.PASSWORD"));
			rtnCode = 3;
		} catch (TWGDisabledUserIDException e) {
			clientOut.println(msg.getString("ERROR.DISABLEDID"));
			rtnCode = 3;
		} catch (TWGUserIDCountExceededException e) {
			clientOut.println(msg.getString("ERROR.ID_EXCEEDED"));
			rtnCode = 3;
		} catch (TWGBadUserIDException e) {
			clientOut.println(msg.getString("ERROR.ID"));
			rtnCode = 3;
		} catch (TWGDownlevelConsoleException e) {
			clientOut.println(msg.getString("ERROR.UPLEVEL_LINK"));
			rtnCode = 5;
		} catch (TWGUplevelConsoleException e) {
			clientOut.println(msg.getString("ERROR.DWNLEVEL_LINK"));
			rtnCode = 5;
		} catch (TWGInitParmException e) {
			clientOut.println(msg.getString("ERROR.PARM"));
			rtnCode = 5;
		} catch (TWGLinkNotSupportedException e) {
			clientOut.println(msg.getString("ERROR.LINK"));
			rtnCode = 5;
		} catch (TWGLinkException e) {
			clientOut.println(msg.getString("ERROR.LINK"));
			rtnCode = 5;
		} catch (IllegalArgumentException e) {
			clientOut.println(msg.getString("ERROR.GEN_NETWORK"));
			rtnCode = 5;
		} catch (ServiceNodeException e) {
			clientOut.println(msg.getString("ERROR.GEN_NETWORK"));
			rtnCode = 5;
		} catch (UnknownHostException e) {
			// ConnectException and UnknownHostException are subclasses of IOException, and
			// ConnectException of SocketException. They must stay caught before those classes.
			clientOut.println(msg.getString("ERROR.HOST"));
			rtnCode = 5;
		} catch (ConnectException e) {
			clientOut.println(msg.getString("ERROR.COMM_REFUSED"));
			rtnCode = 5;
		} catch (SocketException e) {
			clientOut.println(msg.getString("ERROR.GEN_NETWORK"));
			rtnCode = 5;
		} catch (IOException e) {
			clientOut.println(msg.getString("ERROR.GEN_NETWORK"));
			rtnCode = 5;
		} catch (Exception e) {
			clientOut.println(msg.getString("ERROR.GEN_NETWORK"));
			rtnCode = 5;
		}

		return rtnCode;
	}

	/**
	 * Print the help string to the client output writer.
	 */
	private void printHelp() {
		try {
			int idx = 1;
			// getString throws MissingResourceException rather than returning null, so the loop
			// always ends in the catch. USAGE.1, USAGE.2, ... are printed until the first missing
			// number.
			String str = msg.getString("USAGE." + idx);
			while (str != null) {
				clientOut.println(str);
				idx++;
				str = msg.getString("USAGE." + idx);
			}
		} catch (MissingResourceException e) {
			// the last usage line has been printed
		}
	}

	/**
	 * Main entry point for the applicaton.
	 * @param args String[] is an array of the cmd line
	 */
	public static void main(String[] args) {
		int rc = 0;

		try {
			OutputStreamWriter osw = new OutputStreamWriter(System.out);
			// Output is encoded as Cp850 only when the platform default is Cp1252; other encodings
			// are kept.
			if (osw.getEncoding().equals("Cp1252")) {
				osw = new OutputStreamWriter(System.out, "Cp850");
			}
			// Autoflush only takes effect on println, so plain print calls elsewhere are followed
			// by flush().
			PrintWriter pw = new PrintWriter(osw, true);
			CliClient client = new CliClient(pw);
			rc = client.execute(args);
			pw.flush();
		} catch (UnsupportedEncodingException e) {
			// reasonable attempt was made.
			e.printStackTrace();
			// Only the Cp850 writer can throw this; the exit code is 5.
			rc = 5;
		}
		
		// Exit codes: 1 for usage or argument errors, 3 for authentication errors, 5 for
		// communication failures, otherwise the command's own code.
		System.exit(rc);
	}

}
