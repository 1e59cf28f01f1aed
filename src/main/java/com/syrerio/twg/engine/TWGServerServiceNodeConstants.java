package com.syrerio.twg.engine;

/**
 * Container for constants needed by the server.
 */
public class TWGServerServiceNodeConstants
{

  /**
   * Command used to request updates for the given Managed Objects or Filters.
   */
  public static final long UPDATE_REQUEST_CMD = 0x2000;
  /**
   * Command used to get attribute values for the specified Managed Object or
   * Filter.
   */
  public static final long GET_ATTRIBUTE_CMD = 0x2001;
  /**
   * Command used to set attribute values for the specified Managed Object or
   * Filter.
   */
  public static final long SET_ATTRIBUTE_CMD = 0x2002;
  /**
   * Command used to get the attribute IDs of a Managed Object or Filter.
   */
  public static final long GET_ATTRIBUTE_IDS_CMD = 0x2003;
  /**
   * Command used to subscribe to a filter.
   */
  public static final long FILTER_SUBSCRIBE_CMD = 0x2004;
  /**
   * Command used to unsubscribe from a filter.
   */
  public static final long FILTER_UNSUBSCRIBE_CMD = 0x2005;
  /**
   * Command used to list all the TWGObject instances.
   */
  public static final long LIST_ALL_TWGOBJECT_INSTANCES_CMD = 0x2006;
  /**
   * Command used to list all the TWGPersistentObject instances.
   */
  public static final long LIST_ALL_TWGPERSISTENTOBJECT_INSTANCES_CMD = 0x2007;
  public static final long DELETE_MANAGED_OBJECT_CMD = 0x2008;
  public static final long GET_ADDRESS_ENTRIES_CMD = 0x2009;
  public static final long DELETE_FILTER_CMD = 0x200A;
  public static final long START_DISCOVER_ALL_CMD = 0x200B;


  public static final long INVENTORY_UPDATE_NOTIFY_CMD = 0x200C;
  public static final long RESOLVE_FILTER_MEMBERS_CMD = 0x200D;
  public static final long FIND_FILTER_BY_ID_STRING_CMD = 0x200E;

  /**
   * Command used to list all the <code>Class</code> names which is part of the
   * TWGManagedObject family..
   */
  public static final long LIST_ALL_TWGMANAGEDOBJECT_CLASSENAMES_CMD = 0x200F;
  /**
   * Command used to restart the specified client.
   */
  public static final long RESTART_CLIENT_CMD = 0x2010;

  public static final long CREATE_POPUP_EVENT_CMD = 0x2011;
  public static final long CANCEL_POPUP_EVENT_CMD = 0x2012;
  public static final long ACK_POPUP_EVENT_CMD = 0x2013;
  /**
   * Command used to ping the server.
   */
  public static final long PING_COMMAND = 0x2014;

  public static final long GET_ALL_ATTRIBUTES_CMD = 0x2015;
  public static final long REQ_USER_SHADOWS_CMD = 0x2016;

  public static final long FIND_OBJECTS_BY_ATTRIB_CMD = 0x2017;
  public static final long GET_USER_ACCOUNT_INFO_CMD = 0x2018;
  public static final long ACTIVATE_DEACTIVATE_USER_CMD = 0x2019;
  public static final long CREATE_NON_NATIVE_USER_CMD = 0x201A;
  public static final long DELETE_NON_NATIVE_USER_CMD = 0x201B;
  public static final long DELETE_TWGUSER_CMD = 0x201C;
  public static final long INIT_TWGUSER_CMD = 0x201D;
  public static final long UPDATE_NON_NATIVE_USER_PWD_CMD = 0x201E;

  public static final long ADD_REMOVE_LICENSE_KEY_CMD = 0x201F;

  public static final long SECURE_CLIENT_CMD = 0x2020;
  public static final long UNSECURE_CLIENT_CMD = 0x2021;
  public static final long RAW_GET_ALL_ATTRIBUTES_CMD = 0x2022;
  public static final long GET_ALL_ALLOWED_MOIDS_CMD = 0x2023;

  public static final long LIST_ALL_TWGMANAGEDOBJECT_INSTANCES_CMD = 0x2024;
  public static final long QUERY_PROD_LIMIT_PROPERTIES_CMD    = 0x2025;


  public static final long QUERY_DIST_CONFIG_RECORDS_CMD = 0x2026;
  public static final long SET_DIST_CONFIG_RECORDS_CMD = 0x2027;
  public static final long QUERY_DIST_CONFIG_RECORDS_FOR_OBJECT_CMD = 0x2028;
  public static final long QUERY_DIST_CONFIG_RECORD_HASHCODES_CMD = 0x2029;

  public static final long QUERY_DIST_CONFIG_RECORD_HASHCODES_FOR_OBJECT_CMD =
    0x202A;

    /**
     * Command used to retrieve the <code>UserContext</code> for a specified
     * user name.
     */
  public static final long GET_SERVICENODE_USER_CONTEXT = 0x202B;

