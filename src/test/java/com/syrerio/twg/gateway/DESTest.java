/*
 * Checks the DES helper in two ways. des_string_to_key turns a password-plus-salt char array into
 * an 8-byte key. For CBC, the key schedule from allocate_key_sched must first be filled by
 * des_key_sched before des_cbc_encrypt can use it. The CBC test also checks that the IV array is
 * left unchanged, so the same array can be reused for decryption.
 */
package com.syrerio.twg.gateway;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * DES against published vectors: the MIT string-to-key of RFC 3961 A.2 (libdes
 * des_string_to_key on password+salt) and the DES-CBC example of FIPS 81.
 */
public class DESTest
{
	/**
	 * Parses pairs of hex digits into bytes. The length is halved with integer division, so an odd
	 * final digit is dropped; for example "abc" gives the single byte 0xab.
	 */
	static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void stringToKeyMatchesMitVectors()
	{
		byte[] k = new byte[8];
		DES.des_string_to_key("passwordATHENA.MIT.EDUraeburn".toCharArray(), k);
		assertArrayEquals(hex("cbc22fae235298e3"), k);
	}

	@Test
	public void cbcMatchesFips81AndKeepsIv()
	{
		byte[] key = hex("0123456789abcdef");
		byte[] iv = hex("1234567890abcdef");
		byte[] plain = "Now is the time for all ".getBytes();
		long[][] ks = DES.allocate_key_sched();
		DES.des_key_sched(key, 0, ks);
		// Three spare bytes in front test that the output offset is honoured: the 24 ciphertext
		// bytes must land at out[3] through out[26].
		byte[] out = new byte[plain.length + 3];
		DES.des_cbc_encrypt(plain, 0, out, 3, plain.length, ks, iv, true);
		byte[] expect = hex("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6");
		byte[] got = new byte[expect.length];
		System.arraycopy(out, 3, got, 0, got.length);
		assertArrayEquals(expect, got);
		// The IV array must come back unchanged, because the decrypt call below passes the same
		// array again.
		assertArrayEquals(hex("1234567890abcdef"), iv);
		byte[] back = new byte[plain.length];
		DES.des_cbc_encrypt(out, 3, back, 0, plain.length, ks, iv, false);
		assertArrayEquals(plain, back);
	}
}
