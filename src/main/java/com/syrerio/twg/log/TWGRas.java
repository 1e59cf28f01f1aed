package com.syrerio.twg.log;

import com.syrerio.twg.libs.BadServiceNodeImplException;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.CommandCompleteListener;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.NullPrintStream;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.ServiceNodeImplFactory;
import com.syrerio.twg.libs.ServiceNodeInternalCommand;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.extevent.ExternalEvent;
import com.syrerio.twg.libs.extevent.ExternalEventListener;
import com.syrerio.twg.libs.extevent.ExternalEventWaiterException;
import com.syrerio.twg.netipc.TWGSetSvcNodePublicCmd;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TWGRas.java 
 *
 * TWGRas provides APIs for Reliability, Availability and Serviceability (RAS). 
 * In particular, it provides a consistent API for tracing, debugging, and 
 * logging to an output stream or a file. 
 * 
 * @see TWGLog
 **/
abstract public class TWGRas
{

  // Component Types
  public static final long CONSOLE = 0x00000001;
  public static final long DATABASE = 0x00000002;
  public static final long ENGINE = 0x00000004;
  public static final long INSTALL = 0x00000008;
  public static final long INVENTORY = 0x00000010;
  public static final long PROCESS_MGR = 0x00000020;
  public static final long NETIPC = 0x00000040;
  public static final long ALERTS = 0x00000080;

  public static final long FILE_XFER = 0x00000100;
  public static final long MONITORS = 0x00000200;
  public static final long REMOTE_CTL = 0x00000400;
  public static final long SCHEDULER = 0x00000800;
  public static final long SNMP = 0x00001000;
  public static final long TASK = 0x00002000;
  public static final long APP_MGMT = 0x00004000;
  public static final long TOPOLOGY = 0x00008000;

  public static final long INTERNET = 0x00010000;
  public static final long SDK = 0x00020000;
  public static final long SW_DIST = 0x00040000;
  public static final long UTILITY = 0x00080000;
  public static final long LCF = 0x00100000;
  public static final long USER_ADMIN = 0x00200000;
  public static final long LOG = 0x00400000;
  public static final long UNIT_TEST = 0x00800000;

  public static final long FILEFIND = 0x01000000;
  public static final long AGENT = 0x02000000;
  public static final long CIM = 0x04000000;
  public static final long DMI = 0x08000000;
  public static final long AIM = 0x10000000;
  public static final long RSESSION = 0x20000000;
  public static final long SERVICE_DESK = 0x40000000;

  // Reserved Exbox Components
  public static final long EX0 = 0x80000000L;
  public static final long EX1 = 0x80000000L;
  public static final long EX2 = 0x80000000L;
  public static final long EX3 = 0x80000000L;
  public static final long EX4 = 0x80000000L;
  public static final long EX5 = 0x80000000L;
  public static final long EX6 = 0x80000000L;
  public static final long EX7 = 0x80000000L;

  /**
   * From here on the bits lie above 32. The int overloads can never select them, so callers must
   * use the long overloads.
   */
  public static final long RDM = 0x100000000L;
  public static final long CAPMAN = 0x200000000L;
  public static final long SWREJUV = 0x400000000L;
  public static final long SYSAVAIL = 0x800000000L;
  public static final long SPM = 0x1000000000L;
  public static final long OBJECT_API = 0x2000000000L;
  public static final long POWER_API = 0x4000000000L;
  public static final long HW_STATUS = 0x8000000000L;
  public static final long PLATFORM = 0x10000000000L;
  public static final long CHASSIS = 0x20000000000L;
  public static final long RACK_MANAGER = 0x40000000000L;
  public static final long MPA = 0x80000000000L;
  public static final long SLP = 0x100000000000L;
  public static final long SLOT_MANAGER = 0x200000000000L;
  public static final long UMS = 0x400000000000L;
  public static final long ASM = 0x800000000000L;
  public static final long STOR_DEV_MGR = 0x1000000000000L;
  public static final long STOR_PERF_MGR = 0x2000000000000L;
  public static final long STOR_REPL_MGR = 0x4000000000000L;
  public static final long RAID = 0x8000000000000L;
  public static final long WEB_SERVICES = 0x10000000000000L;
  public static final long VMM = 0x20000000000000L;
  public static final long STORAGE = 0x40000000000000L;
  public static final long SW_HEALTH = 0x80000000000000L;
  public static final long TIER = 0x100000000000000L;
  public static final long HMC = 0x200000000000000L;

  /**
   *  Used to enable all component types
   **/
  public static final long ALL = 0xFFFFFFFFFFFFFFFFL;

  /**
   *  Used to disable all component types
   **/
  public static final long NONE = 0x0;

  /**
   * This is a cached copy of the logger's component mask, written only by updateStaticFlags(). The
   * entry, exit and debug calls gate on it before asking the logger.
   */
  static long currentComponents = NONE;

  public static boolean isTraceCONSOLE = false;
  public static boolean isTraceDATABASE = false;
  public static boolean isTraceENGINE = false;
  public static boolean isTraceINSTALL = false;
  public static boolean isTraceINVENTORY = false;
  public static boolean isTracePROCESS_MGR = false;
  public static boolean isTraceNETIPC = false;
  public static boolean isTraceALERTS = false;
  public static boolean isTraceFILE_XFER = false;
  public static boolean isTraceMONITORS = false;
  public static boolean isTraceREMOTE_CTL = false;
  public static boolean isTraceSCHEDULER = false;
  public static boolean isTraceSNMP = false;
  public static boolean isTraceTASK = false;
  public static boolean isTraceAPP_MGMT = false;
  public static boolean isTraceTOPOLOGY = false;
  public static boolean isTraceINTERNET = false;
  public static boolean isTraceSDK = false;
  public static boolean isTraceSW_DIST = false;
  public static boolean isTraceUTILITY = false;
  public static boolean isTraceLCF = false;
  public static boolean isTraceUSER_ADMIN = false;
  public static boolean isTraceLOG = false;
  public static boolean isTraceUNIT_TEST = false;
  public static boolean isTraceFILEFIND = false;
  public static boolean isTraceAGENT = false;
  public static boolean isTraceCIM = false;
  public static boolean isTraceDMI = false;
  public static boolean isTraceAIM = false;
  public static boolean isTraceRSESSION = false;
  public static boolean isTraceSERVICE_DESK = false;
  public static boolean isTraceEX0 = false;
  public static boolean isTraceEX1 = false;
  public static boolean isTraceEX2 = false;
  public static boolean isTraceEX3 = false;
  public static boolean isTraceEX4 = false;
  public static boolean isTraceEX5 = false;
  public static boolean isTraceEX6 = false;
  public static boolean isTraceEX7 = false;
  public static boolean isTraceRDM = false;
  public static boolean isTraceCAPMAN = false;
  public static boolean isTraceSWREJUV = false;
  public static boolean isTraceSYSAVAIL = false;
  public static boolean isTraceSPM = false;
  public static boolean isTraceOBJECT_API = false;
  public static boolean isTracePOWER_API = false;
  public static boolean isTraceHW_STATUS = false;
  public static boolean isTracePLATFORM = false;
  public static boolean isTraceCHASSIS = false;
  public static boolean isTraceRACK_MANAGER = false;
  public static boolean isTraceMPA = false;
  public static boolean isTraceSLP = false;
  public static boolean isTraceSLOT_MANAGER = false;
  public static boolean isTraceUMS = false;
  public static boolean isTraceASM = false;
  public static boolean isTraceSTOR_DEV_MGR = false;
  public static boolean isTraceSTOR_PERF_MGR = false;
  public static boolean isTraceSTOR_REPL_MGR = false;
  public static boolean isTraceRAID = false;
  public static boolean isTraceWEB_SERVICES = false;
  public static boolean isTraceVMM = false;
  public static boolean isTraceSTORAGE = false;
  public static boolean isTraceSW_HEALTH = false;
  public static boolean isTraceTIER = false;
  public static boolean isTraceHMC = false;

