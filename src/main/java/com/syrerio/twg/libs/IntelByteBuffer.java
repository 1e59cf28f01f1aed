package com.syrerio.twg.libs;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer holding values in Intel (little-endian) order.
 *
 * An instance wraps a byte array with a start (the origin of all
 * positional reads and writes) and an offset (relative to the start)
 * used by the sequential reads and writes.  Positional writes return
 * the offset just past what they wrote.
 *
 * String forms: ASCIIZ is 8-bit text followed by a NUL (its length counts
 * the NUL); UTF8 is UTF-8 text followed by a NUL (reads stop at a NUL or
 * the end of the buffer); CompUnicode is the self-delimiting form of
 * CompUnicodeString.
 */
public class IntelByteBuffer
{
	/** The bytes. */
	protected byte[] buffer;

	/** Origin of positional reads and writes. */
	protected int start;

	/** Current offset (relative to start) of sequential reads and writes. */
	protected int offset;

	/**
	 * Wrap an existing array (may be null until SetBuffer).
	 */
	public IntelByteBuffer(byte[] buf)
	{
		buffer = buf;
		start = 0;
		offset = 0;
	}

	/**
	 * Allocate a new zeroed buffer of size bytes.
	 */
	public IntelByteBuffer(int size)
	{
		this(new byte[size]);
	}

	public byte[] GetBuffer()
	{
		return buffer;
	}

	public void SetBuffer(byte[] buf)
	{
		buffer = buf;
	}

	public int GetStart()
	{
		return start;
	}

	public void SetStart(int start)
	{
		this.start = start;
	}

	public int GetOffset()
	{
		return offset;
	}

	public void SetOffset(int offset)
	{
		this.offset = offset;
	}

	// ---------------------------------------------------------------
	// Positional reads (offsets relative to start)
	// ---------------------------------------------------------------

	public byte ReadCHAR(int off)
	{
		return buffer[start + off];
	}

	public char ReadUnicode(int off)
	{
		return (char) ReadSHORT(buffer, start + off);
	}

	public short ReadSHORT(int off)
	{
		return ReadSHORT(buffer, start + off);
	}

	public int ReadLONG(int off)
	{
		return ReadLONG(buffer, start + off);
	}

	public long ReadLong64(int off)
	{
		return ReadLong64(buffer, start + off);
	}

	public float ReadFloat(int off)
	{
		return Float.intBitsToFloat(ReadLONG(buffer, start + off));
	}

	public double ReadDouble(int off)
	{
		return Double.longBitsToDouble(ReadLong64(buffer, start + off));
	}

	public String ReadASCIIZ(int off)
	{
		return ReadASCIIZ(buffer, start + off);
	}

	public String ReadCompUnicode(int off)
	{
		return ReadCompUnicode(buffer, start + off);
	}

	public byte[] ReadCHARArray(int off, int len)
	{
		return ReadCHARArray(buffer, start + off, len);
	}

	/**
	 * Read count 32-bit values starting at off.
	 */
	public int[] ReadLONGArray(int off, int count)
	{
		int[] vals = new int[count];
		for (int i = 0; i < count; i++)
			vals[i] = ReadLONG(buffer, start + off + 4 * i);
		return vals;
	}

	// ---------------------------------------------------------------
	// Positional writes (offsets relative to start), return next offset
	// ---------------------------------------------------------------

	public int WriteCHAR(int value, int off)
	{
		buffer[start + off] = (byte) value;
		return off + 1;
	}

	public int WriteUnicode(char value, int off)
	{
		WriteSHORT(buffer, value, start + off);
		return off + 2;
	}

	public int WriteSHORT(int value, int off)
	{
		WriteSHORT(buffer, value, start + off);
		return off + 2;
	}

	public int WriteLONG(int value, int off)
	{
		WriteLONG(buffer, value, start + off);
		return off + 4;
	}

	public int WriteLong64(long value, int off)
	{
		WriteLong64(buffer, value, start + off);
		return off + 8;
	}

	public int WriteFloat(float value, int off)
	{
		return WriteLONG(Float.floatToIntBits(value), off);
	}

	public int WriteDouble(double value, int off)
	{
		return WriteLong64(Double.doubleToLongBits(value), off);
	}

	public int WriteASCIIZ(String value, int off)
	{
		return WriteASCIIZ(buffer, value, start + off) - start;
	}

	public int WriteCompUnicode(String value, int off)
	{
		return WriteCompUnicode(buffer, value, start + off) - start;
	}

	public int WriteCHARArray(byte[] value, int off)
	{
		System.arraycopy(value, 0, buffer, start + off, value.length);
		return off + value.length;
	}

	// ---------------------------------------------------------------
	// Sequential reads and writes at the current offset
	// ---------------------------------------------------------------

	public int ReadLONG()
	{
		int val = ReadLONG(offset);
		offset += 4;
		return val;
	}

