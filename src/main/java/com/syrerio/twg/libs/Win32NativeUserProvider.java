/*
 * Wraps a native library of user and group lookups, with fixed fallback values when that library
 * is not loaded. A static initializer sets native_found once, when the class loads. Each public
 * method checks it and either calls a static native method or returns an empty array, null, false
 * or the input id. validateUserIDPassword takes one of two paths. Identity context references are
 * resolved through a helper loaded by reflection, with privileges taken from super-user status and
 * group membership. Plain ids go to the native check, whose integer result code picks an exception
 * or a granted privilege.
 */
package com.syrerio.twg.libs;

import java.util.Vector;

public class Win32NativeUserProvider implements NativeUserProvider2, NativeGroupProvider {

  public String[] getUnrevokableNativeUserIDs()
  {
    if (native_found) {
      return nativeGetUnrevokableNativeUserIDs();
    }
    return new String[0];
  }

  public String getUserFullName(String uid)
  {
    if (native_found) {
      return nativeGetUserFullName(uid);
    }
    return null;
  }

  public String getNormalizedUserID(String uid)
  {
    if (native_found) {
      return nativeGetNormalizedUserID(uid);
    }
    // Without the library the id is returned unchanged, so callers still get a usable key.
    return uid;
  }

  public String[] getSecurityDomainList()
  {
    if (native_found) {
      return nativeGetSecurityDomainList();
    }
    // The fallback is a one-element array rather than an empty one, so callers always see one
    // domain entry.
    String s[] = new String[1];
    s[0] = "" ;
    return s;
  }

  public String[] getNativeUserIDs()
  {
    if (native_found) {
      return nativeGetNativeUserIDs();
    }
    return new String[0];
  }

  public String getServerRunAsUser()
  {
    if (native_found) {
      // Server and agent both report the same native run-as user.
      return nativeGetRunAsUser();
    }
    return new String();
  }

  public String getAgentRunAsUser()
  {
    if (native_found) {
      return nativeGetRunAsUser();
    }
    return new String();
  }

  public String getUserDescription(String uid)
  {
    if (native_found) {
      return nativeGetUserDescription(uid);
    }
    return null;
  }

  public boolean isSuperUser(String uid)
  {
    if (native_found) {
      return nativeIsSuperUser(uid);
    }
    return false;
  }

  public String[] getInactiveNativeUserIDs()
  {
    if (native_found) {
      // The Vector starts at 500 slots and grows by 5000 at a time. The native call fills it, and
      // it is then copied into an array sized to the number of entries added.
      Vector nuids = new Vector(500, 5000);
      nativeGetInactiveNativeUserIDs(nuids);
      String nuidArray[] = new String[nuids.size()];
      nuids.copyInto(nuidArray);
      return nuidArray;
    }
    return new String[0];
  }

  public boolean setNativeUserIDActive(String uid, boolean is_active)
  {
    if (native_found) {
      return nativeSetNativeUserIDActive(uid, is_active);
    }
    return false;
  }

  /**
  * Validates that userid/password match; otherwise throws an exception.
  *
  * If uid is an identity context reference, the user id is replaced by the value
  * the reference resolves to.
  *
  * For a resolved context reference, the Admin privilege is granted to members of the
  * DirAdmin or Administrators group and the SuperAdmin privilege to a super user,
  * if requested.
  */
  public void validateUserIDPassword(StringBuffer uid, String password,
        StringValueSet privs_requested, StringValueSet privs_granted)
        throws TWGBadPasswordException, TWGBadUserIDException
  {
    // uid works as an in/out parameter: for a reference it is rewritten below with the resolved
    // user.
    if (UserIDSecurity.isIdentityContextRef(uid.toString())) {
        String user = null;

        try {
    		// If the implementation class is absent, Class.forName throws ClassNotFoundException,
    		// which reaches the generic catch and becomes a bad user id. A NoClassDefFoundError is
    		// handled separately.
    		Class cls = Class.forName("com.syrerio.twg.libs.IdentityContextHelperImpl");
	    	IdentityContextHelper contextHelper = (IdentityContextHelper) cls.newInstance();

    		user = contextHelper.resolveIdentityContext(uid.toString(), password);

    		// A null result is turned into an exception so the generic catch reports it as a
    		// TWGBadUserIDException.
    		if (user == null) {
    		    throw new Exception("ID Context reference returned blank user id");
    		}

        } catch (NoClassDefFoundError e) {
            System.out.println("Win32NativeUserProvider.validateUserIDPassword: " +
                "couldn't find the necessary classes, exception: " + e);
            throw new TWGBadUserIDException("Couldn't find necessary classes to handle the context reference", e);
        } catch (TWGExpiredPasswordException e) {
            System.out.println("Win32NativeUserProvider.validateUserIDPassword: " +
                "ID context reference has expired for user: " + user + ", exception: " + e);
            throw e;
        } catch (TWGBadUserIDException e) {
            System.out.println("Win32NativeUserProvider.validateUserIDPassword: " +
                "bad user id exception: " + e);
            throw e;
    	} catch (Exception e) {
            System.out.println("Win32NativeUserProvider.validateUserIDPassword: " +
                "Couldn't convert ID Context Reference to a valid user: " + e);
            throw new TWGBadUserIDException("Couldn't convert ID Context Reference to a valid user", e);
    	}

    	// The caller's buffer is emptied and refilled, so after return it holds the resolved user
    	// instead of the reference.
    	uid.delete(0, uid.length());
    	uid.insert(0, user);
        boolean isSuperUser = isSuperUser(user);
        boolean isAdminUser = false;
        // Groups are only looked up for a non-super user. The loop stops at the first match and
        // tolerates a null list, which getGroupMemberships returns without the library.
        if (isSuperUser == false) {
            String[] groupNames = getGroupMemberships(user);
            for (int ci = 0; isAdminUser == false && groupNames != null && ci < groupNames.length; ci++) {
                if ("DirAdmin".equals(groupNames[ci])) {
                    isAdminUser = true;
                } else {
                    if ("Administrators".equals(groupNames[ci])) {
                        isAdminUser = true;
                    }
                }
            }
        }
        // At most one privilege is granted. A DirAdmin member who requests both gets only Admin. A
        // super user never has isAdminUser set, so they get SuperAdmin if it was requested.
        if (isAdminUser && privs_requested.Find("Admin") >= 0) {
            privs_granted.InsertValue("Admin");
        } else {
            if (isSuperUser && privs_requested.Find("SuperAdmin") >= 0) {
                privs_granted.InsertValue("SuperAdmin");
            }
        }

    } else {    // it's a normal UID/password
        // rc starts as INVALID_USERID. Without the library the else branch below throws for every
        // plain id.
        int rc = INVALID_USERID;
        if (native_found) {
            rc = nativeValidateUserIDPassword(uid.toString(), password);
            // Codes 5, 4, 1 and 2 each throw. Code 0 can grant Admin and code 3 can grant
            // SuperAdmin. Any other code returns normally with nothing granted.
            if (rc == DISABLED_USERID) {
                throw new TWGDisabledUserIDException("Disabled userid, uid=" + uid.toString());
            }
            if (rc == EXPIRED_PASSWD) {
                throw new TWGExpiredPasswordException("Expired password, uid=" + uid.toString());
            }
            if (rc == INVALID_PASSWORD) {
                throw new TWGBadPasswordException("Bad password for userid=" + uid.toString());
            }
            if (rc == INVALID_USERID) {
                throw new TWGBadUserIDException("Invalid userid:" + uid.toString());
            }
            // A plain valid user can get only Admin, and a valid super user can get only
            // SuperAdmin, and only if it is in privs_requested.
            if (rc == VALID_USERID_PASSWORD && privs_requested.Find("Admin") >= 0) {
                privs_granted.InsertValue("Admin");
            } else {
                if (rc == VALID_SUPERUSERID_PASSWORD && privs_requested.Find("SuperAdmin") >= 0) {
                    privs_granted.InsertValue("SuperAdmin");
                }
            }
        } else {
            throw new TWGBadUserIDException("Invalid userid:" + uid.toString());
        }
    }
  }

