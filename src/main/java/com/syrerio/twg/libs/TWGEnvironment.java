package com.syrerio.twg.libs;

import com.syrerio.twg.libs.as400.AS400Config;
import com.syrerio.twg.libs.extevent.BadExternalEventWaiterImplException;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Defines constants that control the behavior of the TWGConsole JVM. Values
 * in this class typically vary for different operating systems and/or across
 * releases.
 */

public class TWGEnvironment
{
	public static final String PROP_DIR_ROOT       = "twg.directory.root";
	public static final String PROP_DIR_BIN        = "twg.directory.bin";
	public static final String PROP_DIR_CLASSES    = "twg.directory.classes";
	public static final String PROP_DIR_DATA       = "twg.directory.data";
	public static final String PROP_DIR_DATABASE   = "twg.directory.database";
	public static final String PROP_DIR_EXTENSIONS = "twg.directory.extensions";
	public static final String PROP_DIR_JRE        = "twg.directory.jre";
	public static final String PROP_DIR_LIB        = "twg.directory.lib";
	public static final String PROP_DIR_LOG        = "twg.directory.log";
	public static final String PROP_DIR_PRODDATA   = "twg.directory.proddata";
	public static final String PROP_DIR_PRODINFO   = "twg.directory.prodinfo";
	public static final String PROP_DIR_SECMODS    = "twg.directory.secmods";
	public static final String PROP_DIR_SUPPORT    = "twg.directory.support";
	public static final String PROP_DIR_TEMPDATA   = "twg.directory.tempdata";
	
	public static final String PROP_ERROR_HANDLER  = "twg.classname.error.handler";
	
    /**
     * Operating system type.
     */
    public static final int OS_TYPE_OTHER      = 0;
    /**
     * These values are also indexes into tme_interp_type, so they must stay contiguous from 0.
     * Each constant must keep the position of its tag in that array.
     */
    public static final int OS_TYPE_NT         = 1;
    public static final int OS_TYPE_OS400      = 2;
    public static final int OS_TYPE_AIX        = 3;
    public static final int OS_TYPE_HPUX       = 4;
    public static final int OS_TYPE_UNIXWARE   = 5;
    public static final int OS_TYPE_LINUX      = 6;
    public static final int OS_TYPE_SOLARIS    = 7;
    public static final int OS_TYPE_WIN9X      = 8;
    public static final int OS_TYPE_DYNIX      = 9;
    
    
    /**
     * Tags for TME interpreters, indexed by OS type.
     */
    public static final String tme_interp_type[] = {
        "other",       /* Other or unknown OS type */
        "w32-ix86",    /* 32-bit Intel Windows */
        "os400",       /* As/400 */
        "aix4-r1",     /* AIX */
        "hpux10",      /* HPUX */
        "uw2-ix86",    /* UnixWare */
        "linux",       /* Linux */
        "solaris2",    /* Solaris */
        "win95",       /* Windows 9x */
        "sequent"      /* Dynix/ptx */
    };

    // libraries that loadLibrary treats as already loaded
    private static final String[] native_libs_default = new String[] {
        "bmfsfunc",
        "bmjniipc",
        "TWGLogJNI",
        "TWGRegistry",
        "twgerjni",
        "twgusrsc"
    };
    
    // libraries treated as already loaded on Windows and unknown systems
    private static final String[] native_libs_WIN_OR_OTHER = new String[] {
		""
    };
    
	
    /**
     * Field initializers run in textual order, so this getBinDirectory call runs during class
     * loading, before the "= null" initializers of root_dir and bin_dir below and before the
     * static block. Those later steps clear the cached directories it filled, so later calls read
     * the properties again. The command text itself is fixed here, so twg.directory.bin or
     * twg.directory.root must already be set when this class loads to affect it.
     */
    private static final String config_props_os400[][] = {
    	{"twg.start.java",
		(new StringBuffer()).append(getBinDirectory())  
        	.append(File.separator).append("twgjava -child")
        	.append(" -Xms{2} -Xmx{3} {0} {1}").toString()
    	},
        {"twg.database.enabled", "1"},
    	{"twg.database.jdbc.driver.name", "com.ibm.db2.jdbc.app.DB2Driver"},
    	{"twg.database.jdbc.subprotocol", "db2"},
        {"twg.task.synch.timeout", "600000"},
        {"twg.task.svcnode.timeout", "300000"}
    };

