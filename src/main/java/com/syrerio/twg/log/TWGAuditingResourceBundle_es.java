/*
 * Supplies the Spanish text for the auditing messages as a locale-specific resource bundle. The
 * single static key/value table is handed to ListResourceBundle through getContents, and
 * ListResourceBundle answers lookups such as getString and getObject from it. The _es suffix on
 * the class name lets ResourceBundle.getBundle choose this class for Spanish locales, and any key
 * not defined here is looked up in whatever parent bundle the standard lookup chain finds. Each
 * value is either a short label, such as a category, schedule frequency, state or task name, or a
 * record pattern with numbered {n} placeholders that the caller fills in. The class keeps no state
 * beyond that table, so its methods need no particular call order.
 */
package com.syrerio.twg.log;

import java.util.ListResourceBundle;

/**
 * Lookups match keys as exact, case-sensitive strings, so a key added or renamed here only works
 * if callers use the same spelling. If no bundle in the chain defines a key, getString throws
 * MissingResourceException. For example, only STATUS_3 to STATUS_6 and SCHEDULE_0 to SCHEDULE_7
 * are defined here, so a lookup of STATUS_2 or SCHEDULE_8 succeeds only if a parent bundle carries
 * that key. SCHEDULE_4 and SCHEDULE_5 have the same text but are separate keys, so each one
 * resolves on its own.
 */
public class TWGAuditingResourceBundle_es extends ListResourceBundle{

