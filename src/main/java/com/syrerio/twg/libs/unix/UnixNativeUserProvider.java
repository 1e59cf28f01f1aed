package com.syrerio.twg.libs.unix;

import com.syrerio.twg.libs.IdentityContextHelper;
import com.syrerio.twg.libs.NativeGroupProvider;
import com.syrerio.twg.libs.NativeUserProvider2;
import com.syrerio.twg.libs.StringValueSet;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGBadPasswordException;
import com.syrerio.twg.libs.TWGBadUserIDException;
import com.syrerio.twg.libs.TWGDisabledUserIDException;
import com.syrerio.twg.libs.TWGExpiredPasswordException;
import com.syrerio.twg.libs.UserIDSecurity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Native user provider for UNIX systems over the local user database:
 * /etc/passwd, /etc/group and /etc/shadow (read on every call).
 * 
 * Passwords are checked against the shadow hash with the system's own
 * crypt(3) (native library UnixNativeUserProvider), which computes every
 * method the system writes (yescrypt, SHA-512/256, MD5, DES).  An account
 * is inactive when its password is locked ('!' or '*', as passwd -S shows
 * it) or the account has expired; root (uid 0) is the super user and cannot be revoked.
 * Privileges are granted as Win32NativeUserProvider grants them: Admin to a
 * valid user, SuperAdmin to a valid super user; for an identity context
 * reference Admin to members of the diradmin or root group.
 */
public class UnixNativeUserProvider implements NativeUserProvider2, NativeGroupProvider {

	private static final String PASSWD_FILE = "/etc/passwd";		//$NON-NLS-1$
	private static final String GROUP_FILE = "/etc/group";			//$NON-NLS-1$
	private static final String SHADOW_FILE = "/etc/shadow";		//$NON-NLS-1$

	// /etc/passwd fields
	private static final int PW_NAME = 0;
	private static final int PW_PASSWD = 1;
	private static final int PW_UID = 2;
	private static final int PW_GID = 3;
	private static final int PW_GECOS = 4;

	// /etc/group fields
	private static final int GR_NAME = 0;
	private static final int GR_GID = 2;
	private static final int GR_MEMBERS = 3;

	// /etc/shadow fields
	private static final int SP_PASSWD = 1;
	private static final int SP_LASTCHG = 2;
	private static final int SP_MAX = 4;
	private static final int SP_EXPIRE = 7;

	static {
		try {
			TWGEnvironment.loadLibrary("UnixNativeUserProvider");		//$NON-NLS-1$
		} catch (UnsatisfiedLinkError ul) {
			// user lists still work; checking a password needs the library
		}
	}

	public UnixNativeUserProvider() {
	}

	/**
	 * Validates that userid/password match; otherwise throws an exception.
	 *
	 * If uid is an identity context reference, the user id is replaced by the value
	 * the reference resolves to.
	 */
	public void validateUserIDPassword(StringBuffer uid, String password,
			StringValueSet privs_requested, StringValueSet privs_granted)
			throws TWGBadPasswordException, TWGBadUserIDException {

		if (UserIDSecurity.isIdentityContextRef(uid.toString())) {
			String user = null;
			try {
				Class cls = Class.forName("com.syrerio.twg.libs.IdentityContextHelperImpl");		//$NON-NLS-1$
				IdentityContextHelper contextHelper = (IdentityContextHelper) cls.newInstance();
				user = contextHelper.resolveIdentityContext(uid.toString(), password);
				if (user == null) {
					throw new Exception("ID Context reference returned blank user id");		//$NON-NLS-1$
				}
			} catch (NoClassDefFoundError e) {
				throw new TWGBadUserIDException("Couldn't find necessary classes to handle the context reference", e);		//$NON-NLS-1$
			} catch (TWGExpiredPasswordException e) {
				throw e;
			} catch (TWGBadUserIDException e) {
				throw e;
			} catch (Exception e) {
				throw new TWGBadUserIDException("Couldn't convert ID Context Reference to a valid user", e);		//$NON-NLS-1$
			}

			uid.delete(0, uid.length());
			uid.insert(0, user);
			boolean isSuperUser = isSuperUser(user);
			boolean isAdminUser = false;
			if (isSuperUser == false) {
				String[] groupNames = getGroupMemberships(user);
				for (int ci = 0; isAdminUser == false && groupNames != null && ci < groupNames.length; ci++) {
					if ("diradmin".equals(groupNames[ci]) || "root".equals(groupNames[ci])) {		//$NON-NLS-1$ //$NON-NLS-2$
						isAdminUser = true;
					}
				}
			}
			if (isAdminUser && privs_requested.Find("Admin") >= 0) {		//$NON-NLS-1$
				privs_granted.InsertValue("Admin");							//$NON-NLS-1$
			} else if (isSuperUser && privs_requested.Find("SuperAdmin") >= 0) {		//$NON-NLS-1$
				privs_granted.InsertValue("SuperAdmin");					//$NON-NLS-1$
			}

		} else {	// it's a normal UID/password
			String name = uid.toString();
			String[] pw = findEntry(PASSWD_FILE, name);
			if (pw == null) {
				throw new TWGBadUserIDException("Invalid userid:" + name);		//$NON-NLS-1$
			}
			String[] sp = findEntry(SHADOW_FILE, name);
			String hash = (sp != null) ? sp[SP_PASSWD] : pw[PW_PASSWD];
			if (isInactive(pw, sp)) {
				throw new TWGDisabledUserIDException("Disabled userid, uid=" + name);		//$NON-NLS-1$
			}
			if (!passwordMatches(password, hash)) {
				throw new TWGBadPasswordException("Bad password for userid=" + name);	//$NON-NLS-1$
			}
			if (sp != null && isPasswordExpired(sp)) {
				throw new TWGExpiredPasswordException("Expired password, uid=" + name);	//$NON-NLS-1$
			}
			boolean isSuperUser = "0".equals(pw[PW_UID]);			//$NON-NLS-1$
			if (!isSuperUser && privs_requested.Find("Admin") >= 0) {		//$NON-NLS-1$
				privs_granted.InsertValue("Admin");							//$NON-NLS-1$
			} else if (isSuperUser && privs_requested.Find("SuperAdmin") >= 0) {		//$NON-NLS-1$
				privs_granted.InsertValue("SuperAdmin");					//$NON-NLS-1$
			}
		}
	}