	/**
	 * The driver class names here and for OS/400 differ in the case of their first package
	 * segment, "COM" versus "com". Java class names are case-sensitive, so these name two
	 * different classes.
	 */
	private static final String config_props_unix[][] = {
		{"twg.start.java",
		(new StringBuffer()).append("sh ").append(getBinDirectory()) 
        .append(File.separator).append("twgjava -child")
        .append(" -Xms{2} -Xmx{3} {0} {1}").toString()
		}, 
		{"twg.database.jdbc.driver.name", "COM.ibm.db2.jdbc.app.DB2Driver"},
        {"twg.database.jdbc.subprotocol", "db2"}
	};
	
    /**
     * OS/400 is not in this set, so isUNIX() is false there and callers test OS/400 separately.
     */
    private static final int UNIX_OS_TYPES[] = {
        OS_TYPE_AIX,
        OS_TYPE_HPUX,
        OS_TYPE_UNIXWARE,
        OS_TYPE_LINUX,
        OS_TYPE_SOLARIS,
        OS_TYPE_DYNIX
    };
    
    private static final int AIX_OS_TYPES[] = {
        OS_TYPE_AIX
    };
    
    private static final int LINUX_OS_TYPES[] = {
        OS_TYPE_LINUX
    };
    
	private static final int OS400_OS_TYPES[] = { OS_TYPE_OS400 };
    
    /**
     * Linux and UnixWare are in both this set and UNIX_OS_TYPES, so isPCHardware() and isUNIX()
     * can both be true.
     */
    private static final int PC_OS_TYPES[] = {
        OS_TYPE_NT,
        OS_TYPE_WIN9X,
        OS_TYPE_LINUX,
        OS_TYPE_UNIXWARE
    };
    
    private static final int WINDOWS_OS_TYPES[] = {
        OS_TYPE_NT,
        OS_TYPE_WIN9X
    };
    
    private static final IntValueSet unix_os_types  
    	= new IntValueSet(UNIX_OS_TYPES, 0, UNIX_OS_TYPES.length);

    private static final IntValueSet aix_os_types  
        = new IntValueSet(AIX_OS_TYPES, 0, AIX_OS_TYPES.length);

    private static final IntValueSet linux_os_types  
        = new IntValueSet(LINUX_OS_TYPES, 0, LINUX_OS_TYPES.length);
    
    private static final IntValueSet os400_os_types  
    	= new IntValueSet(OS400_OS_TYPES, 0, OS400_OS_TYPES.length);

    private static final IntValueSet pc_os_types 
    	= new IntValueSet(PC_OS_TYPES, 0, PC_OS_TYPES.length);
    
    private static final IntValueSet windows_os_types 
        = new IntValueSet(WINDOWS_OS_TYPES, 0, WINDOWS_OS_TYPES.length);
    
    /**
     * These defaults hold until the static block below replaces them with the detected values.
     */
    private static int     os_type     = OS_TYPE_OTHER;
    private static boolean is_pc       = false;
    private static boolean is_unix     = false;
    private static boolean is_aix      = false;
    private static boolean is_linux    = false;
    private static boolean is_os400    = false;
    private static boolean is_windows  = false;
    
    private static String root_dir     = null;
    /**
     * This "= null" runs after config_props_os400 has been built, so it discards the bin_dir value
     * cached while that table was filled.
     */
    private static String bin_dir      = null;
    private static String classes_dir  = null;
    private static String data_dir     = null;
    private static String database_dir = null;
    private static String extensions_dir = null;
    private static String jre_dir      = null;
    private static String lib_dir      = null;
    private static String log_dir      = null;
    private static String prod_data_dir = null;
    private static String prod_info_dir = null;
    private static String secmods_dir  = null;
    private static String support_dir  = null;
    private static String temp_data_dir = null;
    private static String codepage_dir = null;
    