  public static boolean isTraceANY = false;

  // Types
  static int currentTypes = 0;

  public final static int RAS_MSG_ENTRY = 0x00000001;
  public final static int RAS_MSG_EXIT = 0x00000002;
  public final static int RAS_MSG_ENTRY_EXIT = 0x00000003;
  public final static int RAS_MSG_DEBUG = 0x00000004;
  public final static int RAS_MSG_ERROR = 0x00000020;
  public final static int RAS_MSG_DUMP_HEADER = 0x00000040;
  public final static int RAS_MSG_DUMP_DATA = 0x00000080;
  public final static int RAS_MSG_ALL = 0x7FFFFFFF;

  /**
   * The high flag is the int sign bit, so every ...H type constant is a negative int. RAS_MSG_ALL
   * leaves this bit out, while RAS_MSG_ALLH and RAS_ALL include it.
   */
  public final static int RAS_MSG_HIGH = 0x80000000;
  public final static int RAS_MSG_ENTRYH = 0x80000001;
  public final static int RAS_MSG_EXITH = 0x80000002;
  public final static int RAS_MSG_ENTRY_EXITH = 0x80000003;
  public final static int RAS_MSG_DEBUGH = 0x80000004;
  public final static int RAS_MSG_ERRORH = 0x80000020;
  public final static int RAS_MSG_DUMP_HEADERH = 0x80000040;
  public final static int RAS_MSG_DUMP_DATAH = 0x80000080;
  public final static int RAS_MSG_ALLH = 0xFFFFFFFF;

  public final static int RAS_MSG_NONE = 0x00000000;
  public final static int RAS_ALL = 0xFFFFFFFF;
  public final static int RAS_NONE = 0x00000000;
  public static boolean isTraceHigh = false;

  public final static int INIT_NONE = 0x0000;
  public final static int INIT_ENGINE = 0x0004;
  /**
   * INIT_AGENT is the only negative initializer value.
   */
  public final static int INIT_AGENT = -2; // 0xFFFFFFFE;
  public final static int INIT_CONSOLE = 0x0001;

  public static final String EVENT_TYPE_RASPARMUPD = "RASPARMUPD";

  public static final int CMD_WATCH = 0x0101;

  private static final String STR_NULL = "null";

  private static TWGRasLogger log = null;
  private static boolean initialized = false;
  private static boolean shutdown = false;
  private static String log_name = null;
  private static Thread checkerThread = null;
  private static int initValue = INIT_NONE;
  private static RasPropEventListener propEventListener = null;
  private static TWGRasConfigProperties props = null;

  private static ServiceNode svcnode = null;
  /**
   * The map is keyed by IPC address, so a second watch request from the same address replaces the
   * earlier watcher. Iteration must hold the map's own lock, as the synchronizedMap contract
   * requires.
   */
  private static Map watchers = Collections.synchronizedMap(new HashMap());

  private static boolean activeSysout = false;
  /**
   * These are captured at class load, before setSystemOut() can redirect them, so they can later
   * be restored.
   */
  private static PrintStream savedSystemErr = System.err;
  private static PrintStream savedSystemOut = System.out;
  private static PrintStream disabledPrintStream = null;

  /**
   * All members are static and the constructor is private, so no instances are ever made.
   */
  private TWGRas()
  {
  }

  /**
   * getNativeThreadID()
   * Return the native thread id of the current thread.
   * 
   * @see TWGLog.getNativeThreadID()
   *
   * @return native thread ID
   **/
  public static final int getNativeThreadID() {
    return TWGLog.getNativeThreadID();
  }

  /**
   * initialize()
   * Initialize RAS.
   * 
   * @see TWGLog.initialize()
   *
   * @param initializer initializer code
   */
  public static final void initialize(int initializer) {
    initialize("TWGRas", initializer);
  }

  /**
   * initialize()
   * Initialize RAS.
   * 
   * @see TWGLog.initialize()
   */
  public static final void initialize() {
    initialize("TWGRas", INIT_NONE);
  }

  /**
   * initialize()
   * Initialize RAS.
   * 
   * @see TWGLog.initialize()
   *
   * @param logName log name
   */
  public static final void initialize(String logName) {
    initialize(logName, INIT_NONE);
  }

