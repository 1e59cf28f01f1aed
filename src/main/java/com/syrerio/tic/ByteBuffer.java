/*
 * Reads and writes big-endian numbers at given offsets in a byte array. The wider and
 * floating-point forms are built on ReadLONG and WriteLONG, so every width uses the same byte
 * order. Each Write returns the offset just past its value, so calls can be chained to lay out a
 * table.
 */
package com.syrerio.tic;

/**
 *  ByteBuffer reads and writes the numbers of a TIC table buffer.
 *  All values are in network (big-endian) byte order, so a table starts
 *  with the bytes "_TIC".  The Write methods return the offset after the value.
 */
public class ByteBuffer
{
	public static long ReadULONG(byte[] buf, int off)
	{
		// The mask turns the sign-extended int into its unsigned value, so bytes FF FF FF FF give
		// 4294967295 instead of -1.
		return ReadLONG(buf, off) & 0xFFFFFFFFL;
	}

	public static int ReadLONG(byte[] buf, int off)
	{
		// Masking each byte with 0xFF stops a negative byte from sign-extending over the higher
		// bits.
		return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16)
			| ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
	}

	public static short ReadSHORT(byte[] buf, int off)
	{
		return (short)(((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF));
	}

	public static byte ReadCHAR(byte[] buf, int off)
	{
		return buf[off];
	}

	public static long ReadLong64(byte[] buf, int off)
	{
		// The low word is read unsigned, because a sign-extended low word would set all high bits
		// through the OR.
		return ((long)ReadLONG(buf, off) << 32) | ReadULONG(buf, off + 4);
	}

	public static float ReadFloat(byte[] buf, int off)
	{
		return Float.intBitsToFloat(ReadLONG(buf, off));
	}

	public static double ReadDouble(byte[] buf, int off)
	{
		return Double.longBitsToDouble(ReadLong64(buf, off));
	}

	public static int WriteULONG(byte[] buf, long value, int off)
	{
		return WriteLONG(buf, (int)value, off);
	}

	public static int WriteLONG(byte[] buf, int value, int off)
	{
		buf[off] = (byte)(value >>> 24);
		buf[off + 1] = (byte)(value >>> 16);
		buf[off + 2] = (byte)(value >>> 8);
		buf[off + 3] = (byte)value;
		return off + 4;
	}

	public static int WriteUSHORT(byte[] buf, int value, int off)
	{
		buf[off] = (byte)(value >>> 8);
		buf[off + 1] = (byte)value;
		return off + 2;
	}

	public static int WriteUCHAR(byte[] buf, int value, int off)
	{
		buf[off] = (byte)value;
		return off + 1;
	}

	public static int WriteLong64(byte[] buf, long value, int off)
	{
		// The high word is written first to keep big-endian order.
		off = WriteLONG(buf, (int)(value >>> 32), off);
		return WriteLONG(buf, (int)value, off);
	}

	public static int WriteFloat(byte[] buf, float value, int off)
	{
		return WriteLONG(buf, Float.floatToIntBits(value), off);
	}

	public static int WriteDouble(byte[] buf, double value, int off)
	{
		return WriteLong64(buf, Double.doubleToLongBits(value), off);
	}
}
