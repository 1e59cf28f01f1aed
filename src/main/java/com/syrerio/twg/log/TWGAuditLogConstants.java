package com.syrerio.twg.log;

/**
 * TWGAuditLogConstants is a class containing the public constants used by the audit log.
 */

public class TWGAuditLogConstants 
	{

		public static final String AUDIT_SERVER = "AUDIT";
		
		/** The name for all of the auditlog's properties.
		 * 
		 */
		public final static String MAIN_AUDIT_LOG = "TWG_AUDIT_LOG";

		/**The "AUDIT_RECORD_CMD" constant is the command code for
		 * recording an audit record.
		 * 
		 */
		public final static int AUDIT_RECORD_CMD = 0x1001;
		
		/**The "AUDIT_PROP_PUT_CMD" constant is the command code used to
		 * put the audit log properties.
		 * 
		 */
		public final static int AUDIT_PROP_PUT_CMD = 0x1011;

		/**The "AUDIT_PROP_GET_CMD" constant is the command code used to
		 * get the audit log properties.
		 * 
		 */
		public final static int AUDIT_PROP_GET_CMD = 0x1021;

		/**The "AUDIT_FILENAME_GET_CMD" constant is the command code used to
		 * get the name of the current audit log file.
		 * 
		 */
		public final static int AUDIT_FILENAME_GET_CMD = 0x1031;

		/**The "AUDIT_DELETE_LOGS_CMD" constant is the command code used to
		 * delete all of the audit log files.
		 * 
		 */
		public final static int AUDIT_DELETE_LOGS_CMD = 0x1041;


		//---------------------------------------------------------------------------------
		// Defines of the audit log properties.
		//---------------------------------------------------------------------------------
		
		//---------------------------------------------------------------------------------
		// The following prefixes are used for audit log property names, followed by the
		// category ID.
		//
		//---------------------------------------------------------------------------------
		/**The "keyValueKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String keyValueKey = "director.audit.log.key.";
		/**The "enabledKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String enabledKey = "director.audit.log.enabled.";
		/**The "filenameKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String filenameKey = "director.audit.log.filename.";
		/**The "logSizeKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String logSizeKey = "director.audit.log.logsize.";
		/**The "numFilesKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String numFilesKey = "director.audit.log.numfiles.";
		/**The "categorymaskKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String categorymaskKey = "director.audit.log.categorymask.";
		/**The "resourceBundleKey" prefix is used in combination with an integer category ID to uniquely identify
		 * audit log properties associated with audit records.
		 * 
		 */
		public final static String resourceBundleKey = "director.audit.log.resourcebundle.";

	}
