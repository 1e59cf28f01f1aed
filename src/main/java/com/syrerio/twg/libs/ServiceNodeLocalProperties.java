package com.syrerio.twg.libs;

import com.syrerio.twg.engine.GlobalUniqueID;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Tool used by ServiceNodeLocalImplFactory and ServiceNodeLocalImpl
 * to access the local TWGLITE property file, ServiceNodeLocal.properties.
 * only the factory should call the methods here that write to the properties.
 *
 * GUID is stored as a 16 character hex field.
 * MAC Address is stored as a 12 character hex field.
 * Global timeout is stored as a number of milliseconds.
 * Feature flags include RWC requiring approval, Wake-On-Lan enabled,
 *   and ADD unknown agents enabled.
 */

class ServiceNodeLocalProperties {
  /**
   * Constants
   */
  static final String KEY_TIMEOUT = "ipc.timeout";
  static final String KEY_SYSNAME = "ipc.systemname";
  static final String KEY_FLAGS = "ipc.flags";
  static final String KEY_MACADDR = "ipc.macaddr";
  static final String KEY_UID = "ipc.uid";
  static final String KEY_WAKEONLAN = "ipc.wakeonlan";
  static final String KEY_ADDUNKNOWN = "ipc.addunknownagents";
  static final String KEY_REQAPPROVAL = "ipc.RWCrequiresapproval";

  static final int DEFAULT_FEATURE_FLAGS = 0;

  /**
   * Static data
   */
  // resolved filename of ServiceNodeLocal.properties file on local machine
  private static String filename = 
    TWGEnvironment.getDataDirectory() + File.separator + 
    "ServiceNodeLocal.properties";

  
  /**
   * The 64-bit UID is stored in a file. The old location is migrated
   * to the standard location when it is found there.
   */
  static final String UID_DIR_NAME      = "/etc/TWGagent";
  static final String UID_FILE_NAME  = 
    UID_DIR_NAME + File.separator + "TWGagent.uid";
  static final String UID_STD_DIR_NAME      = "/etc/ibm/director/twgagent";
  static final String UID_STD_FILE_NAME  = 
    UID_STD_DIR_NAME + File.separator + "twgagent.uid";
  
  /**
   * Class variables
   */
  private Properties props;      // in-memory copy of properties file
  private String OFF = "0";      // string values for use in properties file
  private String ON = "1";
  private byte mac_addresses[] = new byte[6];
  private byte num_addresses = 0;
  private static boolean libraryLoaded = false;

  private String localSystemName = null;  // cache HOSTNAME value for performance
  
  private static final char[] hexChars = {'0','1','2','3','4','5','6','7',
                                          '8','9','A','B','C','D','E','F'};

  /**
   * Load the native MAC address collector on the platforms that provide it
   */
  static {
    // Only these platforms load the native collector. Elsewhere libraryLoaded stays false and
    // initMacAddress keeps the empty six-byte buffer.
    if (TWGEnvironment.isLinux() || TWGEnvironment.isAix() || TWGEnvironment.getOSType() == TWGEnvironment.OS_TYPE_UNIXWARE) {
      try {
        libraryLoaded = TWGEnvironment.loadLibrary("MacAddressCollector");
      } catch (SecurityException secExcept) {
        System.err.println("Not authorized to loadLibrary 'MacAddressCollector'" + secExcept);
        secExcept.printStackTrace();
      } catch (UnsatisfiedLinkError unlinkExcept) {
        System.err.println("Unable to find library 'MacAddressCollector'!" + unlinkExcept);
        unlinkExcept.printStackTrace();
      }
    }
  }

  /**
   * ServiceNodeLocalProperties constructor
   *
   * read properties file from its assumed location
   */
  ServiceNodeLocalProperties() {
    // The file is read once here; later reads use the in-memory copy, and setters write the whole
    // copy back.
    load();  // called once during class construction
  }

