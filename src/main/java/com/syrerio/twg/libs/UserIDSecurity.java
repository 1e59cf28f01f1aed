package com.syrerio.twg.libs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Validate user IDs and passwords and set/get superuser privilege
 */
public class UserIDSecurity
{
	/**
	 * Relative name: initUserIDs first looks for it in the working directory, otherwise under the
	 * data directory, and writeUserIDs only ever writes it under the data directory.
	 */
	private static String PROP_FILENAME = "TWGUserIDs.prop";	//$NON-NLS-1$
	/**
	 * Stays null when no class name is configured or loading failed; every method then falls back
	 * to the properties file or to an empty, null or false result.
	 */
	private static NativeUserProvider provider = null;

	static {
		// if available, load native user provider
		String clsname = TWGEnvironment.getNativeUserProviderClassName();
		if( clsname != null ) {
			Class cls = null;
			Exception except = null;
			try {
				// The class needs an accessible no-argument constructor and must implement
				// NativeUserProvider, or the cast fails and provider is left null.
				cls = Class.forName(clsname);
				provider = (NativeUserProvider )cls.newInstance();
			} catch (ClassNotFoundException e) {
				except = e;
			} catch (ClassCastException cce) {
				except = cce;
			} catch (InstantiationException ie) {
				except = ie;
			} catch (IllegalAccessException iae) {
				except = iae;
			}
			// A load failure is only logged; startup continues with file-based accounts only.
			if( except != null ) {
				System.out.println("UserIDSecurity failed to load provider class: " + clsname);							//$NON-NLS-1$
			}
		}
	}

	/**
	 * validateUserIDPassword never returns INVALID_PASSWORD or INVALID_USERID, because it throws
	 * instead. No method in this class produces EXPIRED_PASSWD or DISABLED_USERID.
	 */
	public static final int VALID_USERID_PASSWORD = 0;
	public static final int INVALID_PASSWORD = 1;
	public static final int INVALID_USERID = 2;
	public static final int VALID_SUPERUSERID_PASSWORD = 3;
	public static final int EXPIRED_PASSWD = 4;
	public static final int DISABLED_USERID = 5;

	/**
	 * Loaded on first use. Keys are "<id>.password", "<id>.issuper" and "<id>.hasSecMgr", where
	 * <id> is either the encoded or the raw userid.
	 */
	private static Properties user_ids = null;


