/*
 * Defines a serializable audit record that pairs an integer action code with the user, the
 * requesting system, the target systems, extra parameters and optional application and operation
 * names. A static table indexed by action code gives each code a printable name and a category
 * bit. The instance lookups and the static category lookup read that table and fall back to NONE
 * or an empty string for codes without an entry. Arrays are copied on the way in and out, so
 * callers never share a record's arrays. getAllParms flattens the fields into one string array,
 * with the target systems joined by colons.
 */
package com.syrerio.twg.log;

import java.io.Serializable;

public class TWGAuditRecord implements Serializable {
    //-- action category definitions
    public static final long NONE = 0x0000000000000000L;
    /**
     * Each category is a distinct single bit, so several categories can be OR-ed into one long
     * mask; NONE, declared just above, has no bits set, and ALL sets all 64.
     */
    public static final long SECURITY = 0x0000000000000002L;
    public static final long TASK_ACTIVATE_DEACTIVATE = 0x0000000000000004L;
    public static final long USER_ADMIN = 0x0000000000000008L;
    public static final long FILE_WRITE = 0x0000000000000010L;
    public static final long FILE_READ = 0x0000000000000020L;
    public static final long REMOTE_ACCESS = 0x0000000000000040L;
    public static final long REMOTE_COMMAND = 0x0000000000000080L;
    public static final long CONFIGURATION = 0x0000000000000100L;

    public static final long CIM = 0x0000000000000800L;
    public static final long CLI = 0x0000000000001000L;

    public static final long ALL = 0xffffffffffffffffL;
	
    //-- category keys
    public static final Long ALL_KEY = new Long(0x0000000000000000L);
    /**
     * Boxed Long forms of the category values; each matches its primitive constant, except
     * ALL_KEY, declared just above, which boxes zero, the same value as NONE.
     */
    public static final Long SECURITY_KEY = new Long(0x0000000000000002L);

    public static final Long TASK_ACTIVATE_DEACTIVATE_KEY =
        new Long(0x0000000000000004L);

    public static final Long USER_ADMIN_KEY = new Long(0x0000000000000008L);
    public static final Long FILE_WRITE_KEY = new Long(0x0000000000000010L);
    public static final Long FILE_READ_KEY = new Long(0x0000000000000020L);
    public static final Long REMOTE_ACCESS_KEY = new Long(0x0000000000000040L);
    public static final Long REMOTE_COMMAND_KEY = new Long(0x0000000000000080L);
    public static final Long CONFIGURATION_KEY = new Long(0x0000000000000100L);

    public static final Long CIM_KEY = new Long(0x0000000000000800L);
    public static final Long CLI_KEY = new Long(0x0000000000001000L);

    //these actions are being audited
    public static final int USER_LOGON_SUCCESS = 1;
    /**
     * Action codes double as indices into the actions table, so a code can only have an entry if
     * it lies in 0..199 and is stored at the index equal to itself; code 22 is not defined here.
     */
    public static final int USER_LOGOFF = 2;
    public static final int USER_LOGON_FAILED = 3;
    public static final int AUDIT_PREVIOUS_RECORD = 4;
    public static final int AUDIT_CURRENT_RECORD = 5;
	
    public static final int TASK_ACTIVATION = 6;
    public static final int TASK_DEACTIVATION = 7;
    public static final int USER_CREATE_SUCCESS = 8;
    public static final int USER_CREATE_FAILED = 9;
    public static final int USER_DELETE_SUCCESS = 10;
    public static final int USER_DELETE_FAILED = 11;
    public static final int USER_MODIFY = 12;
    public static final int GROUP_CREATE_SUCCESS = 13;
    public static final int GROUP_CREATE_FAILED = 14;
    public static final int GROUP_DELETE_SUCCESS = 15;
    public static final int GROUP_DELETE_FAILED = 16;
    public static final int GROUP_MODIFY = 17;
    public static final int GROUP_ADD_USER = 18;
    public static final int GROUP_REMOVE_USER = 19;
    public static final int RUN_COMMAND_SUCCESS = 20;
    public static final int RUN_COMMAND_FAILED = 21;