  /**
   * this routine ensures that local system defaults have been initialized 
   * (specifically the official ones)
   * and will write them out to properties file if not
   *
   * primary reason is to ensure a new local SystemName is persisted, 
   * in case the local hostname can't be retrieved later
   */
  void initializeDefaults() {
    String strval;
    boolean changed = false;
    boolean noLocalHostname = false;

    localSystemName = (String)props.get(KEY_SYSNAME);
    if (localSystemName == null) {
      // not set?  first let's initialize it to "*"
      localSystemName = "*";
      props.put(KEY_SYSNAME, localSystemName);
      changed = true;
    }      
    // "*" is kept in the file as the system name, so the hostname is looked up again on every
    // start and only the in-memory name holds it; setSystemName replaces the "*".
    if (localSystemName.equals("*")) {
      // still looking for the local hostname?
      InetAddress localHost;
      try {
        localHost = InetAddress.getLocalHost();
        if (localHost == null)
          throw new UnknownHostException();
        localSystemName = localHost.getHostName();
      } catch (UnknownHostException exc) {
        noLocalHostname = true;
      }
    } 

    initMacAddress();  // local host's MAC address
      
    // the UID is stored in the properties file as a hex string of its 8 bytes;
    // on some platforms it is also kept in the UID file, which takes precedence
    strval = (String)props.get(KEY_UID);
    File uuidFile = new File(UID_STD_FILE_NAME);
    // The UID is rebuilt when the property is missing or the standard UID file is absent. On each
    // platform a nonzero UID is preferred in order: UID file, property, then a newly generated
    // one; zero always means "no UID".
    if (strval == null ||
        !uuidFile.exists()) {
      long uid = 0;
      switch(TWGEnvironment.getOSType()) {
      case TWGEnvironment.OS_TYPE_OS400:
        // read it from the UID file
        uid = readUIDFromFile();

        // fall back to the value from the properties file
        if(uid == 0 && strval != null) {
          byte tmpuid[] = getByteArrayFromString(strval);
          if (tmpuid != null) {
            uid = IntelByteBuffer.ReadLong64(tmpuid, 0);
          }
        }

        // if neither of those works, generate a unique one
        if(uid == 0) {
          // generate the short UID
          try {
            // A zero exit status is taken to mean the UID file now holds a UID, so it is read
            // again at once.
            Process p = Runtime.getRuntime().exec("/qsys.lib/qycpcrtuid.pgm");
            if(p.waitFor() != 0)
              throw new Exception("UID creation process failed");

            uid = readUIDFromFile();
            if (uid == 0)
              throw new Exception("can't read UID from filesystem");
          } catch (Exception e) {
            System.err.println("ServiceNodeLocalProperties.initalizeDefaults(): Exception: " + e);
            // If the program or the reread fails, the UID is derived from the first MAC address
            // and the current system name.
            uid = GlobalUniqueID.generateId(getMACAddress(), getSystemName());
          }
        }
        // write out the uid to the correct location
        writeUIDToFile(uid);
        break;

      case TWGEnvironment.OS_TYPE_AIX:
      case TWGEnvironment.OS_TYPE_HPUX:
      case TWGEnvironment.OS_TYPE_UNIXWARE:
      case TWGEnvironment.OS_TYPE_LINUX:
      case TWGEnvironment.OS_TYPE_SOLARIS:
      case TWGEnvironment.OS_TYPE_DYNIX:
        uid = readUIDFromFile();

        if(uid == 0 && strval != null) {
          byte tmpuid[] = getByteArrayFromString(strval);
          if (tmpuid != null) {
            uid = IntelByteBuffer.ReadLong64(tmpuid, 0);
          }
        }
        if (uid == 0) {
          uid = GlobalUniqueID.generateId(getMACAddress(), getSystemName());
        }
        writeUIDToFile( uid );
        break;

      default:
        // no UID file here: keep the value from the properties file
        if(strval != null) {
          byte tmpuid[] = getByteArrayFromString(strval);
          if (tmpuid != null) {
            uid = IntelByteBuffer.ReadLong64(tmpuid, 0);
          }
        }
        if (uid == 0) {
          uid = GlobalUniqueID.generateId(getMACAddress(), getSystemName());
        }
        break;
      }

      // The UID is saved as 8 bytes in the order WriteLong64 uses, so the property always holds 16
      // hex characters.
      byte uidBytes[] = new byte[8];
      IntelByteBuffer.WriteLong64(uidBytes, uid, 0);
      strval = getStringFromByteArray(uidBytes);
      props.put(KEY_UID, strval);
      changed = true;
    }
    // This must come after the UID block, which guarantees that KEY_UID is set, so getUniqueID
    // does not return null here. The stored bytes are reversed before they are formatted into the
    // fallback name.
    if(noLocalHostname) {
      byte[] luuid = getUniqueID();
      /* Create a byte array that contains the real UID. */
      byte[] byte_uid = new byte[luuid.length];
      for (int i = 0; i < luuid.length; i++) {
        byte_uid[i] = luuid[luuid.length - i - 1];
      }

      localSystemName = (System.getProperty("os.name").toUpperCase() + " " + IntelByteBuffer.BytesToString(byte_uid));
      System.err.println("ServiceNodeLocalProperties.initializeDefaults "
                         + "Unable to retrieve local hostname.  System Name = " + localSystemName);
    }

    String reqApproval, wakeOnLan, addUnknown;
    // A feature is off unless the old bitmask turns it on; ON and OFF are written as "1" and "0".
    reqApproval = wakeOnLan = addUnknown = OFF;
    int val;
    // migrate features into separate keys (out of bitmask field)
    strval = (String)props.get(KEY_FLAGS);
    if (strval != null) {
      val = Integer.valueOf(strval).intValue();
      
      if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_REQUIRE_USER_APPROVAL_FOR_SCREEN) != 0)   // RWC requires approval
        reqApproval = ON;
      if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_WAKEUPONLAN) != 0)   // Wake-On-Lan
        wakeOnLan = ON;
      if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_ADDUNKNOWNAGENTS) != 0)   // add unknown agents
        addUnknown = ON;
      props.remove(KEY_FLAGS);
    }
    strval = (String)props.get(KEY_REQAPPROVAL);
    if (strval == null) {
      props.put(KEY_REQAPPROVAL, reqApproval);
      changed = true;
    }      
    strval = (String)props.get(KEY_WAKEONLAN);
    if (strval == null) {
      props.put(KEY_WAKEONLAN, wakeOnLan);
      changed = true;
    }      
    strval = (String)props.get(KEY_ADDUNKNOWN);
    if (strval == null) {
      props.put(KEY_ADDUNKNOWN, addUnknown);
      changed = true;
    }      

    strval = (String)props.get(KEY_TIMEOUT);
    if (strval == null) {
      // this will update with original default value
      setGlobalTimeout(getGlobalTimeout());
      changed = false;
    }      

    if (changed == true) {
      try {
        store();
      } catch (IOException ioexc) {
      }
    }
  }

  /**
   * Init the MAC Address by calling a routine in the shared library
   */
  private void initMacAddress() {
    if (ServiceNodeLocalProperties.libraryLoaded) {
      // The native method is called only when its library loaded, because calling it otherwise
      // would throw UnsatisfiedLinkError.
      mac_addresses = this.getMacAddressesFromNetworkAdapters();
    }
  }
  
  private native byte[] getMacAddressesFromNetworkAdapters();

  /**
   * getUniqueID returns the local host's unique ID (GUID), if any
   * @return byte array containing unique ID
   */
  public byte[] getUniqueID() {
    /*
     * The UID is stored in the property list as a string
     * so convert the string into a byte array.
     */

    String strval = (String)props.get(KEY_UID);
    if (strval != null) {
      return(getByteArrayFromString(strval));
    } else {
      return null;
    }
  }

  /**
   * getNumOfMacAddresses returns the number of MAC addresses
   * @return number of MAC addresses
   */
  public byte getNumOfMacAddresses() {
    return num_addresses;
  }

  /**
   * getMACAddress returns the local host's MAC address, if any
   * @return 6 bytes of MAC address
   */
  public byte[] getMACAddress() {
    if (num_addresses >= 1) {
      byte[][] macaddrlist = getMACAddressList();
      return macaddrlist[0]; // just whatever is first
    }
    else 
      return getByteArrayFromString("000000000000");
  }

  /**
   * Get the list of MAC Addresses and reverse the order so that they
   * are in low order to high order (left to right order) before
   * returning the byte array
   * @return 2d-array of 6bytes each for all MAC address found
   */
  public byte[][] getMACAddressList() {
    // mac_addresses is a flat buffer with 6 bytes per adapter; it must hold at least num_addresses
    // * 6 bytes. Each address has its bytes reversed, so 01 02 03 04 05 06 comes back as 06 05 04
    // 03 02 01.
    byte reversedlist[][] = new byte [num_addresses][6];
    byte macaddrlist[][] = new byte [num_addresses][6];

    for (int i = 0; i < num_addresses; i++) {
      System.arraycopy(mac_addresses, (i * 6), reversedlist[i], 0, 6);
      for(int j = 0; j < 6; j++) {
        macaddrlist[i][j] = reversedlist[i][5-j];
      }
    }
    return (macaddrlist);
  }
  /**
   * getSystemName returns the local host's system name, an R-W property
   * that we default to the local host's hostname
   * @return current system name used to identify local node
   */
  public String getSystemName() {
    // cached name; reading the properties each time would be expensive
    return localSystemName;
  }

  /**
   * getGlobalTimeout returns the local host's default global timeout, in milliseconds
   * @return global timeout in milliseconds
   */
  public int getGlobalTimeout() {
    // With no stored value the default is 15 * 1000 = 15000 ms. A stored value must be a decimal
    // integer.
    return getIntProperty(KEY_TIMEOUT, 15 * 1000);
  }

  /**
   * getFeatureFlags returns the local host's feature flags
   * @return bitmask of feature flags
   */
  public int getFeatureFlags() {
    int flags = DEFAULT_FEATURE_FLAGS;
    // This expects all three feature keys to be present, as initializeDefaults ensures; a missing
    // key throws NullPointerException.
    if (((String)props.get(KEY_REQAPPROVAL)).equals(ON))
      flags |= ServiceNodeLocalImplFactory.FEATURE_FLAGS_REQUIRE_USER_APPROVAL_FOR_SCREEN;
    if (((String)props.get(KEY_WAKEONLAN)).equals(ON))
      flags |= ServiceNodeLocalImplFactory.FEATURE_FLAGS_WAKEUPONLAN;
    if (((String)props.get(KEY_ADDUNKNOWN)).equals(ON))
      flags |= ServiceNodeLocalImplFactory.FEATURE_FLAGS_ADDUNKNOWNAGENTS;
    return(flags);
  }

  /**
   * setSystemName updates the properties file with the value specified
   * @param name New system name
   */
  public void setSystemName(String name) {
    props.put(KEY_SYSNAME, name);
    localSystemName = name;
    try { store(); } catch (IOException ignore) {}
  }
  /**
   * setUniqueID updates the properties file with the GUID specified
   * @param uid unique ID (GUID)
   */
  public void setUniqueID(byte [] uid) {
    setByteArrayProperty(KEY_UID, uid);
    try { store(); } catch (IOException ignore) {}
  }

  /**
   * setMACAddress updates the properties file with the MAC address specified
   * @param macaddr 6-byte MAC address
   */
  public void setMACAddress(byte [] macaddr) {
    setByteArrayProperty(KEY_MACADDR, macaddr);
    try { store(); } catch (IOException ignore) {}
  }

  /**
   * setGlobalTimeout updates the timeout property separately
   * @param val Timeout (in milliseconds)
   */
  public void setGlobalTimeout(int val) {
    setIntProperty(KEY_TIMEOUT, val);
  }
  /**
   * setFeatureFlags updates the feature properties separately
   * @param val Bitmask of feature flags
   */
  public void setFeatureFlags(int val) {
    if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_REQUIRE_USER_APPROVAL_FOR_SCREEN) != 0)
      props.put(KEY_REQAPPROVAL, ON);
    else
      props.put(KEY_REQAPPROVAL, OFF);
    if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_WAKEUPONLAN) != 0)
      props.put(KEY_WAKEONLAN, ON);
    else
      props.put(KEY_WAKEONLAN, OFF);
    if ((val & ServiceNodeLocalImplFactory.FEATURE_FLAGS_ADDUNKNOWNAGENTS) != 0)
      props.put(KEY_ADDUNKNOWN, ON);
    else
      props.put(KEY_ADDUNKNOWN, OFF);
    try { store(); } catch (IOException ignore) {}
  }
  /**
   * load - loads the Properties object from a file in the TWG data directory.
   */
  private void load() {
    // A missing or unreadable file leaves props empty, so construction never fails;
    // initializeDefaults then fills in the defaults.
    props = new Properties();
    try {
      BufferedInputStream prop_inp = new BufferedInputStream(new FileInputStream(filename));
      if (prop_inp != null) {
        props.load(prop_inp);
        prop_inp.close();
        prop_inp = null;
      }
    }
    catch (IOException iox) {
    }
    return;
  }

  /**
   * store - saves the Properties object to a file in the TWG data directory.
   */
  private void store()
    throws IOException {

    FileOutputStream prop_outp = null;
    try {
      // Each store rewrites the whole file from the in-memory props.
      prop_outp = new FileOutputStream(filename);
      props.store(prop_outp, "ServiceNodeLocal properties");
    }
    catch (IOException iox) {
      throw(iox);
    }
    finally {
      if (prop_outp != null) {
        try {
          prop_outp.close();
          prop_outp = null;
        }
        catch (IOException iox2) {
          throw(iox2);
        }
      }
    }
  }

  /**
   * setIntProperty writes the integer as an ASCII (decimal) string
   * @param propertyName Property name
   * @param val New integer value to write
   */
  private void setIntProperty(String propertyName, int val) {
    props.put(propertyName, Integer.toString(val));
    // A failed write is ignored, so the in-memory value can differ from the file until the next
    // successful store.
    try { store(); } catch (IOException ignore) {}
    return;
  }
  /**
   * setByteArrayProperty writes the bytes as HEX ASCII digits
   * @param propertyName Property name
   * @param val New bytes to write
   */
  private void setByteArrayProperty(String propertyName, byte[] val) {
    String strval = getStringFromByteArray(val);
    props.put(propertyName, strval);
    try { store(); } catch (IOException ignore) {}
    return;
  }
  /**
   * getIntProperty is wrapper around getIntProperty(String,int)
   * that defaults to zero (0).
   */
  private int getIntProperty(String propertyName) {
    return getIntProperty(propertyName, 0);
  }
  /**
   * getIntProperty fetches the specified property and converts it to a decimal
   * integer value (Properties are stored as ASCII strings)
   * @param propertyName Property name
   * @param defaultValue value to return if property doesn't exist
   * @return Integer value of the specified property
   */
  private int getIntProperty(String propertyName, int defaultValue) {
    int val = defaultValue;
    String strval = (String)props.get(propertyName);
    if (strval != null) {
      val = Integer.valueOf(strval).intValue();
    }
    return(val);
  }

  /**
   * readUIDFromFile reads the UID assigned to this host from the TWG
   * UID file (it is stored as a long 64 value).  It will read the value from the
   * "TWGagent" dir if it is not in the "director/twgagent" dir and move it to
   * the new location.  If there is no file in either location, it returns 0x0.
   *
   * @return 64 bit UID
   */
  private long readUIDFromFile() {
    DataInputStream inputUIDFile = null;
    File uidFile = null;
    long uid = 0x0;

    // see if the UID file is in the new dir
    uidFile = new File(UID_STD_FILE_NAME);
    if (uidFile.exists()) {
      try {
        inputUIDFile = new DataInputStream(new FileInputStream(uidFile));
        // DataInputStream reads 8 bytes, high-order byte first, matching writeUIDToFile.
        uid = inputUIDFile.readLong();
        inputUIDFile.close();
        inputUIDFile = null;
      } catch (IOException iox) {
        uid = 0x0;
      }
    }

    else {
      // if not in the new dir, look in the old one
      uidFile = new File(UID_FILE_NAME);
      if (uidFile.exists()) {
        try {
          inputUIDFile = new DataInputStream(new FileInputStream(uidFile));
          uid = inputUIDFile.readLong();
          inputUIDFile.close();
          inputUIDFile = null;

          // move the file (write to new location, delete in old location)
          writeUIDToFile(uid);
          uidFile.delete();
        } catch (IOException iox) {
          uid = 0x0;
        }
      } else {
        uid = 0x0;
      }
    }
    uidFile = null;
    return (uid);
  }

  /**
   * writeUIDToFile writes the UID assigned to this host to the TWG
   * UID file (it is stored as a long 64 value).  The UID is always written to
   * the folder '/etc/ibm/director/twgagent'
   *
   * @param uid 64 bit UID
   */

  private void writeUIDToFile(long uid) {   
    DataOutputStream outputUIDFile = null;
    File uidDir=null;
    File uidFile = null;

    uidDir = new File(UID_STD_DIR_NAME);
    // If the directory cannot be created, the UID is not written and no error is reported.
    if (!uidDir.exists())
      if (!uidDir.mkdirs()) {
        uidDir=null;
        return;
      }
    
    uidFile = new File(UID_STD_FILE_NAME);

    try {
      outputUIDFile = new DataOutputStream(
                                           new FileOutputStream(uidFile));
      // DataOutputStream writes the UID as 8 bytes, high-order byte first.
      outputUIDFile.writeLong(uid);
      outputUIDFile.flush();
      outputUIDFile.close();      
    } catch (IOException iox) {

    }
    uidDir=null;
    uidFile=null;
  }

  /**
   * Translates a byte array into a String representing hex characters.
   *
   * @param data a byte[] value
   * @return a String value
   */
  private static String getStringFromByteArray(byte data[]) {
    StringBuffer output = new StringBuffer();
    int j, dataLength;

    dataLength = data.length;
    for (j = 0; j < dataLength; j++) {
      // The mask is needed because the shift keeps the sign: byte 0xA5 is -91, and -91 >> 4 is -6,
      // which would be a negative index; -6 & 0x0f gives 10, so 0xA5 becomes "A5".
      output.append(hexChars[(data[j] >> 4) & 0x0f]);
      output.append(hexChars[data[j] & 0x0f]);
    }
    return (output.toString());
  }

  /**
   * Translates a hex string into a byte array.
   *
   * @param s a String value
   * @return a byte[] value
   */
  private static byte[] getByteArrayFromString(String s) {
     
    int dataLength = s.length();
    s = s + "  ";
    String hcs = new String(hexChars);
    byte data[] = new byte [dataLength / 2];

    for (int j = 0; j < dataLength - 1; j += 2) {
      // Each pair of characters gives one byte: "A5" puts 10 << 4 = 160 here, which becomes -96 as
      // a byte; adding 5 gives -91, which is 0xA5. An odd trailing character is ignored, so "ABC"
      // yields one byte; an empty string yields an empty array.
      data[j / 2] = (byte)( hcs.indexOf(s.substring(j, j + 1)) << 4 );
      data[j / 2] += hcs.indexOf(s.substring(j + 1, j + 2) );
    }
    return (data);
  }
}