  /**
   * initialize()
   * Initialize RAS.
   * 
   * @see TWGLog.initialize()
   *
   * @param logName log name
   * @param initializer initializer code
   */
  public static final void initialize(String logName, int initializer) {

    // Don't re-initialize
    if (initialized) {
      return;
    } else {
      initialized = true;
    }

    if ((initializer == INIT_AGENT) && TWGEnvironment.hasLogEngine()) {
      log_name = "TWGRasAgent";
    } else {
      log_name = logName;
    }
    initValue = initializer;

    // Initialize the logging stuff
    TWGLog.initialize(initializer);

    Exception ex = null;

    // Instantiate the appropriate concrete logging class and get an
    // instance of it
    try {
      String className = TWGEnvironment.getRasConfigPropClassName();
      Class classObject = Class.forName(className);
      props = (TWGRasConfigProperties) classObject.newInstance();
      props.load();

      className = props.getRasLoggerClassName();
      classObject = Class.forName(className);

      Class[] parameterTypes =
          new Class[] { log_name.getClass()
          };
      Method method = classObject.getMethod("getRasLoggerInstance", parameterTypes);
      if (method != null) {
        Object[] parameters =
            new Object[] { log_name
            };
        // getRasLoggerInstance must be a public static method taking one String, because it is
        // invoked with a null target. If any reflective step fails, log stays null and every
        // logging call afterwards ends in its NullPointerException handler.
        log = (TWGRasLogger) method.invoke(null, parameters);
      }
    } catch (ClassNotFoundException cnfx) {
      ex = cnfx;
    } catch (InstantiationException instx) {
      ex = instx;
    } catch (IllegalAccessException iacx) {
      ex = iacx;
    } catch (IllegalArgumentException iarx) {
      ex = iarx;
    } catch (InvocationTargetException itx) {
      ex = itx;
    } catch (NoSuchMethodException nsmx) {
      ex = nsmx;
    } catch (SecurityException sx) {
      ex = sx;
    }

    // On failure the configuration is never applied, and neither the checker thread nor the event
    // listener is started.
    if (ex != null) {
      // Error during instantiation of the logger -- got nowhere to report
      // this...
      System.err.println("TWGRas.initialize: " + "exception " + ex.getMessage());
      ex.printStackTrace();
    } else {
      initParmsAndWatchForUpdates();
    }
  }

  /**
   * terminate()
   * Terminate RAS.
   * 
   * @see TWGLog.terminate()
   **/
  public static final void terminate() {
    // shutdown is set before the interrupt. The checker wakes from its sleep, swallows the
    // InterruptedException, and then sees the flag and leaves its loop.
    shutdown = true;
    if (checkerThread != null) {
      checkerThread.interrupt();
      checkerThread = null;
    }
    if (propEventListener != null) {
      ExternalEvent.removeListener(EVENT_TYPE_RASPARMUPD, propEventListener);
      propEventListener = null;
    }
    if (svcnode != null) {
      try {
        svcnode.Close();
      } catch (ServiceNodeException snx) {
      }
      svcnode = null;
    }
    if (log != null) {
      log.term();
      log = null;
    }
    TWGLog.terminate();
  }

  /**
   * isInitialized()
   * Return true iff TWGRas has been initialized.
   * 
   * @return <b>true</b> if TWGRas has been initialized
   **/
  public static final boolean isInitialized() {
    return initialized;
  }

  public static final int getInitializer() {
    return initValue;
  }

  /**
   * isTraceEnabled()
   * Return true iff RAS tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for tracing
   **/
  public static final boolean isTraceEnabled(int component) {
    // The mask keeps the int from being sign-extended. Without it, an int argument of 0x80000000
    // would become 0xFFFFFFFF80000000L and select every component from bit 31 up. With the mask it
    // stays 0x80000000L.
    return isTraceEnabled(component & 0xFFFFFFFFL);
  }

  /**
   * isTraceEnabled()
   * Return true iff RAS tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for tracing
   **/
  public static final boolean isTraceEnabled(long component) {
    try {
      return log.traceOn(component, RAS_MSG_ENTRY_EXIT);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
      return false;
    }
  }

  /**
   * isTraceEnabledH()
   * Return true iff RAS high tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for tracing
   **/
  public static final boolean isTraceEnabledH(int component) {
    return isTraceEnabledH(component & 0xFFFFFFFFL);
  }

  /**
   * isTraceEnabledH()
   * Return true iff RAS high tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for tracing
   **/
  public static final boolean isTraceEnabledH(long component) {
    try {
      return log.traceOn(component, RAS_MSG_ENTRY_EXITH);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
      return false;
    }
  }

  /**
   * isDebugEnabled()
   * Return true iff RAS debug tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for debug tracing
   **/
  public static final boolean isDebugEnabled(int component) {
    return isDebugEnabled(component & 0xFFFFFFFFL);
  }

  /**
   * isDebugEnabled()
   * Return true iff RAS debug tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for debug tracing
   **/
  public static final boolean isDebugEnabled(long component) {
    // The cached mask from updateStaticFlags() is tested first, so the logger is not consulted at
    // all when the component shares no bit with it. isTraceEnabled() and isDumpEnabled() skip this
    // pre-check.
    if ((currentComponents & component) != 0) {
      try {
        return log.traceOn(component, RAS_MSG_DEBUG);
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
        return false;
      }
    }
    return false;
  }

  /**
   * isDebugEnabledH()
   * Return true iff RAS high debug tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for debug tracing
   **/
  public static final boolean isDebugEnabledH(int component) {
    return isDebugEnabledH(component & 0xFFFFFFFFL);
  }

  /**
   * isDebugEnabledH()
   * Return true iff RAS debug tracing is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for debug tracing
   **/
  public static final boolean isDebugEnabledH(long component) {
    // This additionally requires the high bit in the cached type mask. That cache is refreshed
    // only by updateStaticFlags().
    if (((currentComponents & component) != 0) && ((currentTypes & RAS_MSG_HIGH) != 0)) {
      try {
        return log.traceOn(component, RAS_MSG_DEBUGH);
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
        return false;
      }
    }
    return false;
  }

  /**
   * isDumpEnabled()
   * Return true iff RAS dump is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for dump
   **/
  public static final boolean isDumpEnabled(int component) {
    return isDumpEnabled(component & 0xFFFFFFFFL);
  }

  /**
   * isDumpEnabled()
   * Return true iff RAS dump is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for dump
   **/
  public static final boolean isDumpEnabled(long component) {
    try {
      return log.traceOn(component, RAS_MSG_DUMP_DATA);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
      return false;
    }
  }

  /**
   * isDumpEnabledH()
   * Return true iff RAS high dump is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for dump
   **/
  public static final boolean isDumpEnabledH(int component) {
    return isDumpEnabledH(component & 0xFFFFFFFFL);
  }

  /**
   * isDumpEnabledH()
   * Return true iff RAS high dump is enabled.
   * 
   * @param component IN - component types to check
   * 
   * @return <b>true</b> if the specified component is enabled for dump
   **/
  public static final boolean isDumpEnabledH(long component) {
    try {
      return log.traceOn(component, RAS_MSG_DUMP_DATAH);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
      return false;
    }
  }