	private static final Object [][] contents = {
	{ "auditAdminServerTitle", "Administraci\u00f3n de auditor\u00eda..."},
        { "auditAdminTitle", "Administraci\u00f3n de auditor\u00eda"},
		{ "INITIALIZING_AUDITING", "Inicializando auditor\u00eda"},
		{ "CHANGING_AUDITING_SETTINGS", "Cambiando valores de auditor\u00eda"},
		{ "IBM_DIRECTOR_AUDITING", "Auditor\u00eda de IBM Director"},
		{ "SECURITY", "Seguridad"},
		{ "CONFIGURATION", "Cambios de configuraci\u00f3n"},
		{ "CLI", "Interfaz de l\u00ednea de mandatos"},
		{ "EXTENSIONS", "Extensiones"},

		{ "CIM", "CIM"},
		{ "SYSTEM_STR", "Sistema"},
		{ "ENCRYPTION_ENABLED_RECORD", "Cifrado habilitado, Se ha habilitado el cifrado para este servidor de IBM Director, {0}, {1}, {2}, {3}"},
		{ "ENCRYPTION_DISABLED_RECORD", "Cifrado inhabilitado, Se ha inhabilitado el cifrado para este servidor de IBM Director, {0}, {1}, {2}, {3}"},
		{ "GROUP_STR", "Grupo"},
		{ "USER_CREATE_SUCCESS_RECORD", "Usuario creado satisfactoriamente, El usuario {3} se ha creado satisfactoriamente en el sistema {2}, {0}, {1}, {2}, {4}"},
		{ "USER_CREATE_FAILED_RECORD", "Ha fallado la creaci\u00f3n de usuario, No se ha podido crear el usuario {3} en el sistema {2} debido al c\u00f3digo de error {4}, {0}, {1}, {2}, {5}"},
		{ "USER_MODIFY_RECORD", "Usuario modificado, Se ha modificado el usuario {3} en el sistema {2}, {0}, {1}, {2}, {4}"},
		{ "USER_DELETE_SUCCESS_RECORD", "Usuario suprimido satisfactoriamente, El usuario {3} se ha suprimido satisfactoriamente del sistema {2}, {0}, {1}, {2}, {4}"},
		{ "USER_DELETE_FAILED_RECORD", "Ha fallado la supresi\u00f3n de usuario, No se ha podido suprimir el usuario {3} del sistema {2} debido al c\u00f3digo de error {4}, {0}, {1}, {2},  {5}"},
		{ "GROUP_CREATE_SUCCESS_RECORD", "Grupo de usuarios creado satisfactoriamente, El grupo de usuarios {3} se ha creado satisfactoriamente en el sistema {2}, {0}, {1}, {2}, {4}"},
		{ "GROUP_CREATE_FAILED_RECORD", "Ha fallado la creaci\u00f3n del grupo de usuarios, No se ha podido crear el grupo de usuarios {3} en el sistema {2} debido al c\u00f3digo de error {4}, {0}, {1}, {2}, {5}"},
		{ "GROUP_MODIFY_RECORD", "Grupo de usuarios modificado, Grupo de usuarios {3} modificado en el sistema {2}, {0}, {1}, {2}, {4}"},
		{ "GROUP_DELETE_SUCCESS_RECORD", "Grupo de usuarios suprimido satisfactoriamente, El grupo de usuarios {3} se ha suprimido satisfactoriamente en el sistema {2}, {0}, {1}, {2}, {4}"},
		{ "GROUP_DELETE_FAILED_RECORD", "Ha fallado la supresi\u00f3n del grupo de usuarios, No se ha podido suprimir el grupo de usuarios {3} del sistema {2} debido al c\u00f3digo de error {4}, {0}, {1}, {2}, {5}"},
		{ "GROUP_ADD_USER_RECORD", "Se ha a\u00f1adido usuario a grupo, Se ha a\u00f1adido el usuario {3} al grupo {4} del sistema {2}, {0}, {1}, {2}, {5}"},
		{ "GROUP_REMOVE_USER_RECORD", "Se ha eliminado usuario del grupo, Se ha eliminado el usuario {3} del grupo {4} del sistema {2}, {0}, {1}, {2}, {5}"},
		{ "USER_LOGON_SUCCESS_RECORD", "Inicio de sesi\u00f3n de usuario, , {0}, {1}, {2}, {3}"},
		{ "USER_LOGON_FAILED_RECORD", "Ha fallado el inicio de sesi\u00f3n de usuario, , {0}, {1}, {2}, {3}"},
		{ "USER_LOGOFF_RECORD", "Final de sesi\u00f3n de usuario, , {0}, {1}, {2}, La sesi\u00f3n ha finalizado {3} segundos despu\u00e9s de iniciar la sesi\u00f3n"},
		{ "USER_ADMIN", "Creaci\u00f3n/supresi\u00f3n/modificaci\u00f3n de usuario"},

		{ "CIM_MODIFY_INSTANCE_RECORD", "Se ha llamado ModifyInstance, ModifyInstance se ha llamado en la clase {3} para el identificador de instancias {4}, {0}, {1}, {2}, {5}"},
		{ "CIM_DELETE_INSTANCE_RECORD", "Se ha llamado DeleteInstance, DeleteInstance se ha llamado en la clase {3} para el identificador de instancias {4}, {0}, {1}, {2}, {5}"},
		{ "CIM_CREATE_INSTANCE_RECORD", "Se ha llamado CreateInstance, CreateInstance se ha llamado en la clase {3} con el identificador de instancias {4}, {0}, {1}, {2}, {5}"},
		{ "CIM_INVOKE_METHOD_RECORD", "Se ha llamado InvokeMethod, el m\u00e9todo {3} se ha invocado en la instancia {4} de la clase {5}, {0}, {1}, {2}, {6}"},
		{ "CIM_SET_PROPERTY_RECORD", "Se ha llamado SetProperty, setProperty se ha invocado en la instancia {3} de la clase {4}.  La propiedad {5} se ha establecido en {6}, {0}, {1}, {2}, {7}"},

		{ "SERVER_SSL_CONNECTION_ENABLED_RECORD", "Conexi\u00f3n de SSL habilitada, Se han cambiado los valores de servidor para permitir conexiones de consola SSL seguras, {0}, {1}, {2}, {3}"},
		{ "SERVER_SSL_CONNECTION_DISABLED_RECORD", "Conexi\u00f3n de SSL inhabilitada, Se han cambiado los valores de servidor para denegar todas las conexiones de consola SSL seguras, {0}, {1}, {2}, {3}"},
		{ "SERVER_NONSSL_CONNECTION_ENABLED_RECORD", "Conexi\u00f3n de TCP habilitada, Se han cambiado los valores de servidor para permitir conexiones de consola TCP no seguras, {0}, {1}, {2}, {3}"},
		{ "SERVER_NONSSL_CONNECTION_DISABLED_RECORD", "Conexi\u00f3n de TCP inhabilitada, Se han cambiado los valores de servidor para denegar todas las conexiones de consola TCP no seguras, {0}, {1}, {2}, {3}"},
		{ "USER_ADMINISTRATION_CHANGED_RECORD", "Ha cambiado la administraci\u00f3n de usuario, Los valores de administraci\u00f3n de usuario para el usuario {3} de este servidor de IBM Director se han cambiado {0}, {1}, {2}, {4}"},

		// scheduling
		{ "SCHEDULE_0", "una vez"},
		{ "SCHEDULE_1", "cada hora"},
		{ "SCHEDULE_2", "a diario"},
		{ "SCHEDULE_3", "semanalmente"},
		{ "SCHEDULE_4", "mensualmente"},
		{ "SCHEDULE_5", "mensualmente"},
		{ "SCHEDULE_6", "anualmente"},
		{ "SCHEDULE_7", "en fechas espec\u00edficas"},

		// states
		{ "STATUS_3", "Activo"},
		{ "STATUS_4", "Supervisor"},
		{ "STATUS_5", "Suspendido"},
                { "STATUS_6", "Terminado"},

		// audit tasks
		{ "AUDIT_PREVIOUS_RECORD", "Cambiando auditor\u00eda de seguridad, siguiendo previamente de [{3}] a {4} archivo(s) {5} cada uno de ellos con un tama\u00f1o de {6} MB, {0}, {1}, {2}, {7}"},
		{ "AUDIT_CURRENT_RECORD", "Auditor\u00eda de seguridad, realizando auditor\u00eda en la actualidad de [{3}] a {4} archivo(s) {5} cada uno de ellos con un tama\u00f1o de {6} MB, {0}, {1}, {2}, {7}"},

		{ "TASK_ACTIVATION_RECORD", "Activaci\u00f3n de tareas, el ID de tarea es {3} - El nombre de tarea es {4} - El ID de subtarea es {5}, {0}, {1}, {2}, {6}"},
		{ "TASK_DEACTIVATION_RECORD", "Desactivaci\u00f3n de tareas, el ID de tarea es {3} - El nombre de tarea es {4} - El ID de subtarea es {5}, {0}, {1}, {2}, Esta tarea estuva activa durante {6} segundos"},

		{ "TASK_ACTIVATE_DEACTIVATE", "Activaci\u00f3n/desactivaci\u00f3n de tarea"},
		{ "TASK_SCHEDULED_RECORD", "Tarea planificada, ID de tarea {3} - nombre {4} - Se ha planificado que el ID de subtarea {5} se produzca el {6} comenzando a partir del d\u00eda {7}, {0}, {1}, {2}, {8}"},

		// E/S
		{ "FILE_READ", "Lectura de archivo"},
		{ "FILE_WRITE", "Grabaci\u00f3n de archivo"},
		{ "FILE_TRANSFER_FROM_RECORD", "Archivo transferido, el archivo {3} se ha transferido desde el sistema {4} a este sistema {0}, {1}, {2}, {5}"},
		{ "FILE_TRANSFER_TO_RECORD", "Archivo transferido, el archivo {3} se ha transferido al sistema {4} desde este sistema, {0}, {1}, {2}, {5}"},
		{ "FILE_DELETE_RECORD", "Archivo suprimido, el archivo {3} se ha suprimido de este sistema, {0}, {1}, {2}, {4}"},
		{ "FILE_RENAME_RECORD", "Archivo o directorio renombrado, El archivo o directorio {3} se ha renombrado como {4}, {0}, {1}, {2}, {5}"},
		{ "DIRECTORY_CREATE_RECORD", "Directorio creado, el directorio {3} se ha creado en este sistema, {0}, {1}, {2}, {4}"},
		{ "DIRECTORY_DELETE_RECORD", "Directorio suprimido, el directorio {3} se ha suprimido de este sistema, {0}, {1}, {2}, {4}"},

		// remote control
		{ "CLI_COMMAND_FAILED_RECORD", "Ha fallado el mandato CLI de Director, El mandato CLI [{3}] ha fallado con c\u00f3digo de error [{4}], {0}, {1}, {2}, {5}"},
		{ "CLI_COMMAND_SUCCESS_RECORD", "Mandato CLI de IBM Director satisfactorio, El mandato CLI [{3}] ha sido satisfactorio, {0}, {1}, {2}, {4}"},
		{ "CLI_COMMAND_NOT_EXECUTED_RECORD", "Ha fallado el mandato CLI de Director, El mandato CLI [{3}] no se ha ejecutado, {0}, {1}, {2}, {4}"},

		{ "RUN_COMMAND_FAILED_RECORD", "Ha fallado el mandato remoto, El mandato remoto [{3}] ha fallado en el sistema {2} con c\u00f3digo de error [{4}], {0}, {1}, {2}, {5}"},
		{ "RUN_COMMAND_SUCCESS_RECORD", "Mandato remoto satisfactorio, El mandato remoto [{3}] se ha ejecutado satisfactoriamente en el sistema {2}, {0}, {1}, {2}, {4}"},

		{ "REMOTE_COMMAND", "Ejecuci\u00f3n de mandato remota"},

		{ "PROCESS_MANAGEMENT", "Gesti\u00f3n de procesos"},

		{ "REMOTE_SESSION_STARTED_RECORD", "Se ha iniciado la sesi\u00f3n remota, Se ha iniciado una sesi\u00f3n remota en el sistema {3}, {0}, {1}, {2}, {4}"},
		{ "REMOTE_SESSION_ENDED_RECORD", "Ha finalizado la sesi\u00f3n remota, Ha finalizado una sesi\u00f3n remota en el sistema {3}, {0}, {1}, {2}, {4}"},

		{ "REMOTE_CONTROL_SESSION_RECORD", "Sesi\u00f3n de control remoto, La sesi\u00f3n de control remoto con ID [{3}] en el sistema {2} est\u00e1 ahora en el estado {4}, {0}, {1}, {2}, {5}"},

		{ "REMOTE_ACCESS", "Acceso remoto"},

		// access
		{ "REQUEST_ACCESS_RECORD", "Petici\u00f3n de acceso, El servidor de IBM Director ha solicitado el acceso al sistema {2}, {0}, {1}, {2}, {3}"},
		{ "REQUEST_ACCESS_FAILED_RECORD", "Ha fallado la petici\u00f3n de acceso, La petici\u00f3n de acceso del servidor de IBM Director al sistema {2} ha fallado debido al c\u00f3digo de error {3}, {0}, {1}, {2}, {4}"},

		// network configuration
		{ "NETWORK_CONFIG_CHANGE_RECORD", "Ha cambiado la configuraci\u00f3n de red, la configuraci\u00f3n de red en el sistema {2} ha cambiado, {0}, {1}, {2}, {3}"},

		{ "NETWORK_CONFIG_RESTART_RECORD", "Red reiniciada, Se ha reiniciado la red en el sistema {2} debido a un cambio de configuraci\u00f3n, {0}, {1}, {2}, {3}"},

		// assetid configuration
		{ "ASSET_CONFIG_CHANGE_RECORD", "Ha cambiado la configuraci\u00f3n de Asset ID, la configuraci\u00f3n de Asset ID del sistema {2} ha cambiado, {0}, {1}, {2}, {3}"},

		// SNMP configuration
		{ "SNMP_CONFIG_CHANGE_RECORD", "Ha cambiado la configuraci\u00f3n de SNMP, la configuraci\u00f3n de SNMP en el sistema {2} ha cambiado, {0}, {1}, {2}, {3}"},
		{ "ASF_CONFIG_CHANGE_RECORD", "Ha cambiado la configuraci\u00f3n de ASF, la configuraci\u00f3n de ASF en el sistema {2} ha cambiado, {0}, {1}, {2}, {3}"},

		// mass configuration
		{ "MC_PROFILE_ADDED_RECORD", "Se ha a\u00f1adido el el perfil de configuraci\u00f3n masiva, {3} {2} ahora tiene los siguientes {4} perfiles aplicados: {5}, {0}, {1}, {2}, {6}"},
		{ "MC_PROFILE_CHANGED_RECORD", "Ha cambiado el perfil de configuraci\u00f3n masiva, {3} {2} ahora tiene los siguientes {4} perfiles aplicados {5}, {0}, {1}, {2}, {6}"},
		{ "MC_PROFILE_REMOVED_RECORD", "Se ha eliminado el perfil de configuraci\u00f3n masiva, {3} {2} ahora tiene los siguientes {4} aplicados: {5}, {0}, {1}, {2}, {6}"},

		// CIMom strings
		{ "CIMSNMPDIRECT", "Configurar Agente de SNMP"},
		{ "CIMASFDIRECT", "Configurar Formato est\u00e1ndar de alerta"},
		{ "ASSETIDDIRECT", "Asset ID"},
		{ "NETWORKDIRECT", "Configuraci\u00f3n de red"}
	};

	/**
	 * ListResourceBundle calls this method to fill its own lookup table, and every later getString
	 * call is answered from that table. The order of the rows therefore has no effect on lookups;
	 * only the keys matter. If a value added to the table contains a single quote and is formatted
	 * with MessageFormat, the quote must be written twice. A lone quote starts quoted text in
	 * MessageFormat, so the placeholders that follow it would not be replaced. Labels that are
	 * only read with getString and never formatted do not need this doubling.
	 */
	public Object[][] getContents(){
		// Returns the static array itself rather than a copy, so every call, and every instance of
		// this bundle, shares the same rows. Changing the table therefore means editing the
		// contents initializer above; nothing builds the rows at run time.
		return contents;
	}

}