	/**
	 * Should throw TWGDisabledUserIDException if userid does not have privilege to log in
	 *
	 * @param uid
	 * @param passwd
	 * @return VALID_USERID_PASSWORD, INVALID_PASSWORD, INVALID_USERID, VALID_SUPERUSERID_PASSWORD
	 * @throws TWGBadPasswordException
	 * @throws TWGBadUserIDException
	 */
	public static int validateUserIDPassword( StringBuffer uid, String passwd )
	throws TWGBadUserIDException, TWGBadPasswordException {

		int rc = INVALID_USERID;

		// uid is a mutable StringBuffer that is read back after the provider call, so whatever the
		// provider leaves in it is what gets logged, looked up in the file and put in exception
		// messages.
		if( provider != null ) {
			try {
				StringValueSet privreq = new StringValueSet();
				StringValueSet privs = new StringValueSet();
				privreq.InsertValue("Admin");								//$NON-NLS-1$
				privreq.InsertValue("SuperAdmin");							//$NON-NLS-1$
				// A TWGBadPasswordException from the provider propagates, so there is no file
				// fallback. If the provider accepts the user but grants neither Admin nor
				// SuperAdmin, execution falls through to the file check.
				provider.validateUserIDPassword(uid, passwd, privreq, privs);
				System.out.println("UserIDSecurity.validateUSERIDPasswd. get real user "+uid.toString());				//$NON-NLS-1$
				if (privs.Find("SuperAdmin") >= 0) {							//$NON-NLS-1$
					return VALID_SUPERUSERID_PASSWORD;
				} else if (privs.Find("Admin") >= 0) {							//$NON-NLS-1$
					return VALID_USERID_PASSWORD;
				}
			} catch( TWGDisabledUserIDException dx) {
				// Rethrown so a disabled account stops here instead of being retried against the
				// properties file.
				throw dx;
			} catch( TWGBadUserIDException bux ) {
				// try non-native machinery when user not resolved
			}
		}

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid first - then try native format just to be safe
		String pwd_hash = user_ids.getProperty(toEncodedID(uid.toString()) + ".password");		//$NON-NLS-1$
		// If there is no encoded entry, an entry stored under the raw userid is still honoured.
		if( pwd_hash == null ) {
			pwd_hash = user_ids.getProperty(uid.toString() + ".password");			//$NON-NLS-1$
		}
		if( pwd_hash == null ) {
			rc = INVALID_USERID;
		} else {
			// Stored hashes are compared in lower case, so "AB12..." in the file matches the
			// computed "ab12...".
			pwd_hash = pwd_hash.trim().toLowerCase(); // since valid hash is hex only

			// Passwords are trimmed and lower-cased before hashing, so " Secret" and "secret"
			// produce the same hash.
			String digstring = getPasswordHash(passwd.trim().toLowerCase());

			if( digstring.equals(pwd_hash) ) {
				// valid userid and password; was super flag set?

				// try encoded userid first, then try to match on raw userid (for compatibility)
				String is_super = user_ids.getProperty(toEncodedID(uid.toString()) + ".issuper", "false");	//$NON-NLS-1$  //$NON-NLS-2$
				// Only the exact string "true" grants superuser. A "false" under the encoded key
				// still lets a raw-key "true" grant it.
				if( is_super.equals("true") ) {									//$NON-NLS-1$
					rc = VALID_SUPERUSERID_PASSWORD;
				} else {
					is_super = user_ids.getProperty(uid.toString() + ".issuper", "false");		//$NON-NLS-1$  //$NON-NLS-2$
					if( is_super.equals("true") ) {								//$NON-NLS-1$
						rc = VALID_SUPERUSERID_PASSWORD;
					} else {
						rc = VALID_USERID_PASSWORD;
					}
				}
			} else {
				// hash did not match
				rc = INVALID_PASSWORD;
			}
		}

		// The two failure codes are turned into exceptions, so a caller only ever receives a
		// VALID_* value.
		if( rc == INVALID_USERID ) {
			throw new TWGBadUserIDException("Bad userid=" + uid.toString());	//$NON-NLS-1$
		}
		if( rc == INVALID_PASSWORD ) {
			throw new TWGBadPasswordException("Bad password for userid=" + uid.toString());	//$NON-NLS-1$
		}

		return rc;
	}

	public static int validateUserIDPassword( String uid, String passwd )
	throws TWGBadUserIDException, TWGBadPasswordException {

		// Any userid the provider leaves in the temporary buffer is discarded.
		return validateUserIDPassword(new StringBuffer(uid), passwd);

	}


	/**
	 * Should throw TWGDisabledUserIDException if userid does not have privilege to log in
	 *
	 * @param uid
	 * @param passwd
	 * @param req_privs
	 * @param granted_privs
	 * @throws TWGBadPasswordException
	 * @throws TWGBadUserIDException
	 */
	public static void validateUserIDPassword( String uid, String passwd, StringValueSet req_privs, StringValueSet granted_privs )
	throws TWGBadPasswordException, TWGBadUserIDException {


		// Unlike the int variant, any provider success returns at once, with granted_privs filled
		// only by the provider and no file check.
		if( provider != null ) {
			try {
				provider.validateUserIDPassword(uid, passwd, req_privs, granted_privs);
				return;
			} catch( TWGBadUserIDException bux ) {
				// attempt other machinery when user not resolved by provider
			}
		}

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid first - then try native format just to be safe
		String pwd_hash = user_ids.getProperty(toEncodedID(uid) + ".password");		//$NON-NLS-1$
		if( pwd_hash == null ) {
			pwd_hash = user_ids.getProperty(uid + ".password");			//$NON-NLS-1$
		}
		if( pwd_hash == null ) {
			throw new TWGBadUserIDException("Invalid userid " + uid);		//$NON-NLS-1$
		}

		pwd_hash = pwd_hash.trim().toLowerCase(); // since valid hash is hex only

		String digstring = getPasswordHash(passwd.trim().toLowerCase());

		if( digstring.equals(pwd_hash) ) {
			// valid userid and password; is caller asking for secmgr priv check?
			if( req_privs.Find("SecMgr") >= 0 ) {					//$NON-NLS-1$

				// try encoded userid first, then try to match on raw userid (for compatibility)
				String grant_secmgr = user_ids.getProperty(toEncodedID(uid) + ".hasSecMgr", "false");	//$NON-NLS-1$  //$NON-NLS-2$
				if( grant_secmgr.equals("true") ) {							//$NON-NLS-1$
					granted_privs.InsertValue("SecMgr");					//$NON-NLS-1$
				} else {
					grant_secmgr = user_ids.getProperty(uid + ".hasSecMgr", "false");		//$NON-NLS-1$  //$NON-NLS-2$
					if( grant_secmgr.equals("true") ) {						//$NON-NLS-1$
						granted_privs.InsertValue("SecMgr");				//$NON-NLS-1$
					}
				}
			}
		} else {
			// hash did not match
			throw new TWGBadPasswordException("Invalid password for " + uid);	//$NON-NLS-1$
		}
	}


