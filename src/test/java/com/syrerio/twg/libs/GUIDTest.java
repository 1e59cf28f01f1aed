/*
 * Checks that a GUID parses from braced text, produces its 16-byte layout and both text forms,
 * converts from bytes back to the same text, and rejects a too-short string with
 * IllegalArgumentException.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * J11: GUID text and byte forms.
 */
public class GUIDTest
{
	@Test
	public void textAndBytesRoundTripInWindowsLayout()
	{
		GUID g = new GUID("{6B29FC40-CA47-1067-B31D-00DD010662DA}");
		// first three groups little-endian, the rest in order
		assertArrayEquals(new byte[] {0x40, (byte) 0xFC, 0x29, 0x6B, 0x47, (byte) 0xCA, 0x67, 0x10,
			(byte) 0xB3, 0x1D, 0x00, (byte) 0xDD, 0x01, 0x06, 0x62, (byte) 0xDA}, g.getByteArray());
		assertEquals("6b29fc40-ca47-1067-b31d-00dd010662da", g.toString());
		// The alternate form prints the bytes in stored order, so the first three groups appear
		// byte-swapped; for example, 6b29fc40 becomes 40fc296b.
		assertEquals("40fc296b-47ca-6710-b31d-00dd010662da", g.toAlternateString());
		// Building a GUID from getByteArray must give back the same text, so the byte and text
		// forms convert both ways.
		assertEquals(g.toString(), new GUID(g.getByteArray()).toString());

		try
		{
			new GUID("6B29FC40-CA47-1067-B31D-00DD010662");
			fail("short GUID accepted");
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