    /** 
     * Static initialization determines the operating system type and
     * derives attributes from it.
     */
    static {

		// If the os.name property is absent, indexOf throws here and the class fails to
		// initialize.
		String os_name = System.getProperty("os.name");

        // The tests are substring matches and are tried in this order, so the first hit wins.
        // "Windows 9" matches any name containing it, such as "Windows 95" or "Windows 98". A name
        // that matches none of the tests falls through to OS_TYPE_OTHER, so isWindows() and
        // isUNIX() are both false for it.
        if (os_name.indexOf("OS/400") >= 0) {
			os_type = OS_TYPE_OS400;
        } else if ( (os_name.indexOf("Windows NT") >= 0)
                 || (os_name.indexOf("Windows 2000") >= 0)
                 || (os_name.indexOf("Windows XP") >= 0)
                 || (os_name.indexOf("Windows 2003") >= 0)    ) {

            os_type = OS_TYPE_NT;
        } else if (os_name.indexOf("Windows 9") >= 0) {
			os_type = OS_TYPE_WIN9X;
        } else if (os_name.indexOf("AIX") >= 0) {
			os_type = OS_TYPE_AIX;
        } else if (os_name.indexOf("HP-UX") >= 0) {
			os_type = OS_TYPE_HPUX;
        } else if ( (os_name.indexOf("Solaris") >= 0) 
				 || (os_name.indexOf("SunOS") >= 0)   ) {

            os_type = OS_TYPE_SOLARIS;
        } else if (os_name.indexOf("Linux") >= 0) {
			os_type = OS_TYPE_LINUX;
        } else if ( (os_name.indexOf("UnixWare") >= 0) 
                 || (os_name.indexOf("OpenUNIX") >= 0)   ) {
            os_type = OS_TYPE_UNIXWARE;
        } else if (os_name.indexOf("ptx") >= 0) {
			os_type = OS_TYPE_DYNIX;
        } else {
			os_type = OS_TYPE_OTHER;
        }

        is_pc       = pc_os_types.containsValue(os_type);
        is_aix  	= aix_os_types.containsValue(os_type);
        is_unix     = unix_os_types.containsValue(os_type);
        is_aix 		= aix_os_types.containsValue(os_type);
        is_linux 	= linux_os_types.containsValue(os_type);
        is_os400    = os400_os_types.containsValue(os_type);
        is_windows  = windows_os_types.containsValue(os_type);

        // These resets clear what getBinDirectory and getRootDirectory cached while the config
        // tables were built. Each getter then rebuilds its value lazily on first use.
        root_dir       = null;
        bin_dir        = null;
        classes_dir    = null;
        data_dir       = null;
        database_dir   = null;
        extensions_dir = null;
        jre_dir        = null;
        lib_dir        = null;
        log_dir        = null;
        prod_data_dir  = null;
        secmods_dir    = null;
        support_dir    = null;
        temp_data_dir  = null;
    }

    /**
     * Return the OS type.
     */
    public static int getOSType() { return os_type; }
    
    /**
     * Return the TME interp format type for the current OS type.
     */
    public static String getInterpType() { 
		// If os_type falls outside tme_interp_type, the exception is swallowed and the "other" tag
		// is returned.
		String interp = tme_interp_type[OS_TYPE_OTHER]; 
        try {
            interp = tme_interp_type[os_type];
        } catch (Exception e) {
        }
        return interp;
    }
    
    /**
     * Return true if the machine hardware is PC-compatible.
     *
     * @return boolean
     */
    public static boolean isPCHardware() { return is_pc; }

    /** 
     * Return true is the OS type is UNIX.
     * @return boolean
     */
    public static boolean isUNIX()    { return is_unix; }

    /** 
     * Return true is the OS type is AIX.
     * @return boolean
     */
    public static boolean isAix()  { return is_aix; }

    /** 
     * Return true is the OS type is linux.
     * @return boolean
     */
    public static boolean isLinux()    { return is_linux; }

    /** 
     * Return true is the OS type is OS/400.
     * @return boolean
     */
    public static boolean isOS400()   { return is_os400; }

    /** 
     * Return true is the OS type is Windows.
     * @return boolean
     */
	public static boolean isWindows()    { return is_windows; }

    /**
     * Return true if this is a shared JVM.
     *
     * @return boolean
     */
	public static boolean isSharedVM()   { return false; }
    
    /**
     * Return true if RMI is disabled.
     */
    public static boolean isRMIDisabled() { return false; }

    /**
     * Return true if the TKS is present.
     */
	public static boolean isTKSPresent() { return false; }

////////////////////////////////////////////////////////////////////////
//
// Native library management:
//