	/**
	 * @return String userid that agent runs as or null
	 */
	public static String getAgentRunAsUser() {
		if( provider != null ) {
			return provider.getAgentRunAsUser();
		}
		return null;
	}

	/**
	 * @return String userid that the server runs as or null
	 */
	public static String getServerRunAsUser() {
		if( provider != null ) {
			return provider.getServerRunAsUser();
		}
		return null;
	}

	/**
	 * @return array of native userids (length 0 for none)
	 */
	public static String[] getNativeUserIDs() {
		if( provider != null ) {
			return provider.getNativeUserIDs();
		}
		// An empty array rather than null lets callers loop without a check.
		return new String[0];
	}

	/**
	 * @return array of inactive native userids (length 0 for none)
	 */
	public static String[] getInactiveNativeUserIDs() {
		if( provider != null ) {
			return provider.getInactiveNativeUserIDs();
		}
		return new String[0];
	}

	/**
	 * @return array of unrevokable native userids (length 0 for none)
	 */
	public static String[] getUnrevokableNativeUserIDs() {
		if( provider != null ) {
			return provider.getUnrevokableNativeUserIDs();
		}
		return new String[0];
	}

	/**
	 * Make a native id active or inactive
	 * @param uid userid of account
	 * @param setactive whether to set account active/inactive
	 * @return true if native account activity could be set, false otherwise
	 */
	public static boolean setNativeUserIDActive(String uid, boolean setactive) {
		if (provider != null) {
			return provider.setNativeUserIDActive(uid, setactive);
		}
		return false;
	}

	/**
	 * Get the full name from the underlying native user provider
	 * @param uid userid of account
	 * @return full name, or null if there is no native user provider
	 */
	public static String getUserFullName(String uid) {
		if (provider != null) {
			return provider.getUserFullName(uid);
		}
		return null;
	}

	/**
	 * Get the description from the underlying native user provider
	 * @param uid userid of account
	 * @return description, or null if there is no native user provider
	 */
	public static String getUserDescription(String uid) {
		if (provider != null) {
			return provider.getUserDescription(uid);
		}
		return null;
	}
	
	/**
	 * @return array of native groupids (length 0 for none)
	 */
	public static String[] getNativeGroupIDs() {
		if( provider != null && provider instanceof NativeGroupProvider ) {
			return ((NativeGroupProvider )provider).getNativeGroupIDs();
		}
		return new String[0];
	}

	/**
	 * Get the description from the underlying native group provider
	 * @param group name of group of interest
	 * @return description, or null if there is no native group provider
	 */
	public static String getGroupDescription(String group) {
		if (provider != null && provider instanceof NativeGroupProvider ) {
			return ((NativeGroupProvider)provider).getGroupDescription(group);
		}
		return null;
	}
	
	/**
	 * @return array of groupids that user belongs to, or null if there is no native group provider
	 */
	public static String[] getGroupMemberships(String user) {
		if( provider != null && provider instanceof NativeGroupProvider ) {
			return ((NativeGroupProvider )provider).getGroupMemberships(user);
		}
		// Returns null here, not an empty array, so "no group provider" stays distinct from "no
		// memberships".
		return null;
	}


