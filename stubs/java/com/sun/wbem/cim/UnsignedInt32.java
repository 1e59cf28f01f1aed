/*
 * Stand-in for com.sun.wbem.cim.UnsignedInt32 of the Sun WBEM client: a CIM uint32 value.
 */
package com.sun.wbem.cim;

public class UnsignedInt32
{
	private long value;

	/**
	 * @param text the decimal value
	 * @throws NumberFormatException when it is not a uint32
	 */
	public UnsignedInt32(String text)
	{
		value = Long.parseLong(text);
		if (value < 0 || value > 4294967295L)
			throw new NumberFormatException("not a uint32: " + text);
	}

	public int intValue()
	{
		return (int)value;
	}

	public String toString()
	{
		return Long.toString(value);
	}
}