    /**
     * Loads a native library unless it belongs to the core set that is
     * treated as already loaded. On OS/400 the service program in the
     * product library is loaded.
     *
     * @exception java.lang.SecurityException if the load is not permitted.
     * @exception UnsatisfiedLinkError if the library cannot be found.
     *
     * @return true if a new library was loaded
     */
    public static boolean loadLibrary(String library)
		throws SecurityException, UnsatisfiedLinkError
    {
        boolean found = false;
        String[] native_libs = null;
        
        // Only Windows and OS_TYPE_OTHER use the Windows list; every other type, OS/400 included,
        // uses native_libs_default.
        switch (os_type) {
        case OS_TYPE_WIN9X: 
        case OS_TYPE_NT:
        case OS_TYPE_OTHER:
            native_libs = native_libs_WIN_OR_OTHER;
            break;
        default:
            native_libs = native_libs_default;
        }

        // The scan does not stop at the first match, so duplicate entries are harmless. A null
        // library name throws here.
        for (int i=0; i < native_libs.length; i++)
            if (library.equals(native_libs[i]))
                found = true;

        // A false return means the library is in the core set and was skipped, not that loading
        // failed.
        if (found)
            return false;	// skip the loading because it is done (part of core set)

        // On OS/400 the library is loaded by an absolute path into the product library, because
        // System.load takes a full path while System.loadLibrary maps a bare name through
        // java.library.path. For example, "mylib" becomes "/QSYS.lib/<product
        // lib>.lib/mylib.srvpgm".
        if (os_type == OS_TYPE_OS400) {
			String libName = AS400Config.getProdLib();
            String lib = (new StringBuffer())
				.append("/QSYS.lib/").append(libName).append(".lib/")
                .append(library).append(".srvpgm").toString(); 
            System.load(lib);
        } else {
            System.loadLibrary(library);
        }
        return true;
    }

    /**
     * Returns a properties object with various operating system
     * dependent config settings.
     *
     */ 
    public static Properties ConfigProperties()
    {
        Properties values = new Properties();
        // Only UNIX types and OS/400 get entries; Windows and OS_TYPE_OTHER receive an empty
        // Properties.
        if ( isUNIX() ) {
            for (int i = 0; i < config_props_unix.length; i++) {
                values.put(config_props_unix[i][0], config_props_unix[i][1]);
            }
		} else if (os_type == OS_TYPE_OS400) {
			for (int i = 0; i < config_props_os400.length; i++) {
                values.put(config_props_os400[i][0], config_props_os400[i][1]);
            }
		}
        return values;   
    }
    
    /**
     * Returns a fully qualified class name to be used as an Error Handler,
     * taken from the system property "twg.classname.error.handler".
     *
     * @return String
     */
    public static String getErrorHandlerClassName()
    {
        // This returns null when the property is unset.
        return System.getProperty(PROP_ERROR_HANDLER, null);
    }

    /**
     * Returns a fully qualified class name that implements the event
     * waiter for the current platform.
     *
     * @return String
     * @exception BadExternalEventWaiterImplException if no class name is 
     *            specified for the current OS type.
     */
    public static String getExternalEventWaiterClassName() 
        throws BadExternalEventWaiterImplException 
    {
    	if (os_type == OS_TYPE_OS400) {
            return "com.syrerio.twg.libs.as400.ExternalEventAS400Waiter";
        }
        else if (isLinux() || isAix() || os_type == OS_TYPE_UNIXWARE) {
            return "com.syrerio.twg.libs.unix.ExternalEventUnixWaiter";
        }
        else {
			throw new BadExternalEventWaiterImplException(
                "No ExternalEventWaiter class name defined for OS type");
        }
    }

    /** 
     * Return a fully qualified class name for a configuration property class.
     * @return String
     */
    public static String getRasConfigPropClassName() 
    {
        if (os_type == OS_TYPE_OS400) {
            return "com.syrerio.twg.log.as400.TWGRasConfigPropertiesAS400";
        } 
        return "com.syrerio.twg.log.TWGRasConfigProperties";
    }
    
    /**
     * Get the Java VM default encoding for the platform.
     *
     * The AS400 encoding is hard-coded.
     **/
    public static String getDefaultEncoding() 
    {
        // OS/400 always reports Cp037 and ignores file.encoding. Elsewhere ISO8859_1 is used only
        // when file.encoding is unset.
        if (os_type == OS_TYPE_OS400) {
            return "Cp037";
        }
        return System.getProperty("file.encoding", "ISO8859_1");
    }
    
    /**
     * Returns true is agent-ipc is accessible.
     *
     */
    public static boolean isAgentIPCExternalVMAccessible() 
    {
        return true;
    }
    
    /**
     * Returns true if OS has the JAVA garbage collector daemon.
     */
    public static boolean hasGarbageCollectDaemon() 
    {
		if (os_type == OS_TYPE_OS400)
            return false;
        else
            return true;
    }

	/**
     * Get the remote log factory for the platform.
     *
     * @return String the name of the class 
     */
    public static String getRemoteLogFactoryClassName() {
    	
    	if (os_type == OS_TYPE_OS400)
		{	
			return "com.syrerio.twg.log.as400.TWGRemoteLogAS400";
        }
		
    	return "com.syrerio.twg.log.TWGRemoteLogDefaultImplFactory";
    }
    
