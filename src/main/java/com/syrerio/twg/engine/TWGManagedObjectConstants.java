/*
 * Holds the shared constants for managed objects as static final fields of a class that cannot be
 * instantiated. They are integer codes for object state, power state and client service results,
 * "MO." attribute keys, class names kept as strings, bit masks for attribute flags and protocols,
 * change reasons, ping markers and image set indexes. Every field is a compile-time constant, so
 * its value is copied into each class that uses it, and those classes must be recompiled to see a
 * changed value.
 */
package com.syrerio.twg.engine;

public class TWGManagedObjectConstants {

  /**
   * Object state codes run from -1 to 6; within each offline and online pair the error state is
   * one below the normal state, so offline error is 2 and normal is 3, and online error is 4 and
   * normal is 5.
   */
  public static final int MOSTATE_INVALID_OBJECT = -1;
  public static final int MOSTATE_UNKNOWN = 0;
  public static final int MOSTATE_INDETERMINATE = 1;
  public static final int MOSTATE_ERROR_OFFLINE = 2;
  public static final int MOSTATE_NORMAL_OFFLINE = 3;
  public static final int MOSTATE_ERROR_ONLINE = 4;
  public static final int MOSTATE_NORMAL_ONLINE = 5;
  public static final int MOSTATE_UNLICENSED = 6;

  /**
   * The two negative power codes mark a state that is undefined or unknown, leaving 0 for off and
   * 1 for on, so a test for a non-negative value tells whether the state is known.
   */
  public static final int MOPOWERSTATE_UNDEFINED = -2;
  public static final int MOPOWERSTATE_UNKNOWN = -1;
  public static final int MOPOWERSTATE_OFF = 0;
  public static final int MOPOWERSTATE_ON = 1;


  // results returned by a client service task
  public static final int CLIENT_SERVICE_START_SUCCEEDED = 0;
  public static final int CLIENT_SERVICE_STOP_SUCCEEDED = 1;
  public static final int CLIENT_SERVICE_NOT_SUPPORTED = 2;
  public static final int CLIENT_SERVICE_START_FAILED = 3;
  public static final int CLIENT_SERVICE_STOP_FAILED = 4;
  /**
   * The undefined result is -1, outside the 0 to 4 range used by the five start and stop outcomes.
   */
  public static final int CLIENT_SERVICE_UNDEFINED = -1;

  /**
   * Attribute keys are plain strings that match by their text; several are repeated word for word
   * in TWGNativeManagedObjectConstants, so a key changed here must be changed there too to stay
   * matched.
   */
  public static final String ATTRIB_NAME = "MO.name";
  public static final String ATTRIB_TASKS = "MO.task";
  public static final String ATTRIB_MOF_ID = "MO.MOFID";
  public static final String ATTRIB_STATE = "MO.state";
  public static final String ATTRIB_PINGTIME = "MO.ping";
  public static final String ATTRIB_CLIENT_SVCS = "MO.clientsvc";
  public static final String ATTRIB_IMAGESET = "MO.imageset";
  public static final String ATTRIB_ADDRESS_ENTRY = "MO.addressEntry";
  public static final String ATTRIB_HAS_LICENSE = "MO.hasLicense";
  public static final String ATTRIB_SEC_UNSEC_SUPPORT = "MO.secunsecsupport";
  public static final String ATTRIB_IS_UNSEC = "MO.unsecureclient";
  public static final String ATTRIB_IS_ACCESS_DENIED = "MO.accessdenied";
  public static final String ATTRIB_IS_TMA_DETECTABLE = "MO.tmadetectable";
  public static final String ATTRIB_IS_TMA_DETECTED = "MO.tmadetected";
  public static final String ATTRIB_AGENT_TIMEZONE_OFF = "MO.agenttimezoneoff";
  public static final String ATTRIB_ENCRYPT_ENABLED = "MO.encryptionenabled";
  public static final String ATTRIB_IP_ADDRS = "MO.IPaddrs";
  public static final String ATTRIB_IP_HOSTS = "MO.IPhosts";
  public static final String ATTRIB_IPX_ADDRS = "MO.IPXaddrs";
  public static final String ATTRIB_DOMAIN_NAME = "MO.Domain";
  public static final String ATTRIB_WORKGROUP_NAME = "MO.Workgroup";
  public static final String ATTRIB_OS_TYPE = "MO.OpSys";
  public static final String ATTRIB_OS_MAJ_VER = "MO.OpSysMajVer";
  public static final String ATTRIB_OS_MIN_VER = "MO.OpSysMinVer";
  public static final String ATTRIB_OS_ARCH_TYPE = "MO.OpSysArchType";

  public static final String ATTRIB_AGENT_TYPE = "MO.AgentType";
  public static final String ATTRIB_AGENT_VERSION = "MO.AgentVer";
  public static final String ATTRIB_AGENT_DATE = "MO.AgentDate";
  public static final String ATTRIB_UUID = "MO.UUID";

