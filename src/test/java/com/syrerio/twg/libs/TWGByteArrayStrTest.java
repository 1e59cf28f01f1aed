package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * J15: binary serialization streams.
 */
public class TWGByteArrayStrTest
{
	@Test
	public void valuesRoundTripThroughTheStreams() throws Exception
	{
		String text = "n\u00e4me \u20ac\u0000!";
		TWGByteArrayOutputStr out = new TWGByteArrayOutputStr(4);
		out.writeBoolean(true);
		out.writeShort((short) -300);
		out.writeInt(-123456789);
		out.writeLong(0x8000000000000001L);
		out.writeFloat(-0.5f);
		out.writeDouble(Math.PI);
		out.writeUTF(text);
		out.writeUTF(null);
		out.writeInt((short) 3, new int[] {1, -1, Integer.MAX_VALUE});
		out.writeLong((short) 1, new long[] {-2L});
		byte[] bytes = out.toByteArray();
		assertEquals(1 + 2 + 4 + 8 + 4 + 8 + TWGByteArrayOutputStr.lengthUTF(text) + 2 + 2 + 12 + 2 + 8, bytes.length);

		TWGByteArrayInputStr in = new TWGByteArrayInputStr(bytes);
		assertTrue(in.readBoolean());
		assertEquals(-300, in.readShort());
		assertEquals(-123456789, in.readInt());
		assertEquals(0x8000000000000001L, in.readLong());
		assertEquals(-0.5f, in.readFloat(), 0.0f);
		assertEquals(Math.PI, in.readDouble(), 0.0);
		assertEquals(text, in.readUTF());
		assertNull(in.readUTF());
		assertArrayEquals(new int[] {1, -1, Integer.MAX_VALUE}, in.readIntArray());
		assertArrayEquals(new long[] {-2L}, in.readLongArray());
		assertEquals(0, in.available());
	}

	/** Strings of 32768 to 65534 encoded bytes read back whole; longer ones cannot be written. */
	@Test
	public void longStrings() throws Exception
	{
		String text = "x".repeat(40000);
		TWGByteArrayOutputStr out = new TWGByteArrayOutputStr();
		out.writeUTF(text);
		out.writeInt(7);
		TWGByteArrayInputStr in = new TWGByteArrayInputStr(out.toByteArray());
		assertEquals(text, in.readUTF());
		assertEquals(7, in.readInt());
		try {
			out.writeUTF("x".repeat(70000));
			fail("70000 bytes written");
		} catch (IllegalArgumentException e) {
		}
	}
}
