package com.syrerio.twg.libs;

import java.io.ByteArrayOutputStream;

/**
 * An output stream writing into a growing byte array (java.io's ByteArrayOutputStream).
 */
public class ByteArrayOutputStr extends ByteArrayOutputStream
{
	public ByteArrayOutputStr()
	{
		super();
	}

	public ByteArrayOutputStr(int size)
	{
		super(size);
	}
}