	public long ReadLong64()
	{
		long val = ReadLong64(offset);
		offset += 8;
		return val;
	}

	public String ReadCompUnicode()
	{
		int[] end = new int[1];
		String str = CompUnicodeString.Decode(buffer, start + offset, end);
		offset = end[0] - start;
		return str;
	}

	public void WriteLONG(int value)
	{
		offset = WriteLONG(value, offset);
	}

	public void WriteULONG(long value)
	{
		offset = WriteLONG((int) value, offset);
	}

	public void WriteLong64(long value)
	{
		offset = WriteLong64(value, offset);
	}

	public void WriteCHARArray(byte[] value)
	{
		offset = WriteCHARArray(value, offset);
	}

	// ---------------------------------------------------------------
	// Static helpers on plain arrays (absolute offsets)
	// ---------------------------------------------------------------

	/** Length of str as ASCIIZ, the NUL included. */
	public static int GetASCIIZLength(String str)
	{
		return (str == null) ? 1 : str.length() + 1;
	}

	/** Length of str in compressed Unicode form, the terminator included. */
	public static int GetCompUnicodeLength(String str)
	{
		return CompUnicodeString.GetEncodedLength(str);
	}

	/** Length of str as UTF-8, the NUL included. */
	public static int GetUTF8Length(String str)
	{
		return (str == null) ? 1 : str.getBytes(StandardCharsets.UTF_8).length + 1;
	}

	/** Write str as ASCIIZ at off; return the offset past the NUL. */
	public static int WriteASCIIZ(byte[] buf, String str, int off)
	{
		if (str != null)
		{
			for (int i = 0; i < str.length(); i++)
				buf[off++] = (byte) str.charAt(i);
		}
		buf[off++] = 0;
		return off;
	}

	/** Write str in compressed Unicode form at off; return the offset past it. */
	public static int WriteCompUnicode(byte[] buf, String str, int off)
	{
		return CompUnicodeString.Encode(buf, str, off);
	}

	/** Write str as UTF-8 plus NUL at off; return the offset past the NUL. */
	public static int WriteUTF8(byte[] buf, String str, int off)
	{
		if (str != null)
		{
			byte[] b = str.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(b, 0, buf, off, b.length);
			off += b.length;
		}
		buf[off++] = 0;
		return off;
	}

	public static void WriteSHORT(byte[] buf, int value, int off)
	{
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
	}

	public static void WriteLONG(byte[] buf, int value, int off)
	{
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
		buf[off + 2] = (byte) (value >> 16);
		buf[off + 3] = (byte) (value >> 24);
	}

	public static void WriteULONG(byte[] buf, long value, int off)
	{
		WriteLONG(buf, (int) value, off);
	}

	public static void WriteLong64(byte[] buf, long value, int off)
	{
		WriteLONG(buf, (int) value, off);
		WriteLONG(buf, (int) (value >> 32), off + 4);
	}

	/** Read an ASCIIZ string at off (stops at the NUL or the end). */
	public static String ReadASCIIZ(byte[] buf, int off)
	{
		int end = off;
		while (end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, off, end - off, StandardCharsets.ISO_8859_1);
	}

	/** Read a compressed Unicode string at off. */
	public static String ReadCompUnicode(byte[] buf, int off)
	{
		return CompUnicodeString.Decode(buf, off, null);
	}

	/** Read a UTF-8 string at off (stops at a NUL or the end). */
	public static String ReadUTF8(byte[] buf, int off)
	{
		int end = off;
		while (end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, off, end - off, StandardCharsets.UTF_8);
	}

	public static short ReadSHORT(byte[] buf, int off)
	{
		return (short) ((buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8));
	}

	public static int ReadLONG(byte[] buf, int off)
	{
		return (buf[off] & 0xFF)
			| ((buf[off + 1] & 0xFF) << 8)
			| ((buf[off + 2] & 0xFF) << 16)
			| ((buf[off + 3] & 0xFF) << 24);
	}

	public static long ReadULONG(byte[] buf, int off)
	{
		return ReadLONG(buf, off) & 0xFFFFFFFFL;
	}

	public static long ReadLong64(byte[] buf, int off)
	{
		return ReadULONG(buf, off) | ((long) ReadLONG(buf, off + 4) << 32);
	}

	public static byte[] ReadCHARArray(byte[] buf, int off, int len)
	{
		byte[] val = new byte[len];
		System.arraycopy(buf, off, val, 0, len);
		return val;
	}

	/** Hex text of all of buf. */
	public static String BytesToString(byte[] buf)
	{
		return BytesToString(buf, 0, buf.length);
	}

	/** Hex text (two upper-case digits a byte) of len bytes of buf at off. */
	public static String BytesToString(byte[] buf, int off, int len)
	{
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = off; i < off + len; i++)
		{
			sb.append(Character.forDigit((buf[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(buf[i] & 0x0F, 16));
		}
		return sb.toString().toUpperCase();
	}
}
