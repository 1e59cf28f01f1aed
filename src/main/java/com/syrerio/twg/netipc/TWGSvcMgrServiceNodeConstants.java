/*
 * Gathers the integer command codes and names used to address the SvcMgr service node, grouped by
 * numeric range: service listing, start, stop and power control from 256, server registration from
 * 512, and configuration-record handling, subscriptions and feature strings from 768. Only static
 * final fields are declared; nothing here runs.
 */
package com.syrerio.twg.netipc;

public class TWGSvcMgrServiceNodeConstants
{
  // constants used for communicating with SvcMgr
  public static final int SVCMGR_LIST_AVAIL = 256;  // list 'autostart' services
  public static final int SVCMGR_START_SVC  = 257;  // start specified service
  public static final int SVCMGR_STOP_SVC   = 258;  // stop specified service
  public static final int SVCMGR_REBOOT_SYSTEM = 260;
  /**
   * Written as a bit value rather than a command code and placed beside the reboot command, so it
   * can be tested or combined with bitwise operations instead of compared as a command.
   */
  public static final int REBOOT_DO_REBOOT = 0x1;

  /**
   * Fills the gap between the stop command (258) and the reboot command (260), completing the run
   * 256 to 260.
   */
  public static final int SVCMGR_LIST_ALL = 259;

  /**
   * Codes in this range are not contiguous: 268, 270 and 271 are defined, while 261 to 267 and 269
   * are not assigned here.
   */
  public static final int SVCMGR_FORCE_DISABLE     = 268;

  public static final int SVCMGR_POWEROFF_SYSTEM   = 270;
  public static final int SVCMGR_SHUTOFF_SYSTEM    = 271;

  public static final int SVCMGR_GET_SERVER_REGS        = 512;
  public static final int SVCMGR_REGISTER_SERVICES      = 513;
  public static final int SVCMGR_DEREGISTER_SERVICES    = 514;
  public static final int SVCMGR_CHECK_DCFGMGR_HASHCODE = 768;
  public static final int SVCMGR_ADD_UPDATE_DEL_DCFGMGR_REC  = 769;
  public static final int SVCMGR_GET_DCFGMGR_REC             = 770;
  public static final int SVCMGR_SUBSCRIBE_DCFGMGR_REC       = 771;
  public static final int SVCMGR_GET_ALL_DCFGMGR_RECS        = 772;
  public static final int SVCMGR_UNSUBSCRIBE_DCFGMGR_REC     = 773;
  public static final int SVCMGR_SUBSCRIBE_SERVER_REGS       = 774;
  public static final int SVCMGR_UNSUBSCRIBE_SERVER_REGS     = 775;
  /**
   * The value 776 is not assigned among these constants, so the sequence goes from 775 to 777.
   */
  public static final int SVCMGR_TIMED_SERVICE_START         = 777;
  public static final int SVCMGR_PROTOCOL_DRIVER_CONFIG_CHANGED = 778;
  public static final int SVCMGR_ADD_FEATURE_STRING             = 779;
  public static final int SVCMGR_REMOVE_FEATURE_STRING          = 780;

  // Service Node name used for referencing the SvcMgr service node
  public static final String SERVICE_NODE = "SvcMgr";

  // name of configuration file used by the SvcMgr service
  public static final String SVCMGR_PROP_FILENAME = "SvcMgr.properties";
}
