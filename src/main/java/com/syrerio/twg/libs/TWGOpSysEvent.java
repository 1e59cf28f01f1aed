package com.syrerio.twg.libs;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 *	A class encapsulating writing Java exception/error messages to the 
 *	Operating System's error logging mechanism.
 */
public class TWGOpSysEvent
{
	//	Indicates whether to make a JNI call to log events to the
	//	operating system's logging mechanism.  Events are also
	//	written to an error file in the log directory.
	private static boolean useNative = false;
	
	//	The default directory used for storing error logs.
	private static String logDirectory = TWGEnvironment.getLogDirectory();
	
    //  If this object is non-null (and implements TWGErrorHandler),
    //  this object's methods are invoked to log
    //  notifications instead of using the other methods in this class.
    private static TWGErrorHandler errorHandler = null;

	static
	{
		try
		{
			useNative = TWGEnvironment.loadLibrary("twgerjni");
		}
		catch (SecurityException x)
		{
			throw x;
		}
		catch (UnsatisfiedLinkError u)
		{
			useNative = false;
		}
        //  Check to see if an error handler class name is specified in the
        //  environment.  If so, extract the classname's string name and try
        //  to load the class & use it for subsequent log operations.
        String className = TWGEnvironment.getErrorHandlerClassName();
        if (className != null && !className.equals(""))
        {
            //  If the class is loaded & instantiates without a problem,
            //  set this object as the error handling object for logging
            //  operations, otherwise fall back on the normal log operations.
            try
            {
                Class cls = Class.forName(className);
                TWGOpSysEvent.setErrorHandler( (TWGErrorHandler) cls.newInstance());
            }
            catch (InstantiationException ie)
            {
                //  An exception occured during instantiation.
                //  Default to using native log operations.
            }
            catch (IllegalAccessException ia)
            {
                //  Illegal access
                //  Default to using native log operations.
            }
            catch (ClassNotFoundException cnfe)
            {
                //  Check the Java environment (CLASSPATH).  Default to
                //  using native log operations.
            }
            catch (ClassCastException cce)
            {
                //  Class instance doesn't implement TWGErrorHandler
                //  interface.  Defaulting to using native log operations.
            }
            catch (Throwable t)
            {
                //  Anything else gets caught here...
            }
        }

	}
	