	public void validateUserIDPassword(String uid, String password, StringValueSet privs_requested,
			StringValueSet privs_granted)
			throws TWGBadPasswordException, TWGBadUserIDException {
		validateUserIDPassword(new StringBuffer(uid), password, privs_requested, privs_granted);
	}

	/**
	 * @return the user this process runs as
	 */
	public String getServerRunAsUser() {
		return System.getProperty("user.name");			//$NON-NLS-1$
	}

	/**
	 * @return the user this process runs as
	 */
	public String getAgentRunAsUser() {
		return System.getProperty("user.name");			//$NON-NLS-1$
	}

	/**
	 * @return the accounts that can log on
	 */
	public String[] getNativeUserIDs() {
		return listUsers(false);
	}

	/**
	 * @return the locked or expired accounts
	 */
	public String[] getInactiveNativeUserIDs() {
		return listUsers(true);
	}

	/**
	 * @return the super user accounts (uid 0)
	 */
	public String[] getUnrevokableNativeUserIDs() {
		Vector v = new Vector();
		Vector pwents = readEntries(PASSWD_FILE);
		for (int i = 0; i < pwents.size(); i++) {
			String[] pw = (String[]) pwents.elementAt(i);
			if ("0".equals(pw[PW_UID])) {				//$NON-NLS-1$
				v.addElement(pw[PW_NAME]);
			}
		}
		return toArray(v);
	}

