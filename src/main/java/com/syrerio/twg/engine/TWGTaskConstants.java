/*
 * Holds shared constants for the task engine: format version numbers, icon slot indexes, numeric
 * return, delete and status codes, bit flags for job entries and tasks, and string keys and
 * attribute names. The class has no behaviour. It only groups static final values, and its private
 * constructor stops it from being instantiated. Codes in different groups reuse the same numbers,
 * so a value has meaning only together with the group it came from.
 */
package com.syrerio.twg.engine;

public class TWGTaskConstants
{
	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	public static final int VERSION_3 = 3;
	/**
	 * Points at the newest of the three version numbers, so code that compares against
	 * CURRENT_VERSION picks up a new version once this alias is moved.
	 */
	public static final int CURRENT_VERSION = VERSION_3;
	
	// Icon indexes
	public static final int INDEX_ICON_LARGE = 0;
    /**
     * The six icon indexes run without gaps from 0 to 5, in the same order as the KEY_ICON_* keys
     * further down, so each index can pick a slot in a six-element array.
     */
    public static final int INDEX_ICON_LARGE_SELECTED = 1;
    public static final int INDEX_ICON_SMALL = 2;
    public static final int INDEX_ICON_SMALL_SELECTED = 3;
    public static final int INDEX_ICON_TOOLBAR = 4;
    public static final int INDEX_ICON_TOOLBAR_ROLLOVER = 5;

	// Task return codes
	public static final long RETURN_OK = 0;
	public static final long RETURN_GENERAL_FAILURE = 1;
	public static final long RETURN_UNKNOWN_TASK_ID = 2;
	public static final long RETURN_UNKNOWN_SUBTASK_ID = 3;
	public static final long RETURN_UNKNOWN_TASK_ACT_ID = 4;
	public static final long RETURN_UNKNOWN_USER_ID = 5;
	public static final long RETURN_DELETE_PENDING = 6;
	public static final long RETURN_NO_LOG_FILE_DEF = 7;
    
    /**
     * The delete results reuse 0, 1 and 2 from the return codes with other meanings, and add -1
     * for a missing task. A delete result must therefore not be read through the RETURN_*
     * constants.
     */
    public static final long DELETE_TASK_NOT_FOUND = -1;
    public static final long DELETE_SUCCESSFUL     = 0;
    public static final long DELETE_FAILED         = 1;
    public static final long DELETE_DEFERRED       = 2;
	
	// Definitions for client-side task status
	public static final int CLIENT_TASK_STATUS_UNDEFINED     = -1;
	public static final int CLIENT_TASK_PENDING              = 0;
	public static final int CLIENT_TASK_ACTIVE               = 1;
	public static final int CLIENT_TASK_COMPLETE             = 2;
	public static final int CLIENT_TASK_FAILED_ERROR         = 3;
	public static final int CLIENT_TASK_FAILED_OFFLINE       = 4; 
	public static final int	CLIENT_TASK_INCOMPLETE           = 5;
	public static final int CLIENT_TASK_TZ_PENDING           = 6;
	public static final int CLIENT_TASK_SKIPPED              = 7;
	
	//Definitions for Task Activity View 
	public static final int ACT_STATUS_STARTING                = 0;
	public static final int ACT_STATUS_ACTIVE                  = 1;
	public static final int ACT_STATUS_ACTIVE_WITH_ERRORS      = 2;
	public static final int ACT_STATUS_WAITING                 = 5;
	public static final int ACT_STATUS_WAITING_WITH_ERRORS     = 6;
	public static final int ACT_STATUS_COMPLETE                = -1;
	public static final int ACT_STATUS_COMPLETE_WITH_ERRORS    = -2;
	public static final int ACT_STATUS_CLOSED_BY_CONSOLE       = -3;
	public static final int ACT_STATUS_CLOSED_BY_TASK_SERVER   = -4;
	
	// Task job table flags
	public static final int JOB_FLAG_MONITOR_MO_STATE                 = 0x0001;
	public static final int JOB_FLAG_MONITOR_FILTER_CHANGES           = 0x0002;
	public static final int JOB_FLAG_GENERATE_SUCCESS_EVENT           = 0x0004;
	public static final int JOB_FLAG_GENERATE_FAILURE_EVENT           = 0x0008;
	public static final int JOB_FLAG_GENERATE_CLIENT_SUCCESS_EVENT 	  = 0x0010;
	public static final int JOB_FLAG_GENERATE_CLIENT_FAILURE_EVENT  	= 0x0020;
	public static final int JOB_FLAG_NOT_USER_DELETABLE               = 0x0040;
	public static final int JOB_FLAG_ENABLED                          = 0x0080;
	public static final int JOB_FLAG_TIMEZONE                         = 0x0100;
	public static final int JOB_FLAG_TASK_DELETED                     = 0x0200;

