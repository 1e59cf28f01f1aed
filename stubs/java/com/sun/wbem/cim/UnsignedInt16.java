/*
 * Stand-in for com.sun.wbem.cim.UnsignedInt16 of the Sun WBEM client: a CIM uint16 value.
 */
package com.sun.wbem.cim;

public class UnsignedInt16
{
	private long value;

	/**
	 * @param text the decimal value
	 * @throws NumberFormatException when it is not a uint16
	 */
	public UnsignedInt16(String text)
	{
		value = Long.parseLong(text);
		if (value < 0 || value > 65535L)
			throw new NumberFormatException("not a uint16: " + text);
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