  public static final long VERIFY_LICENSE_KEYS_CMD      = 0x202C;
  public static final long ADD_REMOVE_MULTIPLE_LICENSE_KEYS_CMD = 0x202D;

  public static final long ACCESS_REQUEST_CMD = 0x202E;

  public static final long ADD_TASK_TO_OBJECT_CMD     = 0x202F;
  public static final long REMOVE_TASK_FROM_OBJECT_CMD = 0x2030;
    /**
     * Command used to retrieve the current date on the server.
     */
  public static final long GET_SERVER_DATE = 0x2031;
    /**
     * Command used to perform the shutdown cleanly.
     */
  public static final long END_SERVER_CMD = 0x2032;

  public static final long CREATE_GROUP_CATEGORY_CMD = 0x2033;
  public static final long CHANGE_GROUP_CATEGORY_CMD = 0x2034;
  public static final long DELETE_GROUP_CATEGORY_CMD = 0x2035;
  public static final long ACTIVATE_DEACTIVATE_CONTENT_INFO_CMD = 0x2036;
  public static final long GET_CONTENT_INFO_CMD = 0x2037;
  public static final long UPDATE_CONTENT_INFO_CMD = 0x2038;
  public static final long ADD_REMOVE_MOIDS_FROM_STATIC_GROUP_CMD = 0x2039;

  public static final long CREATE_TASK_CATEGORY_CMD = 0x203A;
  public static final long CHANGE_TASK_CATEGORY_CMD = 0x203B;
  public static final long DELETE_TASK_CATEGORY_CMD = 0x203C;


  public static final long REGISTER_MO_LIFE_CYCLE_LISTENER_CMD = 0x203D;
  public static final long UNREGISTER_MO_LIFE_CYCLE_LISTENER_CMD = 0x203E;
  public static final long REGISTER_MO_STATE_LISTENER_CMD = 0x203F;
  public static final long UNREGISTER_MO_STATE_LISTENER_CMD = 0x2040;

  public static final long WIZARD_GET_PROPERTIES_CMD = 0x2041;
  public static final long WIZARD_PUT_PROPERTIES_CMD = 0x2042;
  public static final long REFRESH_ENCRYPTION_KEY_CMD = 0x2043;
  
  /**
   * Command used to get current attribute values for the specified Managed 
   * Object or Filter.
   */

  public static final long GET_ATTRIBUTE_VALUES_CMD = 0x2044;
  
  
  /**
   * Task management command prefix.
   */
  public static final long TASK_CMD = 0x3000;

  /**
   * Scheduler command prefix.
   */
  public static final long SCHEDULER_COMMAND = 0x3001;

  /**
   * User properties management command prefix.
   */
  public static final long USER_PROPERTIES_COMMAND =0x4000;

  /**
   * Config properties management command prefix.
   */
  public static final long CONFIG_PROPERTIES_COMMAND =0x5000;

  public static final long EVENT_COMMAND = 0x6000;
  /**
   * Event manager: request to publish event template details command
   */
  public static final long PUBLISH_DETAIL_COMMAND = 0x6001;
  /**
   * User event manager: request to publish event template details command
   */
  public static final long PUBLISH_EVENT_TYPE_COMMAND = 0x6002;
  /**
   * Event manager: publish text template
   */
  public static final long PUBLISH_TEXT_TEMPLATE_COMMAND =0x6003;
  /**
   * Event manager: remove user defined event type command
   */
  public static final long UNPUBLISH_EVENT_TYPE_COMMAND =0x6005;
  /**
   * Request event correlator and prefix command
   */
  public static final long REQUEST_EVENT_CORRELATOR_PREFIX_COMMAND =0x6010;
  /**
   * Event manager: EventSub command
   */
  public static final long EVENT_SUBSCRIBE = 0x6020;
  /**
   * Event manager: EventUnsub command
   */
  public static final long EVENT_UNSUBSCRIBE =0x6021;

  /**
   * The TWGServer specific command prefix.
   */
  public static final long TWGSERVER_EXT_CMD = 0xF001;

  public static final String TWGSERVERNAME = "TWGServer";


  /**
   * The unsupported command response code.
   * This value is specific to the TWGServer.
   */
  public static final long UNSUPPORTED_CMD = 0x00000001;

  /**
   * The invalid parameter response code.
   * This value is specific to the TWGServer.
   */
  public static final long INVALID_PARAMETER_RC = 0x00000002;

  /**
  * The bad parameter format response code.
  * This value is specific to the TWGServer.
  */
  public static final long BAD_PARM_FORMAT_RC = 0x00000003;

  /**
  * The invalid object ID response code.
  * This value is specific to the TWGServer.
  */
  public static final long INVALID_OBJECT_ID_RC = 0x00000020;


  public static final String ATTRIB_OBJECT_CLASS = ".class";
  public static final String ATTRIB_OBJECT_CLASSLIST = ".classlist";

}
