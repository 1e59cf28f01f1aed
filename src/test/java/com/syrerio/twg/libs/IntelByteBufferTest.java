package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The IntelByteBuffer / CompUnicodeString rules the wire formats rest on.
 */
public class IntelByteBufferTest
{
	@Test
	public void valuesAreLittleEndianAndRoundTripRelativeToStart()
	{
		byte[] raw = new byte[40];
		IntelByteBuffer buf = new IntelByteBuffer(raw);
		buf.SetStart(3);
		int off = buf.WriteLONG(0x11223344, 0);
		off = buf.WriteSHORT((short) -2, off);
		off = buf.WriteLong64(0x0102030405060708L, off);
		off = buf.WriteDouble(-1.5e300, off);
		off = buf.WriteFloat(3.25f, off);
		off = buf.WriteUnicode('\u20ac', off);
		assertEquals(28, off);

		// least significant byte first, written from the start
		assertArrayEquals(new byte[] {0x44, 0x33, 0x22, 0x11, (byte) 0xFE, (byte) 0xFF, 8, 7, 6, 5, 4, 3, 2, 1},
			IntelByteBuffer.ReadCHARArray(raw, 3, 14));
		assertEquals(0x11223344, buf.ReadLONG(0));
		assertEquals((short) -2, buf.ReadSHORT(4));
		assertEquals(0x0102030405060708L, buf.ReadLong64(6));
		assertEquals(-1.5e300, buf.ReadDouble(14), 0.0);
		assertEquals(3.25f, buf.ReadFloat(22), 0.0f);
		assertEquals('\u20ac', buf.ReadUnicode(26));
		// unsigned reads of a negative 32-bit value
		IntelByteBuffer.WriteULONG(raw, 0xFFFF8009L, 0);
		assertEquals(0xFFFF8009L, IntelByteBuffer.ReadULONG(raw, 0));
		assertEquals(0xFFFF8009, IntelByteBuffer.ReadLONG(raw, 0));
		assertEquals("0980FFFF", IntelByteBuffer.BytesToString(raw, 0, 4));
	}

	@Test
	public void sequentialAccessMovesTheOffset()
	{
		IntelByteBuffer buf = new IntelByteBuffer(16);
		buf.WriteLONG(-7);
		buf.WriteULONG(0x80000000L);
		buf.WriteLong64(Long.MIN_VALUE);
		assertEquals(16, buf.GetOffset());
		buf.SetOffset(0);
		assertEquals(-7, buf.ReadLONG());
		assertEquals(0x80000000L, buf.ReadLONG() & 0xFFFFFFFFL);
		assertEquals(Long.MIN_VALUE, buf.ReadLong64());
	}

	@Test
	public void compUnicodeStringsAreSelfDelimitingAndTakeNull()
	{
		String mixed = "a\u00e9\u00ff\u0000\u20ac\uffffz";
		String[] strs = {"user", "", mixed, null, "end"};
		int len = 0;
		for (int i = 0; i < strs.length; i++)
			len += IntelByteBuffer.GetCompUnicodeLength(strs[i]);
		// "" and null each take just their terminator
		assertEquals(1, CompUnicodeString.GetEncodedLength(""));
		assertEquals(1, CompUnicodeString.GetEncodedLength(null));

		IntelByteBuffer buf = new IntelByteBuffer(len + 2);
		buf.SetStart(2);
		int off = 0;
		for (int i = 0; i < strs.length; i++)
			off = buf.WriteCompUnicode(strs[i], off);
		assertEquals(len, off);

		// read back to back with no lengths
		buf.SetOffset(0);
		assertEquals("user", buf.ReadCompUnicode());
		assertEquals("", buf.ReadCompUnicode());
		assertEquals(mixed, buf.ReadCompUnicode());
		assertEquals("", buf.ReadCompUnicode());
		assertEquals("end", buf.ReadCompUnicode());
		assertEquals(len, buf.GetOffset());

		// the class form is the same bytes the buffer writes
		assertArrayEquals(IntelByteBuffer.ReadCHARArray(buf.GetBuffer(), 2 + 6, 16),
			new CompUnicodeString(mixed).getCompUnicode());
	}

	@Test
	public void zeroTerminatedStringsStopAtNulOrEnd()
	{
		byte[] raw = new byte[IntelByteBuffer.GetASCIIZLength("CommandLineInterfaceServer") + 3];
		int off = IntelByteBuffer.WriteASCIIZ(raw, "CommandLineInterfaceServer", 0);
		assertEquals(raw.length - 3, off);
		assertEquals("CommandLineInterfaceServer", IntelByteBuffer.ReadASCIIZ(raw, 0));

		// UTF8 text padded with zeros (as a decrypted password) or filling the buffer exactly
		String pwd = "p\u00e4ss\u20ac";
		byte[] padded = new byte[IntelByteBuffer.GetUTF8Length(pwd) + 7 & ~7];
		IntelByteBuffer.WriteUTF8(padded, pwd, 0);
		assertEquals(pwd, IntelByteBuffer.ReadUTF8(padded, 0));
		byte[] exact = "secret12".getBytes();
		assertEquals("secret12", IntelByteBuffer.ReadUTF8(exact, 0));
	}
}
