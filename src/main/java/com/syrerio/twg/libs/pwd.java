package com.syrerio.twg.libs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A user's password record, as the security manager ("SecMgr") returns them,
 * one per output parameter, for command 512.
 *
 * <p>Record layout (little-endian, starting at the record's offset):
 * <pre>
 *   0   CHAR          flags: 1 = security (SecMgr) access
 *   1   CHAR[8]       salt
 *   9   CHAR[20]      SHA-1 of salt + UTF-8 password
 *   29  SHORT         number of services
 *   31  CompUnicode   user id ("*" = a record for any user id)
 *       CompUnicode   each service node the user may address ("*" = all)
 * </pre>
 */
public class pwd {

private static final int FLAGS_OFF = 0;
private static final int SALT_OFF = 1;
private static final int SALT_LEN = 8;
private static final int HASH_OFF = SALT_OFF + SALT_LEN;
private static final int HASH_LEN = 20;
private static final int SVC_COUNT_OFF = HASH_OFF + HASH_LEN;
private static final int UID_OFF = SVC_COUNT_OFF + 2;
private static final byte FLAG_SECURITY_ACCESS = 1;

private String uid;
private String[] services;
private boolean security_access;

/**
 * Read a password record.
 */
public pwd(byte[] buf, int off) {
    security_access = (buf[off + FLAGS_OFF] & FLAG_SECURITY_ACCESS) != 0;
    int cnt = IntelByteBuffer.ReadSHORT(buf, off + SVC_COUNT_OFF) & 0xFFFF;
    int p = off + UID_OFF;
    uid = IntelByteBuffer.ReadCompUnicode(buf, p);
    p += IntelByteBuffer.GetCompUnicodeLength(uid);
    services = new String[cnt];
    for (int i = 0; i < cnt; i++) {
        services[i] = IntelByteBuffer.ReadCompUnicode(buf, p);
        p += IntelByteBuffer.GetCompUnicodeLength(services[i]);
    }
}

public String getuid() {
    return uid;
}

public String[] getservices() {
    return services;
}

public boolean getsecurityaccess() {
    return security_access;
}

/**
 * Build the record of a user.
 *
 * @param user_id           the user id, or "*" for a record that fits any user id
 * @param password          the user's password
 * @param svcs              the service nodes the user may address ({"*"} = all)
 * @param security_access   whether the user has security (SecMgr) access
 */
public static byte[] MakePwdStruct(String user_id, String password, String[] svcs, boolean security_access) {
    int len = UID_OFF + IntelByteBuffer.GetCompUnicodeLength(user_id);
    for (int i = 0; i < svcs.length; i++)
        len += IntelByteBuffer.GetCompUnicodeLength(svcs[i]);
    byte[] buf = new byte[len];
    buf[FLAGS_OFF] = security_access ? FLAG_SECURITY_ACCESS : 0;
    byte[] salt = new byte[SALT_LEN];
    new SecureRandom().nextBytes(salt);
    System.arraycopy(salt, 0, buf, SALT_OFF, SALT_LEN);
    System.arraycopy(PasswordHash(salt, password), 0, buf, HASH_OFF, HASH_LEN);
    IntelByteBuffer.WriteSHORT(buf, svcs.length, SVC_COUNT_OFF);
    int p = IntelByteBuffer.WriteCompUnicode(buf, user_id, UID_OFF);
    for (int i = 0; i < svcs.length; i++)
        p = IntelByteBuffer.WriteCompUnicode(buf, svcs[i], p);
    return buf;
}

/**
 * Test a record against a user id and password.
 *
 * @return 0 the record is the user's (or a "*" record) and the password fits;
 * <br>1 the record is the user's and the password does not fit;
 * <br>2 the record is not the user's
 */
public static int TestPwdStructForUIDPassword(byte[] buf, int off, String user_id, String password) {
    String rec_uid = IntelByteBuffer.ReadCompUnicode(buf, off + UID_OFF);
    boolean any = rec_uid.equals("*");
    if (!any && !rec_uid.equalsIgnoreCase(user_id))
        return 2;
    byte[] salt = IntelByteBuffer.ReadCHARArray(buf, off + SALT_OFF, SALT_LEN);
    byte[] hash = IntelByteBuffer.ReadCHARArray(buf, off + HASH_OFF, HASH_LEN);
    if (MessageDigest.isEqual(hash, PasswordHash(salt, password)))
        return 0;
    return any ? 2 : 1;
}

private static byte[] PasswordHash(byte[] salt, String password) {
    byte[] pw = new byte[IntelByteBuffer.GetUTF8Length(password)];
    IntelByteBuffer.WriteUTF8(pw, password, 0);
    try {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(salt);
        md.update(pw);
        return md.digest();
    } catch (NoSuchAlgorithmException nsax) {
        throw new IllegalStateException("SHA-1 not available", nsax);
    }
}
}