  /**
   * setMaxFileSize()
   * Set the maximum file size.
   * 
   * @param maxFileSize IN - maximum file size in bytes
   **/
  public static final void setMaxFileSize(int maxFileSize) {
    try {
      log.setMaxFileSize(maxFileSize);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * setTarget()
   * Set the target where strings are logged.
   * 
   * @param target IN - where to direct output
   **/
  public static final void setTarget(int target) {
    TWGLog.setTarget(target);
  }

  /**
   * entry()
   * Log an entry message for the specified component.
   * 
   * @param component IN - component types to which the entry message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entry(int component, String message) {
    entry(component & 0xFFFFFFFFL, message);
  }

  /**
   * entry()
   * Log an entry message for the specified component.
   * 
   * @param component IN - component types to which the entry message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entry(long component, String message) {
    // This cheap check against the cached mask avoids calling the logger for disabled components.
    // Any single shared bit is enough to pass it.
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_ENTRY)) {
          log.formatEntry(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * entryH()
   * Log a high entry message for the specified component.
   * 
   * @param component IN - component types to which the entry message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryH(int component, String message) {
    entryH(component & 0xFFFFFFFFL, message);
  }

  /**
   * entryH()
   * Log a high entry message for the specified component.
   * 
   * @param component IN - component types to which the entry message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryH(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_ENTRYH)) {
          log.formatEntryH(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * entryExit()
   * Log an entry/exit message for the specified component.
   * 
   * @param component IN - component types to which the entry/exit message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryExit(int component, String message) {
    entryExit(component & 0xFFFFFFFFL, message);
  }

  /**
   * entryExit()
   * Log an entry/exit message for the specified component.
   * 
   * @param component IN - component types to which the entry/exit message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryExit(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_ENTRY_EXIT)) {
          log.formatEntryExit(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * entryExitH()
   * Log a high entry/exit message for the specified component.
   * 
   * @param component IN - component types to which the entry/exit message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryExitH(int component, String message) {
    entryExitH(component & 0xFFFFFFFFL, message);
  }

  /**
   * entryExitH()
   * Log a high entry/exit message for the specified component.
   * 
   * @param component IN - component types to which the entry/exit message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void entryExitH(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_ENTRY_EXITH)) {
          log.formatEntryExitH(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * exit()
   * Log an exit message for the specified component.
   * 
   * @param component IN - component types to which the exit message applies
   * @param message IN - the message to write
   **/
  public static final void exit(int component, String message) {
    exit(component & 0xFFFFFFFFL, message);
  }

  /**
   * exit()
   * Log an exit message for the specified component.
   * 
   * @param component IN - component types to which the exit message applies
   * @param message IN - the message to write
   **/
  public static final void exit(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_EXIT)) {
          log.formatExit(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * exitH()
   * Log a high exit message for the specified component.
   * 
   * @param component IN - component types to which the exit message applies
   * @param message IN - the message to write
   **/
  public static final void exitH(int component, String message) {
    exitH(component & 0xFFFFFFFFL, message);
  }

  /**
   * exitH()
   * Log a high exit message for the specified component.
   * 
   * @param component IN - component types to which the exit message applies
   * @param message IN - the message to write
   **/
  public static final void exitH(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_EXITH)) {
          log.formatExitH(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * debug()
   * Log a debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void debug(int component, String message) {
    debug(component & 0xFFFFFFFFL, message);
  }

  /**
   * debug()
   * Log a debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void debug(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_DEBUG)) {
          log.formatDebug(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * debug()
   * Log a debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   * @param e - exception or error to be logged
   **/
  public static final void debug(int component, String message, Throwable e) {
    debug(component & 0xFFFFFFFFL, message, e);
  }

  /**
   * debug()
   * Log a debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   * @param e - exception or error to be logged
   **/
  public static final void debug(long component, String message, Throwable e) {
    // Unlike debug(long, String), this does not test the cached component mask. The stack trace
    // goes through TWGRasWriter as separate debug output after formatDebug(). A null e throws
    // NullPointerException at printStackTrace, which the handler catches.
    try {
      if (log.traceOn(component, RAS_MSG_DEBUG)) {
        log.formatDebug(component, message, e);
        e.printStackTrace(new PrintWriter(new TWGRasWriter(component,
            RAS_MSG_DEBUG, log), true));
      }
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * debugH()
   * Log a high debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void debugH(int component, String message) {
    debugH(component & 0xFFFFFFFFL, message);
  }

  /**
   * debugH()
   * Log a high debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void debugH(long component, String message) {
    if ((currentComponents & component) != 0) {
      try {
        if (log.traceOn(component, RAS_MSG_DEBUGH)) {
          log.formatDebugH(component, message);
        }
      } catch (NullPointerException npe) {
        // Exception probably means we weren't initialized, so avoid NPE
        npe.printStackTrace();
      }
    }
  }

  /**
   * debugH()
   * Log a high debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   * @param e - exception or error to be logged
   **/
  public static final void debugH(int component, String message, Throwable e) {
    debugH(component & 0xFFFFFFFFL, message, e);
  }

  /**
   * debugH()
   * Log a high debug message for the specified component.
   * 
   * @param component IN - component types to which the debug message
   *          applies
   * @param message IN - the message to write
   * @param e - exception or error to be logged
   **/
  public static final void debugH(long component, String message, Throwable e) {
    try {
      if (log.traceOn(component, RAS_MSG_DEBUGH)) {
        log.formatDebugH(component, message, e);
        e.printStackTrace(new PrintWriter(new TWGRasWriter(component,
            RAS_MSG_DEBUGH, log), true));
      }
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * dump()
   * Dump a data structure in the log
   * 
   * @param component IN - component for which to dump data
   * @param message IN - a message to write. If there is not message to write, set this to null
   * @param data IN - the data to dump
   * @param dataLength IN - the number of bytes of data to dump
   **/
  public static final void dump(int component, String message, byte[] data,
      int dataLength) {
    dump(component & 0xFFFFFFFFL, message, data, dataLength);
  }

  /**
   * dump()
   * Dump a data structure in the log
   * 
   * @param component IN - component for which to dump data
   * @param message IN - a message to write. If there is not message to write, set this to null.
   * @param data IN - the data to dump
   * @param dataLength IN - the number of bytes of data to dump
   **/
  public static final void dump(long component, String message, byte[] data, int dataLength) {
    try {
      if (log.traceOn(component, RAS_MSG_DUMP_DATA)) {
        log.formatDump(component, message, data, dataLength);
      }
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * dumpH()
   * Dump a data structure in the log
   * 
   * @param component IN - component for which to dump data
   * @param message IN - a message to write. If there is not message to write, set this to null.
   * @param data IN - the data to dump
   * @param dataLength IN - the number of bytes of data to dump
   **/
  public static final void dumpH(int component, String message, byte[] data,
      int dataLength) {
    dumpH(component & 0xFFFFFFFFL, message, data, dataLength);
  }

  /**
   * dumpH()
   * Dump a data structure in the log
   * 
   * @param component IN - component for which to dump data
   * @param message IN - a message to write. If there is not message to write, set this to null.
   * @param data IN - the data to dump
   * @param dataLength IN - the number of bytes of data to dump
   **/
  public static final void dumpH(long component, String message, byte[] data,
      int dataLength) {
    try {
      if (log.traceOn(component, RAS_MSG_DUMP_DATAH)) {
        log.formatDumpH(component, message, data, dataLength);
      }
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * error()
   * Log an error message for the specified component.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void error(int component, String message) {
    error(component & 0xFFFFFFFFL, message);
  }

  /**
   * error()
   * Log an error message for the specified component.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void error(long component, String message) {
    // No trace-type test is made; error messages are always handed to the logger.
    try {
      log.formatError(component, message);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * error()
   * Log an error message for the specified component.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void error(int component, String message, Throwable e) {
    error(component & 0xFFFFFFFFL, message, e);
  }

  /**
   * error()
   * Log an error message for the specified component.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param message IN - the message to write
   **/
  public static final void error(long component, String message, Throwable e) {
    try {
      log.formatError(component, message, e);
      // Stack trace lines are written with type RAS_MSG_NONE.
      e.printStackTrace(new PrintWriter(new TWGRasWriter(component,
          RAS_MSG_NONE, log), true));
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
  }

  /**
   * error()
   * Log an error message for the specified component.
   * Error message coded into Throwable.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param e IN - the exception or error to log
   **/
  public static final void error(int component, Throwable e) {
    // e must not be null. A null getMessage() passes a null message on to the logger.
    error(component & 0xFFFFFFFFL, e.getMessage(), e);
  }

  /**
   * error()
   * Log an error message for the specified component.
   * Error message coded into Throwable.
   * 
   * @param component IN - component types to which the error message
   *          applies
   * @param e IN - the exception or error to log
   **/
  public static final void error(long component, Throwable e) {
    error(component, e.getMessage(), e);
  }

  /**
   * Returns true if writing output is enabled for System.out and System.err
   * 
   * @return true if sysout is enabled, false otherwise
   */
  public static final boolean getSysout() {
    return activeSysout;
  }

  /**
   * getComponents()
   * Get currently enabled components.
   * @return the currently enabled components
   **/
  public static final long getComponents()
  {
    try
    {
      return log.getComponents();
    }
    catch (NullPointerException npe)
    {
      // Exception probably means we weren't initialized; avoid NPE
      npe.printStackTrace();
      return 0;
    }
  }

  /**
   * enableComponent()
   * Enable the specified components.
   *
   * @param component IN - component types that the trace call
   *  is to apply.
   **/
  public static final void enableComponent(int component) {
    enableComponent(component & 0xFFFFFFFFL);
  }


  /**
   * enableComponent()
   * Enable the specified component(s).
   *
   * @param component IN - component types that the trace call
   *  is to apply.
   **/
  public static final void enableComponent(long component) {

    // This changes the stored properties, not the logger directly. The merge with watcher masks
    // that follows means a component some watcher asked for stays enabled even after
    // disableComponent() clears it here. Requires initialize() to have loaded props; with props
    // null this throws NullPointerException, which is not caught.
    props.setRasComponents(props.getRasComponents() | component);
    updateWatcherParms();

  }

  /**
   * disableComponent()
   * Disable the specified component(s).
   *
   * @param component IN - component types that the trace call
   *  is to apply.
   **/
  public static final void disableComponent(int component) {
    disableComponent(component & 0xFFFFFFFFL);
  }

  /**
   * disableComponent()
   * Disable the specified component(s).
   *
   * @param component IN - component types that the trace call
   *  is to apply.
   **/
  public static final void disableComponent(long component) {

    props.setRasComponents(props.getRasComponents() & ~component);
    updateWatcherParms();

  }

  /**
   * getTypes()
   * Get currently enabled types.
   * @return the currently enabled types
   **/
  public static final int getTypes()
  {
    try
    {
      return log.getTypes();
    }
    catch (NullPointerException npe)
    {
      // Exception probably means we weren't initialized; avoid NPE
      npe.printStackTrace();
      return 0;
    }
  }

  /**
   * This sets both the ENTRY and EXIT bits (0x3).
   */
  public static final void enableTrace() {

    props.setRasTypes(props.getRasTypes() | RAS_MSG_ENTRY_EXIT);
    updateWatcherParms();

  }

  /**
   * disableTrace()
   *
   **/
  public static final void disableTrace() {

    props.setRasTypes(props.getRasTypes() & ~RAS_MSG_ENTRY_EXIT);
    updateWatcherParms();

  }

  /**
   * enableDebug()
   *
   **/
  public static final void enableDebug() {

    props.setRasTypes(props.getRasTypes() | RAS_MSG_DEBUG);
    updateWatcherParms();

  }

  /**
   * disableDebug()
   *
   **/
  public static final void disableDebug() {

    props.setRasTypes(props.getRasTypes() & ~RAS_MSG_DEBUG);
    updateWatcherParms();

  }

  /**
   * enableDump()
   *
   **/
  public static final void enableDump() {

    props.setRasTypes(props.getRasTypes() | RAS_MSG_DUMP_DATA);
    updateWatcherParms();

  }

  /**
   * disableDump()
   *
   **/
  public static final void disableDump() {

    props.setRasTypes(props.getRasTypes() & ~RAS_MSG_DUMP_DATA);
    updateWatcherParms();

  }

  /**
   * enableHigh()
   *
   **/
  public static final void enableHigh() {

    props.setRasTypes(props.getRasTypes() | RAS_MSG_HIGH);
    updateWatcherParms();

  }

  /**
   * disableHigh()
   *
   **/
  public static final void disableHigh() {

    // props.getRasHigh() is ORed back in when the watcher merge runs. If that property is true,
    // the high bit stays set in the logger after this call.
    props.setRasTypes(props.getRasTypes() & ~RAS_MSG_HIGH);
    updateWatcherParms();

  }

  /**
   * enableAll()
   *
   **/
  public static final void enableAll() {

    // 0x7FFFFFFF sets every type except the high bit, which keeps its previous value.
    props.setRasTypes(props.getRasTypes() | RAS_MSG_ALL);
    updateWatcherParms();

  }

  /**
   * enableAllH()
   *
   **/
  public static final void enableAllH() {

    props.setRasTypes(props.getRasTypes() | RAS_MSG_ALLH);
    updateWatcherParms();

  }

  /**
   * disableAll()
   *
   **/
  public static final void disableAll() {

    // ANDing with zero clears every type bit, the high bit included.
    props.setRasTypes(props.getRasTypes() & RAS_MSG_NONE);
    updateWatcherParms();

  }

  /**
   * enableType()
   *
   * @param type - type values
   *
   **/
  public static final void enableType(int type) {

    // Any bit combination is accepted, the high bit included.
    props.setRasTypes(props.getRasTypes() | type);
    updateWatcherParms();

  }

  /**
   * disableType()
   *
   * @param type - type values
   *
   **/
  public static final void disableType(int type) {

    props.setRasTypes(props.getRasTypes() & ~type);
    updateWatcherParms();

  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(boolean b) {
    return String.valueOf(b);
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods.
   */
  public static final String toString(byte[] data) {
    return (data == null ? STR_NULL : "byte[" + Integer.toString(data.length)
        + "]");
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(char c) {
    return String.valueOf(c);
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(char[] data) {
    return (data == null ? STR_NULL : String.valueOf(data));
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(int i) {
    return String.valueOf(i);
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(long l) {
    return String.valueOf(l);
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(float f) {
    return String.valueOf(f);
  }

  /**
   * toString()
   * 
   * Return string representation of primitives.  It provides consistent
   * handling of null for the char[] objects.  Invoke this method and not
   * it collateral methods. 
   */
  public static final String toString(double d) {
    return String.valueOf(d);
  }

  /**
   * toString()
   * 
   * Return string representation of objects.
   * -) It provides consistent handling of null for the char[] objects. 
   * -) It operates on non-char arrays.
   * -) It uses the object's toString() method.
   */
  public static final String toString(Object obj) {
    return (obj == null ? STR_NULL : obj.toString());
  }

  /**
   * Set whether writing output to System.out and System.err is enabled or
   * disabled.  Note that TWGOutput is also set to the same enabled/disabled
   * setting.
   * 
   * @param enabled true to enable writing to sysout, false otherwise
   * @see com.syrerio.twg.log.TWGOutput
   */
  public static void setSystemOut(boolean enabled) {
    // activeSysout and TWGOutput follow the argument for every target. System.out and System.err
    // are replaced only when the target is RAS_OUT_FILE. The replacement runs privileged because
    // System.setOut and System.setErr are permission-checked under a SecurityManager.
    activeSysout = enabled;
    TWGOutput.setEnabled(enabled);
    if (TWGLog.getTarget() == TWGRasConfigProperties.RAS_OUT_FILE) {
      AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          if (enabled) {
            // This restores the streams captured when the class was loaded.
            System.setErr(savedSystemErr);
            System.setOut(savedSystemOut);
          } else {
            // Both streams receive the same lazily created NullPrintStream.
            PrintStream disabledPrintStream = getDisabledPrintStream();
            System.setErr(disabledPrintStream);
            System.setOut(disabledPrintStream);
          }
          return null;
        }
      });
    }

  }

  private static PrintStream getDisabledPrintStream() {
    if (disabledPrintStream == null)
      disabledPrintStream = new NullPrintStream();
    return disabledPrintStream;
  }

  /**
   * The listener registers itself on construction, so construction throws if registration fails.
   * terminate() removes it.
   */
  private static class RasPropEventListener implements ExternalEventListener {

    RasPropEventListener() throws ExternalEventWaiterException {

      ExternalEvent.addListener(EVENT_TYPE_RASPARMUPD, this);

    }

    /**
     * Synchronized so that concurrent update events are applied to props one at a time.
     */
    public synchronized void receiveExternalEvent(ExternalEvent event) {

      // Only events whose source equals the event type name are handled.
      if (!event.getSource().equals(EVENT_TYPE_RASPARMUPD)) {
        return;
      }

      byte[] data = null;

      System.out.println("TWGRas.receiveExternalEvent: RAS parm update event received");

      // The payload is 13 bytes: byte 0 is the sysout flag, bytes 1 to 8 are the component mask,
      // and bytes 9 to 12 are the type mask. Bytes past offset 12 are ignored. A missing or
      // shorter payload makes the listener reload the configuration properties instead.
      if (((data = event.getData()) == null) ||
          (data.length < 13)) {
        TWGRas.updateConfigParms();
      } else {

        int offset = 0;

        boolean sysout = (data[offset++] != 0) ? true : false;

        // Note: Java longs are big endian but RAS components are in
        // little endian so beware!
        long components = IntelByteBuffer.ReadLong64(data, offset);
        offset += 8;

        // Note: Might be extracting traceHigh here as well
        int types = IntelByteBuffer.ReadLONG(data, offset);

        // Update props
        props.setSystemOut(sysout);
        // The payload replaces the stored values outright. Watcher masks are merged back in by
        // updateWatcherParms().
        props.setRasComponents(components);
        props.setRasTypes(types);

        updateWatcherParms();

      }

    }

  }

  private static void initParmsAndWatchForUpdates() {

    updateConfigParms();

    // Target 2 is polled by the checker thread. RAS_OUT_FILE is updated through events. Any other
    // target gets neither.
    if (TWGLog.getTarget() == 2) {
      startChecker();
    } else  {

      if (TWGLog.getTarget() == TWGRasConfigProperties.RAS_OUT_FILE) {

        // Setup an ExternalEventListener to catch all RAS parm updates

        try {
          // If registration fails, parameter updates by event are never received.
          propEventListener = new RasPropEventListener();
        } catch (ExternalEventWaiterException eewx) {
          // Do nothing
        }

        // Initialize the RAS static flags

        try {
          log.updateParms();
        } catch (NullPointerException npe) {
          // Exception probably means we weren't initialized, so avoid NPE
          npe.printStackTrace();
        }

      }

    }

  }

  static public void initServiceNode() {

    try {

      ServiceNodeImplFactory snif = ServiceNode.GetServiceNodeFactory();

      // For example, the default log name gives "TWGRas.log". Before initialize() runs, log_name
      // is null and the name becomes "null.log".
      String nodeName = log_name + ".log";

      // Only one node is created per name. If a connection with this name is already active,
      // nothing is created and svcnode stays as it was.
      if (!snif.ConnectionActive(nodeName)) {

        svcnode = new TWGRasServiceNode(nodeName);

        Command cmd = new TWGSetSvcNodePublicCmd(svcnode.Name());
        svcnode.SendCommand(cmd);
        // A non-zero return code is only reported; the node is kept.
        if (cmd.ReturnCode() != 0) {
          System.err.println("TWGRas.initServiceNode: "
              + "TWGSetSvcNodePublicCmd("
              + svcnode.Name() + "); rc = " + cmd.ReturnCode());
        }
      }

    } catch (ServiceNodeException snx) {
      System.err.println("TWGRas.initServiceNode: " + "exception " + snx.getMessage());
      snx.printStackTrace();
    } catch (InterruptedException ix) {
      System.err.println("TWGRas.initServiceNode: " + "exception " + ix.getMessage());
      ix.printStackTrace();
    }

  }

  private static void startChecker() {

    // The checker polls the logger's masks every 10 seconds. As a daemon thread it does not keep
    // the JVM alive.
    Runnable checker = new Runnable() {

      public void run() {

        while (!shutdown) {

          updateStaticFlags();

          try {
            Thread.sleep(10000);
          } catch (InterruptedException ix) {
          }

        }

      }

    };

    checkerThread = new Thread(checker, "TWGRas <checker>");
    checkerThread.setPriority(checkerThread.getPriority() + 1);

    checkerThread.setDaemon(true);
    checkerThread.start();

  }

  /**
   * If reloading fails, the previously loaded properties stay in use.
   */
  private static void updateConfigParms() {

    try {
      props.update();
    } catch (IOException iox) {
      // Something went wrong reloading properties; we'll continue to use
      // what we had previously
    }

    // Console initialization forces the sysout target and applies props directly, without merging
    // watcher masks.
    if (initValue == INIT_CONSOLE) {

      setTarget(TWGRasConfigProperties.RAS_OUT_SYSOUT);

      updateParms(props.getSystemOut(), props.getRasComponents(),
          (props.getRasTypes() | (props.getRasHigh() ? RAS_MSG_HIGH : 0)));

    } else {

      int target = props.getRasOutput();

      // Without an explicit output, route to target 2 when a log engine is present (agents excluded)
      if (target == TWGRasConfigProperties.RAS_OUT_FILE && TWGEnvironment.hasLogEngine() && initValue != INIT_AGENT) {
        target = 2;
      }

      setTarget(target);

      if ((initValue == INIT_ENGINE) || (initValue == INIT_AGENT)) {
        // The size property is in kilobytes; for example, 512 gives 524288 bytes. Values above
        // 2097151 overflow the int product.
        setMaxFileSize(props.getRasSize() * 1024);
      }

      updateWatcherParms();

    }

  }

  /**
   * If log is null, the mask reads as 0. Every flag is then cleared and all calls gated on the
   * cache become no-ops. The flags are recomputed only when the mask differs from the cached one.
   */
  private static void updateStaticFlags() {

    long components = 0;
    try {
      components = log.getComponents();
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
    if (components != currentComponents) {

      System.out.println("RAS component mask changed from 0x"
          + Long.toHexString(currentComponents) + " to 0x"
          + Long.toHexString(components));


      isTraceCONSOLE = ((components & CONSOLE) != 0 ? true : false);
      isTraceDATABASE = ((components & DATABASE) != 0 ? true : false);
      isTraceENGINE = ((components & ENGINE) != 0 ? true : false);
      isTraceINSTALL = ((components & INSTALL) != 0 ? true : false);
      isTraceINVENTORY = ((components & INVENTORY) != 0 ? true : false);
      isTracePROCESS_MGR = ((components & PROCESS_MGR) != 0 ? true : false);
      isTraceNETIPC = ((components & NETIPC) != 0 ? true : false);
      isTraceALERTS = ((components & ALERTS) != 0 ? true : false);
      isTraceFILE_XFER = ((components & FILE_XFER) != 0 ? true : false);
      isTraceMONITORS = ((components & MONITORS) != 0 ? true : false);
      isTraceREMOTE_CTL = ((components & REMOTE_CTL) != 0 ? true : false);
      isTraceSCHEDULER = ((components & SCHEDULER) != 0 ? true : false);
      isTraceSNMP = ((components & SNMP) != 0 ? true : false);
      isTraceTASK = ((components & TASK) != 0 ? true : false);
      isTraceAPP_MGMT = ((components & APP_MGMT) != 0 ? true : false);
      isTraceTOPOLOGY = ((components & TOPOLOGY) != 0 ? true : false);
      isTraceINTERNET = ((components & INTERNET) != 0 ? true : false);
      isTraceSDK = ((components & SDK) != 0 ? true : false);
      isTraceSW_DIST = ((components & SW_DIST) != 0 ? true : false);
      isTraceUTILITY = ((components & UTILITY) != 0 ? true : false);
      isTraceLCF = ((components & LCF) != 0 ? true : false);
      isTraceUSER_ADMIN = ((components & USER_ADMIN) != 0 ? true : false);
      isTraceLOG = ((components & LOG) != 0 ? true : false);
      isTraceUNIT_TEST = ((components & UNIT_TEST) != 0 ? true : false);
      isTraceFILEFIND = ((components & FILEFIND) != 0 ? true : false);
      isTraceAGENT = ((components & AGENT) != 0 ? true : false);
      isTraceCIM = ((components & CIM) != 0 ? true : false);
      isTraceDMI = ((components & DMI) != 0 ? true : false);
      isTraceAIM = ((components & AIM) != 0 ? true : false);
      isTraceRSESSION = ((components & RSESSION) != 0 ? true : false);
      isTraceSERVICE_DESK = ((components & SERVICE_DESK) != 0 ? true : false);
      isTraceEX0 = ((components & EX0) != 0 ? true : false);
      isTraceEX1 = ((components & EX1) != 0 ? true : false);
      isTraceEX2 = ((components & EX2) != 0 ? true : false);
      isTraceEX3 = ((components & EX3) != 0 ? true : false);
      isTraceEX4 = ((components & EX4) != 0 ? true : false);
      isTraceEX5 = ((components & EX5) != 0 ? true : false);
      isTraceEX6 = ((components & EX6) != 0 ? true : false);
      isTraceEX7 = ((components & EX7) != 0 ? true : false);
      isTraceRDM = ((components & RDM) != 0 ? true : false);
      isTraceCAPMAN = ((components & CAPMAN) != 0 ? true : false);
      isTraceSWREJUV = ((components & SWREJUV) != 0 ? true : false);
      isTraceSYSAVAIL = ((components & SYSAVAIL) != 0 ? true : false);
      isTraceSPM = ((components & SPM) != 0 ? true : false);
      isTraceOBJECT_API = ((components & OBJECT_API) != 0 ? true : false);
      isTracePOWER_API = ((components & POWER_API) != 0 ? true : false);
      isTraceHW_STATUS = ((components & HW_STATUS) != 0 ? true : false);
      isTracePLATFORM = ((components & PLATFORM) != 0 ? true : false);
      isTraceCHASSIS = ((components & CHASSIS) != 0 ? true : false);
      isTraceRACK_MANAGER = ((components & RACK_MANAGER) != 0 ? true : false);
      isTraceMPA = ((components & MPA) != 0 ? true : false);
      isTraceSLP = ((components & SLP) != 0 ? true : false);
      isTraceSLOT_MANAGER = ((components & SLOT_MANAGER) != 0 ? true : false);
      isTraceUMS = ((components & UMS) != 0 ? true : false);
      isTraceASM = ((components & ASM) != 0 ? true : false);
      isTraceSTOR_DEV_MGR = ((components & STOR_DEV_MGR) != 0 ? true : false);
      isTraceSTOR_PERF_MGR = ((components & STOR_PERF_MGR) != 0 ? true : false);
      isTraceSTOR_REPL_MGR = ((components & STOR_REPL_MGR) != 0 ? true : false);
      isTraceRAID = ((components & RAID) != 0 ? true : false);
      isTraceWEB_SERVICES = ((components & WEB_SERVICES) != 0 ? true : false);
      isTraceVMM = ((components & VMM) != 0 ? true : false);
      isTraceSW_HEALTH = ((components & SW_HEALTH) != 0 ? true : false);

      isTraceSTORAGE = ((components & STORAGE) != 0 ? true : false);
      isTraceTIER = ((components & TIER) != 0 ? true : false);

      isTraceHMC = ((components & HMC) != 0 ? true : false);

      // ANY is true when at least one bit of the mask is set.
      isTraceANY = ((components & ALL) != 0 ? true : false);

    }

    currentComponents = components;

    int traceTypes = 0;
    try {
      traceTypes = log.getTypes();
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }
    if (traceTypes != currentTypes) {

      System.out.println("RAS type mask changed from 0x" + Integer.toHexString(currentTypes)
          + " to 0x" + Integer.toHexString(traceTypes));

      // isTraceHigh follows the sign bit of the type mask.
      if ((traceTypes & RAS_MSG_HIGH) != 0) {
        isTraceHigh = true;
      } else {
        isTraceHigh = false;
      }

      currentTypes = traceTypes;

    }

  }

  public static PrintStream getSavedSystemOut() {
    return savedSystemOut;
  }

  public static PrintStream getSavedSystemErr() {
    return savedSystemErr;
  }

  static class TWGRasServiceNode extends ServiceNode {

    TWGRasServiceNode(String name) throws ServiceNodeException, BadServiceNodeImplException {

      super(name);

      // The period is 120000 ms.
      SetPeriodicCallback(2 * 60 * 1000); // 2 minutes

    }

    public boolean CommandReceived(Command cmd) {

      Watcher watcher;

      // Unknown command codes get return code 1. Every command is reported as handled.
      switch ((int) cmd.CommandCode()) {

        case CMD_WATCH:

          watcher =
              new Watcher(cmd.DestinationAddress(), TWGRasWatchCommand
                  .getComponents(cmd), TWGRasWatchCommand.getTypes(cmd));

          System.out.println("TWGRas.TWGRasServiceNode.CommandReceived: " + "Add watcher at "
              + watcher.ipcAddr);

          // The watcher is added, and then the logger masks are recomputed so its bits take
          // effect.
          watchers.put(watcher.ipcAddr, watcher);

          updateWatcherParms();

          cmd.SetReturnCode(0);

          break;

        default:

          cmd.SetReturnCode(1);

          break;

      }

      return true;

    }

    public boolean PeriodicCallback() {

      synchronized (watchers) {
        Collection values = watchers.values();
        int size = values.size();
        // The loop works on an array copy, so a watcher removed while it runs does not disturb it.
        Watcher[] watcher = (Watcher[]) values.toArray(new Watcher[size]);
        for (int i = 0; i < size; i++) {
          watcher[i].termIfInactive();
        }
      }

      return true;

    }

  }

  /**
   * The logger receives the union of the properties and every registered watcher. For example,
   * props components CONSOLE (0x1) plus a watcher asking for ENGINE (0x4) gives 0x5. Watchers can
   * only add bits, so a bit one of them asks for stays on until that watcher is removed.
   */
  private static void updateWatcherParms() {

    long components = props.getRasComponents();
    int types = (props.getRasTypes() | (props.getRasHigh() ? RAS_MSG_HIGH : 0));

    synchronized (watchers) {

      Iterator iterator = watchers.values().iterator();

      while (iterator.hasNext()) {
        Watcher watcher = (Watcher) iterator.next();
        components |= watcher.components;
        types |= watcher.types;
      }

    }

    updateParms(props.getSystemOut(), components, types);

    try {
      log.updateParms();
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }

  }

  /**
   * setSystemOut runs first, and updateStaticFlags() last, so the cached flags match the new
   * masks.
   */
  static void updateParms(boolean sysout, long components, int types) {

    setSystemOut(sysout);

    try {
      // Each mask is cleared in full before the new one is applied, so bits dropped from
      // components or types do not linger.
      log.unsetComponent(ALL);
      log.setComponent(components);
      log.unsetType(RAS_ALL);
      log.setType(types);
    } catch (NullPointerException npe) {
      // Exception probably means we weren't initialized, so avoid NPE
      npe.printStackTrace();
    }

    updateStaticFlags();

  }

  /**
   * A watcher is a remote requester, identified by its IPC address. Its component and type masks
   * are ORed into the logger's masks for as long as it stays registered.
   */
  static class Watcher implements CommandCompleteListener {

    String ipcAddr = null;
    long components = NONE;
    int types = RAS_NONE;

    Watcher(String ipcAddr, long components, int types) {
      this.ipcAddr = ipcAddr;
      this.components = components;
      this.types = types;
    }

    void termIfInactive() {

      // The local copy keeps a concurrent terminate() that nulls svcnode from causing a
      // NullPointerException between the check and the send.
      ServiceNode sn = svcnode;

      if (sn != null) {

        // Probe the watcher; a failed reply removes it in CommandComplete()
        ServiceNodeInternalCommand cmd = new ServiceNodeInternalCommand(0L, this);

        cmd.SetDestinationAddress(ipcAddr);

        try {
          // A send failure is only logged. The watcher stays registered until a probe completes
          // with a non-zero return code.
          sn.SendAsynchCommand(cmd);
        } catch (InterruptedException ix) {
          System.err.println("TWGRas.Watcher.termIfInactive: " + "exception " + ix.getMessage());
          ix.printStackTrace();
        } catch (ServiceNodeException snx) {
          System.err.println("TWGRas.Watcher.termIfInactive: " + "exception " + snx.getMessage());
          snx.printStackTrace();
        }

      }

    }

    /**
     * Removal is followed by a recompute, so the removed watcher's bits leave the logger masks.
     */
    private void term() {
      System.out.println("TWGRas.Watcher.term: " + "Remove inactive watcher at " + ipcAddr);
      watchers.remove(ipcAddr);
      updateWatcherParms();
    }

    public void CommandComplete(Command cmd) {
      // Any non-zero return code counts as inactive.
      if (cmd.ReturnCode() != 0) {
        term();
      }
    }

  }

}
