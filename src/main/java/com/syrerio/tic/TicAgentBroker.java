package com.syrerio.tic;

import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *  TicAgentBroker is the class which manages collectors of hardware
 *  and software inventory information.  This class loads the native
 *  TicAgentBrokerJNI library and provides the table of groups registered to that
 *  library, as well as the groups registered in java.
 */
public class TicAgentBroker
{
  /**
   * These maps are static and shared by every broker instance, yet each constructor replaces them.
   */
  private static Hashtable javaGroups;
  private static Hashtable jniGroups;
  private static boolean jniEnabled;
  private static boolean initCalled;
  private static boolean getSupportedTablesCalled;
  /**
   * Counts live instances so that finalize calls term only when the last one goes away.
   */
  private static int count = 0;
  static private Object lock = new Object();

  /**
   * Constant for invtic classes file.
   */
  public static final String INVTICCLASSESFILE =
      new StringBuffer().append(TWGEnvironment.getProdDataDirectory()).
      append(File.separator).append("inventory").
      append(File.separator).
      append("TicInventoryClasses.properties").
      toString();

  public static final String DEBUG_FILENAME =
      new StringBuffer().append(TWGEnvironment.getLogDirectory()).
      append(File.separator).append("libInvHW.dbg").toString();

  //This will hold the name of the classes.
  private static String javaTicGroups[] = null;