	/**
	 *	Creates an error message for an unhandled exception.  
	 *	@param app Application name.
	 *	@param thrd Thread where the exception occured.
	 *	@param excpt Exception (throwable).
	 */
	public static void logUnhandledException(String app, Thread thrd, Throwable excpt)
	{
        //  If this object has a non-null error handler object, pass the unhandled exception
        //  to the handler & return.  Otherwise, log the exception using other native log
        //  mechanisms...
        if (errorHandler != null)
        {
            errorHandler.handleUnhandledException(app+getAppVersion(), thrd, excpt);
            return;
        }
        
		//  Get the info we need to write to the log....
		Date d = new Date();
		String thrdname = thrd.getName();
		String thrdgrp = thrd.getThreadGroup().getName();
		String exptstr = excpt.toString();
		CharArrayWriter trc = new CharArrayWriter();
		PrintWriter trcp = new PrintWriter( trc );
		excpt.printStackTrace( trcp );
		trcp.flush();	

		//	If this is a ServiceThread, dump the logical debug stack...
		if (thrd instanceof ServiceThread)
		{
			Vect msgs = ( (ServiceThread) thrd ).generateDebugStack();
			if (msgs.size() > 0) 
				trcp.println("Logical Debug Stack:");
			for (int i = 0; i < msgs.size(); i++)
				trcp.println("  " + msgs.elementAt(i));
		}

		String stacktrc = trc.toString();

		//	If possible, make a JNI call to write the error to the event log.
		if (useNative)
			logUnhandledExceptionToOpSys(app+getAppVersion(), thrdname, thrdgrp, exptstr, stacktrc);

		//	Open a special error file and dump the exception information...
		String errfilename = getOutputFile(app);
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(errfilename, true);
			fw.write("Unhandled Exception Error:\r\n");
			fw.write("Time: " + d + "\r\n");
			fw.write("Application: " + app + getAppVersion() + "\r\n");
			fw.write("Op Sys: " + System.getProperty("os.name") + "\r\n");
			fw.write("Thread: " + thrdname + "\r\n");
			fw.write("Thread Group: " + thrdgrp + "\r\n");
			fw.write("Exception: " + exptstr + "\r\n");
			fw.write("Stack Trace: " + stacktrc + "\r\n");
			
			//	Dump the status of all debug objects.
			ServiceThread.dumpThreadDebugObjects(fw);
		}
		catch (IOException iox)
		{
			//	Not much we can do, the error log is not working.
			System.err.println("Error writing to error log '" + errfilename + "'");
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException iox)
				{
					System.err.println("Error closing error log '" + errfilename + "'");
				}
				fw = null;
			}
		}
	}

	/**
	 *	Logs an unhandled execption to the operating system.
	 *	@param app Application being debugged.
	 *	@param thrdname Thread executing when the error occured.
	 *	@param thrdgrp Thread group.
	 *	@param exptstr Exception as String.
	 *	@param stacktrc Stack trace where the error occured.
	 */
	private static native void logUnhandledExceptionToOpSys(String app, String thrdname, String thrdgrp, String exptstr, String stacktrc);
	
	/**
	 *	Logs an application Error.
	 *	@param app Application being debugged.
	 *	@param errcode Error code.
	 *	@param errmsg Error message.
	 */
	public static void logApplicationError(String app, int errcode, String errmsg)
	{
		logApplicationError(app, errcode, errmsg, null);
	}
	
	/**
	 *	Logs an application Error.
	 *	@param app Application being debugged.
	 *	@param errcode Error code.
	 *	@param errmsg Error message.
	 *	@param excpt Exception (throwable) where error occured, if available.
	 */
	public static void logApplicationError(String app, int errcode, String errmsg, Throwable excpt)
	{
        //  If this object has a non-null error handler object, pass the logged error
        //  to the handler & return.  Otherwise, log the error using other native log
        //  mechanisms...
        if (errorHandler != null)
        {
            errorHandler.logApplicationError(app+getAppVersion(), errcode, errmsg);
            return;
        }
        
		//  Get the info we need to write to the log....
		Date d = new Date();
		String stacktrc = null;
		
		if (excpt != null)
		{
			CharArrayWriter trc = new CharArrayWriter();
			PrintWriter trcp = new PrintWriter( trc );
			excpt.printStackTrace( trcp );
			trcp.flush();	
			stacktrc = trc.toString();
		}

		//	If possible, make a JNI call to write the error to the event log.
		if (useNative)
			logApplicationErrorToOpSys(app+getAppVersion(), errcode, errmsg);

		//	Open a special error file and dump the error information...
		String errfilename = getOutputFile(app);
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(errfilename, true);
			fw.write("Application Error:\r\n");
			fw.write("Time: " + d + "\r\n");
			fw.write("Application: " + app + getAppVersion() + "\r\n");
			fw.write("Op Sys: " + System.getProperty("os.name") + "\r\n");
			fw.write("Error Code: " + errcode + "\r\n");
			fw.write("Error Message: " + errmsg + "\r\n");
			if (stacktrc != null)
				fw.write("Stack Trace: " + stacktrc + "\r\n");
		}
		catch (IOException iox)
		{
			//	Not much we can do, the error log is not working.
			System.err.println("Error writing to error log '" + errfilename + "'");
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException iox)
				{
					System.err.println("Error closing error log '" + errfilename + "'");
				}
				fw = null;
			}
		}
	}

	/**
	 *	Logs an application Error.
	 *	@param app Application being debugged.
	 *	@param errcode Error code.
	 *	@param errmsg Error message.
	 */
	private static native void logApplicationErrorToOpSys(String app, int errcode, String errmsg);

	/**
	 *	Dumps all currently active JVM threads to stderr.  This method is
	 * 	primarily used for debugging.
	 */
	public static void dumpJVMThreads()
	{
		if (useNative)
			nativeDumpJVMThreads();
		else
		{
			//	Get an array of all currently active threads.  The threads
			//	will be saved back to this array based on the return
			// 	value of the Thread.enumerate call.
			Thread[] t = new Thread[Thread.activeCount()];
			Thread.enumerate(t);
			System.err.println("<< dumpJVMThreads >>");
			for (int i = 0; i < t.length; i++)
				if (t[i] != null)
					System.err.println(t[i]);
			System.err.println("<< dumpJVMThreads - done >>");
		}
	}
	
	public static native void nativeDumpJVMThreads();

	/**
	 *	Dumps information about all JVM monitors currently being held.  This 
	 * 	method is primarily used for debugging/tracing.
	 */
	public static void dumpJVMMonitors()
	{
		//	This is not implemented without a native JVM 
		//	call to dump the contents.  Just ignore the
		//	request if native methods are not available.
		if (useNative)
			nativeDumpJVMMonitors();
	}
	
	public static native void nativeDumpJVMMonitors();

	/**
	 *	Generates a filename for writing the current error message.  Platform
	 *	specific characters in the application name are converted to an 
	 *	underscore in the name generation.
	 *	@param app Name of the application being debugged.
	 */
	private static String getOutputFile(String app)
	{
		//	Filter out any platform specific characters from the
		//	application name used to generate an error file name.
		//	Add to this list as new platforms or limitations
		//	are discovered...
		String app_n = app.replace('\\', '_');
		app_n = app_n.replace('/', '_');
		app_n = app_n.replace(':', '_');
		app_n = app_n.replace('*', '_');
		app_n = app_n.replace('?', '_');
		app_n = app_n.replace('<', '_');
		app_n = app_n.replace('>', '_');
		app_n = app_n.replace('|', '_');
		
		return logDirectory + File.separator + app_n + ".err";
	}

    /**
     *  Allows the default log directory to be changed programmatically.
     */
    public static void setLogDirectory(String logdir)
    {
        logDirectory = logdir;
    }
    
	//	If not null, use the following application version string in all
	//	error messages.  If not set to a non-null string, the default
	//	application version is built from the TWGVersion version and build ID.
	private static String appver = null;
	
	/**
	 *	Allows the specified string to be used as the application version.
	 *	@param verstr Application version string.
	 */
	public static void setAppVersion(String verstr)
	{
		if (verstr != null)
			appver = verstr;
		else
			setDefaultAppVersion();
	}
	
	/**
	 *	Returns the application version string to include in all application
	 *	event reporting.
	 */
	public static String getAppVersion()
	{
		return (appver != null ? appver : setDefaultAppVersion());
	}
	
	/**
	 *	Builds the default application version string to use in error logging,
	 *	stores it as the current application version and returns it.
	 */
	private static String setDefaultAppVersion()
	{
		//	Get the TWGVersion.  Use a '?' if the 
		//	version cannot be queried.
		int ver = TWGVersion.getVersion();
		
		StringBuffer sb = new StringBuffer(" (TWGVersion ");
	
		if (ver == -1)
			sb.append("?");		
		else
		{
			//	Produce a major.minor version string...
			sb.append(ver/100000000);
			sb.append(".");
			int min_ver = ( ver / 1000000 ) % 100;
			if (min_ver < 10)
				sb.append("0");
			sb.append(min_ver);
			sb.append(" ");
	
			//	If the date is non-zero, include it in the version
			//	string as a formatted date string.
			int year = 1990 + ( ver / 10000 ) % 100;
			int month = (ver / 100) % 100;
			if (month > 0)
			{
				int day = ver % 100;
				sb.append(year);
				sb.append("-");
				if (month < 10)
					sb.append("0");
				sb.append(month);
				sb.append("-");
				if (day < 10)
					sb.append("0");
				sb.append(day);
			}
		}
		
		//	Add the build ID...
		sb.append(" build id ");
		sb.append(TWGVersion.getBuildId());	
		sb.append(")");
	
		//	Save the default version string in the static variable.
		appver = sb.toString();
		
		return appver;
	}
	
	/**
	 *	Primarily for debugging, allows the user to test this version
	 *	of TWGOpSysEvent through the command line.
	 */
	public static void main(String[] args)
	{
		if (args.length < 1)
		{
			System.out.println("Usage: TWGOpSysEvent [-ver] [-logexcep] [-logerror]");
			System.exit(1);
		}

		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-ver"))
				System.out.println("App version is" + getAppVersion());
			else if ( args[i].equals("-logexcep") )
			{
				System.out.println( "Testing logUnhandledException" );
				logUnhandledException( "TWGOpSysEvent", Thread.currentThread(), new NullPointerException() );
			}
			else if ( args[i].equals("-logerror") )
			{
				System.out.println("Testing logApplicationError");
				logApplicationError("TWGOpSysEvent", -1, "Test error message");
			}
		}
	}
    
    /**
     *  Registers the specified error handler object to receive the
     *  log operations to any error logging operations in this
     *  class.  The default error handler is null, in which case the
     *  native log and the error file are used.  This method allows a
     *  user-specified implementation of TWGErrorHandler to be
     *  registered to log the unhandled exceptions/errors.
     *  @param eh Error handler to replace the current value of the
     *  error handler held by this class.
     */
    public static void setErrorHandler(TWGErrorHandler eh)
    {
        errorHandler = eh;
    }
}