    /** 
     * Return fully qualified class name that can be used to create a server
     * environment for the platform.
     * @return String
     */
    public static String getServerEnvironmentClassName() 
    {
        // Every OS type other than OS/400 gets null here.
        return os_type == OS_TYPE_OS400
            ? "com.syrerio.twg.engine.as400.TWGServerEnvironmentAS400Impl"
            : null;
    }

    /**
     * Return a fully qualified class name that can be used for a native
     * user provider for the current platform.
     * @return String
     */
    public static String getNativeUserProviderClassName() 
    {
         // Windows 9x and OS_TYPE_OTHER get null, so callers must handle a missing provider.
         switch (os_type) {
            case OS_TYPE_NT:
                return "com.syrerio.twg.libs.Win32NativeUserProvider";
            case OS_TYPE_OS400:
                return "com.syrerio.twg.libs.as400.AS400NativeUserProvider";
            case OS_TYPE_AIX:
                return "com.syrerio.twg.libs.unix.AIXNativeUserProvider";
            case OS_TYPE_HPUX:
            case OS_TYPE_UNIXWARE:
            case OS_TYPE_LINUX:
            case OS_TYPE_SOLARIS:
            case OS_TYPE_DYNIX:
                return "com.syrerio.twg.libs.unix.UnixNativeUserProvider";
            default:
                return null;
        }
    }
    
    /**
     * Return the run-as user for the agent and or server.
     */
    public static String getRunAsUser() {
        switch (os_type) {
        case OS_TYPE_NT:
        case OS_TYPE_WIN9X:
        case OS_TYPE_AIX:
        case OS_TYPE_LINUX:
		case OS_TYPE_OS400:
            // The application name is compared from the literal side, so a null name selects the
            // server run-as user instead of throwing.
            String user = null;
            if ("TWGAgent".equals(ServiceThread.getApplicationName()))
                user = UserIDSecurity.getAgentRunAsUser();
            else
                user = UserIDSecurity.getServerRunAsUser();
			// This writes to standard output on every call for these OS types.
			System.out.println("TWGEnvironment.getRunAsUser: " + user);
            return user;
            
        // These types return the fixed name "root" without consulting UserIDSecurity.
        case OS_TYPE_DYNIX:
        case OS_TYPE_HPUX:
        case OS_TYPE_UNIXWARE:
        case OS_TYPE_SOLARIS:
            return "root";
        }
        // OS_TYPE_OTHER reaches this and gets null.
        return null;
    }
    
    /**
     * Return a fully qualified class name that can be used for a runtime
     * context for the current platform.
     *
     * @return String
     */
    public static String getRuntimeContextClassName() 
    {
        // Every OS type other than OS/400 gets null here.
        return os_type == OS_TYPE_OS400 
			? "com.syrerio.twg.libs.as400.TWGRuntimeContextAS400Impl" : null;
    }

    /**
     * Return a fully qualified class name that can be used for a 
     * user context class for the current platform.
     * @return String
     */
    public static String getUserContextClassName()
	{
        // NT, Windows 9x, Dynix and OS_TYPE_OTHER get null.
        switch (os_type) {
		case OS_TYPE_OS400:
			return "com.syrerio.twg.libs.as400.AS400UserContext";
	        
        case OS_TYPE_AIX:
        case OS_TYPE_HPUX:
        case OS_TYPE_UNIXWARE:
        case OS_TYPE_LINUX:
		case OS_TYPE_SOLARIS:
			return "com.syrerio.twg.procman.agent.unix.UNIXUserContext";
        }

        return null;
	}

    
    /**
     * Return a fully qualified class name that can be used to gather
     * process task data for the current platform.
     * @return String
     */
    public static String getProcessDataGathererClassName() 
    {
        // Linux uses the generic gatherer rather than the UNIX one; Dynix, Windows and
        // OS_TYPE_OTHER get null.
        switch (os_type) {
		case OS_TYPE_OS400:
			return "com.syrerio.twg.procman.agent.as400.AS400ProcessGatherer";

		case OS_TYPE_AIX:
        case OS_TYPE_HPUX:
        case OS_TYPE_UNIXWARE:
		case OS_TYPE_SOLARIS:
			return "com.syrerio.twg.procman.agent.unix.UNIXProcessGatherer";

        case OS_TYPE_LINUX:
			return "com.syrerio.twg.procman.agent.unix.GenericProcessGatherer";
        }
        return null;    
    }
    