  public static final String ATTRIB_MAC_ADDRESS = "MO.MACAddress";
  public static final String ATTRIB_COMPUTER_NAME = "MO.ComputerName";
  public static final String ATTRIB_ARCH_TYPE = "MO.ArchType";
  public static final String ATTRIB_MAC_ADDR_LIST = "MO.MACAddrList";

  public static final String ATTRIB_MANUFACTURER = "MO.Mfg";
  public static final String ATTRIB_MACHINE_TYPE_MODEL = "MO.MachineTypeModel";
  public static final String ATTRIB_SERIAL_NUMBER = "MO.SerialNumber";
  public static final String ATTRIB_FRU = "MO.FRU";

  public static final String ATTRIB_ENCLOSURE_MACHINE_TYPE_MODEL = "MO.EnclosureMachineTypeModel";
  public static final String ATTRIB_ENCLOSURE_SERIAL_NUMBER = "MO.EnclosureSerialNumber";
  public static final String ATTRIB_ENCLOSURE_FRU = "MO.EnclosureFRU";
  public static final String ATTRIB_ENCLOSURE_UUID = "MO.EnclosureUUID";

  public static final String ATTRIB_URL = "MO.URL";
  public static final String ATTRIB_SNMP_PORT = "MO.SNMPPort";
  public static final String ATTRIB_SLIM_PORT = "MO.SLIMPort";

  public static final String ATTRIB_TELNET_PORT = "MO.TelnetPort";
  public static final String ATTRIB_RIO_PORTS = "MO.RIOPorts";
  public static final String ATTRIB_RIOG_PORTS = "MO.RIOGPorts";
  public static final String ATTRIB_PROTOCOLS = "MO.Protocols";
  public static final String ATTRIB_SSH_VERSION = "MO.SSHVersion";
  public static final String ATTRIB_SSH_FINGERPRINT = "MO.SSHFingerprint";
  public static final String ATTRIB_SSH_PORT = "MO.SSHPort";
  public static final String ATTRIB_SECURE_SLIM_PORT = "MO.SecureSLIMPort";

  public static final String ATTRIB_SLIM_PORT_ENABLED = "MO.SLIMPortEnabled";
  public static final String ATTRIB_SECURE_SLIM_PORT_ENABLED = "MO.SecureSLIMPortEnabled";
  public static final String ATTRIB_FIRMWARE_IMAGE_INFO = "MO.FirmwareImageInfo";
  public static final String ATTRIB_LPARID = "MO.LparID";

  public static final String ATTRIB_WBEM_PORT = "MO.WBEMPort";

  public static final String ATTRIB_SHUTDOWN = "MO.shutdown";
  public static final String ATTRIB_POWERDOWN = "MO.powerdown";
  public static final String ATTRIB_RESTART = "MO.restart";
  public static final String ATTRIB_POWERSTATE = "MO.PowerState";


  public static final String ATTRIB_CIMOM_IP_ADDR = "MO.CIMOMIPaddr";

  /**
   * Class names are held as strings, so reading them does not load either class, and the compiler
   * does not check that they still name real classes.
   */
  public static final String CLASSNAME =
    "com.syrerio.twg.engine.TWGManagedObject";
  public static final String SHADOWCLASSNAME =
    "com.syrerio.twg.engine.TWGConManagedObject";

  /**
   * Attribute flags are distinct single bits from 0x00000001 up to 0x00010000, so they can be
   * OR-ed into one int and tested with a mask; for example DELETABLE | SHUTDOWN gives 0x00000005,
   * and (flags & ATTRIB_FLAGS_SHUTDOWN) != 0 finds the shutdown bit.
   */
  public static final int ATTRIB_FLAGS_DELETABLE           = 0x00000001;
  public static final int ATTRIB_FLAGS_RENAMABLE           = 0x00000002;
  public static final int ATTRIB_FLAGS_SHUTDOWN            = 0x00000004;
  public static final int ATTRIB_FLAGS_REBOOT              = 0x00000008;
  public static final int ATTRIB_FLAGS_WAKEONLAN           = 0x00000010;
  public static final int ATTRIB_FLAGS_POWERDOWN           = 0x00000020;

  public static final int ATTRIB_FLAGS_ACCESS_DENIED       = 0x00000040;
  public static final int ATTRIB_FLAGS_HAS_LICENSE         = 0x00000080;
  public static final int ATTRIB_FLAGS_REQ_LICENSE         = 0x00000100;
  public static final int ATTRIB_FLAGS_CLIENT_SECURE_SUPPORT = 0x00000200;
  public static final int ATTRIB_FLAGS_CLIENT_UNSECURE   = 0x00000400;
  public static final int ATTRIB_FLAGS_ACCESS_REQUEST_SUPPORT = 0x00000800;
  public static final int ATTRIB_FLAGS_TMA_DETECTABLE = 0x00001000;
  public static final int ATTRIB_FLAGS_TMA_DETECTED = 0x00002000;
  public static final int ATTRIB_FLAGS_ITD_SERVER = 0x00004000;
  public static final int ATTRIB_FLAGS_ENCRYPT_ENABLED = 0x00008000;
  public static final int ATTRIB_FLAGS_ENCRYPT_KEY_RESET_SUPPORT = 0x00010000;