	/**
	 * Check native superuser field (maybe in addition to nonnative superuser setting)
	 * @param uid
	 * @return boolean whether user is flagged as a superuser
	 */
	public static boolean isSuperUser(String uid) {
		
		// Either source can grant superuser; the file is consulted only when the provider is
		// absent or says no.
		if( provider != null && provider.isSuperUser(uid) ) {

			return true;
		} else {

			// must be in properties file to be a superuser, then
			return nonnativeIsSuperUser(uid);
		}

	}

	/**
	 * @return a normalized userid
	 * Returns the fully normalized name, but does not include the security domain
	 */
	public static String getNormalizedUserID(String uid) {

		// if a UserID is to be returned as a stringfied IdentityContext, it should not be normalized
		if( isIdentityContextRef(uid) ) {
			// Userids starting with "**" are passed through unchanged, even when a provider is
			// present.
			return uid;
		}

		if( provider != null && provider instanceof NativeUserProvider2 ) {
			return ((NativeUserProvider2 )provider).getNormalizedUserID(uid);
		}
		return uid;
	}


	/**
	 * @return list of security domains (blank string for one w/no name; null for none)
	 */
	public static String[] getSecurityDomainList() {
		if( provider != null && provider instanceof NativeUserProvider2 ) {
			return ((NativeUserProvider2 )provider).getSecurityDomainList();
		}
		// A single blank name means one unnamed domain; getFullyQualifiedUserName then leaves
		// names unqualified.
		String s[] = new String[1];
		s[0]="";
		return s;
	}


	/**
	 * Get all the accounts defined in the non-native properties file
	 * @return array of decoded userids (length 0 for none)
	 */
	public static String[] getNonNativeUserIDs() {
		if( user_ids == null ) {
			initUserIDs();
		}
		Enumeration e = user_ids.propertyNames();
		StringValueSet v = new StringValueSet();
		while( e.hasMoreElements() ) {
			String p = (String )e.nextElement();
			if( p.endsWith(".password") ) {
				// Strips the ".password" suffix and decodes the rest, e.g. "john%0020doe.password"
				// becomes "john doe". Raw keys come back lower-cased: "Admin.password" becomes
				// "admin".
				v.InsertValue(toDecodedID(p.substring(0, p.lastIndexOf(".password"))));			//$NON-NLS-1$
			}
		}

		String[] rslt = new String[v.Length()];
		for( int i=0; i<v.Length(); i++ ) {
			rslt[i] = v.GetValue(i);
		}
		return rslt;
	}

	/**
	 * Add a userid to the non-native properties file, stored under the encoded userid
	 * @return false if the userid already exists or the file cannot be written
	 */
	public static boolean addNonNativeUserID( String uid, String pwd, boolean issuper ) {

		if( user_ids == null ) {
			initUserIDs();
		}

		// Both key forms are checked, so an existing raw entry also blocks adding the same user
		// again.
		if( user_ids.getProperty(toEncodedID(uid) + ".password") != null || user_ids.getProperty(uid + ".password") != null ) {	//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		user_ids.put(toEncodedID(uid) + ".password", getPasswordHash(pwd.trim().toLowerCase()));		//$NON-NLS-1$
		user_ids.put(toEncodedID(uid) + ".issuper", issuper ? "true" : "false");		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			writeUserIDs();
			return true;
		} catch( IOException iox ) {
		}
		return false;
	}


	/**
	 * Remove the userid from the non-native properties file
	 * @param uid a userid that should exist in the file
	 * @return indication if succeeded.  
	 */
	public static boolean removeNonNativeUserID( String uid ) {

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid then raw (native) format
		String prop_id = toEncodedID(uid) + ".password";			//$NON-NLS-1$
		String pwd_hash = user_ids.getProperty(prop_id);
		if( pwd_hash != null ) {
			user_ids.remove(prop_id);
			user_ids.remove(toEncodedID(uid) + ".issuper");			//$NON-NLS-1$
			try {
				writeUserIDs();
				return true;
			} catch( IOException iox ) {
			}
			return false;
		}

		pwd_hash = user_ids.getProperty(uid + ".password");			//$NON-NLS-1$
		if( pwd_hash != null ) {
			user_ids.remove(uid + ".password");						//$NON-NLS-1$
			user_ids.remove(uid + ".issuper");						//$NON-NLS-1$
			try {
				writeUserIDs();
				return true;
			} catch( IOException iox ) {
			}
			return false;
		}

		return false;
	}


