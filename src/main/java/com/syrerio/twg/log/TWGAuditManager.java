/*
 * Keeps a static registry of audit logs keyed by a string, built from settings read once from
 * audit.properties when the class loads. Event categories map between names and bit values in both
 * directions, so masks can be parsed from and written back as text. getAuditLog creates each log
 * lazily and caches it: a local log when the application is TWGAgent or TWGServer, otherwise a
 * remote log, and a shared null log for keys with no settings. changeAuditLogSettings applies new
 * settings to the live log and rewrites the properties file. The getUserHostname helpers find a
 * console's user and host name through reflection.
 */
package com.syrerio.twg.log;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.ServiceThread;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TWGAuditManager
{
  /**
   * Category name to Long bit value. It must hold the same pairs as categoriesByLong, and both are
   * filled only in the static block.
   */
  private static Hashtable categoriesByString = new Hashtable();
  private static Hashtable categoriesByLong   = new Hashtable();
  /**
   * Log key to TWGAuditSettings, loaded from the properties file and replaced entry by entry by
   * changeAuditLogSettings.
   */
  private static Hashtable auditSettings       = new Hashtable();
  /**
   * Cache of log key to TWGAuditLog, filled lazily by getAuditLog and never cleared.
   */
  private static Hashtable auditLogs          = new Hashtable();
  /**
   * Returned for keys that have no settings; it is never put in auditLogs.
   */
  private static TWGAuditLog nullAuditLog     = new TWGNullAuditLog();
  //path to the audit properties file
  private static String propFilePath          = TWGEnvironment.getDataDirectory() + File.separator + "audit.properties";

  /**
   * Set once in the static block. It decides between local and remote logs and gates changes and
   * deletes.
   */
  private static boolean loggingJVM;

  static
  {
  	//initialize the main maps of categories here
    Long security_Long             = new Long(TWGAuditRecord.SECURITY);
    Long task_activate_deactivate_Long = new Long(TWGAuditRecord.TASK_ACTIVATE_DEACTIVATE);
    Long user_admin_Long           = new Long(TWGAuditRecord.USER_ADMIN);
    Long file_read_Long            = new Long(TWGAuditRecord.FILE_READ);
    Long file_write_Long           = new Long(TWGAuditRecord.FILE_WRITE);
    Long remote_access_Long        = new Long(TWGAuditRecord.REMOTE_ACCESS);
    Long remote_command_Long       = new Long(TWGAuditRecord.REMOTE_COMMAND);
    Long configuration_Long        = new Long(TWGAuditRecord.CONFIGURATION);
    Long cim_Long                  = new Long(TWGAuditRecord.CIM);
    Long cli_Long                  = new Long(TWGAuditRecord.CLI);

    String security_Str             = "SECURITY";
    String task_activate_deactivate_Str = "TASK_ACTIVATE_DEACTIVATE";
    String user_admin_Str           = "USER_ADMIN";
    String file_read_Str            = "FILE_READ";
    String file_write_Str           = "FILE_WRITE";
    String remote_access_Str        = "REMOTE_ACCESS";
    String remote_command_Str       = "REMOTE_COMMAND";
    String configuration_Str        = "CONFIGURATION";
    String cim_Str                  = "CIM";
    String cli_Str                  = "CLI";

    categoriesByString.put(security_Str            ,security_Long             );
    categoriesByString.put(task_activate_deactivate_Str,task_activate_deactivate_Long );
    categoriesByString.put(user_admin_Str          ,user_admin_Long           );
    categoriesByString.put(file_read_Str           ,file_read_Long            );
    categoriesByString.put(file_write_Str          ,file_write_Long           );
    categoriesByString.put(remote_access_Str       ,remote_access_Long        );
    categoriesByString.put(remote_command_Str      ,remote_command_Long       );
    categoriesByString.put(configuration_Str       ,configuration_Long        );
    categoriesByString.put(cim_Str                 ,cim_Long                  );
    categoriesByString.put(cli_Str                 ,cli_Long                  );

    categoriesByLong.put(security_Long             ,security_Str            );
    categoriesByLong.put(task_activate_deactivate_Long,task_activate_deactivate_Str );
    categoriesByLong.put(user_admin_Long           ,user_admin_Str          );
    categoriesByLong.put(file_read_Long            ,file_read_Str           );
    categoriesByLong.put(file_write_Long           ,file_write_Str          );
    categoriesByLong.put(remote_access_Long        ,remote_access_Str       );
    categoriesByLong.put(remote_command_Long       ,remote_command_Str      );
    categoriesByLong.put(configuration_Long        ,configuration_Str       );
    categoriesByLong.put(cim_Long                  ,cim_Str                 );
    categoriesByLong.put(cli_Long                  ,cli_Str                 );

    String appname = ServiceThread.getApplicationName();
    // Only these two application names log locally; a null or any other name routes through the
    // remote log.
    if(appname != null && (appname.equals("TWGAgent") || appname.equals("TWGServer")))
    {
      loggingJVM = true;
    }
    else
    {
      loggingJVM = false;
    }
    
    System.out.println("TWGAuditManager.static_init: appname = "+appname+", loggingJVM = "+loggingJVM);

    //load the settings of every audit log listed in the properties file
    int i = 1;
    // Entries are numbered from 1, and loading stops at the first index with no key. With keys at
    // 1, 2 and 4, entry 4 is never read.
    boolean done = false;
    Properties props = new Properties();
    try
    {
      // If the file is missing or unreadable, props stays empty, the loop ends at once, and every
      // getAuditLog call returns nullAuditLog.
      FileInputStream fis = new FileInputStream(propFilePath);
      props.load( new BufferedInputStream(fis));
      fis.close();
    }
    catch(Exception e)
    {
      System.out.println("TWGAuditManager.static_init: couldn't find audit properties file");
    }

    while(!done)
    {
    	String key = null;
    	key = (String) props.get("director.audit.log.key."+i);
    	
    	if(key != null)
    	{
        String tempStr = (String) props.get("director.audit.log.enabled."+i);
    		
        // Boolean.valueOf gives true only for "true" in any case; a missing or other value gives
        // false.
        boolean enabled = stringToBoolean(tempStr, false);
    		
        String filename = (String) props.get("director.audit.log.filename."+i);

        tempStr = (String) props.get("director.audit.log.logsize."+i);
    		// A missing or non-numeric size falls back to 50, and the file count below falls back
    		// to 1.
    		int logsize = stringToInt(tempStr, 50);

    		tempStr = (String) props.get("director.audit.log.numfiles."+i);
    		int numFiles = stringToInt(tempStr, 1);

    		tempStr = (String) props.get("director.audit.log.categorymask."+i);
    		// A missing mask makes convertMask throw on trim and return -1, so every category is
    		// audited. An unknown category name yields 0 instead.
    		long categorymask = convertMask(tempStr, -1);

    		String resourcebundle = (String) props.get("director.audit.log.resourcebundle."+i);

    		// An entry without a filename is reported and skipped, but the loop still moves on to
    		// the next index.
    		if(filename == null || filename.length() == 0)
    		{
    			System.out.println("filename for audit log property entry "+i+" is "+filename);
    		}
    		else
    		{
    			TWGAuditSettings tempSettings = new TWGAuditSettings(key, enabled, filename, logsize, numFiles, categorymask, resourcebundle);
    			// If two entries share a key, the later one replaces the earlier.
    			auditSettings.put(key,tempSettings);
    		}
    	}
      else
      {
        done = true;
    	}
    	i = i+1;
    }

    System.out.println("TWGAuditManager.static_init: auditSettings = "+auditSettings);
  }

  private static boolean stringToBoolean(String str, boolean defaultValue)
  {
    boolean retVal;

    try
    {
      retVal = Boolean.valueOf(str).booleanValue();
    }
    catch(Exception e)
    {
      retVal = defaultValue;
    }
    return retVal;
  }

  /**
   * A null or malformed string throws NumberFormatException, which is caught, so the default is
   * returned.
   */
  private static int stringToInt(String str, int defaultValue)
  {
    int retVal;

    try
    {
      retVal = Integer.parseInt(str);
    }
    catch(Exception e)
    {
      retVal = defaultValue;
    }
    return retVal;
  }

  /**
   * Joins the names of the categories fully covered by mask with single spaces, in Hashtable
   * enumeration order. A mask of -1 writes all ten names, which convertMask(String) reads back as
   * the OR of the ten bits rather than -1. An empty result reads back as 0.
   */
  private static String convertMask(long mask)
  {
    String retVal = "";
    try
    {
      Vector v = getSelectedCategories(mask);
      for(int i = 0; i < (v.size() - 1); i++)
      {
        retVal += (v.get(i) + " ");
      }
      if(v.size() > 0)
      {
        retVal += v.get(v.size() - 1);
      }
    }
    catch(Exception e)
    {
      retVal = Long.toHexString(mask);
    }
    return retVal;
  }

  /**
   * Accepts hex with a 0x prefix, a decimal number, or whitespace-separated category names. For
   * example, "0x1F" gives 31 and "FILE_READ FILE_WRITE" gives the OR of those two bits. A null
   * input or hex too large for a signed long lands in the outer catch and returns defaultValue.
   */
  public static long convertMask(String categories, long defaultValue)
  {
    long retVal = 0;
    boolean number = true;
    try
    {
    	categories = categories.trim();
    	
    	// Long.parseLong with radix 16 rejects values above 0x7FFFFFFFFFFFFFFF, so
    	// "0xFFFFFFFFFFFFFFFF" falls to defaultValue rather than -1.
    	if(categories.startsWith("0x") || categories.startsWith("0X"))
      {
        retVal = Long.parseLong(categories.substring(2), 16);
      }
    	else
    	{
    		try
    		{
    			retVal = Long.parseLong(categories);
    		}
    		catch(Exception e)
    		{
    			number = false;
    		}
    	}

    	if(!number) //we couldn't convert using just a number
    	{
    		StringTokenizer st = new StringTokenizer(categories);
    		while(st.hasMoreTokens())
    		{
    			String token = st.nextToken();
    			// NONE or ALL returns at once and discards bits gathered from earlier tokens, so
    			// "CIM NONE" gives 0.
    			if(token.equals("NONE"))
    			{
    				retVal = 0;
    				return retVal;
    			}
    			else if(token.equals("ALL"))
    			{
    				retVal = -1; //sets all the bits at one
    				return retVal;
    			}
    			Long category = null;
    			category = (Long) categoriesByString.get(token);
    			// One unknown name zeroes the whole mask rather than being skipped.
    			if(category == null)
    			{
    				System.out.println("Invalid audit file value: "+token);
    				retVal = 0;
    				return retVal;
    			}
    			else
    			{
    				retVal |= category.longValue();
    			}
    		}
    	}
    }
    catch(Exception e)
    {
    	System.out.println("TWGAuditManager.convertMask(String, long): exception thrown");
      retVal = defaultValue;
    }
    return retVal;
  }

  /**
   * Forces the default log to be created now instead of on first use.
   */
  public static synchronized void initializeAuditLog()
  {
  	getAuditLog();
  }

  public static synchronized TWGAuditLog getAuditLog()
  {
      return getAuditLog("TWG_AUDIT_LOG");
  }
  
  /**
   * Returns the cached log if there is one. Otherwise it builds one from auditSettings and caches
   * it. This method never returns null.
   */
  public static synchronized TWGAuditLog getAuditLog(String logKey)
  {
    TWGAuditLog retVal = (TWGAuditLog) auditLogs.get(logKey);
    if(retVal != null)
    {
    	return retVal;
    }

    TWGAuditSettings settings = (TWGAuditSettings) auditSettings.get(logKey);
    // nullAuditLog is not cached, so each call for an unknown key repeats this lookup.
    if(settings == null)
    {
    	System.out.println("TWGAuditManager.getAuditLog("+logKey+"), settings = null, returning nullAuditLog");
      return nullAuditLog;
    }

    if(loggingJVM)
    {
      TWGAuditLog log = new TWGLocalAuditLog(settings.key,
                        settings.enabled,
                        settings.fileName,
                        settings.auditLogSize,
                        settings.numberOfFiles,
                        settings.categoryMask,
                        settings.resourceBundleClassName);

      auditLogs.put(settings.key,log);
      return log;
    }
    else
    {
      // A remote log takes only the resource bundle name; the file, size and mask settings are not
      // passed to it.
      TWGAuditLog log = new TWGRemoteAuditLog(settings.resourceBundleClassName);
      auditLogs.put(logKey,log);
      return log;
    }
  }

  /**
   * Looks up or creates the live log first. If the key has no stored settings, nothing changes and
   * nothing is written.
   */
  public static synchronized void changeAuditLogSettings(TWGAuditSettings settings,
      boolean deleteOldLogs, String user, String consoleHostname)
  {
    System.out.println("TWGAuditManager.changeAuditLogSettings: "+settings+", deleteOldLogs = "+deleteOldLogs);
    
  	TWGAuditLog auditLog = getAuditLog(settings.key);
  	
  	TWGAuditSettings oldSettings = (TWGAuditSettings) auditSettings.get(settings.key);
    if(oldSettings == null)
      return;
    
  	// In the logging JVM, the log here is the local one built by getAuditLog, so the cast holds.
  	// The live log is changed first, then the map, then the file.
  	if(inLoggingJVM())
  	{
  	  if(auditLog != null)
  		  ((TWGLocalAuditLog)auditLog).changeAuditLogSettings(settings, deleteOldLogs, user, consoleHostname);
      // A null resource bundle in the new settings keeps the previous one, because only the map
      // holds it and the properties file is not updated with it.
      if(settings.resourceBundleClassName == null)
        settings.resourceBundleClassName = oldSettings.resourceBundleClassName;
      auditSettings.put(settings.key, settings);
  		updatePropertiesFile(settings);
  	}
  	else //called from a non-logging JVM, pass the change on to the remote log
  	{
  		System.out.println("TWGAuditManager.changeAuditLogSettings: WARNING: changeAuditLogSettings called from non-main JVM (so change will be called on TWGRemoteAuditLog");
  		// Only the remote log is told about the change here; auditSettings and the file stay as
  		// they were in this JVM.
  		if(auditLog != null)
  		  ((TWGRemoteAuditLog)auditLog).changeAuditLogSettings(settings, deleteOldLogs);
  	}
  	
  }

  /**
   * Re-reads the file so other entries are preserved, then writes into the numbered slot whose key
   * matches. If no key matches, it uses the first free index: with keys at 1 and 2 and no match,
   * the entry goes to 3. If the file cannot be read, the exception skips the write entirely.
   */
  private static synchronized void updatePropertiesFile(TWGAuditSettings settings)
  {
    Properties props = new Properties();
    try
    {
    	FileInputStream fis = new FileInputStream(propFilePath);
      props.load( new BufferedInputStream(fis));
      fis.close();
      
      int i = 0;
      boolean found = false;
      while(!found)
      {
      	i += 1;
        String key = null;
        key = (String) props.get("director.audit.log.key."+i);
        // Stops at the first gap as well as at a match, so an entry placed after a gap is treated
        // as absent, and the new entry fills the gap.
        if(key == null || key.equals(settings.key))
        	found = true;
      }

      props.setProperty("director.audit.log.key."+i, settings.key);
      
      props.setProperty("director.audit.log.filename."+i, settings.fileName);
      props.setProperty("director.audit.log.enabled."+i, new Boolean(settings.enabled).toString());
      props.setProperty("director.audit.log.logsize."+i, Integer.toString(settings.auditLogSize));
      props.setProperty("director.audit.log.numfiles."+i, Integer.toString(settings.numberOfFiles));
      props.setProperty("director.audit.log.categorymask."+i, convertMask(settings.categoryMask));
      
      FileOutputStream fos = new FileOutputStream(propFilePath);
      // store rewrites the whole file with a fresh header, so hand-written comments and ordering
      // in the file are lost.
      props.store(new BufferedOutputStream(fos), "Audit Log Properties");
      fos.close();
    }
    catch(Exception e)
    {
      System.out.println("TWGAuditManager.updatePropertiesFile: exception changing the audit properties file: "+e);
      e.printStackTrace();
    }
  }

  public static synchronized TWGAuditSettings getAuditSettings()
  {
      return getAuditSettings("TWG_AUDIT_LOG");
  }
  
  /**
   * Returns null for a key that was never loaded.
   */
  public static synchronized TWGAuditSettings getAuditSettings(String logKey)
  {
    return (TWGAuditSettings) auditSettings.get(logKey);
  }

  public static boolean inLoggingJVM()
  {
    return loggingJVM;
  }

  /**
   * A category is selected only when all of its bits are set in inputMask. A mask of -1 selects
   * every category. Result order follows Hashtable enumeration, not declaration order.
   */
  public static Vector getSelectedCategories(long inputMask)
  {
    Enumeration categories = categoriesByLong.keys();
    Vector retVal = new Vector();
    Long key = null;
    while(categories.hasMoreElements())
    {
      key = (Long)categories.nextElement();
      long keyValue = key.longValue();
      if((inputMask & keyValue) == (keyValue))
        retVal.add(categoriesByLong.get(key));
    }
    return retVal;
  }

/**
* return a list of all the categories
**/
  public static Vector getAllCategories()
  {
    // Returns the ten category names in Hashtable enumeration order.
    Enumeration categories = categoriesByLong.elements();
    Vector retVal = new Vector();
    while(categories.hasMoreElements())
      retVal.add(categories.nextElement());
    return retVal;
  }

  /**
   * The complement of getSelectedCategories: for any mask, the two results together contain each
   * category name exactly once.
   */
  public static Vector getOtherCategories(long inputMask)
  {
    Enumeration categories = categoriesByLong.keys();
    Vector retVal = new Vector();
    Long key = null;
    while(categories.hasMoreElements())
    {
      key = (Long)categories.nextElement();
      long keyValue = key.longValue();
      if((inputMask & keyValue) != keyValue) //so categories that aren't in the mask get put here
        retVal.add(categoriesByLong.get(key));
    }
    return retVal;
  }

  /**
   * Only the logging JVM deletes log files; elsewhere the call is reported and ignored.
   */
  public static void deleteAuditLogs(String auditLogKey)
  {
    TWGAuditLog theLog = getAuditLog(auditLogKey);
    if(theLog != null)
    {
      if(inLoggingJVM())
      {
        ((TWGLocalAuditLog)theLog).deleteAuditLogs();
      }
      else
      {
        System.out.println("TWGAuditManager.deleteAuditLogs: WARNING: Ignoring a call to TWGAuditManager.deleteAuditLogs in a non-main JVM, this is most likely an ERROR");
      }
    }
  }

  /**
   * Returns user name at index 0 and host name at index 1. Both stay null if any reflective step
   * fails, since exceptions are swallowed here.
   */
  public static Vector getUserHostname(Command cmd)
  //{user, hostname}
  {
  	Vector retVal = new Vector(3);
  	retVal.add(0,null);
  	retVal.add(1,null);
  	try
  	{
  		//look up the console impl class
  		Class console = Class.forName("com.syrerio.twg.engine.TWGActiveConsole");
  		if(console == null)
  			return retVal;

      //find the console that issued the command
      Class[] parmCommand = { Command.class };
      // getDeclaredMethod finds only methods declared on TWGActiveConsole itself, and invoke with
      // a null target requires getConsole to be static.
      Method getConsoleMethod = console.getDeclaredMethod("getConsole", parmCommand);
      Object consoleObject = getConsoleMethod.invoke(null,cmd);

  		if(consoleObject != null)
  			retVal = getUserHostname(consoleObject);
  	}
  	catch(Exception e)
  	{
  	}
  	return retVal;
  }

  public static Vector getUserHostname(String consoleServiceNode)
  //{user, hostname}
  {
  	Vector retVal = new Vector(3);
  	retVal.add(0,null);
  	retVal.add(1,null);
  	try
  	{
  		//look up the console impl class
  		Class console = Class.forName("com.syrerio.twg.engine.TWGActiveConsole");
  		if(console == null)
  			return retVal;

      //find the console for the service node
      Class[] parmString = { String.class };
      // Same lookup as the Command variant, but it finds the console by its service node name
      // through a static method.
      Method getConsoleMethod = console.getDeclaredMethod("FindConsoleForServiceNode", parmString);
      Object consoleObject = getConsoleMethod.invoke(null,consoleServiceNode);

  		if(consoleObject != null)
  			retVal = getUserHostname(consoleObject);
  	}
  	catch(Exception e)
  	{
  	}
  	return retVal;
  }

  /**
   * Throws on reflective failure, and the public callers turn that into their own all-null result.
   * add(0, x) inserts instead of replacing, so indexes 0 and 1 still end up as user and host. With
   * both found, the list is [user, host, null, null]; with no user, it is [null, host, null].
   */
  private static Vector getUserHostname(Object consoleObject) throws ClassNotFoundException,
                      SecurityException, NoSuchMethodException,
                      IllegalArgumentException, IllegalAccessException,
                      InvocationTargetException
  {
  	Vector retVal = new Vector(3);
  	retVal.add(0,null);
    retVal.add(1,null);
    
  	//look up the console impl class
  	Class console = Class.forName("com.syrerio.twg.engine.TWGActiveConsole");
  	if(console == null)
  		return retVal;

  	Method getUserMethod = console.getDeclaredMethod("getUser", null);
  	Object userObject = getUserMethod.invoke(consoleObject, null);

  	if(userObject != null)
  	{
  		//get the name of the console's user
  		Class twgUser;
  		twgUser = userObject.getClass();
  		// The user's name is looked up on its runtime class only, so a getName inherited from a
  		// superclass is not found and an exception is thrown.
  		Method getNameMethod = twgUser.getDeclaredMethod("getName", null);
  		retVal.add(0,getNameMethod.invoke(userObject,null));
  	}

  	Method getHostNameMethod = console.getDeclaredMethod("getHostName", null);
  	retVal.add(1,getHostNameMethod.invoke(consoleObject,null));
  	
  	return retVal;
  }
  
  public static String getAgentString(String ipcPath)
  {
  	String retVal = ipcPath;
  	if(ipcPath.indexOf("TCPIP::") != -1)
  	{
  		int begin = ipcPath.indexOf("::");
  		int end = ipcPath.indexOf("::",begin+1);
  		if(end != -1)
  		{
  			retVal = ipcPath.substring(begin+2,end); //get whatever comes after the "::" but before the next "::"
  		}
  	}
  	
  	return retVal;
  }

  /**
   * All state and methods are static, so no instance is ever created.
   */
  private TWGAuditManager()
  {
    //this isn't instantiated
  }
}