    /**
     * Return a fully qualified class name that can be used for a native
     * UNCFile provider for the current platform.
     * @return String
     */
    public static String getNativeUNCFileProviderClassName()
    {
        // Every OS type other than OS/400 gets null here.
        return os_type == OS_TYPE_OS400
            ? "com.syrerio.twg.libs.as400.AS400NativeUNCFileProvider" : null;
    }
    
    /** 
     * Return a fully qualified class name for a provider of database engine
     * functionality.
     *
     * @return  String
     */
    public static String getDbProviderClassName()
    {
        return os_type == OS_TYPE_OS400
            ? "com.syrerio.twg.engine.as400.TWGDbAS400Provider"
            : "com.syrerio.twg.engine.TWGDbDefaultProvider";
    }
    
    /**
     * Return the platform-specific command that starts a TWGConsole
     * console.
     *
     * @return String  the command
     */  
    public static String getStartConsoleCommand()
	{
        String command = null;
        switch (os_type) {
		// Windows runs the twgconw.exe binary; every other type, OS_TYPE_OTHER included, runs
		// twgcon from the same bin directory.
		case OS_TYPE_NT:
        case OS_TYPE_WIN9X:
			command = (new StringBuffer()).append(getBinDirectory())
                    .append(File.separator).append("twgconw.exe").toString();
			break;
		default:
			command = (new StringBuffer()).append(getBinDirectory())
				.append(File.separator).append("twgcon").toString();
        }
        return command;
	}
    
    /** 
     * Return true if the system has a local log engine.
     * @return boolean
     */
    public static boolean hasLogEngine() 
    {
        // Only NT reports a log engine; Windows 9x does not.
        return os_type == OS_TYPE_NT ? true : false;
    }

    /** 
     * Return true if the system has a native agent.
     * @return boolean
     */
    public static boolean hasNativeAgent() 
    {
        // Both Windows types report a native agent; every other type reports none.
        switch(os_type) {
        case OS_TYPE_WIN9X:
        case OS_TYPE_NT:
			return true;
        default:
			return false;
        }
    }

	/*
	 * Find out where the eval key needs to go to for this platform.
	 * Windows: 	'<parent of root dir>/twg/TWGData', or '/twg/TWGData'
	 *					if the root directory has no parent
	 * Other systems: 	'/etc/.twg/.TWGData'
	 */
	public static String EvalKeyFileName()
	{
		String fileName = null;
		if(isWindows()) {
			// use the <top level dir>/twg/TWGData even if it does not exist.
			File rootDirectory = new File(getRootDirectory());
			// getParent works on the path text and does not resolve it against the working
			// directory. For the default root "..", it returns null, so the key goes to
			// "\twg\TWGData". For a root of "D:\apps\TWG", it gives "D:\apps\twg\TWGData".
			String parentDirectory = rootDirectory.getParent();
			if(parentDirectory != null)
				fileName = (new StringBuffer()).append(parentDirectory).
						append(File.separator).append("twg").
						append(File.separator).append("TWGData").toString();
			else
				fileName = (new StringBuffer()).append(File.separator).
						append("twg").append(File.separator).append("TWGData").
						toString();
		}
		else {
			// Every OS type that isWindows() rejects uses this fixed absolute path, OS/400 and
			// OS_TYPE_OTHER included.
			fileName = (new StringBuffer()).append(File.separator).append("etc").
					append(File.separator).append(".twg").append(File.separator).
					append(".TWGData").toString();
		}
		return fileName;
    }

    /**
     * Get resource from the system class path. A leading "/" is dropped
     * if the resource is not found with it.
     *
     * @return the InputStream
     */
    public static InputStream getResourceAsStream(String name) 
    {
        InputStream in = ClassLoader.getSystemResourceAsStream(name);
		// System class loader resource names take no leading "/". The lookup is retried once
		// without it; for example, "/a/b.txt" is tried again as "a/b.txt".
		if ((in == null) && name.startsWith("/")) {
			in = ClassLoader.getSystemResourceAsStream(name.substring(1));
		} 
        return in;
    }