  // reasons for sending out a changed attributes subscription update
  public static final int CHANGED_MORPH_DEMOTE             = 0x0001;
  /**
   * Unlike the flags above, change reasons are consecutive codes from 1 to 11 and not single bits:
   * 0x0003 equals 0x0001 | 0x0002, so a reason must be compared with == and not tested with a
   * mask.
   */
  public static final int CHANGED_MORPH_PROMOTE            = 0x0002;
  public static final int CHANGED_NAME                     = 0x0003;
  public static final int CHANGED_ACCESS                   = 0x0004;
  public static final int CHANGED_OS                       = 0x0005;
  public static final int CHANGED_ATTRIBUTE                = 0x0006;
  public static final int CHANGED_TASK_LIST                = 0x0007;
  public static final int CHANGED_CLIENT_SERVICES          = 0x0008;
  public static final int CHANGED_IP_ADDRESS_SET           = 0x0009;
  public static final int CHANGED_POWER_SETTINGS           = 0x000A;
  public static final int CHANGED_CHASSIS_MEMBERS          = 0x000B;

  // ping interval constants
  public static final int PING_INTERVAL_DEFAULT = -1;
  /**
   * The two ping markers take -1 for the default and 0 for disabled.
   */
  public static final int PING_INTERVAL_DISABLED = 0;

  public static final int AGENT_TIMEZONE_OFF_UNKNOWN = -1;

  // Managed object image types
  public static final int IMGSET_INDET_LRG_INDEX        = 0;
  /**
   * Large images take indexes 0 to 5 and small images 6 to 11 in the same state order, so a small
   * index is the large index plus 6; for example online large is 1 and online small is 7.
   */
  public static final int IMGSET_ONLINE_LRG_INDEX       = 1;
  public static final int IMGSET_OFFLINE_LRG_INDEX      = 2;
  public static final int IMGSET_ONLINE_ERR_LRG_INDEX   = 3;
  public static final int IMGSET_OFFLINE_ERR_LRG_INDEX  = 4;
  public static final int IMGSET_UNLIC_DEV_LRG_INDEX    = 5;

  public static final int IMGSET_INDET_SML_INDEX        = 6;
  public static final int IMGSET_ONLINE_SML_INDEX       = 7;
  public static final int IMGSET_OFFLINE_SML_INDEX      = 8;
  public static final int IMGSET_ONLINE_ERR_SML_INDEX   = 9;
  public static final int IMGSET_OFFLINE_ERR_SML_INDEX  = 10;
  public static final int IMGSET_UNLIC_DEV_SML_INDEX    = 11;

  /**
   * Protocol values are single bits that fit in a byte and can be combined, so SSH_PROTOCOL |
   * SNMP_PROTOCOL gives 0x12; the OR yields an int that must be cast back to byte to store in a
   * byte.
   */
  public static final byte WINDOWS_PROTOCOL           = 0x01;
  public static final byte SSH_PROTOCOL               = 0x02;
  public static final byte CIM_PROTOCOL               = 0x04;
  public static final byte IPC_PROTOCOL               = 0x08;
  public static final byte SNMP_PROTOCOL              = 0x10;

  /**
   * The service prefix is the same "MO." text that starts every attribute key above.
   */
  public static final String MO_CLIENT_SERVICE_PREFIX = "MO.";

  /**
   * Each service name joins the prefix to a fixed suffix at compile time, for example "MO." +
   * "CIMMgr" gives "MO.CIMMgr", so changing the prefix renames every service at once.
   */
  public static final String CIMMGR_CLIENT_SERVICE =
    MO_CLIENT_SERVICE_PREFIX + "CIMMgr";
  public static final String PROCMAN_CLIENT_SERVICE =
    MO_CLIENT_SERVICE_PREFIX + "ProcMgr";
  public static final String RSESSION_CLIENT_SERVICE =
    MO_CLIENT_SERVICE_PREFIX + "RCSHD";
  public static final String SOFTWAREDIST_CLIENT_SERVICE =
    MO_CLIENT_SERVICE_PREFIX + "SoftwareDist";
  public static final String SYSHEALTH_SERVICE =
    MO_CLIENT_SERVICE_PREFIX + "SysHealth";

  /**
   * The private constructor stops instances, leaving only the static fields to use.
   */
  private TWGManagedObjectConstants() {
  }
}
