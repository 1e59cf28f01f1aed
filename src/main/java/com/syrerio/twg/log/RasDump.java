/*
 * Reads a binary log file record by record and prints each record to standard output as one
 * readable line, or as a hex dump for data records. main parses the command-line flags into three
 * display booleans, builds a RasDump with them and calls parseFile, which opens the file and hands
 * a DataInputStream to parseInput. parseInput loops readLogMsg then printLogMsg until readLogMsg
 * returns null at end of file. printLogMsg uses the instance flags plus the static helpers padInt,
 * padString, toHex, componentToString, typeToString and dumpData to format the output.
 */
package com.syrerio.twg.log;

import com.syrerio.twg.libs.TWGEnvironment;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

	/**
	 * RasDump:  Standalone utility to dump the contents of a log file 
	 * to the standard output displayed in an easily readable form,
	 *
	 */
	public class RasDump {
		

    /**
     * A relative name, so with no file argument it is resolved against the process's working
     * directory.
     */
    protected final static String DEFAULT_FILE_NAME = "TWGRas.log";

    /**
     * These three flags are read only by printLogMsg and are set once through initialize.
     */
    boolean displayDate = false;
    boolean displayHigh = false;
    boolean displayComponent = false;
    
		/**
		 * Flag whether to display error messages on the console
		 */
		protected boolean debug = true;

		
		////
		// Static Methods
		////
		
		/**
		 * Main entry point for <b>RasDump</b>
		 */
		public static void main(String[] arguments) {

			// used later
			RasDump rasDump = null;

			// process the command line
			boolean displayDate = false;
			// Each argument that is not an option overwrites this, so with several file names the
			// last one wins.
			String fileName = DEFAULT_FILE_NAME;
      boolean displayHigh = false;
      boolean displayComponent = false;
			boolean displayHelp = false;
			boolean error = false;
			// The loop stops at the first help request or invalid option, so arguments after it
			// are never examined.
			for (int i = 0; i < arguments.length && !displayHelp && !error; i++) {

				// check help
				if (arguments[i].equals("?") || arguments[i].equals("-?") ||
            (TWGEnvironment.isWindows() &&
            arguments[i].equals("/?")) || arguments[i].equalsIgnoreCase("-help") ||
					arguments[i].equalsIgnoreCase("--help") || arguments[i].equalsIgnoreCase("-h")) {
					// "/?" counts as help only on Windows; elsewhere it falls through to the
					// invalid-option branches below.
					displayHelp = true;
				}

				// check date display
				else if (arguments[i].equalsIgnoreCase("-d") || 
              arguments[i].equalsIgnoreCase("/d")) {
					// Unlike "/?", the "/d", "/c" and "/high" spellings are accepted on every
					// platform.
					displayDate = true;
				}

        // check component display
        else if (arguments[i].equalsIgnoreCase("-c") ||
          arguments[i].equalsIgnoreCase("/c")) {
          displayComponent = true;
        }

        // check high use display
        else if (arguments[i].equalsIgnoreCase("-high") ||
          arguments[i].equalsIgnoreCase("/high")) {
          displayHigh = true;
        }

				// check for invalid argument
				else if (arguments[i].charAt(0) == '-') {
					// Help text is printed after this message too, and error makes the exit status
					// nonzero.
					displayHelp = true;
					System.err.println("Invalid argument: \"" +
												 arguments[i] + "\"");
					error = true;
				}
				// on Windows, an unknown "/" option is also invalid
        else if (TWGEnvironment.isWindows() &&
           arguments[i].charAt(0) == '/') {
          // Off Windows this branch is skipped, so an argument such as "/tmp/x.log" is taken as
          // the file name.
          displayHelp = true;
          System.err.println("Invalid argument: \"" +
               arguments[i] + "\"");
          error = true;
        }

				// must be the filename
				else {
					fileName = arguments[i];
				}

			}

			// help?
			if (displayHelp) {
				System.out.println("Syntax: RasDump [-d] [-c] [-high] [fileName]");
				System.out.println("  where:");
				System.out.println("    -d        display full timestamp (date and time); " +
													 "default is time only");
        System.out.println("    -c        display component identifier");
        System.out.println("    -high     display \"high use\" log messages");
				System.out.println("    fileName  log file to dump; " +
													 "default is \"" + DEFAULT_FILE_NAME +
													 "\"");
			}

			// do the dump
			else {
				// A help request skips this, so the file is not read and the exit status stays 0
				// unless an invalid option was seen.
				rasDump = new RasDump(displayDate, displayHigh, displayComponent);
				error = !rasDump.parseFile(fileName);
			}
			// Nonzero when an option was invalid or parseFile returned false.
			System.exit(error ? -1 : 0);

		} // main(String[])

		
		////
		// Constructors
		////
		
		/**
		 * Constructor of <b>RasDump</b>
		 */
		public RasDump() {
			// Both constructors route through initialize so the flags are set in one place.
			initialize(false, false, false);
		}

		/**
		 * Constructor of <b>RasDump</b>
		 */
		public RasDump(boolean displayDate, boolean displayHigh, boolean displayComponent) {
			initialize(displayDate, displayHigh, displayComponent);
		}

		
		////
		// Methods
		////
		
		/**
		 * Initialize this object with the given settings.
		 */
		protected void initialize(boolean displayDate, boolean displayHigh, boolean displayComponent) {
			this.displayDate = displayDate;
      this.displayHigh = displayHigh;
      this.displayComponent = displayComponent;
		}

		/**
		 * Parse the given file.
		 * @return false if the file could not be read
		 */
		public boolean parseFile(String fileName) {
			InputStream inputStream = null;
			try {
				// FileNotFoundException is caught before IOException because it is a subclass; the
				// reverse order would not compile.
				inputStream = new FileInputStream(fileName);
				parseInput(new DataInputStream(inputStream));
				// The finally block still runs after this return, so the stream is closed on
				// success as well as on failure.
				return true;
			}
			catch (FileNotFoundException exception) {
				System.err.println("File \"" + fileName + "\" not found");
				if (debug) {
					exception.printStackTrace();
				}
			}
			catch (IOException exception) {
				System.err.println("Error reading file \"" + fileName + "\"");
				if (debug) {
					exception.printStackTrace();
				}
			}
			finally {
				// Null here means the open itself failed, so there is nothing to close.
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException exception) {
						if (debug) {
							exception.printStackTrace();
						}
					}
				}
			}
			return false;
		} // parseFile(String)

		/**
		 * Parse the given data input.
		 */
		public void parseInput(DataInput in) throws IOException {

			// check parameters
			if (in == null) {
				return;
			}

			// parse log messages
			TWGLogMsg logMsg = null;
			// readLogMsg returns null at end of input, which is the only normal way this loop
			// ends; an IOException other than EOF propagates to parseFile instead.
			while ((logMsg = readLogMsg(in)) != null) {
				printLogMsg(logMsg);
			}

		} // parseInput(DataInput)

		/**
		 * Read a single log message from the given input.
		 */
		protected TWGLogMsg readLogMsg(DataInput in) throws IOException {

			// read the message
			TWGLogMsg logMsg = null;
			try {

				// read the message fields
				long category = in.readLong();
				int level = in.readInt();
				int correlator = in.readInt();
				int time = in.readInt();
				short timeMS = in.readShort();
				// Masking with RAS_MSG_ALL before the compare lets dump-data records that carry
				// extra level bits take this branch too; their body is an unsigned 16-bit length
				// (0 to 65535) followed by that many raw bytes, instead of the UTF string other
				// records end with.
				if ((level & TWGRas.RAS_MSG_ALL) == TWGRas.RAS_MSG_DUMP_DATA) { // dump record: length and bytes, not UTF
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					return new TWGRasMsg(category, level, correlator, time, timeMS, data, data.length);
				}
				// readUTF reads its own two-byte length prefix followed by modified UTF-8 text.
				String text = in.readUTF();

				// create complete log message
				logMsg = new TWGLogMsg(category, level, correlator,
															 time, timeMS, text);
			}
			catch (EOFException exception) {
				// An EOF anywhere in a record, including partway through, leaves logMsg null, so
				// the caller stops and any partial record is dropped.
				exception.printStackTrace();
			}

			// return message
			return logMsg;

		} // readLogMsg(DataInput):TWGLogMsg
		
		/**
		 * Print the given logMsg.
		 */
		protected void printLogMsg(TWGLogMsg logMsg) {

			// calendar
			Calendar calendar = new GregorianCalendar();
			// A no-argument GregorianCalendar uses the JVM's default time zone, so the printed
			// times depend on where the dump is run.
			calendar.setTime(logMsg.timeStamp());

			// do not print high use messages unless enabled
      if ((logMsg.level() & TWGRas.RAS_MSG_HIGH) == 0 || displayHigh){

			// data messages (level 128) are dumped in hex instead

  			if ((logMsg.level() & TWGRas.RAS_MSG_ALL) != TWGRas.RAS_MSG_DUMP_DATA) {

				// message time
				if (displayDate) {
					// With -d the line starts "yyyy-mm-dd "; Calendar.MONTH is zero-based, hence
					// the +1.
					System.out.print(padInt(calendar.get(Calendar.YEAR), 4) +
													 "-");
					System.out.print(padInt((calendar.get(Calendar.MONTH) + 1), 2) +
													 "-");
					System.out.print(padInt(calendar.get(Calendar.DAY_OF_MONTH), 2) +
													 " ");
				}
				System.out.print(padInt(calendar.get(Calendar.HOUR_OF_DAY), 2) +
												 ".");
				System.out.print(padInt(calendar.get(Calendar.MINUTE), 2) +
												 ".");
				System.out.print(padInt(calendar.get(Calendar.SECOND), 2) +
												 ".");
				System.out.print(padInt(calendar.get(Calendar.MILLISECOND), 3) +
												 " ");

        // message component
        if(displayComponent) {
          // Names are padded to 13 columns but never cut: "SNMP" gets nine trailing spaces, while
          // "STOR_PERF_MGR" is exactly 13.
          System.out.print(padString(componentToString(logMsg.category()), 13) + " ");
        }

			// message type and contents

					System.out.print(typeToString(logMsg.level()) + " ");
					// The full level, extra bits included, is passed to typeToString, which is why
					// that method also matches the high-use variants.
					System.out.print(logMsg.text().trim());

				// end of line
				System.out.println();

			}
			// data message
			else {
				// Records read by readLogMsg with this level are built as TWGRasMsg, so the cast
				// holds for them; a plain TWGLogMsg with this level would throw ClassCastException
				// here.
				dumpData(((TWGRasMsg) logMsg).dumpData());
			}
      }
		} // printLogMsg(TWGLogMsg)

		/**
		 * Pad the given integer <i>i</i> with zeros until it
		 * is at least <i>length</i> characters long.
		 */
		protected static String padInt(int i, int length) {
			// For example padInt(7, 2) gives "07" and padInt(45, 3) gives "045"; a value already
			// long enough is returned unchanged.
			String s = Integer.toString(i);
			while (s.length() < length) {
				s = "0" + s;
			}
			return s;
		} // padInt(int,int):String

		/**
		 * Pad the given string <i>st</i> with spaces until it
		 * is at least <i>length</i> characters long.
		 */
		protected static String padString(String st, int length) {
			// For example padString("CIM", 5) gives "CIM  ".
			String s=new String(st);
			while (s.length() < length) {
				s =s+" ";
			}
			return s;
		} // padString(String,int):String

		/**
		 * Return the number <i>i</i> zero-padded to <i>length</i>
		 * characters in hexadecimal format.
		 */
		protected static String toHex(int i, int length) {
			// Integer.toHexString uses lowercase digits, so toHex(10, 2) gives "0a" and toHex(16,
			// 8) gives "00000010".
			String s = Integer.toHexString(i);
			while (s.length() < length) {
				s = "0" + s;
			}
			return s;
		}

		/**
		 * Dump the contents of the given byte array in hex and 
		 * character format to sdtout.
		 */
		protected static void dumpData(byte[] data) {

			int length = data.length;
			String hexString = "";
			String charString = "";

			// No return follows, but with length 0 the loop below does not run, so this is the
			// only output.
			if (length <= 0) {
				System.out.println("no data");
			}
			// Each pass prints one row: an 8-digit hex offset, 16 bytes as 32 hex digits, then the
			// same 16 bytes as characters.
			for (int i = 0; i < length; i += 16) {
				hexString = "";
				charString = "";
				for (int j = 0; j < 16; j++) {
					if (i + j < length) {
						// Turns the signed byte into 0 to 255: a byte of -1 gives (256 - 1) % 256
						// = 255, printed as "ff".
						int byteValue = (256 + data[i + j]) % 256;
						hexString += toHex(byteValue, 2);
						if (byteValue >= 32 && byteValue <= 127) // ascii characters
							charString += (char)byteValue;
						else
							charString += '.';
					}
					else {
						// Pads the last short row so the character column stays aligned; 20 bytes
						// give a full row at offset 00000000 and a second row at 00000010 with 4
						// bytes and 12 blank slots.
						hexString += "  ";
						charString += " ";
					}
				}
				System.out.println(toHex(i, 8) + " " + hexString + " " + charString);
			}
		}

    /**
     * Returns the component identifier as a string.
     **/

    public static String componentToString(long category)
      {

      // local variables
      String componentString = null;
      // determine the string
      if (category == TWGRas.CONSOLE) {
        // Each test is exact equality against one constant and the first match wins, so any
        // category equal to none of them yields "UNKNOWN".
        componentString = "CONSOLE";
      }
      else if (category == TWGRas.DATABASE) {
        componentString = "DATABASE";
      }
      else if (category == TWGRas.ENGINE) {
        componentString = "ENGINE";
      }
      else if (category == TWGRas.INSTALL) {
        componentString = "INSTALL";
      }
      else if (category == TWGRas.INVENTORY) {
        componentString = "INVENTORY";
      }
      else if (category == TWGRas.PROCESS_MGR) {
        componentString = "PROCESS_MGR";
      }
      else if (category == TWGRas.NETIPC) {
        componentString = "NETIPC";
      }
      else if (category == TWGRas.ALERTS) {
        componentString = "ALERTS";
      }
      else if (category == TWGRas.FILE_XFER) {
        componentString = "FILE_XFER";
      }
      else if (category == TWGRas.MONITORS) {
        componentString = "MONITORS";
      }
      else if (category == TWGRas.REMOTE_CTL) {
        componentString = "REMOTE_CTL";
      }
      else if (category == TWGRas.SCHEDULER) {
        componentString = "SCHEDULER";
      }
      else if (category == TWGRas.SNMP) {
        componentString = "SNMP";
      }
      else if (category == TWGRas.TASK) {
        componentString = "TASK";
      }
      else if (category == TWGRas.APP_MGMT) {
        componentString = "APP_MGMT";
      }
      else if (category == TWGRas.TOPOLOGY) {
        componentString = "TOPOLOGY";
      }
      else if (category == TWGRas.INTERNET) {
        componentString = "INTERNET";
      }
      else if (category == TWGRas.SDK) {
        componentString = "SDK";
      }
      else if (category == TWGRas.SW_DIST) {
        componentString = "SW_DIST";
      }
      else if (category == TWGRas.UTILITY) {
        componentString = "UTILITY";
      }
      else if (category == TWGRas.LCF) {
        componentString = "LCF";
      }
      else if (category == TWGRas.USER_ADMIN) {
        componentString = "USER_ADMIN";
      }
      else if (category == TWGRas.LOG) {
        componentString = "LOG";
      }
      else if (category == TWGRas.UNIT_TEST) {
        componentString = "UNIT_TEST";
      }
      else if (category == TWGRas.FILEFIND) {
        componentString = "FILEFIND";
      }
      else if (category == TWGRas.AGENT) {
        componentString = "AGENT";
      }
      else if (category == TWGRas.CIM) {
        componentString = "CIM";
      }
      else if (category == TWGRas.DMI) {
        componentString = "DMI";
      }
      else if (category == TWGRas.AIM) {
        componentString = "AIM";
      }
      else if (category == TWGRas.RSESSION) {
        componentString = "RSESSION";
      }
      else if (category == TWGRas.SERVICE_DESK) {
        componentString = "SERVICE_DESK";
      }
      else if (category == TWGRas.EX0) {
        // The label here is "EX", not the constant's own name.
        componentString = "EX";
      }
      else if (category == TWGRas.RDM) {
        componentString = "RDM";
      }
      else if (category == TWGRas.CAPMAN) {
        componentString = "CAPMAN";
      }
      else if (category == TWGRas.SWREJUV) {
        componentString = "SWREJUV";
      }
      else if (category == TWGRas.SYSAVAIL) {
        componentString = "SYSAVAIL";
      }
      else if (category == TWGRas.SPM) {
        componentString = "SPM";
      }
      else if (category == TWGRas.OBJECT_API) {
        componentString = "OBJECT_API";
      }
      else if (category == TWGRas.POWER_API) {
        componentString = "POWER_API";
      }
      else if (category == TWGRas.HW_STATUS) {
        componentString = "HW_STATUS";
      }
      else if (category == TWGRas.PLATFORM) {
        componentString = "PLATFORM";
      }
      else if (category == TWGRas.CHASSIS) {
        componentString = "CHASSIS";
      }
      else if (category == TWGRas.RACK_MANAGER) {
        componentString = "RACK_MANAGER";
      }
      else if (category == TWGRas.MPA) {
        componentString = "MPA";
      }
      else if (category == TWGRas.SLP) {
        componentString = "SLP";
      }
      else if (category == TWGRas.SLOT_MANAGER) {
        componentString = "SLOT_MANAGER";
      }
      else if (category == TWGRas.UMS) {
        componentString = "UMS";
      }
      else if (category == TWGRas.ASM) {
        componentString = "ASM";
      }
      else if (category == TWGRas.STOR_DEV_MGR) {
        componentString = "STOR_DEV_MGR";
      }
      else if (category == TWGRas.STOR_PERF_MGR) {
        componentString = "STOR_PERF_MGR";
      }
      else if (category == TWGRas.STOR_REPL_MGR) {
        componentString = "STOR_REPL_MGR";
      }
      else if (category == TWGRas.RAID) {
        componentString = "RAID";
      }
      else if (category == TWGRas.WEB_SERVICES) {
        componentString = "WEB_SERVICES";
      }
      else if (category == TWGRas.VMM) {
        componentString = "VMM";
      }
      else if (category == TWGRas.STORAGE) {
        componentString = "STORAGE";
      }
      else if (category == TWGRas.SW_HEALTH) {
        componentString = "SW_HEALTH";
      }
      else if (category == TWGRas.TIER) {
        componentString = "TIER";
      }
      else if (category == TWGRas.HMC) {
        componentString = "HMC";
      }
      else {
        componentString = "UNKNOWN";
      }

      // return component string
    return componentString;

  } // category(long):String

    /**
     * Returns the type of the log message as a string.
     * Levels with the high-use bit set map like their plain counterparts,
     * except level 32; level 128 (data) yields null.
     */

    public static String typeToString(long level) {

      // local variables
      String typeString = null;

     // Only exact values match, so a level carrying any other combination of bits falls through to
     // "??".
     if ((level == TWGRas.RAS_MSG_ENTRY) ||
         (level == TWGRas.RAS_MSG_ENTRYH)){
       typeString = "->";
     }
     else if ((level == TWGRas.RAS_MSG_EXIT) ||
         (level == TWGRas.RAS_MSG_EXITH)){
       typeString = "<-";
     }
     else if ((level == TWGRas.RAS_MSG_ENTRY_EXIT) ||
         (level == TWGRas.RAS_MSG_ENTRY_EXITH)){
       typeString = "<>";
     }
    else if ((level == TWGRas.RAS_MSG_DEBUG) ||
         (level == TWGRas.RAS_MSG_DEBUGH)){
      typeString = "--";
    }
    else if (level == TWGRas.RAS_MSG_ERROR){
      // Only the plain error level maps to "!!"; any other error value reaches the last test and
      // becomes "??".
      typeString = "!!";
    }
    else if ((level == TWGRas.RAS_MSG_DUMP_HEADER) ||
         (level == TWGRas.RAS_MSG_DUMP_HEADERH)){
      typeString = "##";
    }
    else if ((level != TWGRas.RAS_MSG_DUMP_DATA) &&
         (level != TWGRas.RAS_MSG_DUMP_DATAH)){
      // The two dump-data levels fail this test and leave typeString null, so printing the result
      // would show "null".
      typeString = "??";
    }

     // return type string
     return typeString;

  } // type(long):String

		
	} // class RasDump
