package com.syrerio.twg.libs;

import java.io.ByteArrayInputStream;

/**
 * An input stream reading from a byte array (java.io's ByteArrayInputStream).
 */
public class ByteArrayInputStr extends ByteArrayInputStream
{
	public ByteArrayInputStr(byte[] buffer)
	{
		super(buffer);
	}

	public ByteArrayInputStr(byte[] buffer, int offset, int length)
	{
		super(buffer, offset, length);
	}
}