				// START_REMOTE_SESSION has no entry in the actions table.
    public static final int START_REMOTE_SESSION = 23;
    public static final int NETWORK_CONFIG_RESTART = 24;
    public static final int NETWORK_CONFIG_CHANGE = 25;
    public static final int ASSET_CONFIG_CHANGE = 26;
    public static final int SNMP_CONFIG_CHANGE = 27;
    public static final int ASF_CONFIG_CHANGE = 28;

    public static final int FILE_TRANSFER_FROM = 29;
    public static final int FILE_TRANSFER_TO = 30;
    public static final int FILE_DELETE = 31;
    public static final int DIRECTORY_CREATE = 32;
    public static final int DIRECTORY_DELETE = 33;
    public static final int FILE_RENAME = 34;

    public static final int MC_PROFILE_CHANGED = 35;
    public static final int MC_PROFILE_REMOVED = 36;
    public static final int MC_PROFILE_ADDED = 37;

    public static final int CIM_CREATE_INSTANCE = 38;
    public static final int CIM_DELETE_INSTANCE = 39;
    public static final int CIM_MODIFY_INSTANCE = 40;
    public static final int CIM_INVOKE_METHOD = 41;
    public static final int CIM_SET_PROPERTY = 42;

    public static final int SERVER_SSL_CONNECTION_ENABLED = 43;
    public static final int SERVER_NONSSL_CONNECTION_ENABLED = 44;
    public static final int SERVER_SSL_CONNECTION_DISABLED = 45;
    public static final int SERVER_NONSSL_CONNECTION_DISABLED = 46;

    public static final int ENCRYPTION_DISABLED = 47;
    public static final int ENCRYPTION_ENABLED = 48;
    public static final int REQUEST_ACCESS = 49;
    public static final int REQUEST_ACCESS_FAILED = 50;
    public static final int USER_ADMINISTRATION_CHANGED = 51;

    public static final int REMOTE_SESSION_STARTED = 52;
    public static final int REMOTE_SESSION_ENDED = 53;
    public static final int REMOTE_CONTROL_SESSION = 54;

    public static final int CLI_COMMAND_SUCCESS = 55;
    public static final int CLI_COMMAND_FAILED = 56;
    public static final int CLI_COMMAND_NOT_EXECUTED = 57;

    public static final int TASK_SCHEDULED = 58;

    /**
     * Returned by the name lookups for any code that has no table entry.
     */
    public static final String EMPTY_STR = "";
    
    //-----------------------------------------------------------

    private int action;
    private String user; //user on whose behalf the action was performed
    private String requestingSystem;
    /**
     * Both arrays are held as private copies; the constructors, getters and setters all go through
     * copyArray.
     */
    private String[] requestedSystems;
    private String []extraParms;

    private String directorApp;
    private String operation;

    /**
     * Set only through its setter; the constructors, getAllParms and toString do not touch it.
     */
    private String serverServiceNode = null;

    
    /**
     * Delegates to the full constructor with null directorApp and operation.
     */
    public TWGAuditRecord(int action, String user, String requestingSystem,
                          String[] requestedSystems, String[] extraParms)
    {
        this(action, user, requestingSystem, requestedSystems, extraParms,
             null, null);
    }

    
    public TWGAuditRecord(int action, String user, String requestingSystem,
                          String[] requestedSystems, String[] extraParms,
                          String directorApp, String operation)
    {
        this.action = action;
        this.user = user;
        this.requestingSystem = requestingSystem;
        // Copying here means later changes the caller makes to its own array do not alter the
        // stored record.
        this.requestedSystems = copyArray(requestedSystems);
        this.extraParms = copyArray(extraParms);
        this.directorApp = directorApp;
        this.operation = operation;
    }

    //no-argument constructor
    public TWGAuditRecord(){
    }


    /**
     * Looks up the category for this record's own action code.
     */
    public long getActionCategory(){
	return getActionCategory(action);
    }

