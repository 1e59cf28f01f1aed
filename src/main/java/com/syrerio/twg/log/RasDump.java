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
		

    protected final static String DEFAULT_FILE_NAME = "TWGRas.log";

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
			String fileName = DEFAULT_FILE_NAME;
      boolean displayHigh = false;
      boolean displayComponent = false;
			boolean displayHelp = false;
			boolean error = false;
			for (int i = 0; i < arguments.length && !displayHelp && !error; i++) {

				// check help
				if (arguments[i].equals("?") || arguments[i].equals("-?") ||
            (TWGEnvironment.isWindows() &&
            arguments[i].equals("/?")) || arguments[i].equalsIgnoreCase("-help") ||
					arguments[i].equalsIgnoreCase("--help") || arguments[i].equalsIgnoreCase("-h")) {
					displayHelp = true;
				}

				// check date display
				else if (arguments[i].equalsIgnoreCase("-d") || 
              arguments[i].equalsIgnoreCase("/d")) {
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
					displayHelp = true;
					System.err.println("Invalid argument: \"" +
												 arguments[i] + "\"");
					error = true;
				}
				// on Windows, an unknown "/" option is also invalid
        else if (TWGEnvironment.isWindows() &&
           arguments[i].charAt(0) == '/') {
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
				rasDump = new RasDump(displayDate, displayHigh, displayComponent);
				error = !rasDump.parseFile(fileName);
			}
			System.exit(error ? -1 : 0);

		} // main(String[])

		
		////
		// Constructors
		////
		
		/**
		 * Constructor of <b>RasDump</b>
		 */
		public RasDump() {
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
				inputStream = new FileInputStream(fileName);
				parseInput(new DataInputStream(inputStream));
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
			int count = 0;
			TWGLogMsg logMsg = null;
			while ((logMsg = readLogMsg(in)) != null) {
				count++;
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
				if ((level & 0x7fffffff) == 128) { // dump record: length and bytes, not UTF
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					return new TWGRasMsg(category, level, correlator, time, timeMS, data, data.length);
				}
				String text = in.readUTF();

				// create complete log message
				logMsg = new TWGLogMsg(category, level, correlator,
															 time, timeMS, text);
			}
			catch (EOFException exception) {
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
			calendar.setTime(logMsg.timeStamp());

			// do not print high use messages unless enabled
      if ((logMsg.level() & 0x80000000) == 0 || displayHigh){

			// data messages (level 128) are dumped in hex instead

  			if ((logMsg.level() & 0x7fffffff) != 128) {

				// message time
				if (displayDate) {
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
          System.out.print(padString(componentToString(logMsg.category()), 13) + " ");
        }

			// message type and contents

					System.out.print(typeToString(logMsg.level()) + " ");
					System.out.print(logMsg.text().trim());

				// end of line
				System.out.println();

			}
			// data message
			else {
				dumpData(((TWGRasMsg) logMsg).dumpData());
			}
      }
		} // printLogMsg(TWGLogMsg)

		/**
		 * Pad the given integer <i>i</i> with zeros until it
		 * is at least <i>length</i> characters long.
		 */
		protected static String padInt(int i, int length) {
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

			if (length <= 0) {
				System.out.println("no data");
			}
			for (int i = 0; i < length; i += 16) {
				hexString = "";
				charString = "";
				for (int j = 0; j < 16; j++) {
					if (i + j < length) {
						int byteValue = (256 + data[i + j]) % 256;
						hexString += toHex(byteValue, 2);
						if (byteValue >= 32 && byteValue <= 127) // ascii characters
							charString += (char)byteValue;
						else
							charString += '.';
					}
					else {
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
      if (category == 1L) {
        componentString = "CONSOLE";
      }
      else if (category == 2L) {
        componentString = "DATABASE";
      }
      else if (category == 4L) {
        componentString = "ENGINE";
      }
      else if (category == 8L) {
        componentString = "INSTALL";
      }
      else if (category == 16L) {
        componentString = "INVENTORY";
      }
      else if (category == 32L) {
        componentString = "PROCESS_MGR";
      }
      else if (category == 64L) {
        componentString = "NETIPC";
      }
      else if (category == 128L) {
        componentString = "ALERTS";
      }
      else if (category == 256L) {
        componentString = "FILE_XFER";
      }
      else if (category == 512L) {
        componentString = "MONITORS";
      }
      else if (category == 1024L) {
        componentString = "REMOTE_CTL";
      }
      else if (category == 2048L) {
        componentString = "SCHEDULER";
      }
      else if (category == 4096L) {
        componentString = "SNMP";
      }
      else if (category == 8192L) {
        componentString = "TASK";
      }
      else if (category == 16384L) {
        componentString = "APP_MGMT";
      }
      else if (category == 32768L) {
        componentString = "TOPOLOGY";
      }
      else if (category == 65536L) {
        componentString = "INTERNET";
      }
      else if (category == 131072L) {
        componentString = "SDK";
      }
      else if (category == 262144L) {
        componentString = "SW_DIST";
      }
      else if (category == 524288L) {
        componentString = "UTILITY";
      }
      else if (category == 1048576L) {
        componentString = "LCF";
      }
      else if (category == 2097152L) {
        componentString = "USER_ADMIN";
      }
      else if (category == 4194304L) {
        componentString = "LOG";
      }
      else if (category == 8388608L) {
        componentString = "UNIT_TEST";
      }
      else if (category == 16777216L) {
        componentString = "FILEFIND";
      }
      else if (category == 33554432L) {
        componentString = "AGENT";
      }
      else if (category == 67108864L) {
        componentString = "CIM";
      }
      else if (category == 134217728L) {
        componentString = "DMI";
      }
      else if (category == 268435456L) {
        componentString = "AIM";
      }
      else if (category == 536870912L) {
        componentString = "RSESSION";
      }
      else if (category == 1073741824L) {
        componentString = "SERVICE_DESK";
      }
      else if (category == 2147483648L) {
        componentString = "EX";
      }
      else if (category == 4294967296L) {
        componentString = "RDM";
      }
      else if (category == 8589934592L) {
        componentString = "CAPMAN";
      }
      else if (category == 17179869184L) {
        componentString = "SWREJUV";
      }
      else if (category == 34359738368L) {
        componentString = "SYSAVAIL";
      }
      else if (category == 68719476736L) {
        componentString = "SPM";
      }
      else if (category == 137438953472L) {
        componentString = "OBJECT_API";
      }
      else if (category == 274877906944L) {
        componentString = "POWER_API";
      }
      else if (category == 549755813888L) {
        componentString = "HW_STATUS";
      }
      else if (category == 1099511627776L) {
        componentString = "PLATFORM";
      }
      else if (category == 2199023255552L) {
        componentString = "CHASSIS";
      }
      else if (category == 4398046511104L) {
        componentString = "RACK_MANAGER";
      }
      else if (category == 8796093022208L) {
        componentString = "MPA";
      }
      else if (category == 17592186044416L) {
        componentString = "SLP";
      }
      else if (category == 35184372088832L) {
        componentString = "SLOT_MANAGER";
      }
      else if (category == 70368744177664L) {
        componentString = "UMS";
      }
      else if (category == 140737488355328L) {
        componentString = "ASM";
      }
      else if (category == 281474976710656L) {
        componentString = "STOR_DEV_MGR";
      }
      else if (category == 562949953421312L) {
        componentString = "STOR_PERF_MGR";
      }
      else if (category == 1125899906842624L) {
        componentString = "STOR_REPL_MGR";
      }
      else if (category == 2251799813685248L) {
        componentString = "RAID";
      }
      else if (category == 4503599627370496L) {
        componentString = "WEB_SERVICES";
      }
      else if (category == 9007199254740992L) {
        componentString = "VMM";
      }
      else if (category == 18014398509481984L) {
        componentString = "STORAGE";
      }
      else if (category == 36028797018963968L) {
        componentString = "SW_HEALTH";
      }
      else if (category == 72057594037927936L) {
        componentString = "TIER";
      }
      else if (category == 144115188075855872L) {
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

     if ((level == 1L) ||
         (level == -2147483647L)){
       typeString = "->";
     }
     else if ((level == 2L) ||
         (level == -2147483646L)){
       typeString = "<-";
     }
     else if ((level == 3L) ||
         (level == -2147483645L)){
       typeString = "<>";
     }
    else if ((level == 4L) ||
         (level == -2147483644L)){
      typeString = "--";
    }
    else if (level == 32L){
      typeString = "!!";
    }
    else if ((level == 64L) ||
         (level == -2147483584L)){
      typeString = "##";
    }
    else if ((level != 128L) &&
         (level != -2147483520L)){
      typeString = "??";
    }

     // return type string
     return typeString;

  } // type(long):String

		
	} // class RasDump