  public void validateUserIDPassword(String uid, String password, StringValueSet privs_requested,
        StringValueSet privs_granted)
        throws TWGBadPasswordException, TWGBadUserIDException
  {
    // The String overload wraps uid in a new buffer, so the resolved id from a context reference
    // is not passed back to this caller.
    validateUserIDPassword(new StringBuffer(uid), password, privs_requested, privs_granted);
  }

  public String getGroupDescription(String group)
  {
    if (native_found) {
      return nativeGetGroupDescription(group);
    }
    return null;
  }

  public String[] getNativeGroupIDs()
  {
    if (native_found) {
      return nativeGetNativeGroupIDs();
    }
    return new String[0];
  }

  public String[] getGroupMemberships(String user)
  {
    if (native_found) {
      return nativeGetGroupMemberships(user);
    }
    // Returns null rather than an empty array when the library is absent, unlike the id-list
    // methods above.
    return null;
  }

  /**
   * Set once, when the class loads. Every public method reads it to choose between the native call
   * and its fallback.
   */
  static boolean native_found = false;
  static {
    try {
        native_found = TWGEnvironment.loadLibrary("twgusrsc");
    } catch (SecurityException se) {
        System.out.println("Not authorized to loadLibrary(twgusrsc)");
        throw se;
    } catch (UnsatisfiedLinkError ul) {
        native_found = false;
    }
  }
  private static native int nativeValidateUserIDPassword(
        String encoded_id_password, String verify_password);

  private static native String nativeGetRunAsUser(
    );
  /**
   * These are the result codes returned by nativeValidateUserIDPassword and checked in
   * validateUserIDPassword.
   */
  public static final int VALID_USERID_PASSWORD = 0;
  public static final int INVALID_PASSWORD = 1;
  public static final int INVALID_USERID = 2;
  public static final int VALID_SUPERUSERID_PASSWORD = 3;
  public static final int EXPIRED_PASSWD = 4;
  public static final int DISABLED_USERID = 5;

  private static native String[] nativeGetNativeUserIDs(
    );
  private static native void nativeGetInactiveNativeUserIDs(
        Vector nuids);

  private static native String[] nativeGetUnrevokableNativeUserIDs(
    );
  private static native boolean nativeSetNativeUserIDActive(
        String uid, boolean active);

  private static native boolean nativeIsSuperUser(
        String user);
  private static native String nativeGetUserFullName(
        String user);
  private static native String nativeGetUserDescription(
        String user);
  private static native String[] nativeGetNativeGroupIDs(
    );
  private static native String nativeGetGroupDescription(
        String group);
  private static native String[] nativeGetGroupMemberships(
        String user);
  private static native void nativeGetAllNativeAccountsWithDetails(
        Vector uids, Vector fullNames, Vector descriptions,
        Vector flags);
  private static native void nativeGetAllNativeAccountsInDomainWithDetails(
        String domain, Vector uids, Vector fullNames,
        Vector descriptions, Vector flags);
  private static native String nativeGetNormalizedUserID(
        String user);
  private static native String[] nativeGetSecurityDomainList(
    );
}