	///////////////////////////////////////////////////////////////////////////
	// String constants
	///////////////////////////////////////////////////////////////////////////
	public static final String KEY_TASK_ID                    = "TaskID";
	public static final String KEY_PARENT_TASK_ID             = "ParentTaskID";
	public static final String KEY_TITLE                      = "Title";
	public static final String KEY_LITERAL_TITLE              = "LiteralTitle";
	public static final String KEY_RESOURCEBUNDLE             = "ResourceBundle";
	public static final String KEY_TASK_ICON_HIDDEN           = "TaskIconHidden";
	public static final String KEY_TASK_UNRESTRICTED		  = "TaskUnrestricted";
	public static final String KEY_TASK_HAS_OWN_MENU		  = "TaskHasOwnMenu";
	public static final String KEY_TASK_GUI                   = "GUI";
	/**
	 * KEY_TASK_GUI_CLASS and KEY_ATTRIB_CLASS have the same text "class", and the two parms keys
	 * also match, so these keys name the same entry text.
	 */
	public static final String KEY_TASK_GUI_CLASS             = "class";
	public static final String KEY_TASK_GUI_PARMS             = "parms";
	public static final String KEY_TASK_SERVER                = "Server";
	public static final String KEY_SERVICENODE                = "ServiceNode";
	public static final String KEY_SERVICENODE_FORWARD        = KEY_SERVICENODE + ".Forward";
	/**
	 * Built by concatenation, so the value is "ServiceNode.Forward.Class.{0}". The {0} is a
	 * java.text.MessageFormat placeholder.
	 */
	public static final String KEY_SERVICENODE_MOC_FWD        = KEY_SERVICENODE_FORWARD + ".Class.{0}";
	/**
	 * For example, MessageFormat.format(KEY_TASK_CLIENT_CLASS, "A") yields "Client.A.Class". The
	 * {0} slot must be filled before these keys are looked up.
	 */
	public static final String KEY_TASK_CLIENT_CLASS          = "Client.{0}.Class";
	public static final String KEY_TASK_CLIENT_TASKLIST       = "Client.{0}.Tasks";
	public static final String KEY_TASK_CLIENT_TASK           = "Client.{0}.Task";
	public static final String KEY_TASK_CLIENT_BIND           = "Client.{0}.Bind";
	public static final String KEY_TASK_PRIVILEGES            = "Privileges";
	
	public static final String KEY_ATTRIB_CLASS               = "class";
	public static final String KEY_ATTRIB_PARMS               = "parms";
	public static final String KEY_ATTRIB_JAVA_JIT            = "java.jit";
	public static final String KEY_ATTRIB_JAVA_MIN_HEAP       = "java.ms";
	public static final String KEY_ATTRIB_JAVA_MAX_HEAP       = "java.mx";
	public static final String KEY_ATTRIB_EXE                 = "exe";
	public static final String KEY_ATTRIB_AUTOLOAD            = "auto-load";
	public static final String KEY_ATTRIB_SYNCH_START         = "synch";
	public static final String KEY_ATTRIB_SAME_JVM            = "sameJVM";
	public static final String KEY_ATTRIB_NO_RUN_THREAD       = "noRunThread";
	public static final String KEY_ATTRIB_BIND_CLASS          = "Class";
	public static final String KEY_ATTRIB_BIND_CLASS_SOFT     = "Class.soft";
	public static final String KEY_ATTRIB_BIND_INSTANCE       = "Instance";
	public static final String KEY_ATTRIB_COMMAND             = "command";
	public static final String KEY_ATTRIB_SUBTASK             = "subtask";
	public static final String KEY_ATTRIB_LIFECYCLE           = "lifecycle";
	public static final String KEY_ATTRIB_STATE               = "state";
	public static final String KEY_ATTRIB_ADDRCHANGE          = "addrchange";
    public static final String KEY_ATTRIB_HELP_TOPICS_MAP     = "helpTopicsMapping";
	
	public static final String KEY_SUBTASK_TARGETED           = "targeted";
	public static final String KEY_SUBTASK_CLIENT             = "client";
	public static final String KEY_SUBTASK_INTERACTIVE        = "interactive";
	public static final String KEY_SUBTASK_SERVER             = "server";
	public static final String KEY_SUBTASK_SCHEDULED          = "scheduled";
	public static final String KEY_SUBTASK_NEW_CATEGORY       = "category";
	public static final String KEY_SUBTASK_DOUBLE_CLICK       = "double-click";
	public static final String KEY_SUBTASK_DRAG_DROP          = "drag-drop";
	public static final String KEY_SUBTASK_DRAG_DROP_MULTI    = "drag-drop-multi";
	public static final String KEY_SUBTASK_TOOLBAR            = "toolbar";
	
