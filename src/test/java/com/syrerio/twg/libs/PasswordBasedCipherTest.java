/*
 * Checks that PasswordBasedCipher round-trips with the right password and does not return the
 * plaintext with a wrong one. It then rebuilds the default scheme by hand with the JDK's SHA-1 and
 * DES and requires byte-identical output.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** J12: password based encryption, default algorithm PBEWithSHA1AndDES. */
public class PasswordBasedCipherTest {

    private static final byte[] DATA = "secret settings: a=1, b=2".getBytes();

    @Test
    public void defaultEncryptDecrypt() {
        byte[] enc = PasswordBasedCipher.encrypt(DATA, 0, DATA.length, "pw123".toCharArray());
        assertNotNull(enc);
        // Only the first DATA.length bytes are compared, because padding makes the ciphertext
        // longer than the plaintext.
        assertFalse(Arrays.equals(DATA, Arrays.copyOf(enc, DATA.length)));
        byte[] dec = PasswordBasedCipher.decrypt(enc, 0, enc.length, "pw123".toCharArray());
        assertArrayEquals(DATA, dec);
        // A wrong password may yield other bytes or null rather than an exception, so only
        // inequality with the plaintext is checked.
        byte[] wrong = PasswordBasedCipher.decrypt(enc, 0, enc.length, "pw124".toCharArray());
        assertFalse(Arrays.equals(DATA, wrong));
    }

    /**
     * The default is PKCS#5 PBES1 with SHA-1 and DES-CBC (zero salt, 1000 iterations),
     * so data encrypted elsewhere with it still decrypts: compare with that scheme done by hand.
     */
    @Test
    public void defaultIsStandardPbes1Sha1Des() throws Exception {
        // Key derivation: hash the password followed by eight zero salt bytes, then rehash the
        // digest 999 more times, for 1000 rounds in all. Bytes 0 to 7 of the result are the DES
        // key and bytes 8 to 15 the IV.
        byte[] dk = "pw123".getBytes("US-ASCII");
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(dk);
        sha1.update(new byte[8]);
        dk = sha1.digest();
        for (int i = 1; i < 1000; i++)
            dk = sha1.digest(dk);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(dk, 8), "DES"),
                new IvParameterSpec(Arrays.copyOfRange(dk, 8, 16)));
        // Offset 3 checks that encrypt honours its offset and length arguments instead of always
        // starting at 0.
        byte[] expected = des.doFinal(DATA, 3, DATA.length - 3);
        assertArrayEquals(expected, PasswordBasedCipher.encrypt(DATA, 3, DATA.length - 3, "pw123".toCharArray()));
    }
}