	/**
	 * Sets a new <userid>.password value for an existing userid,
	 * stored under the encoded userid.
	 * @return succeed on this effort
	 */
	public static boolean updateNonNativeUserIDPassword( String uid, String pwd ) {

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid then raw (native) format
		String prop_id = toEncodedID(uid) + ".password";			//$NON-NLS-1$
		String pwd_hash = user_ids.getProperty(prop_id);
		if( pwd_hash == null ) {
			pwd_hash = user_ids.getProperty(uid + ".password");		//$NON-NLS-1$
		}
		if( pwd_hash != null ) {

			pwd_hash = getPasswordHash(pwd.trim().toLowerCase());

			// Rewrites the password under the encoded key and drops any raw-key password, so the
			// account ends up in encoded form.
			user_ids.remove(uid + ".password");							//$NON-NLS-1$
			user_ids.put(toEncodedID(uid) + ".password", pwd_hash);		//$NON-NLS-1$
			try {
				writeUserIDs();
				return true;
			} catch( IOException iox ) {
			}
			return false;
		}

		return false;

	}


	public static boolean nonnativeIsSuperUser(String uid) {
		boolean is_superuser = false;

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid first, then try to match on raw userid (for compatibility)
		String is_super = user_ids.getProperty(toEncodedID(uid) + ".issuper", "false" );	//$NON-NLS-1$ //$NON-NLS-2$
		if( is_super.equals("true") ) {								//$NON-NLS-1$
			is_superuser = true;
		} else {
			is_super = user_ids.getProperty(uid + ".issuper", "false");	//$NON-NLS-1$ //$NON-NLS-2$
			if( is_super.equals("true") ) {							//$NON-NLS-1$
				is_superuser = true;
			}
		}

		return is_superuser;

	}