	public static final String KEY_ATTRIB_TARGETED_NONE       = "none";
	public static final String KEY_ATTRIB_TARGETED_ONE        = "one";
	public static final String KEY_ATTRIB_TARGETED_MULTI      = "multi";
	public static final String KEY_ATTRIB_CLIENT_IGNORE       = "ignore";
	public static final String KEY_ATTRIB_CLIENT_CHECK        = "check";
	public static final String KEY_ATTRIB_CLIENT_START        = "start";
	public static final String KEY_ATTRIB_CLIENT_CHECK_REQ    = "check-req";
	public static final String KEY_ATTRIB_CLIENT_START_REQ    = "start-req";
	
	/**
	 * The subtask keys follow the same placeholder pattern. For example,
	 * MessageFormat.format(KEY_SUBTASK_ID, "3") gives "Subtask.3.ID".
	 */
	public static final String KEY_SUBTASK_ID                 = "Subtask.{0}.ID";
	public static final String KEY_SUBTASK_MENU               = "Subtask.{0}.Menu";
	public static final String KEY_SUBTASK_MENU_LOC           = "Subtask.{0}.MenuLocation";
	public static final String KEY_SUBTASK_CONTEXT            = "Subtask.{0}.Context";
	public static final String KEY_SUBTASK_ACTIONS            = "Subtask.{0}.Actions";
	public static final String KEY_SUBTASK_PRIVILEGES         = "Subtask.{0}.Privileges";

	/**
	 * These key names are listed in the same order as the INDEX_ICON_* values 0 to 5.
	 */
	public static final String KEY_ICON_LARGE                 = "Icon.Large";
	public static final String KEY_ICON_LARGE_SELECTED        = "Icon.Large.Selected";
	public static final String KEY_ICON_SMALL                 = "Icon.Small";
	public static final String KEY_ICON_SMALL_SELECTED        = "Icon.Small.Selected";
	public static final String KEY_ICON_TOOLBAR               = "Icon.Toolbar";
	public static final String KEY_ICON_TOOLBAR_ROLLOVER      = "Icon.Toolbar.Rollover";

	public static final String ATTRIB_TASK_ID                 = "task.taskID";
	public static final String ATTRIB_TASK_TITLE              = "task.title";
	public static final String ATTRIB_TASK_TITLE_KEY          = "task.titleKey";
	public static final String ATTRIB_RESOURCE_BUNDLE         = "task.resourceBundle";
	public static final String ATTRIB_PROPERTIES_FILE         = "task.propFile";
	public static final String ATTRIB_TASKDATA                = "task.taskData";
	public static final String ATTRIB_SUBTASK_IDS             = "task.subtaskIDs";
	/**
	 * Unlike its neighbours, this name ends in a period, so appending text to it forms a dotted
	 * name such as "task.subtaskData.X".
	 */
	public static final String ATTRIB_SUBTASKDATA             = "task.subtaskData.";
	public static final String ATTRIB_TASKICONHIDDEN          = "task.taskIconHidden";
	public static final String ATTRIB_TASKIMAGESETID      	  = "task.taskImageSet";
	public static final String ATTRIB_TASKPARENTID            = "task.parentID";
	
	// Task flags
	public static final int TASK_FLAGS_ICON_HIDDEN            = 0x80000000;
	public static final int TASK_FLAGS_UNRESTRICTED			  = 0x40000000;
	public static final int TASK_FLAGS_LITERAL_TITLE		  = 0x20000000;
	public static final int TASK_HAS_OWN_MENU				  = 0x10000000;

	/**
	 * These flags sit in bits 0x0001 to 0x0200, apart from the top bits used by TASK_FLAGS_*, so
	 * both sets can be held in one int without clashing.
	 */
	public static final int TASK_SERVER_AUTOLOAD              = 0x0001;
	/**
	 * 0x0003 also contains the AUTOLOAD bit 0x0001. Setting SYNCHRONOUS therefore sets AUTOLOAD as
	 * well, and testing for it needs (flags & TASK_SERVER_SYNCHRONOUS) == TASK_SERVER_SYNCHRONOUS,
	 * because a != 0 check would also match AUTOLOAD alone.
	 */
	public static final int TASK_SERVER_SYNCHRONOUS           = 0x0003;
	public static final int TASK_SERVER_SAME_JVM              = 0x0004;
	/**
	 * This bit is 0x0008, not the 0x0200 of JOB_FLAG_TASK_DELETED, so the task and job deleted
	 * markers are different bits and cannot be tested with each other's mask.
	 */
	public static final int TASK_DELETED                      = 0x0008;
	public static final int TASK_BIND_INSTANCE                = 0x0010;
	public static final int TASK_SERVER_NO_RUN_THREAD         = 0x0020;
	public static final int TASK_DISABLED                     = 0x0040;
	public static final int TASK_CLIENT_TASKS_FLAG            = 0x0080;
	public static final int TASK_SERVER_SAME_JVM_CONFIGURABLE = 0x0100;
	public static final int TASK_SERVER_ENABLE_JIT            = 0x0200;

	/**
	 * The private constructor is the only one, so the class cannot be instantiated and its values
	 * are reached only through static references.
	 */
	private TWGTaskConstants() {}
}
