package com.syrerio.tic;

import java.nio.charset.StandardCharsets;

/**
 *  tic_string is a string value of a TIC table.
 *  In a buffer it is a ULONG byte count followed by the UTF-8 bytes (no terminator).
 */
public class tic_string
{
	private String value;

	public tic_string()
	{
		value = "";
	}

	public tic_string(String value)
	{
		this.value = value;
	}

	public static int getLengthNeeded(String s)
	{
		return tic_octet.getLengthNeeded(s.getBytes(StandardCharsets.UTF_8));
	}

	public int getLengthNeeded()
	{
		return getLengthNeeded(value);
	}

	public static int writeBuffer(String s, byte[] buf, int off)
	{
		return tic_octet.writeBuffer(s.getBytes(StandardCharsets.UTF_8), buf, off);
	}

	public int writeBuffer(byte[] buf, int off)
	{
		return writeBuffer(value, buf, off);
	}

	public int readBuffer(byte[] buf, int off)
	{
		int len = ByteBuffer.ReadLONG(buf, off);
		value = new String(buf, off + 4, len, StandardCharsets.UTF_8);
		return off + 4 + len;
	}

	public String toString()
	{
		return value;
	}
}