	/**
	 * Lock (usermod -L) or unlock (usermod -U) the password of an account.
	 * @return true if the account is now in the state asked for
	 */
	public boolean setNativeUserIDActive(String uid, boolean is_active) {
		if (findEntry(PASSWD_FILE, uid) == null) {
			return false;
		}
		try {
			Process p = new ProcessBuilder("usermod", is_active ? "-U" : "-L", uid).redirectErrorStream(true).start();		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				return false;
			}
		} catch (IOException iox) {
			return false;
		} catch (InterruptedException ie) {
			return false;
		}
		return isInactive(findEntry(PASSWD_FILE, uid), findEntry(SHADOW_FILE, uid)) != is_active;
	}

	/**
	 * @return the full name (first GECOS field), or null for an unknown user
	 */
	public String getUserFullName(String uid) {
		String[] pw = findEntry(PASSWD_FILE, uid);
		if (pw == null) {
			return null;
		}
		String gecos = pw[PW_GECOS];
		int comma = gecos.indexOf(',');
		return comma < 0 ? gecos : gecos.substring(0, comma);
	}

	/**
	 * @return the other GECOS fields (room, phones, other), or null for an unknown user
	 */
	public String getUserDescription(String uid) {
		String[] pw = findEntry(PASSWD_FILE, uid);
		if (pw == null) {
			return null;
		}
		String gecos = pw[PW_GECOS];
		int comma = gecos.indexOf(',');
		return comma < 0 ? "" : gecos.substring(comma + 1);		//$NON-NLS-1$
	}

	/**
	 * @return true for an account with uid 0
	 */
	public boolean isSuperUser(String uid) {
		String[] pw = findEntry(PASSWD_FILE, uid);
		return pw != null && "0".equals(pw[PW_UID]);		//$NON-NLS-1$
	}

	/**
	 * UNIX user names are exact and have no security domain.
	 */
	public String getNormalizedUserID(String uid) {
		return uid;
	}

	/**
	 * @return the one local domain, which has no name
	 */
	public String[] getSecurityDomainList() {
		String s[] = new String[1];
		s[0] = "";		//$NON-NLS-1$
		return s;
	}

	public String[] getNativeGroupIDs() {
		Vector v = new Vector();
		Vector grents = readEntries(GROUP_FILE);
		for (int i = 0; i < grents.size(); i++) {
			v.addElement(((String[]) grents.elementAt(i))[GR_NAME]);
		}
		return toArray(v);
	}

	/**
	 * UNIX groups have no description.
	 * @return empty string for a group that exists, null otherwise
	 */
	public String getGroupDescription(String group) {
		return findEntry(GROUP_FILE, group) != null ? "" : null;		//$NON-NLS-1$
	}

	/**
	 * @return the primary group and the groups that list the user, or null for an unknown user
	 */
	public String[] getGroupMemberships(String user) {
		String[] pw = findEntry(PASSWD_FILE, user);
		if (pw == null) {
			return null;
		}
		Vector v = new Vector();
		Vector grents = readEntries(GROUP_FILE);
		for (int i = 0; i < grents.size(); i++) {
			String[] gr = (String[]) grents.elementAt(i);
			boolean member = gr[GR_GID].equals(pw[PW_GID]);
			String[] members = gr[GR_MEMBERS].split(",");		//$NON-NLS-1$
			for (int j = 0; !member && j < members.length; j++) {
				member = members[j].equals(user);
			}
			if (member) {
				v.addElement(gr[GR_NAME]);
			}
		}
		return toArray(v);
	}

	/*
	 * Names of the accounts that are (or are not) inactive.
	 */
	private static String[] listUsers(boolean inactive) {
		Vector v = new Vector();
		Vector pwents = readEntries(PASSWD_FILE);
		Vector spents = readEntries(SHADOW_FILE);
		for (int i = 0; i < pwents.size(); i++) {
			String[] pw = (String[]) pwents.elementAt(i);
			String[] sp = null;
			for (int j = 0; sp == null && j < spents.size(); j++) {
				if (((String[]) spents.elementAt(j))[0].equals(pw[PW_NAME])) {
					sp = (String[]) spents.elementAt(j);
				}
			}
			if (isInactive(pw, sp) == inactive) {
				v.addElement(pw[PW_NAME]);
			}
		}
		return toArray(v);
	}

	/*
	 * Locked password ('!' or '*') or account past its expiry day.
	 */
	private static boolean isInactive(String[] pw, String[] sp) {
		String hash = (sp != null) ? sp[SP_PASSWD] : pw[PW_PASSWD];
		if (hash.startsWith("!") || hash.startsWith("*")) {		//$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		if (sp != null && sp[SP_EXPIRE].length() > 0) {
			long expire = parseDays(sp[SP_EXPIRE]);
			return expire >= 0 && today() >= expire;
		}
		return false;
	}

	/*
	 * Password must be changed (last change 0) or is older than its maximum age.
	 */
	private static boolean isPasswordExpired(String[] sp) {
		long lastchg = parseDays(sp[SP_LASTCHG]);
		if (lastchg == 0) {
			return true;
		}
		long max = parseDays(sp[SP_MAX]);
		return lastchg > 0 && max >= 0 && lastchg + max < today();
	}

	private static boolean passwordMatches(String password, String hash) {
		if (hash.length() == 0) {
			return password == null || password.length() == 0;
		}
		if (password == null) {
			return false;
		}
		return hash.equals(nativeCrypt(password, hash));
	}

	/*
	 * crypt(3): the hash of password with the method and salt of setting,
	 * or null when the method is unknown.
	 */
	private static native String nativeCrypt(String password, String setting);

	private static long parseDays(String field) {
		try {
			return Long.parseLong(field.trim());
		} catch (NumberFormatException nfx) {
			return -1;
		}
	}

	private static long today() {
		return System.currentTimeMillis() / (24L * 60 * 60 * 1000);
	}

	/*
	 * The entry of the file whose first field is name, or null.
	 */
	private static String[] findEntry(String file, String name) {
		Vector ents = readEntries(file);
		for (int i = 0; i < ents.size(); i++) {
			String[] ent = (String[]) ents.elementAt(i);
			if (ent[0].equals(name)) {
				return ent;
			}
		}
		return null;
	}

	/*
	 * The colon separated entries of a user database file (none when it cannot be read).
	 */
	private static Vector readEntries(String file) {
		Vector v = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() == 0 || line.startsWith("#") || line.startsWith("+") || line.startsWith("-")) {	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						continue;
					}
					String[] ent = line.split(":", -1);		//$NON-NLS-1$
					if (ent.length >= 4) {
						String[] full = new String[Math.max(ent.length, 9)];
						for (int i = 0; i < full.length; i++) {
							full[i] = i < ent.length ? ent[i] : "";		//$NON-NLS-1$
						}
						v.addElement(full);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException iox) {
			// unreadable: no entries
		}
		return v;
	}

	private static String[] toArray(Vector v) {
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}
}
