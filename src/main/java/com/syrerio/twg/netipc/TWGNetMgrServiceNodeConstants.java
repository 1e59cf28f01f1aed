/*
 * Holds the fixed integer command codes, result codes, protocol version and service node name used
 * when exchanging requests with the NetMgr service node; it has only static final fields and no
 * behaviour.
 */
package com.syrerio.twg.netipc;

public class TWGNetMgrServiceNodeConstants {
	public static final long NETMGR_V510_INITIAL = 331776L;

	public static final int NETMGR_ADD_DOMAIN = 3;

	/**
	 * Unicode forms take separate codes from their plain forms; for example, add domain is 3 while
	 * its unicode form is 38.
	 */
	public static final int NETMGR_ADD_DOMAIN_UNICODE = 38;

	public static final int NETMGR_ADD_SYSTEM_UNICODE = 40;

	public static final int NETMGR_ATTEMPT_WAKEUP = 31;

	public static final int NETMGR_CHG_DOMAIN = 5;

	public static final int NETMGR_CHG_DOMAIN_UNICODE = 39;

	public static final int NETMGR_CHG_SYSTEM = 8;

	public static final int NETMGR_CHG_SYSTEM_UNICODE = 41;

	/**
	 * Defined from NETMGR_V510_INITIAL rather than repeating the literal, so both constants hold
	 * the same value.
	 */
	public static final long NETMGR_CURRENT_VERSION = NETMGR_V510_INITIAL;

	public static final int NETMGR_DEL_SYSTEM = 7;

	public static final int NETMGR_GET_NETWORKINTERFACES = 17;

	public static final int NETMGR_GET_SYSTEM_INFO = 9;

	public static final int NETMGR_GET_UPDATES = 20;

	public static final int NETMGR_SET_INIT_SNID_RECORDS = 52;

	public static final int NETMGR_UPDATE_LICENSE_KEYS = 51;

	public static final String SERVICE_NODE = "NetMgr";

	public static final int NETGUI_DISCOVER_DOMAIN = 18;

	/**
	 * Result codes 1 to 4 overlap in value with command codes such as NETMGR_ADD_DOMAIN (3), so a
	 * value must be read as a command or a result from its context.
	 */
	public static final int NETMGR_CMD_BAD_PARMS = 1;

	public static final int NETMGR_CMD_BAD_NETWORK = 2;

	public static final int NETMGR_CMD_BAD_ADDRESS = 3;

	public static final int NETMGR_CMD_TIMEOUT = 4;

}