    /**
     * Static so a category can be found from a bare code. For example, 29 gives FILE_WRITE (0x10),
     * while 23 (a null slot) and 300 (past the 200-slot table) both give NONE.
     */
    static public long getActionCategory(int action){
	if (action < 0 || actions.length <= action || actions[action] == null){
	    return NONE;
	}
	return actions[action].category;
    }

    /**
     * Uses the same range and null checks as the category lookup, but returns an empty string
     * instead of NONE.
     */
    public String getActionCategoryString(){
	if (action < 0 || actions.length <= action || actions[action] == null){
	    return EMPTY_STR;
	}
        return actions[action].categoryString;
    }
	
    /**
     * Returns a fresh copy, or null if no extra parameters were set.
     */
    public String [] getExtraParms(){
	return copyArray(extraParms);
    }

    public String [] getRequestedSystems(){
	return copyArray(requestedSystems);
    }
	
    public String getRequestingSystem() {
	return requestingSystem;
    }

    public String getUser(){
	return user;
    }	

    public String getDirectorApp(){
	return directorApp;
    }

    public String getOperation(){
	return operation;
    }

    /**
     * Stores a copy, so the caller can reuse its array.
     */
    public void setExtraParms(String[] extraParms){
	this.extraParms = copyArray(extraParms);
    }

    public void setRequestedSystems(String[] strings) {
	requestedSystems = copyArray(strings);
    }

    public void setRequestingSystem(String string) {
	requestingSystem = string;
    }

    public void setServerServiceNode(String string){
	serverServiceNode = string;
    }
	
    public String getServerServiceNode(){
	return serverServiceNode;
    }	

    public void setUser(String string) {
	user = string;
    }

    /**
     * Example: code 1 gives "USER_LOGON_SUCCESS_RECORD". Code 0, the value left by the no-argument
     * constructor, hits the table's blank entry and gives an empty string.
     */
    public String getActionString(){
	if (action < 0 || actions.length <= action || actions[action] == null){
	    return EMPTY_STR;
	}
	return actions[action].actionString;
    }
	
    /**
     * No check is made here, since every lookup already tolerates codes that are negative, too
     * large or unmapped.
     */
    public void setAction(int action) {
	this.action = action;
    }

    /**
     * Builds user, requesting system, joined target list, then the extra parameters in order. With
     * requestedSystems {"a","b"} and extraParms {"x"}, the result is {user, requestingSystem,
     * "a:b", "x"}.
     */
    public String [] getAllParms(){
	String[] allParms;
	
	if (extraParms != null){
		allParms = new String[3+extraParms.length];
	}else{
		allParms = new String[3];
	}
	allParms[0] = user;
	allParms[1] = requestingSystem;
	allParms[2] = listSystems(requestedSystems);
	
	// When extraParms is null the array has length 3, so the loop does not run and the null array
	// is never read.
	for (int i=3; i < allParms.length; i++){
	    allParms[i] = extraParms[i-3];
	}

	return allParms;
    }	

    /**
     * Joins with ":" and no trailing separator, so {"a","b","c"} gives "a:b:c". A null or empty
     * array gives "", and a null element is appended as the text "null".
     */
    private static String listSystems(String[] strings) {
	StringBuffer sb = new StringBuffer();

	if (strings != null && strings.length > 0){
	    sb.append(strings[0]);
			
	    for (int i=1; i < strings.length; i++){
		sb.append(":" + strings[i]);
	    }
	}
	
	return sb.toString();
    }

    /**
     * The two arrays are concatenated directly, so they print in Object's default type-and-hash
     * form, not as their elements; serverServiceNode is not included.
     */
    public String toString() {
	return "TWGAuditRecord: action = " + action + ", user = " + user +
	    ", requestingSystem = " + requestingSystem + "\n" + 
	    "requestedSystems = " + requestedSystems + "\n" +
	    "extraParms = " + extraParms + "\n" +
	    "directorApp = " + directorApp +
	    ", operation = " + operation;
    }