  static
  {
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY,
                   "TicAgentBroker static load DLL");
    }
    // A missing native library is not an error. With jniEnabled false, init and term skip the
    // native calls and only Java-registered groups are offered.
    jniEnabled = true;  // default state
    //lets load the dll.
    try
    {
      System.loadLibrary("TicAgentBrokerJNI");
      if (TWGRas.isTraceINVENTORY)
      {
        TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker DLL loaded");
      }
    }
    catch (UnsatisfiedLinkError ule)
    {
      if (TWGRas.isTraceINVENTORY)
      {
        TWGRas.debug(TWGRas.INVENTORY,
                     new StringBuffer().append("Load of TicAgentBrokerJNI failed!").append(ule.toString()).toString());
      }
      jniEnabled = false;
    }
  }

  /**
   * Collects the value of every property whose key starts with "CLASSNAME.". The order follows the
   * Properties enumeration, not any numeric suffix. When the file is absent or has no such key,
   * javaTicGroups keeps its previous value, which is null before the first successful load.
   */
  private void loadJavaTicGroups()
  {
    Vector registeredclasses = new Vector(10);
    Properties javaticprops = new Properties();
    try
    {
      FileInputStream invclasslist = new FileInputStream(INVTICCLASSESFILE);
      javaticprops.load(invclasslist);
      invclasslist.close();
      invclasslist= null;

      Enumeration classlistenum =  javaticprops.propertyNames();
      while ( classlistenum.hasMoreElements())
      {
        String prop =  (String) classlistenum.nextElement();
        if ( prop.startsWith("CLASSNAME."))
          registeredclasses.addElement(javaticprops.getProperty(prop));
      }
    }
    catch ( IOException e)
    {
      // On any I/O failure this call registers no Java classes.
      TWGRas.debug( TWGRas.INVENTORY, "I/O Exception in the loadJavaTicGroups.");
    }
    if ( registeredclasses.size() > 0)
    {
      javaTicGroups = new String[registeredclasses.size()];
      Enumeration classstringenum =  registeredclasses.elements();
      int cnt=0;
        while (classstringenum.hasMoreElements())
        {
          javaTicGroups[cnt] = (String) classstringenum.nextElement();
          cnt++;
        }
    }

  }


  /**
   * Object constructor, set up java ticgroup hashtable
   */
  public TicAgentBroker()
  {
    // count the constuctor / finalize calls
    synchronized(lock)
    {
      count++;  // mutex synch on counter
    }

    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker ctor");
    }
    // Constructing a new broker discards groups loaded through any other instance and forces the
    // group list to be rebuilt on next use.
    javaGroups = new Hashtable();
    jniGroups  = new Hashtable();
    synchronized(lock)
    {
      initCalled = false;
    }
    getSupportedTablesCalled = false;
    loadJavaTicGroups(); //setup the list of classnames from properties file
  }

  /**
   * Object finalizer, terminates the broker when the last instance goes away
   */
  @Override
  protected void finalize() throws Throwable
  {
    // count the finalize / constructor calls
    synchronized(lock)
    {
      count--;  // mutex synch on counter
      // The counter is checked under the lock, so only the finalizer that brings the count to zero
      // or below runs term.
      if (count <= 0)
      {
        term();
      }
    }
    super.finalize();
  }

  /*
   * private method to force initialize the TIC dll if not init'ed already.
   * If debugging is requested (via the debug file) it will be enabled.
   */
  private void forcedInit()
  {
    // The debug file only has to exist. Its presence selects -1 for both category and level;
    // otherwise both are 0.
    if (initCalled == false)
    {
      File file = new File(DEBUG_FILENAME);
      if (file.exists())
      {
        init( -1l, -1l);
      }
      else
      {
        init( 0l, 0l);
      }
      file = null;
      synchronized(lock)
      {
        initCalled = true;
      }
    }
  }

  /*
   * private method to force load the Tic supported tables from the dll.
   * This list will include the Java list.
   */
  private void forcedLoadGroups()
  {
    // Force sanity check: if not already, update group list
    if (getSupportedTablesCalled == false)
    {
      getSupportedTables();
      getSupportedTablesCalled = true;
    }
  }

  /**
   * IMPORTANT:
   * This method should be called prior to using any of the collectors.
   * It initializes the native collector resources with the given debug settings.
   * If an error occurs then this call will not fail.
   */
  public boolean init(long debugCategory, long debugLevel )
  {
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker init");
    }
    boolean rc = true;
    // The result of initJni is ignored, so init always returns true.
    if (jniEnabled)
      initJni(debugCategory,debugLevel);
    synchronized(lock)
    {
      initCalled = true;
    }
    return rc;
  }

  /**
   * Invokes tic broker jni code to instantiate it's resources.
   */
  native public boolean initJni(long category, long level );

  /**
   * Frees the collector resources and clears the lists of known groups.
   * <b>Note:</b> For now this is returning true.
   */
  public boolean term()
  {
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker term");
    }
    boolean rc = true;
    if (jniEnabled)
      termJni();
    // javaTicGroups is not cleared here, so the next getSupportedTables instantiates the same
    // classes again.
    jniGroups.clear();
    javaGroups.clear();
    synchronized(lock)
    {
      initCalled = false;
    }
    getSupportedTablesCalled = false;
    return rc;
  }

  /**
   * Invokes tic broker jni code to free it's resources.
   */
  native public synchronized boolean termJni();

  /**
   * Attempts to retrieve a list of supported Groups from the C-Header.
   * <b>Note:</b> The list of supported groups may contain Java groups and JNI groups.
   */
  public synchronized long[] getSupportedTables()
  {
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker getSupportedTables");
    }
    long[] listJni = null;
    // mark the group list as loaded before collecting it
    getSupportedTablesCalled = true;
    // Force sanity check: if not already, initialize collector resources
    forcedInit();
    // if JNI collectors enabled, call gateway to get list
    if (jniEnabled)
    {
      // Each JNI id is stored as both key and value. getTable tests membership with contains,
      // which searches values, so the value must equal the key.
      listJni = getSupportedTablesJni();
      if (listJni  != null)
      {
        for (int i=0; i < listJni.length; i++)
        {
          Long id = new Long(listJni[i]);
          jniGroups.put(id, id);
        }
      }
    }
    Vector javaids = new Vector(10);  //contains all java class ids.
    //lets load all the tables that we have java classes for.
    if ( javaTicGroups != null)
    {
       TicGroup grp = null;
       for ( int i = 0; i < javaTicGroups.length ; i++)
       {
        try
        {
          // Every listed class is instantiated anew on each call, so it needs an accessible no-arg
          // constructor. Only the three caught exceptions are logged and skipped. A class that is
          // not a TicGroup raises ClassCastException, which leaves this method.
          grp = (TicGroup) Class.forName(javaTicGroups[i]).newInstance();
          if ( grp != null)
          {
            Vector ids = grp.getIds();
            if ( ids!= null)
            {
              Enumeration idsenum = ids.elements();
              while ( idsenum.hasMoreElements())
              {
                Long tmpid = (Long) idsenum.nextElement();
                //lets save this id as a key to the table and the class to the instance
                javaGroups.put(tmpid, grp);
                javaids.addElement(tmpid);
              }
            }
            else
               TWGRas.debug( TWGRas.INVENTORY, new StringBuffer().append("No IDS found associated with the class ").append(javaTicGroups[i]).toString());
          }
        }catch ( ClassNotFoundException cnfx)
        {
          TWGRas.debug(TWGRas.INVENTORY, "Class Not Found exception. " , cnfx);
        }
        catch ( InstantiationException ix)
        {
          TWGRas.debug(TWGRas.INVENTORY, "Class Instantiation exception.", ix);
        }
        catch ( IllegalAccessException iax)
        {
          TWGRas.debug(TWGRas.INVENTORY, "Illegal Access exception.", iax);
        }
      }
    }
    // returns the combined list of JNI and Java Groups that are supported
    if (javaids.size()>0) // then extract the allIds
    {
       long [] allIds = null;
       int cnt = 0;
       if ( listJni != null) //we returned two arrays we much allocate both to the allIds [] array then return it.
       {
         // JNI ids come first, then Java ids in registration order. For example, JNI {2, 3} plus
         // Java {0x24} gives {2, 3, 0x24}.
         allIds = new long[javaids.size() + listJni.length];
         System.arraycopy(listJni, 0, allIds, 0, listJni.length);
         cnt = listJni.length;

         //lets put the java ids into the long array
         Enumeration jids = javaids.elements();
         while ( jids.hasMoreElements())
         {
           Long jclassid = (Long) jids.nextElement();
           allIds[cnt] = jclassid.longValue();
           cnt++;
         }
       } //end if
       else // only java Ids exist we return only those
       {
         allIds = new long[javaids.size()];
         //lets put the java ids into the long array
         Enumeration jids = javaids.elements();
         while ( jids.hasMoreElements())
         {
           allIds[cnt] = ((Long) jids.nextElement()).longValue();
           cnt++;
         }
       }
       return allIds;
    }
    // With no Java ids the JNI array is returned as is. That is null when JNI is disabled or the
    // native call returned null.
    return listJni;
  }

  /**
   * @return the array of group ids supported by the native collectors
   */
  native public long[] getSupportedTablesJni();

  /**
   * Attempts to get a table of information for the requested group (groupId).
   * Dispatches to the collector to retrieve the information from the system being
   * managed.
   * <b>Note:</b> Requested collector will be called synchronously.
   * @param groupId The code for the group to be collected.
   * @return the initialized and populated table, null on error or when the table has no rows
   */
  synchronized public TicTable getTable(long groupId)
  {
    // The monitor is this instance, while the group maps are static and shared by all instances.
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, "TicAgentBroker getTable");
    }
    TicTable table = null;
    // Force sanity check: if not already, initialize collector resources
    forcedInit();
    // Force sanity check: if not already, update group list
    forcedLoadGroups();
    // Now, get/load the collector if available
    Long group = new Long(groupId);
    if (TWGRas.isTraceINVENTORY)
    {
      TWGRas.debug(TWGRas.INVENTORY, new StringBuffer().
                   append("TicAgentBroker: Looking for group: 0x").
                   append(Long.toHexString(groupId)).toString());
    }
    // An id offered by both a Java class and the native library is always served by the Java
    // class.
    if ( javaGroups.containsKey(group)) // Then no need to search the c++ header.
    {
      //lets now retrieve the class for this key.
      TicGroup grp = (TicGroup) javaGroups.get(group);
      if ( grp != null)
      {
        //lets now call the getTable method of this java class.
        if (TWGRas.isTraceINVENTORY)
        {
          TWGRas.debug(TWGRas.INVENTORY, new StringBuffer().
                   append("TicAgentBroker: Found Java group for table: 0x").
                   append(Long.toHexString(groupId)).toString());
        }
        table = grp.getTable(group);
      }
    }
    else if ( jniGroups.contains( group))
    {
      if (TWGRas.isTraceINVENTORY)
      {
        TWGRas.debug(TWGRas.INVENTORY, new StringBuffer().
                   append("TicAgentBroker: Found JNI Group for 0x").
                   append(Long.toHexString(groupId)).toString());
      }
      // Reached only for ids that getSupportedTablesJni reported, so it never runs when JNI is
      // disabled.
      table = getTableJni(groupId);
    } else{
      if (TWGRas.isTraceINVENTORY)
      {
        TWGRas.debug(TWGRas.INVENTORY, new StringBuffer().
                     append("TicAgentBroker: No Group found for 0x").
                     append(Long.toHexString(groupId)).toString());
      }
    }
      // table will have been populated with data from collector if OK, or null
    if ( table != null && table.getNumRows() == 0 )
         table = null;
    // An empty table is reported as null, the same as an unknown group.
    return table;
  }

  native public TicTable getTableJni(long groupId);
}
