/*
 * Holds constants for native managed objects in a class that cannot be instantiated: the class
 * name as a string, attribute keys that begin with "NativeMO.", and a second set of keys whose
 * text is identical to keys in TWGManagedObjectConstants, so either set of constants finds the
 * same attribute.
 */
package com.syrerio.twg.engine;

public class TWGNativeManagedObjectConstants
{
  private TWGNativeManagedObjectConstants()
  {
  }
  public static final String CLASSNAME =
    "com.syrerio.twg.engine.TWGNativeManagedObject";

  public static final String ATTRIB_IPCPATH = "NativeMO.path";
  public static final String ATTRIB_UNIQUEID = "NativeMO.uniqueid";
  public static final String ATTRIB_ALLIPCPATHS = "NativeMO.allpaths";
  public static final String ATTRIB_AGENT_VERSION_LEVEL = "NativeMO.agentVer";
  public static final String ATTRIB_AGENT_DISPLAY_VERSION_LEVEL
                               = "NativeMO.agentProdVer";
  public static final String ATTRIB_AGENT_DISPLAY_VERSION
                               = "NativeMO.agentProdVersion";

  //-- The following attributes share their keys with the managed object attributes.
  public static final String ATTRIB_IP_ADDRS = "MO.IPaddrs";
  public static final String ATTRIB_IP_HOSTS = "MO.IPhosts";
  public static final String ATTRIB_IPX_ADDRS = "MO.IPXaddrs";
  public static final String ATTRIB_OS_TYPE = "MO.OpSys";
  public static final String ATTRIB_OS_MAJ_VER = "MO.OpSysMajVer";
  public static final String ATTRIB_OS_MIN_VER = "MO.OpSysMinVer";

   public static final String ATTRIB_AGENT_TYPE = "MO.AgentType";
  public static final String ATTRIB_AGENT_VERSION = "MO.AgentVer";
  public static final String ATTRIB_AGENT_DATE = "MO.AgentDate";
  public static final String ATTRIB_UUID = "MO.UUID";

  public static final String ATTRIB_MAC_ADDRESS = "MO.MACAddress";
  public static final String ATTRIB_COMPUTER_NAME = "MO.ComputerName";
  public static final String ATTRIB_ARCH_TYPE = "MO.ArchType";
  public static final String ATTRIB_MAC_ADDR_LIST = "MO.MACAddrList";

  /**
   * The native service prefix matches the start of the "NativeMO." attribute keys above.
   */
  public static final String NATIVE_CLIENT_SERVICE_PREFIX = "NativeMO.";


}
