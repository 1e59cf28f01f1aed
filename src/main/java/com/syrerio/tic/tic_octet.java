package com.syrerio.tic;

/**
 *  tic_octet is an octet string value of a TIC table.
 *  In a buffer it is a ULONG byte count followed by the bytes.
 */
public class tic_octet
{
	private byte[] value;

	public tic_octet()
	{
		value = new byte[0];
	}

	public tic_octet(byte[] value, int offset, int length)
	{
		this.value = new byte[length];
		System.arraycopy(value, offset, this.value, 0, length);
	}

	public byte[] toByteArray()
	{
		return (byte[])value.clone();
	}

	public static int getLengthNeeded(byte[] b)
	{
		return 4 + b.length;
	}

	public int getLengthNeeded()
	{
		return getLengthNeeded(value);
	}

	public static int writeBuffer(byte[] b, byte[] buf, int off)
	{
		off = ByteBuffer.WriteULONG(buf, b.length, off);
		System.arraycopy(b, 0, buf, off, b.length);
		return off + b.length;
	}

	public int writeBuffer(byte[] buf, int off)
	{
		return writeBuffer(value, buf, off);
	}

	public int readBuffer(byte[] buf, int off)
	{
		int len = ByteBuffer.ReadLONG(buf, off);
		value = new byte[len];
		System.arraycopy(buf, off + 4, value, 0, len);
		return off + 4 + len;
	}

	/** the bytes in hex */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++)
		{
			sb.append(Character.forDigit((value[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(value[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
