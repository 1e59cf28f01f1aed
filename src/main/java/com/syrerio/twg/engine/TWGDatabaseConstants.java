/*
 * Holds the shared constants of the database engine: SQL joining words, statement kinds, column
 * type codes, return codes for install, uninstall and table deletion, status values, database
 * kinds, JDBC driver settings and default names. All members are public static final fields with
 * no behaviour, so other classes read them directly. Several groups reuse the same small integers
 * with different meanings, so a value only makes sense together with the group it came from.
 */
package com.syrerio.twg.engine;

public class TWGDatabaseConstants {
    public static final String TWG_DB_NAME = "TWGSERVER";
    public static final String VERSION = "1.2";
    /**
     * Both keywords carry a space on each side, so callers can concatenate conditions directly,
     * for example "a=1" + OR + "b=2" gives "a=1 OR b=2".
     */
    public static final String OR = " OR " ;
    public static final String AND = " AND ";
    
    /**
     * SQL Statement types
     */
    public static final int READONLY = 1;
    /**
     * Statement kinds run from 1 to 3, with READONLY as the lowest.
     */
    public static final int UPDATE = 2;
    public static final int TRANSACTION = 3;
    
    /**
     * DB Types
     */
    public static final int CHAR =  java.sql.Types.CHAR;
    /**
     * These reuse java.sql.Types values, so they compare directly against JDBC type codes;
     * DATETIME below is a plain literal 101 rather than a Types field.
     */
    public static final int INTEGER =  java.sql.Types.INTEGER;
    public static final int SMALLINT =  java.sql.Types.SMALLINT;
    public static final int REAL =  java.sql.Types.REAL;
    public static final int DOUBLE =  java.sql.Types.DOUBLE ;
    public static final int VARCHAR =  java.sql.Types.VARCHAR ;
    public static final int DATE =  java.sql.Types.DATE;    
    public static final int DATETIME =  101;    
    
    /**
     * DB Install return code Constants
     */
    public static final int DB_INSTALL_RETURN_CODE_SUCCESS = 0;
    /**
     * Install codes are 0, 2, 4, 8 and 12, not consecutive.
     */
    public static final int DB_INSTALL_RETURN_CODE_BACKKEYPRESSED	= 2;	  
    public static final int DB_INSTALL_RETURN_CODE_CANCELKEYPRESSED	= 4;	       // user cancelled 		
    public static final int DB_INSTALL_RETURN_CODE_METHODFAILED =   8;	
    public static final int DB_INSTALL_RETURN_CODE_INSTALLFAILED = 12;	

    
    /**
     * DB delete Tables script return code constants. 
     */
    public static final int DELETETABLES_RETURN_CODE_SUCCESS = 0;   
    /**
     * Delete-table codes run consecutively from 0 to 8; 8 means a method failed, as it does for
     * install.
     */
    public static final int DELETETABLES_RETURN_CODE_USAGE_ERROR = 1; 
    public static final int DELETETABLES_RETURN_CODE_INPUTERROR = 2;    
    public static final int DELETETABLES_RETURN_CODE_CANCELLED = 3;   
    public static final int DELETETABLES_RETURN_CODE_NO_SERVERPROP = 4;  
    public static final int DELETETABLES_RETURN_CODE_NO_TABLESFILE = 5;   
    public static final int DELETETABLES_RETURN_CODE_FILEIOERROR = 6;   
    public static final int DELETETABLES_RETURN_CODE_NODRIVER = 7;
    public static final int DELETETABLES_RETURN_CODE_METHODFAILED = 8;

    /**
     * DB uninstall return code Constants
     */
    public static final int DB_UNINSTALL_RETURN_CODE_SUCCESS = 0;
    /**
     * Uninstall codes are numbered separately from install codes: 2 here means cancel, while for
     * install it means back, so a code must be read in its own group.
     */
    public static final int DB_UNINSTALL_RETURN_CODE_BACKKEYPRESSED = 1;
    public static final int DB_UNINSTALL_RETURN_CODE_CANCELKEYPRESSED =2;
    public static final int DB_UNINSTALL_RETURN_CODE_METHODFAILED =3;
    public static final int DB_UNINSTALL_RETURN_CODE_NODBMETADATA =4;
    public static final int DB_UNINSTALL_RETURN_CODE_COMPACTFAILED =5;
    public static final int DB_UNINSTALL_RETURN_CODE_DELODBCENTRYFAILED =6;    
    
    
    /*
     * Return code constants
     */  
    public static final long RETURN_CODE_INVALID_COMMAND = 1;
    /**
     * Unlike the other code groups these are long, and they fall into bands: 1 to 6, then 102, 200
     * and 201, 300, and 400.
     */
    public static final long RETURN_CODE_NOT_SERIALIZABLE = 2;
    public static final long RETURN_CODE_EXCEPTION = 3;
    public static final long RETURN_CODE_SQL_ERROR = 4;
    public static final long RETURN_CODE_UNSUPPORTED_VERSION = 5;
    public static final long RETURN_CODE_USER_NOT_AUTHORIZED = 6;
    public static final long RETURN_CODE_DATABASE_PARAMETER_ERROR = 102;
    public static final long RETURN_CODE_FILTER_ERROR = 200;
    public static final long RETURN_CODE_FILTER_NOT_FOUND = 201;
    public static final long RETURN_CODE_QUERY_NOT_FOUND = 300;
    public static final long RETURN_CODE_DATABASE_INACTIVE = 400;
    
    
    
    /**
     * Service node naming constants 
     */
    public static final String CONFIG_SERVICE_NODE_NAME = "TWGDbConfig";
    public static final String QUERY_SERVICE_NODE_NAME  = "TWGDbQuery";
    public static final String UPDATE_SERVICE_NODE_NAME = "TWGDbUpdate";
    