	public static boolean setNonNativeSuperUser(String uid, boolean issuper) {
		boolean result = false;		// IE, userid not defined yet

		if( user_ids == null ) {
			initUserIDs();
		}

		// try encoded userid then raw (native) format
		String prop_id = toEncodedID(uid) + ".password";			//$NON-NLS-1$
		String pwd_hash = user_ids.getProperty(prop_id);
		if( pwd_hash == null ) {
			pwd_hash = user_ids.getProperty(uid + ".password");		//$NON-NLS-1$
		}
		if( pwd_hash != null ) {
			// As with passwords, the raw-key flag is dropped and the flag is rewritten under the
			// encoded key.
			user_ids.remove(uid + ".issuper");						//$NON-NLS-1$
			if( issuper ) {
				user_ids.put(toEncodedID(uid) + ".issuper", "true");	//$NON-NLS-1$
			} else {
				user_ids.put(toEncodedID(uid) + ".issuper", "false");	//$NON-NLS-1$
			}
			// Reported true only when the file write also succeeds.
			result = true;
			try {
				writeUserIDs();
			} catch( IOException iox ) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Intended to fetch a list of user ids, and additional information about those users
	 * in the specified domain; currently leaves the vectors unchanged.
	 * @param domain Name of the domain to query; should be "" for the default domain
	 * @param uid vector for the user names
	 * @param fullnames vector for the full names of the users
	 * @param description vector for the descriptions of the users
	 * @param is_super vector for the superuser flags of the users
	 */
	public static void getAllNativeAccountsInDomainWithDetails( String domain,
			Vector uid, Vector fullnames, Vector description, Vector is_super ) {

		// not implemented
		
	}

	/**
	 * Fetches a list of user ids, and additional information about those users,
	 * from the default domain.
	 * @param uid vector for the user names
	 * @param fullnames vector for the full names of the users
	 * @param description vector for the descriptions of the users
	 * @param is_super vector for the superuser flags of the users
	 */
	public static void getAllNativeAccountsWithDetails( Vector uid,
			Vector fullnames, Vector description, Vector is_super ) {

		// "" selects the default domain.
		getAllNativeAccountsInDomainWithDetails( "", uid, fullnames, description, is_super );			//$NON-NLS-1$

	}

	
	/**
	 * @return a fully qualified user name
	 */
	public static String getFullyQualifiedUserName( String name) {
		String fullName = name;
		// File-based names, "$$DEFAULT$$", "*" and names already containing a backslash are
		// returned as given. Otherwise the first domain is prefixed, e.g. "DOM" and "jsmith" give
		// "DOM\jsmith". An empty or blank first domain leaves the name unchanged.
		if( !isUserNonNative(name) ) {
			if( !name.equals("$$DEFAULT$$") && !name.equals("*") ) {				//$NON-NLS-1$ //$NON-NLS-2$
				int index = name.indexOf("\\");					//$NON-NLS-1$
				if( index == -1 ) {
					String[] dom_list = getSecurityDomainList();
					if( dom_list.length != 0 && dom_list[0].length() != 0 ) {
						StringBuffer sb = new StringBuffer(dom_list[0]);
						sb.append("\\");							//$NON-NLS-1$
						sb.append(name);
						fullName = sb.toString();
					}
				}
			}
		}
		
		return fullName;
	}
	
	
	/**
	 * Tells whether a user is defined in the non-native properties file.
	 * @param uid
	 * @return true if the userid (ignoring case) is one of the non-native userids.
	 */
	public static boolean isUserNonNative( String uid ) {
		String[] allNonNativeIds = getNonNativeUserIDs();	
		for( int i = 0; i < allNonNativeIds.length; i++ ) {		
			// Matching ignores case, because decoded file ids are lower case.
			if( allNonNativeIds[i].equalsIgnoreCase(uid) ) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Return 40-char text of password hash or empty string.
	 */
	private static String getPasswordHash( String pwd ) {

		// The digest covers the bytes from getCompUnicode, so stored hashes depend on that byte
		// form, not on the platform default encoding.
		CompUnicodeString pwdstr = new CompUnicodeString(pwd.trim().toLowerCase());
		byte[] pwdbuf = pwdstr.getCompUnicode();

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");		//$NON-NLS-1$
			md.update(pwdbuf);
			byte[] dig = md.digest();		// 160 bits
			char[] digstr = new char[dig.length * 2];		// 2 hex digits per byte
			for( int i=0; i<dig.length; i++ ) {
				// The & 0x0F masks the sign extension of negative bytes, so the byte 0xA7 becomes
				// "a7". Twenty digest bytes give 40 lowercase hex characters.
				digstr[2*i] = hexdigits[(dig[i] >> 4) & 0x0F];
				digstr[2*i+1] = hexdigits[dig[i] & 0x0F];
			}
			return new String(digstr);
		} catch( NoSuchAlgorithmException nsax ) {
			// An empty string is returned when SHA-1 is unavailable.
			return "";								//$NON-NLS-1$
		}


	}


	/**
	 * Read TWGUserIDs.prop file into internal property set.
	 * A copy of the file in the working directory takes precedence and is
	 * moved to the data directory.
	 */
	private static void initUserIDs() {

		String pathname = TWGEnvironment.getDataDirectory() + File.separator + PROP_FILENAME;
		File  migrate_file = new File(PROP_FILENAME);
		boolean migrate_needed = false;
		// A copy in the working directory takes precedence over the one in the data directory.
		if( migrate_file.exists() ) {
			// PROP_FILENAME is in working dir, instead of DataDir
			migrate_needed = true;
			pathname = PROP_FILENAME;
		}

		// Created before loading, so a missing or unreadable file leaves an empty set rather than
		// null, and later calls do not retry the load.
		user_ids = new Properties();
		try {
			BufferedInputStream fis = new BufferedInputStream(new FileInputStream(pathname));
			try {
				user_ids.load(fis);
			} finally {
				fis.close();
			}
			// The working-directory copy is deleted only after the data-directory write succeeds.
			if( migrate_needed ) {
				// write the records to the data directory and drop the working dir copy
				writeUserIDs();
				migrate_file.delete();
			}
		} catch( FileNotFoundException fnfx ) {
			// ignored
		} catch( IOException iox ) {
			// ignored
		}

	}

	/**
	 * Write Properties to the file
	 */
	private static void writeUserIDs() throws IOException {

		if( user_ids == null ) return;

		// Rewrites the whole file from memory. Properties.store escapes keys, adds a timestamp
		// comment and does not keep the original line order or comments.
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(TWGEnvironment.getDataDirectory() + File.separator + PROP_FILENAME));
		user_ids.store(fos, "UserID/Password records");			//$NON-NLS-1$
		fos.close();

	}

	/*
	 * Lower-cases the userid and escapes every character other than
	 * ASCII letters, digits, '.' and '-' as '%' plus four hex digits
	 */
	private static String toEncodedID( String uid ) {

		// Examples: "John Doe" becomes "john%0020doe". '%' itself becomes "%0025", so decoding is
		// unambiguous.
		uid = uid.toLowerCase();
		StringBuffer sb = new StringBuffer();
		int len = uid.length();
		for( int i=0; i<len; i++ ) {
			char c = uid.charAt(i);
			if( (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '.' || c == '-' ) {
				sb.append(c);
			} else {
				sb.append('%');
				// Four hex digits cover the full 16-bit char range; toHexString of 0 to 15 yields
				// exactly one digit.
				sb.append(Integer.toHexString((c >> 12) & 0xF));
				sb.append(Integer.toHexString((c >> 8) & 0xF));
				sb.append(Integer.toHexString((c >> 4) & 0xF));
				sb.append(Integer.toHexString((c >> 0) & 0xF));
			}
		}
		return sb.toString();

	}

	/*
	 * Decodes String from toEncodedID()
	 */
	private static String toDecodedID( String uid ) {

		// Lower-casing first is harmless for escapes, because hex parsing accepts both cases.
		// "john%0020doe" becomes "john doe".
		uid = uid.toLowerCase();
		StringBuffer sb = new StringBuffer();
		int len = uid.length();
		for( int i=0; i<len; i++ ) {
			char c = uid.charAt(i);
			if( c == '%' ) {
				try {
					c = (char )Integer.valueOf(uid.substring(i+1, i+5), 16).intValue();
					// Skips the four hex digits just consumed.
					i += 4;
				} catch( NumberFormatException nfx ) {
					// keep the '%' as is
				}
			}
			sb.append(c);
		}
		return sb.toString();

	}

	private static final char[] hexdigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/*
	* Determines whether the argument contains an Identity Context
	* reference.
	*/
   public static boolean isIdentityContextRef( String user ) {

      // A null user is never treated as a reference.
      if( (user != null)  &&  user.startsWith("**") ) {			//$NON-NLS-1$
         return true;
      }

      return false;
   }

	public static void main(String args[]) {
		// With no arguments, help is printed and the process exits with status 1. Unrecognised
		// arguments are ignored.
		if( args.length < 1 ) {
			printhelp();
			System.exit(1);
		}
		for (int i = 0 ; i < args.length ; i++ ) {
			if( args[i].equals("-listall") ) {							//$NON-NLS-1$
				String active_ids[] = getNativeUserIDs();
				printStringArray(active_ids, "Active NativeUserIDs:");			//$NON-NLS-1$
				String inactive_ids[] = getInactiveNativeUserIDs();
				printStringArray(inactive_ids, "InactiveNativeUserIDs:");		//$NON-NLS-1$
				String unrevokable_ids[] = getUnrevokableNativeUserIDs();
				printStringArray(unrevokable_ids, "UnrevokableNativeUserIDs:");	//$NON-NLS-1$
				System.out.println("run as :"+TWGEnvironment.getRunAsUser());	//$NON-NLS-1$
				// Exits after the first "-listall", so it runs at most once.
				System.exit(0);
			}			
		}
	}
	
	private static void printStringArray(String val[], String title) {
		System.out.println();
		System.out.println(title+" length=" + val.length);	//$NON-NLS-1$
		for(int i=0; i<val.length; i++) {
		    System.out.print(val[i]);
		    System.out.print(" ");	//$NON-NLS-1$
		}
		System.out.println();
	}
	
	private static void printhelp() {
		System.out.println("Valid arguments:");												//$NON-NLS-1$		
		System.out.println("  -listall");														//$NON-NLS-1$
	}
}