    /** 
     * Get the root directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.root" if it exists,
     * otherwise a default value of "..".  The root should be a parent of the
     * classes directory.
     */
    public static String getRootDirectory()
    {
        // The value is computed once and cached, so later changes to twg.directory.root are
        // ignored. With no property set, the root defaults to "..", which is relative to the
        // working directory.
        if (root_dir == null) {
            String dir = System.getProperty(PROP_DIR_ROOT);
            if (dir == null) {
                dir = "..";
            } else {
                // Only one trailing separator is removed, so "/opt/twg/" becomes "/opt/twg" and
                // "/opt/twg//" becomes "/opt/twg/". The same rule applies in every directory
                // getter below.
                if (dir.endsWith(File.separator)) {
                    dir = dir.substring(0, dir.length() - 1);
                }
            }
            root_dir = dir;
        }
        return root_dir;
    }

     /** 
     * Get the bin root directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.bin" if it exists,
     * otherwise a default value of "<root_dir>/bin".
     */
    public static String getBinDirectory()
    {
        if (bin_dir == null) {
            String bd = System.getProperty(PROP_DIR_BIN);
            if (bd == null) {
                // The default bin directory depends on the root, so the root is fixed and cached
                // first. For example, root "/opt/twg" gives "/opt/twg/bin".
                bd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("bin").toString();
            } else {
                if (bd.endsWith(File.separator)) {
                    bd = bd.substring(0, bd.length() - 1);
                }
            }
            bin_dir = bd;
        }
        return bin_dir;
    }

    /** 
     * Get the classes root directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.classes" if it exists,
     * otherwise a default value of "<root_dir>/classes".
     */
    public static String getClassesDirectory()
    {
        if (classes_dir == null) {
            String cd = System.getProperty(PROP_DIR_CLASSES);
            if (cd == null) {
                cd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("classes").toString();
            } else {
                if (cd.endsWith(File.separator)) {
                    cd = cd.substring(0, cd.length() - 1);
                }
            }
            classes_dir = cd;
        }
        return classes_dir;
    }

     /** 
     * Get the data root directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.data" if it exists,
     * otherwise a default value of "<root_dir>/data".
     */
    public static String getDataDirectory()
    {
        if (data_dir == null) {
            String dd = System.getProperty(PROP_DIR_DATA);
            if (dd == null) {
                dd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("data").toString();
            } else {
                if (dd.endsWith(File.separator)) {
                    dd = dd.substring(0, dd.length() - 1);
                }
            }
            data_dir = dd;
        }
        return data_dir;
    }

    /** 
     * Get the database directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.database" if it exists,
     * otherwise a default value of "<root_dir>/database".
     */
    public static String getDatabaseDirectory()
    {
        if (database_dir == null) {
            String dd = System.getProperty(PROP_DIR_DATABASE);
            if (dd == null) {
                dd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("database").toString();
            } else {
                if (dd.endsWith(File.separator)) {
                    dd = dd.substring(0, dd.length() - 1);
                }
            }
            database_dir = dd;
        }
        return database_dir;
    }

    /** 
     * Get the extensions directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.extensions" if it exists,
     * otherwise a default value of "<classes_dir>/extensions".
     */
    public static String getExtensionsDirectory()
    {
        if (extensions_dir == null) {
            String ed = System.getProperty(PROP_DIR_EXTENSIONS);
            if (ed == null) {
                // The extensions, prodinfo and secmods defaults are built under the classes
                // directory, not the root. For example, root "/opt/twg" gives
                // "/opt/twg/classes/extensions".
                ed = (new StringBuffer()).append(getClassesDirectory()) 
                    .append(File.separator).append("extensions").toString();
            } else {
                if (ed.endsWith(File.separator)) {
                    ed = ed.substring(0, ed.length() - 1);
                }
            }
            extensions_dir = ed;
        }
        return extensions_dir;
    }

    /** 
     * Get the lib directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.lib" if it exists,
     * otherwise a default value of "<root_dir>/lib".
     */
    public static String getLibDirectory()
    {
        if (lib_dir == null) {
            String ld = System.getProperty(PROP_DIR_LIB);
            if (ld == null) {
                ld = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("lib").toString();
            } else {
                if (ld.endsWith(File.separator)) {
                    ld = ld.substring(0, ld.length() - 1);
                }
            }
            lib_dir = ld;
        }
        return lib_dir;
    }

    /** 
     * Get the jre directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.jre" if it exists,
     * otherwise a default value of "<root_dir>/jre".
     */
    public static String getJreDirectory()
    {
        if (jre_dir == null) {
            String jd = System.getProperty(PROP_DIR_JRE);
            if (jd == null) {
                jd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("jre").toString();
            } else {
                if (jd.endsWith(File.separator)) {
                    jd = jd.substring(0, jd.length() - 1);
                }
            }
            jre_dir = jd;
        }
        return jre_dir;
    }