    /**
     * Makes a shallow copy. That is enough to detach the record from the caller because String
     * elements cannot be changed. Null is passed through as null.
     */
    private static String[] copyArray(String[] array) {
	if (array == null) {
	    return array;
	}

	// An empty input still gets a new array of its own, not the caller's instance.
	if (array.length == 0) {
	    return new String[0];
	}

	String[] newArray = new String[array.length];
	System.arraycopy(array, 0, newArray, 0, array.length);
	return newArray;
    }

    // this table maps integer action keys to their string names.
    // It also contains the long value of the action audit category.

    private static ActionInformation[] actions = new ActionInformation[200];
	
    /**
     * One table row: the code, its printable name, its category bit and that category's name. The
     * class is private, and outside this constructor the outer class only reads these fields.
     */
    private static class ActionInformation {
	public int action;
	public String actionString;
	public long category;
	public String categoryString;
		
	public ActionInformation(int action, String actionStr,
				 long category, String categoryStr){
	    this.action = action;
	    this.actionString = actionStr;
	    this.category = category;
	    this.categoryString = categoryStr;
	}
    }


    //fill the actions table in the static initializer.  All entries not
    //initialized below must be null.  Be careful!! .
    static {
		// This static block runs after the actions initializer because it comes later in the
		// source; placed above that declaration, it would find actions still null. Entry 0 gives
		// the default code an empty name and category NONE.
		actions[0] = new ActionInformation(0, EMPTY_STR, NONE, EMPTY_STR);

		// Each entry is stored at the index equal to its own action code, which is the rule every
		// lookup relies on.
		actions[1] = new ActionInformation(USER_LOGON_SUCCESS, "USER_LOGON_SUCCESS_RECORD", SECURITY, "SECURITY");
		actions[2] = new ActionInformation(USER_LOGOFF, "USER_LOGOFF_RECORD", SECURITY, "SECURITY");
		actions[3] = new ActionInformation(USER_LOGON_FAILED, "USER_LOGON_FAILED_RECORD", SECURITY, "SECURITY");	
		// These two names already end in RECORD, so they are stored without the extra suffix the
		// other entries carry.
		actions[4] = new ActionInformation(AUDIT_PREVIOUS_RECORD, "AUDIT_PREVIOUS_RECORD", SECURITY, "SECURITY");
		actions[5] = new ActionInformation(AUDIT_CURRENT_RECORD, "AUDIT_CURRENT_RECORD", SECURITY, "SECURITY");
		
		actions[6] = new ActionInformation(TASK_ACTIVATION, "TASK_ACTIVATION_RECORD", TASK_ACTIVATE_DEACTIVATE, "TASK_ACTIVATE_DEACTIVATE");
		actions[7] = new ActionInformation(TASK_DEACTIVATION, "TASK_DEACTIVATION_RECORD", TASK_ACTIVATE_DEACTIVATE, "TASK_ACTIVATE_DEACTIVATE");

		actions[8] = new ActionInformation(USER_CREATE_SUCCESS, "USER_CREATE_SUCCESS_RECORD", USER_ADMIN, "USER_ADMIN");
		actions[9] = new ActionInformation(USER_CREATE_FAILED, "USER_CREATE_FAILED_RECORD", USER_ADMIN, "USER_ADMIN");
		actions[10] = new ActionInformation(USER_DELETE_SUCCESS, "USER_DELETE_SUCCESS_RECORD", USER_ADMIN, "USER_ADMIN");
		actions[11] = new ActionInformation(USER_DELETE_FAILED, "USER_DELETE_FAILED_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[12] = new ActionInformation(USER_MODIFY, "USER_MODIFY_RECORD", USER_ADMIN, "USER_ADMIN");

		actions[13] = new ActionInformation(GROUP_CREATE_SUCCESS, "GROUP_CREATE_SUCCESS_RECORD", USER_ADMIN, "USER_ADMIN");
		actions[14] = new ActionInformation(GROUP_CREATE_FAILED, "GROUP_CREATE_FAILED_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[15] = new ActionInformation(GROUP_DELETE_SUCCESS, "GROUP_DELETE_SUCCESS_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[16] = new ActionInformation(GROUP_DELETE_FAILED, "GROUP_DELETE_FAILED_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[17] = new ActionInformation(GROUP_MODIFY, "GROUP_MODIFY_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[18] = new ActionInformation(GROUP_ADD_USER, "GROUP_ADD_USER_RECORD", USER_ADMIN, "USER_ADMIN");
		actions[19] = new ActionInformation(GROUP_REMOVE_USER, "GROUP_REMOVE_USER_RECORD", USER_ADMIN, "USER_ADMIN");	
		actions[20] = new ActionInformation(RUN_COMMAND_SUCCESS, "RUN_COMMAND_SUCCESS_RECORD", REMOTE_COMMAND, "REMOTE_COMMAND");
		actions[21] = new ActionInformation(RUN_COMMAND_FAILED, "RUN_COMMAND_FAILED_RECORD", REMOTE_COMMAND, "REMOTE_COMMAND");	
		
        // Slots 22 and 23 are left null, so both codes resolve to NONE and empty strings.
        actions[24] = new ActionInformation(NETWORK_CONFIG_RESTART, "NETWORK_CONFIG_RESTART_RECORD", CONFIGURATION, "CONFIGURATION");	
		actions[25] = new ActionInformation(NETWORK_CONFIG_CHANGE, "NETWORK_CONFIG_CHANGE_RECORD", CONFIGURATION, "CONFIGURATION");	
		actions[26] = new ActionInformation(ASSET_CONFIG_CHANGE, "ASSET_CONFIG_CHANGE_RECORD", CONFIGURATION, "CONFIGURATION");	
		actions[27] = new ActionInformation(SNMP_CONFIG_CHANGE, "SNMP_CONFIG_CHANGE_RECORD", CONFIGURATION, "CONFIGURATION");	
		actions[28] = new ActionInformation(ASF_CONFIG_CHANGE, "ASF_CONFIG_CHANGE_RECORD", CONFIGURATION, "CONFIGURATION");	

		// A transfer from a system is filed under FILE_WRITE, while a transfer to a system on the
		// next line is filed under FILE_READ.
		actions[29] = new ActionInformation(FILE_TRANSFER_FROM, "FILE_TRANSFER_FROM_RECORD", FILE_WRITE, "FILE_WRITE");
		actions[30] = new ActionInformation(FILE_TRANSFER_TO, "FILE_TRANSFER_TO_RECORD", FILE_READ, "FILE_READ");	
		actions[31] = new ActionInformation(FILE_DELETE, "FILE_DELETE_RECORD", FILE_WRITE, "FILE_WRITE");	
		actions[32] = new ActionInformation(DIRECTORY_CREATE, "DIRECTORY_CREATE_RECORD", FILE_WRITE, "FILE_WRITE");	
		actions[33] = new ActionInformation(DIRECTORY_DELETE, "DIRECTORY_DELETE_RECORD", FILE_WRITE, "FILE_WRITE");	
		actions[34] = new ActionInformation(FILE_RENAME, "FILE_RENAME_RECORD", FILE_WRITE, "FILE_WRITE");	
		// Profile changes are grouped with the other configuration actions, not given their own
		// category bit.
		actions[35] = new ActionInformation(MC_PROFILE_CHANGED, "MC_PROFILE_CHANGED_RECORD", CONFIGURATION, "CONFIGURATION");
		actions[36] = new ActionInformation(MC_PROFILE_REMOVED, "MC_PROFILE_REMOVED_RECORD", CONFIGURATION, "CONFIGURATION");
		actions[37] = new ActionInformation(MC_PROFILE_ADDED, "MC_PROFILE_ADDED_RECORD", CONFIGURATION, "CONFIGURATION");	

		actions[38] = new ActionInformation(CIM_CREATE_INSTANCE, "CIM_CREATE_INSTANCE_RECORD", CIM, "CIM");
		actions[39] = new ActionInformation(CIM_DELETE_INSTANCE, "CIM_DELETE_INSTANCE_RECORD", CIM, "CIM");	
		actions[40] = new ActionInformation(CIM_MODIFY_INSTANCE, "CIM_MODIFY_INSTANCE_RECORD", CIM, "CIM");
		actions[41] = new ActionInformation(CIM_INVOKE_METHOD, "CIM_INVOKE_METHOD_RECORD", CIM, "CIM");
		actions[42] = new ActionInformation(CIM_SET_PROPERTY, "CIM_SET_PROPERTY_RECORD", CIM, "CIM");	
		
		// Connection and encryption toggles, and the access requests below, all fall under
		// SECURITY.
		actions[43] = new ActionInformation(SERVER_SSL_CONNECTION_ENABLED, "SERVER_SSL_CONNECTION_ENABLED_RECORD", SECURITY, "SECURITY");
		actions[44] = new ActionInformation(SERVER_NONSSL_CONNECTION_ENABLED, "SERVER_NONSSL_CONNECTION_ENABLED_RECORD", SECURITY, "SECURITY");
		actions[45] = new ActionInformation(SERVER_SSL_CONNECTION_DISABLED, "SERVER_SSL_CONNECTION_DISABLED_RECORD", SECURITY, "SECURITY");
		actions[46] = new ActionInformation(SERVER_NONSSL_CONNECTION_DISABLED, "SERVER_NONSSL_CONNECTION_DISABLED_RECORD", SECURITY, "SECURITY");
		actions[47] = new ActionInformation(ENCRYPTION_DISABLED, "ENCRYPTION_DISABLED_RECORD", SECURITY, "SECURITY");
		actions[48] = new ActionInformation(ENCRYPTION_ENABLED, "ENCRYPTION_ENABLED_RECORD", SECURITY, "SECURITY");
		actions[49] = new ActionInformation(REQUEST_ACCESS, "REQUEST_ACCESS_RECORD", SECURITY, "SECURITY");
		actions[50] = new ActionInformation(REQUEST_ACCESS_FAILED, "REQUEST_ACCESS_FAILED_RECORD", SECURITY, "SECURITY");	
		actions[51] = new ActionInformation(USER_ADMINISTRATION_CHANGED, "USER_ADMINISTRATION_CHANGED_RECORD", SECURITY, "SECURITY");	

		actions[52] = new ActionInformation(REMOTE_SESSION_STARTED, "REMOTE_SESSION_STARTED_RECORD", REMOTE_ACCESS, "REMOTE_ACCESS");
		actions[53] = new ActionInformation(REMOTE_SESSION_ENDED, "REMOTE_SESSION_ENDED_RECORD", REMOTE_ACCESS, "REMOTE_ACCESS");	
		actions[54] = new ActionInformation(REMOTE_CONTROL_SESSION, "REMOTE_CONTROL_SESSION_RECORD", REMOTE_ACCESS, "REMOTE_ACCESS");	

		// CLI actions use their own bit, 0x1000, separate from the REMOTE_COMMAND bit used by
		// run-command codes 20 and 21.
		actions[55] = new ActionInformation(CLI_COMMAND_SUCCESS, "CLI_COMMAND_SUCCESS_RECORD", CLI, "CLI");
		actions[56] = new ActionInformation(CLI_COMMAND_FAILED, "CLI_COMMAND_FAILED_RECORD", CLI, "CLI");
		actions[57] = new ActionInformation(CLI_COMMAND_NOT_EXECUTED, "CLI_COMMAND_NOT_EXECUTED_RECORD", CLI, "CLI");

		// The scheduled-task code shares the task activation category. Slots 59 to 199 stay null,
		// so any code in that range resolves to NONE until an entry is added here.
		actions[58] = new ActionInformation(TASK_SCHEDULED, "TASK_SCHEDULED_RECORD", TASK_ACTIVATE_DEACTIVATE, "TASK_ACTIVATE_DEACTIVATE");
	}
}
