package com.syrerio.twg.libs;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that discards everything written to it.
 */
public class NullPrintStream extends PrintStream
{
	public NullPrintStream()
	{
		super(OutputStream.nullOutputStream());
	}
}
