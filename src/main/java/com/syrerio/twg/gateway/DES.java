package com.syrerio.twg.gateway;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES routines with the calling conventions of libdes (des_string_to_key,
 * des_fixup_key_parity, des_key_sched, des_cbc_encrypt).
 *
 * <p>The cipher work is handed on to the JDK's DES/CBC/NoPadding. A key schedule
 * allocated by <code>allocate_key_sched</code> holds the 8 key bytes in
 * <code>ks[0][0]</code> (most significant byte first); the JDK builds the round
 * keys from them. As in libdes, <code>des_cbc_encrypt</code> pads a last partial
 * block with zeros and leaves the IV unchanged.
 */
public class DES {

    private DES() {
    }

    /**
     * Derive a DES key from a string (MIT-compatible libdes algorithm): the
     * characters are fan-folded into the key, every second group of eight
     * bit-reversed, then the key is set to the DES-CBC checksum of the string
     * with itself as key and IV, and its parity fixed.
     *
     * @param str   the characters (low 8 bits of each are used)
     * @param key   8 bytes receiving the key
     */
    public static void des_string_to_key(char[] str, byte[] key) {
        int length = str.length;
        for (int i = 0; i < 8; i++)
            key[i] = 0;
        for (int i = 0; i < length; i++) {
            int j = str[i] & 0xFF;
            if ((i % 16) < 8) {
                key[i % 8] ^= (byte) (j << 1);
            } else {
                // Reverse the bit order
                j = ((j << 4) & 0xf0) | ((j >> 4) & 0x0f);
                j = ((j << 2) & 0xcc) | ((j >> 2) & 0x33);
                j = ((j << 1) & 0xaa) | ((j >> 1) & 0x55);
                key[7 - (i % 8)] ^= (byte) j;
            }
        }
        des_fixup_key_parity(key, 0);
        byte[] data = new byte[(length + 7) & ~7];
        for (int i = 0; i < length; i++)
            data[i] = (byte) str[i];
        byte[] out = new byte[data.length];
        long[][] ks = allocate_key_sched();
        des_key_sched(key, 0, ks);
        des_cbc_encrypt(data, 0, out, 0, data.length, ks, key, true);
        if (out.length > 0)
            System.arraycopy(out, out.length - 8, key, 0, 8);
        des_fixup_key_parity(key, 0);
    }

    /**
     * Set odd parity in the low bit of each of the 8 key bytes.
     *
     * @param key   buffer holding the key
     * @param off   offset of the key in the buffer
     */
    public static void des_fixup_key_parity(byte[] key, int off) {
        for (int i = off; i < off + 8; i++) {
            int b = key[i] & 0xFE;
            key[i] = (byte) ((Integer.bitCount(b) & 1) == 0 ? b | 1 : b);
        }
    }

    /**
     * Allocate a key schedule.
     */
    public static long[][] allocate_key_sched() {
        return new long[16][2];
    }

    /**
     * Set up the key schedule for a key.
     *
     * @param key   buffer holding the key
     * @param off   offset of the key in the buffer
     * @param ks    schedule from <code>allocate_key_sched</code>
     * @return 0
     */
    public static int des_key_sched(byte[] key, int off, long[][] ks) {
        long v = 0;
        for (int i = off; i < off + 8; i++)
            v = (v << 8) | (key[i] & 0xFF);
        ks[0][0] = v;
        return 0;
    }

    /**
     * DES-CBC encrypt or decrypt <code>length</code> bytes. The output is rounded up to
     * whole blocks on encryption (the last block zero padded); the IV is not changed.
     *
     * @param in        input buffer
     * @param inoff     offset of the input
     * @param out       output buffer
     * @param outoff    offset of the output
     * @param length    number of input bytes
     * @param ks        key schedule
     * @param ivec      8-byte initialization vector
     * @param encrypt   true to encrypt, false to decrypt
     */
    public static void des_cbc_encrypt(byte[] in, int inoff, byte[] out, int outoff, int length,
                                       long[][] ks, byte[] ivec, boolean encrypt) {
        if (length <= 0)
            return;
        byte[] key = new byte[8];
        long v = ks[0][0];
        for (int i = 7; i >= 0; i--) {
            key[i] = (byte) v;
            v >>>= 8;
        }
        int full = length & ~7;
        byte[] src = new byte[(length + 7) & ~7];
        System.arraycopy(in, inoff, src, 0, length);
        try {
            Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                   new SecretKeySpec(key, "DES"), new IvParameterSpec(ivec, 0, 8));
            byte[] res = c.doFinal(src);
            System.arraycopy(res, 0, out, outoff, encrypt || full == length ? res.length : length);
        } catch (GeneralSecurityException gsx) {
            throw new IllegalStateException("DES/CBC/NoPadding not available", gsx);
        }
    }
}