  /*
   * NULL values for primitive types
   */
    public static final String NULL_CHAR =  "\uFFFF";
    /**
     * The maximum value of each primitive type serves as its NULL marker, so a real value equal to
     * that maximum reads back as NULL. NULL_CHAR is a one-character String holding U+FFFF rather
     * than a char.
     */
    public static final int NULL_INTEGER =  Integer.MAX_VALUE;
    public static final float NULL_REAL = Float.MAX_VALUE;
    public static final double NULL_DOUBLE =  Double.MAX_VALUE ;
    public static final short NULL_SMALLINT =  Short.MAX_VALUE; 
    public static final long NULL_LONG =  Long.MAX_VALUE; 
    
    public static final int SHORT_NAMES = 18;
    public static final String IPADDRESS = "IPAddress";
    
    public static final int TWG_DB_GET_DISTINCT_COL_VALS = 131082;
    
    /**
     * Status constants
     */      
    public static final int ACTIVE=1;
    /**
     * Status values run from 1 to 4, so 0 is not a valid status.
     */
    public static final int INACTIVE=2;
    public static final int QUIESCING=3;
    public static final int INITIALIZING=4;
    

    /**
     * Database Configuration Constants
     */
    public static final String DATABASE_DISABLED="0";
    /**
     * The string flags "0" and "1" match the int flags DB_DISABLED and DB_ENABLED, for settings
     * kept as text.
     */
    public static final String DATABASE_ENABLED="1";
    public static final int DB_DISABLED=0;    
    public static final int DB_ENABLED=1;
    public static final String DATABASE_ROLE_NAME="TWG_DB";
    public static final String MS_JET_DB="ACCESS";
    /**
     * Product-name strings are separate from the int codes below; the cloudscape entry holds the
     * Derby name.
     */
    public static final String MS_SQL_DB="Microsoft SQL Server";
    public static final String IBM_DB2_DB="DB2";
    public static final String IBM_CLOUDSCAPE_DB="Apache Derby";
    public static final String ORACLE_DB="Oracle";
    public static final String POSTGRESQL_DB="PostgreSQL";

    public static final String MYSQL_DB="MySQL";
    public static final String NO_DATABASE_DB="noDatabase";
    

    

    /**
     * The int database codes run from 0 to 10. SYBASE and INFORMIX have no name string or driver
     * constant here. KEEP_CURRENT_DATABASE, at 10, sits past NO_DATABASE.
     */
    public static final int IBM_CLOUDSCAPE=0;
    public static final int IBM_DB2=1;
    public static final int MS_JET=2;
    public static final int MS_SQL=3;
    public static final int ORACLE=4;
    public static final int SYBASE=5;
    public static final int INFORMIX=6;
    public static final int POSTGRESQL=7;
    public static final int MYSQL=8;
    public static final int NO_DATABASE=9;
    public static final int KEEP_CURRENT_DATABASE=10;

    /**
     * JDBC Configuration Constants
     */
    //	  JDBC rootname
    public static final String JDBC_DRIVER="jdbc";
    public static final String JDBC_IBM_CLOUDSCAPE_DRIVER="org.apache.derby.jdbc.EmbeddedDriver";
    public static final String JDBC_IBM_CLOUDSCAPE_SUBPROTOCOL="derby";
    /**
     * Both DB2 driver classes share the single db2 subprotocol.
     */
    public static final String JDBC_IBM_DB2_DRIVER="COM.ibm.db2.jdbc.app.DB2Driver";
    public static final String JDBC_IBM_DB2_UNIVERSAL_DRIVER="com.ibm.db2.jcc.DB2Driver";
    public static final String JDBC_IBM_DB2_SUBPROTOCOL="db2";

    /**
     * The ODBC bridge pair is not tied to any one database code in this class.
     */
    public static final String JDBC_ODBC_SUN_DRIVER="sun.jdbc.odbc.JdbcOdbcDriver";
    public static final String JDBC_ODBC_SUN_SUBPROTOCOL="odbc";
    
    public static final String JDBC_MS_SQL_SERVER_TYPE4_DRIVER="com.microsoft.jdbc.sqlserver.SQLServerDriver";
    public static final String JDBC_MS_SQL_SERVER_SUBPROTOCOL="microsoft";
    
    public static final String JDBC_MYSQL_TYPE4_DRIVER="org.gjt.mm.mysql.Driver";
    public static final String JDBC_MYSQL_SUBPROTOCOL="mysql";
    
    public static final String JDBC_ORACLE_THIN_DRIVER="oracle.jdbc.driver.OracleDriver";
    public static final String JDBC_ORACLE_SUBPROTOCOL="oracle";
    
    public static final String JDBC_POSTGRESQL_TYPE4_DRIVER="org.postgresql.Driver";
    public static final String JDBC_POSTGRESQL_SUBPROTOCOL="postgresql";
    
    public static final String INVENTORY_QUERY = "InventoryQuery";
    public static final String ATTRIB_GROUP_NAME = "Database.QueryGroupName";
    
    public static final String DB_TABLES = "DBData.tables";


    /**
     * Three of these defaults hold the same value, so the data source name and database names
     * match unless one is changed separately.
     */
    public static final String MS_JET_DEFAULT_ODBC_DATA_SOURCE_NAME="IBMDirector";
    public static final String MS_JET_DEFAULT_DATABASE_NAME="IBMDirector";
    public static final String IBM_CLOUDSCAPE_DEFAULT_DATABASE_NAME="IBMDirector";
    public static final String DATABASE_DEFAULT_COMMENT="IBM Director Database";

}