    /** 
     * Get the log directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.log" if it exists,
     * otherwise a default value of "<root_dir>/log".
     */
    public static String getLogDirectory()
    {
        if (log_dir == null) {
            String ld = System.getProperty(PROP_DIR_LOG);
            if (ld == null) {
                ld = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("log").toString();
            } else {
                if (ld.endsWith(File.separator)) {
                    ld = ld.substring(0, ld.length() - 1);
                }
            }
            log_dir = ld;
        }
        return log_dir;
    }

    /** 
     * Get the prod data directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.proddata" if it exists,
     * otherwise a default value of "<root_dir>/proddata".
     */
    public static String getProdDataDirectory()
    {
        if (prod_data_dir == null) {
            String pdd = System.getProperty(PROP_DIR_PRODDATA);
            if (pdd == null) {
                pdd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("proddata").toString();
            } else {
                if (pdd.endsWith(File.separator)) {
                    pdd = pdd.substring(0, pdd.length() - 1);
                }
            }
            prod_data_dir = pdd;
        }
        return prod_data_dir;
    }

    /** 
     * Get the prod info directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.prodinfo" if it exists,
     * otherwise a default value of "<classes_dir>/prodinfo".
     */
    public static String getProdInfoDirectory()
    {
        if (prod_info_dir == null) {
            String pid = System.getProperty(PROP_DIR_PRODINFO);
            if (pid == null) {
                pid = (new StringBuffer()).append(getClassesDirectory()) 
                    .append(File.separator).append("prodinfo").toString();
            } else {
                if (pid.endsWith(File.separator)) {
                    pid = pid.substring(0, pid.length() - 1);
                }
            }
            prod_info_dir = pid;
        }
        return prod_info_dir;
    }

    /** 
     * Get the secmods directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.secmods" if it exists,
     * otherwise a default value of "<classes_dir>/secmods".
     */
    public static String getSecmodsDirectory()
    {
        if (secmods_dir == null) {
            String sd = System.getProperty(PROP_DIR_SECMODS);
            if (sd == null) {
                sd = (new StringBuffer()).append(getClassesDirectory()) 
                    .append(File.separator).append("secmods").toString();
            } else {
                if (sd.endsWith(File.separator)) {
                    sd = sd.substring(0, sd.length() - 1);
                }
            }
            secmods_dir = sd;
        }
        return secmods_dir;
    }

    /** 
     * Get the support directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.support" if it exists,
     * otherwise a default value of "<root_dir>/support".
     */
    public static String getSupportDirectory()
    {
        if (support_dir == null) {
            String sd = System.getProperty(PROP_DIR_SUPPORT);
            if (sd == null) {
                sd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("support").toString();
            } else {
                if (sd.endsWith(File.separator)) {
                    sd = sd.substring(0, sd.length() - 1);
                }
            }
            support_dir = sd;
        }
        return support_dir;
    }

    /** 
     * Get the temp data directory where the TWGConsole application apparantly currently
     * resides.  It uses the property "twg.directory.tempdata" if it exists,
     * otherwise a default value of "<root_dir>/tempdata".
     */
    public static String getTempDataDirectory()
    {
        if (temp_data_dir == null) {
            String tdd = System.getProperty(PROP_DIR_TEMPDATA);
            if (tdd == null) {
                tdd = (new StringBuffer()).append(getRootDirectory()) 
                    .append(File.separator).append("tempdata").toString();
            } else {
                if (tdd.endsWith(File.separator)) {
                    tdd = tdd.substring(0, tdd.length() - 1);
                }
            }
            temp_data_dir = tdd;
        }
        return temp_data_dir;
    }

	/** 
	 * Get the Code Pages Directory for various platforms.
     * It returns either "<proddata_dir>/codepages" on UNIX, AIX and OS/400,
     * or "<bin_dir>" otherwise.
	 */
	public static String getCodePagesDirectory()
	{
		if (codepage_dir == null) {
			// Everything else, Windows and OS_TYPE_OTHER included, uses the bin directory itself.
			// For example, root "/opt/twg" on UNIX gives "/opt/twg/proddata/codepages".
			if (isUNIX() || isAix() || os_type == OS_TYPE_OS400) {
				codepage_dir = (new StringBuffer()).append(getProdDataDirectory()) 
                   .append(File.separator).append("codepages").toString();
            } else {
                codepage_dir = getBinDirectory();
            }
        }
        return codepage_dir;
	}
}
