/*
 * RasView follows a binary RAS log file and prints its new records, and it can optionally first
 * tell a logger which components and message types to record. main calls ParseCommandLine to fill
 * the static option fields. If an IPC address was given, it sends a TWGRasWatchCommand through a
 * ServiceNode. It then loops, reopening the file each cycle and calling update five times with a
 * pause after each. update reads TWGRasMsg records from the shared offset pos, filters them by the
 * high-use type bit and the component mask, and prints each one with a timestamp, a level marker
 * and, optionally, a component name. The formatter, compids and option fields must be set up in
 * main before the first update.
 */
package com.syrerio.twg.log;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.LongKeyTable;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/*--------------------------------------------------------------------------*/
/*                                                                          */
/* RasView - View RAS log file                                              */
/*                                                                          */
/* On input, the command line contains the name of the file to view.        */
/* If no command line options (other than the filename) are specified,      */
/* RasView goes to the end of the file and waits.                           */
/* While waiting, RasView reads new messages from the log (filtering out    */
/* by component and/or error level if requested) until a new log is started */
/* (what appears to be a log shrinkage).  RasView then waits again.         */
/*--------------------------------------------------------------------------*/

public class RasView
{
/**
 * Parallel to compFlags: the name at index i belongs to the flag at index i. Each name is padded
 * to 15 characters so that -c output lines up in a column, and ParseCommandLine uses both the
 * trimmed name and its first three characters as option keywords.
 */
public static final String [] compNames = {"console        ", "database       ", "engine         ",
        "install        ", "inventory      ", "process_mgr    ", "netipc         ", "alerts         ",
        "file_xfer      ", "monitors       ", "remote_ctl     ", "scheduler      ", "snmp           ",
        "task           ", "app_mgmt       ", "topology       ", "internet       ", "sdk            ",
        "sw_dist        ", "utility        ", "lcf            ", "user_admin     ", "log            ",
        "unit_test      ", "filefind       ", "agent          ", "cim            ", "dmi            ",
        "aim            ", "rsession       ", "service_desk   ", "ex0            ", "ex1            ",
        "ex2            ", "ex3            ", "ex4            ", "ex5            ", "ex6            ",
        "ex7            ", "rdm            ", "capman         ", "swrejuv        ", "sysavail       ",
        "spm            ", "object_api     ", "power_api      ", "hw_status      ", "platform       ",
        "chassis        ", "rack_manager   ", "mpa            ", "slp            ", "slot_manager   ",
        "ums            ", "asm            ", "dev_mgr        ", "perf_mgr       ", "repl_mgr       ",
        "raid           ", "web_services   ", "vmm            ", "storage        ", "sw_health      ",
        "tier           ", "hmc            "};
/**
 * Component bits, in the same order as compNames; both arrays are walked with one index in main
 * and ParseCommandLine, so they must keep the same length and order.
 */
public static final long [] compFlags = {TWGRas.CONSOLE, TWGRas.DATABASE, TWGRas.ENGINE, TWGRas.INSTALL,
        TWGRas.INVENTORY, TWGRas.PROCESS_MGR, TWGRas.NETIPC, TWGRas.ALERTS, TWGRas.FILE_XFER, TWGRas.MONITORS,
        TWGRas.REMOTE_CTL, TWGRas.SCHEDULER, TWGRas.SNMP, TWGRas.TASK, TWGRas.APP_MGMT, TWGRas.TOPOLOGY,
        TWGRas.INTERNET, TWGRas.SDK, TWGRas.SW_DIST, TWGRas.UTILITY, TWGRas.LCF, TWGRas.USER_ADMIN, TWGRas.LOG,
        TWGRas.UNIT_TEST, TWGRas.FILEFIND, TWGRas.AGENT, TWGRas.CIM, TWGRas.DMI, TWGRas.AIM, TWGRas.RSESSION,
        TWGRas.SERVICE_DESK, TWGRas.EX0, TWGRas.EX1, TWGRas.EX2, TWGRas.EX3, TWGRas.EX4, TWGRas.EX5, TWGRas.EX6,
        TWGRas.EX7, TWGRas.RDM, TWGRas.CAPMAN, TWGRas.SWREJUV, TWGRas.SYSAVAIL, TWGRas.SPM, TWGRas.OBJECT_API,
        TWGRas.POWER_API, TWGRas.HW_STATUS, TWGRas.PLATFORM, TWGRas.CHASSIS, TWGRas.RACK_MANAGER, TWGRas.MPA,
        TWGRas.SLP, TWGRas.SLOT_MANAGER, TWGRas.UMS, TWGRas.ASM, TWGRas.STOR_DEV_MGR, TWGRas.STOR_PERF_MGR,
        TWGRas.STOR_REPL_MGR, TWGRas.RAID, TWGRas.WEB_SERVICES, TWGRas.VMM, TWGRas.STORAGE, TWGRas.SW_HEALTH,
        TWGRas.TIER, TWGRas.HMC};
                   
private static final int MAXWAITTIME = 8000; /* largest wait time in ms       */
/**
 * Starting value of waittime, the pause in milliseconds after each update pass.
 */
private static final int MINWAITTIME = 2000; /* smallest wait time in ms      */
/**
 * Set by -w; it only changes the program name and options shown by cmdSyntax.
 */
private static boolean raswatch = false;    /* updating with raswatch?        */

/*--------------------------------------------------------------------------*/
/* Main variables                                                           */
/*--------------------------------------------------------------------------*/

private static              RandomAccessFile  in;                
/**
 * Byte offset just past the last record fully parsed; it survives reopening the file so that only
 * new records are printed, and it is reset to 0 when the file shrinks.
 */
private static long         pos;               /* offset being processed     */
private static boolean      end;               /* "end of file" flag         */

/*--------------------------------------------------------------------------*/
/* Command line options                                                     */
/*--------------------------------------------------------------------------*/

private static String       logName = "TWGRas.log"; /* log file name        */

private static byte []      buf = new byte[8192];  /* I/O buffer            */
private static int          bytesinbuf = 0;        /* number of bytes in    */
                                                   /* I/O buffer            */

private static boolean      showHigh = false;      /* show High use level?  */
/**
 * Set by -d; when false, the first open starts at the end of the file, so existing records are
 * skipped.
 */
private static boolean      showAll = false;       /* show all at startup?  */
private static boolean      showIds = false;       /* show component ids?   */
/**
 * Built from -mask hex digits and/or ORed component flags; it is consulted only when allcomps is
 * false.
 */
private static long         mask;                  /* component mask        */
private static boolean      allcomps = true;       /* all components?       */

/*--------------------------------------------------------------------------*/
/* Miscellaneous variables                                                  */
/*--------------------------------------------------------------------------*/

private static long        len;             /* log file length             */
/**
 * Loop condition of the open, read, close cycle in main.
 */
private static boolean     ok = true;       /* keep viewing the log?       */
/**
 * Lets main tell the first open, which picks the start offset, from later reopens, which check for
 * shrinkage.
 */
private static boolean     firstTime = true;/* first time the log is opened*/
/**
 * Null means no logger update is sent. An empty string, from -w or from -u given without a value,
 * means the local logger with no transport prefix.
 */
private static String      loggerAddr = null;     /* logger IPC address    */
private static int         waittime = MINWAITTIME;    /* time to wait     */
                                                      /* between passes   */
private static SimpleDateFormat formatter;  /* format date/time           */

/**
 * Required by SimpleDateFormat.format(Date, StringBuffer, FieldPosition); the field position it
 * reports is not used.
 */
private static FieldPosition fp = new FieldPosition(0);

/**
 * Maps each component flag to its padded name for -c output; main fills it before update runs.
 */
private static LongKeyTable compids = new LongKeyTable();

private static ServiceNode sn;

/*--------------------------------------------------------------------------*/
/*                                                                          */
/* Main                                                                     */
/*--------------------------------------------------------------------------*/

public static void main(String [] argv)
{
  // True means a syntax error or a help request, and in both cases usage has already been printed.
  if (ParseCommandLine(argv))
    System.exit(-1);

  // Only reached with -u or -w; a plain view skips straight to reading the file.
  if (loggerAddr != null)
  {
    // An empty address is left without any prefix, so it ends up as just the log file's base name.
    if (loggerAddr.length() > 0)
    {
      // A bare host gets a TCP/IP transport, for example "host" becomes "TCPIP::host::" and then
      // "TCPIP::host::TWGRas.log" once the file name is appended.
      if (loggerAddr.indexOf("::") < 0)
        loggerAddr = "TCPIP::"+loggerAddr;
      loggerAddr = loggerAddr+"::";
    }
                                         /* append the log file name       */
    int index = logName.lastIndexOf(File.separator);
    // Only the base name is sent, with the directory stripped using the local File.separator.
    if (index != -1)
      loggerAddr = loggerAddr 
                   +logName.substring(index+1);
    else
      loggerAddr = loggerAddr+logName;

    // All message types are requested, plus high-use ones only when -h was given.
    int types = TWGRas.RAS_MSG_ALL 
                | (showHigh ? TWGRas.RAS_MSG_HIGH : 0);

    System.out.println ("Updating RAS logger parms...");

    try
    {
      // A local factory is installed only if none was set, and this must happen before new
      // ServiceNode().
      if (ServiceNode.GetServiceNodeFactory() == null)
        ServiceNode.SetServiceNodeFactory(new com.syrerio.twg.libs.ServiceNodeLocalImplFactory());


      ServiceNode sn = new ServiceNode();
      boolean sent = false;
      // A send timeout is retried with no limit; any other nonzero return code closes the node and
      // exits.
      while (!sent)
      {
        // A fresh command is built on each attempt so that its return code reflects only that
        // send.
        TWGRasWatchCommand cmd = new TWGRasWatchCommand(loggerAddr,
                                                        allcomps ? TWGRas.ALL : mask,
                                                        types);
        sn.SendCommand(cmd);

        long rc = cmd.ReturnCode();
        
        if (rc == Command.CMDRET_SEND_TIMEOUT)
          System.out.println ("Error updating RAS logger parms - retrying");
        else
          if (rc != 0)
          {
            System.out.println ("Error updating RAS logger parms (rc="
                                +Command.ReturnCodeToString(rc)+")");
            sn.Close();
            System.exit(-1);
          }
          else
            sent = true;
      }
    }
    catch (InterruptedException e)
    {
      // An interrupt is only reported, and viewing still goes ahead; a ServiceNodeException ends
      // the program instead.
      System.out.println ("Error updating RAS logger parms; exception = "+e);
    }
    catch (ServiceNodeException e)
    {
      System.out.println ("Error updating RAS logger parms; exception = "+e);
      System.exit(-1);
    }
  }

  // Every printed line begins with this timestamp, followed by the level marker from addLevel.
  formatter = new SimpleDateFormat ("yyyy-MM-dd HH.mm.ss.SSS");

  if (allcomps)
    System.out.println ("Viewing log for all components");
  else
    System.out.println ("Viewing log for component mask 0x"
                        +Long.toHexString(mask));

  // Fills compids from the parallel arrays, so index i of compFlags maps to index i of compNames.
  for (int i=0;i<compFlags.length;i++)
    compids.InsertObject(compFlags[i],compNames[i]);

  /************************************************************************/
  /* Open log file                                                        */
  /************************************************************************/

  while (ok)
  {
    // The file is reopened on every cycle, so a log that was replaced under the same name is
    // picked up.
    try
    {
      in = new RandomAccessFile(logName,"r");
      len = in.length();
    }
    catch (FileNotFoundException e)
    {
      System.out.println ("Log file \""+logName+"\" not found");
      System.exit(-1);
    }
    catch (IOException e)
    {
      System.out.println ("Error opening log file \""+logName
                          +"\"; exception = "+e);
      System.exit(-1);
    }

    // On the first open pos stays 0 with -d, and is otherwise moved to the current end, so only
    // records written later are shown.
    if (firstTime)
    {
      firstTime = false;
      if (!showAll)
        pos = len;
    }
    else
      {
        // Shrinkage is taken as a new log. For example, with pos 5000 and a new length of 1200,
        // reading restarts at offset 0.
        if (len<pos)                 /* is log file shorter than before? */ 
        {
          pos = 0;                   /* it is - read from beginning      */
          System.out.println ("\n** NEW LOG FILE **");
        }
      }

    /********************************************************************/
    /* Process new records 5 times, waiting after each pass, then       */
    /* reopen the log file.                                             */
    /********************************************************************/

    Object waitObj = new Object();

    // With waittime at 2000 ms, this gives five passes over about ten seconds before the file is
    // closed and reopened.
    for (int i=0;i<5;i++)
    {
      update();

      // wait must be called while holding the monitor of waitObj; nothing notifies it, so it acts
      // as a timed pause.
      synchronized(waitObj)
      {
        try
        {
          waitObj.wait(waittime);
        }
        catch (InterruptedException e)
        {
        }
      }
    }

    // Closing here lets the next cycle reopen the file and compare its length against pos.
    try
    {
      in.close();
      in = null;
    }
    catch (IOException iox)
    {
      System.out.println ("Error closing log file \""+logName
                          +"\"; exception = "+iox);
      System.exit(-1);
    }
  }
}

/*--------------------------------------------------------------------------*/
/*                                                                          */
/* update - process any new log records                                     */
/*--------------------------------------------------------------------------*/

public static void update()
{
  try
  {
    // Restarts at the offset after the last complete record; a record cut off at the end on the
    // previous pass is read again from its start.
    in.seek(pos);
  }
  catch (IOException e)
  {
    System.out.println ("IOException on seek");
  }

  boolean eof = false;

  try
  {
    while ( !eof )
    {
      try
      {
        // Parses one record at the current file pointer, and pos moves forward only after a record
        // is read without an exception.
        TWGRasMsg msg = new TWGRasMsg(in);
        pos = in.getFilePointer();

        // A record is shown if it is not high-use, or -h was given, and it is also in one of the
        // selected components, or all components are selected.
        if ((showHigh || ((msg.type() & TWGRas.RAS_MSG_HIGH) == 0)) &&
            (allcomps || ((msg.component() & mask) != 0)))
        {
          StringBuffer sb = new StringBuffer();
          // The timestamp is appended directly to sb; fp is required by this overload of format.
          formatter.format(msg.timeStamp,sb,fp);
          addLevel(sb,msg.level());
          if (showIds)
            sb.append(compids.FindObject(msg.component()));
          sb.append(msg.text());
          System.out.println (sb.toString());
        }

      }
      catch (EOFException eofx)
      {
        // End of file ends this pass; pos still marks the last full record, so the next pass
        // resumes there.
        eof = true;
      }
      catch (IOException ioe)
      {
        // Any other read error also ends the pass, leaving pos where it was.
        eof = true;
      }
    }
  }
  catch (Exception e)
  {
    System.err.println ("Exception: "+e);
  }
}

/**
 * Appends a four-character marker for the message level, and the high-use and normal forms of a
 * level share a marker.
 */
public static void addLevel(StringBuffer sb, int lvl)
{
  switch(lvl)
  {
    case TWGRas.RAS_MSG_ENTRYH:
    case TWGRas.RAS_MSG_ENTRY:
      sb.append(" -> ");
      break;
    case TWGRas.RAS_MSG_EXITH:
    case TWGRas.RAS_MSG_EXIT:
      sb.append(" <- ");
      break;      
    case TWGRas.RAS_MSG_ENTRY_EXITH:
    case TWGRas.RAS_MSG_ENTRY_EXIT:
      sb.append(" <> ");
      break;      
    case TWGRas.RAS_MSG_DEBUGH:
    case TWGRas.RAS_MSG_DEBUG:
      sb.append(" -- ");
      break;      
    case TWGRas.RAS_MSG_DUMP_HEADERH:
    case TWGRas.RAS_MSG_DUMP_HEADER:
      sb.append(" ## ");
      break;      
    // Only the normal error level has a marker here.
    case TWGRas.RAS_MSG_ERROR:
      sb.append(" !! ");
      break;
    // Dump data lines get no marker, so their text follows the timestamp directly.
    case TWGRas.RAS_MSG_DUMP_DATAH:
    case TWGRas.RAS_MSG_DUMP_DATA:
      break;
    default:
      break;      
  }  
}

/*--------------------------------------------------------------------------*/
/*                                                                          */
/* ParseCommandLine - parse the command line                                */
/* Returns true if bad syntax                                               */
/*--------------------------------------------------------------------------*/

private static boolean ParseCommandLine( String [] argv )
{
  String arg = "";

  boolean syntaxError = false;

  // Maps lowercase keywords to component flags boxed as Long.
  Map compkeys = new HashMap();

  int count = compNames.length;

  // Three-letter prefixes are entered first. Where two names share a prefix, the later entry
  // replaces the earlier one, so "fil" maps to filefind rather than file_xfer.
  for (int i=0;i<count;i++)
    compkeys.put(compNames[i].substring(0,3),new Long(compFlags[i]));
  // Full names go in after the prefixes, so a full name wins over any prefix equal to it.
  for (int i=0;i<count;i++)                 /* the full component names   */
    compkeys.put(compNames[i].trim(),new Long(compFlags[i]));

  // Stops at the first error. An argument that starts with neither "-" nor, on Windows, "/" is
  // taken as the file name, and the last such argument wins.
  for (int i=0;i<argv.length && !syntaxError;i++)
  {
    if (argv[i].equals("?"))
    {
      cmdSyntax();
      syntaxError = true;
    }
    else
      if ((!argv[i].startsWith("-")) && 
          ((!com.syrerio.twg.libs.TWGEnvironment.isWindows()) ||
            (!argv[i].startsWith("/"))))
        logName = argv[i];
      else
      {
        // Drops the leading "-" or "/"; "=" then separates keyword and value, so "-mask=1f" gives
        // "mask" and "1f".
        arg = argv[i].substring(1);

        StringTokenizer st = new StringTokenizer(arg,"=");

        String keyword = st.nextToken();

        if (keyword.equals("?"))
        {
          cmdSyntax();
          syntaxError = true;
        }
        else
          if (keyword.equalsIgnoreCase("D") || 
              keyword.equalsIgnoreCase("DUMP"))
            showAll = true;
          else
            if (keyword.equalsIgnoreCase("H") || 
                keyword.equalsIgnoreCase("HIGH"))
              showHigh = true;
            else
              if (keyword.equalsIgnoreCase("C"))
                showIds = true;
              else
                if (keyword.equalsIgnoreCase("MASK"))
                {
                  // -mask without "=value" is an error, yet allcomps is already false at that
                  // point.
                  String parm = st.hasMoreTokens() ? st.nextToken() : null;
                  allcomps = false;
                  if (parm == null)
                  {
                    syntaxError = true;
                    System.out.println ("Invalid mask specified");
                  }
                  else
                    for (int j=0;j<parm.length();j++)
                    {
                      // Each hex digit shifts the mask left by four bits, so "1f" gives 0x1 and
                      // then 0x1f, which is 31; digits beyond sixteen push the high bits out of
                      // the long.
                      int digit = Character.digit(parm.charAt(j),16);
                      if (digit < 0)
                      {
                        syntaxError = true;
                        System.out.println ("Invalid mask specified");
                        break;
                      }
                      mask  = (mask << 4)+digit;
                    }
                }
                else
                if (keyword.equalsIgnoreCase("W"))
                {
                  // -w targets the local logger and switches the usage text to the raswatch form.
                  loggerAddr = "";
                  raswatch = true;
                }
                else
                  if (keyword.equalsIgnoreCase("U"))
                  {
                    try
                    {
                      // With no "=value", nextToken throws, and the address falls back to the
                      // local logger.
                      loggerAddr = st.nextToken();
                    }
                    catch (Exception e)
                    {
                      loggerAddr = "";
                    }
                  }
                else
                {
                  // Any other keyword must name a component.
                  Long compval = null;

                  try
                  {
                    // The full lowercase keyword is tried first, then its first three characters,
                    // so "-Engine" and "-engx" both select engine. A keyword shorter than three
                    // characters makes substring throw, which leaves compval null and reports an
                    // invalid argument.
                    compval = (Long)(compkeys.get(keyword.toLowerCase()));
                    if (compval == null)
                      compval = (Long)(compkeys.get( 
                                          keyword.substring(0,3).toLowerCase() ));
                  }
                  catch (Exception e)
                  {
                  }
                    
                  if (compval != null)
                  {
                    allcomps = false;
                    // Several component options OR their bits together, for example -engine
                    // -database.
                    mask |= compval;
                  }
                  else
                  {
                    syntaxError = true;
                    System.out.println("Invalid argument: "+argv[i]);
                    cmdSyntax();
                  }
                }
      }
  }
  
  // True stops main before any logger update or file access.
  return syntaxError;
}

/*--------------------------------------------------------------------------*/
/*                                                                          */
/* cmdSyntax - display the command line syntax                              */
/*--------------------------------------------------------------------------*/

private static void cmdSyntax()
{
  System.out.println();

  if (raswatch)
    System.out.print ("raswatch");
  else
    System.out.print ("rasview [-u=<ipcaddr>]");

  System.out.println (" [-c] [-d] [-h] [-mask=xxxxxxxxxxxxxxxx] [-component]"
                      +" [filename]");
  System.out.println();
  System.out.println ("where: filename default is TWGRas.log");
  if (!raswatch)
    System.out.println ("  -u=<ipcaddr>           = update logger parms"
                        +" (default ipcaddr is local)");
  System.out.println ("  -c                     = show component identifiers");
  System.out.println ("  -d or -dump            = dump log before viewing updates");
  System.out.println ("  -h or -high            = show \"high use\" messages");
  System.out.println ("  -mask=xxxxxxxxxxxxxxxx = component mask (up to 16 hex digits)");
  System.out.println ("  -component is one of the following components (default is all):");

  System.out.print ("     ");

  // Prints four padded names to a row, starting a new indented row after every fourth name.
  for (int i=1;i<=compNames.length;i++)
  {
    System.out.print (compNames[i-1]);
    if (i % 4 == 0)
      System.out.print ("\n     ");
  }
  
  System.out.println();
}

} /* end of RasView */
