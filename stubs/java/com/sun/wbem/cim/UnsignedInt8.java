/*
 * Stand-in for com.sun.wbem.cim.UnsignedInt8 of the Sun WBEM client: a CIM uint8 value.
 */
package com.sun.wbem.cim;

public class UnsignedInt8
{
	private long value;

	/**
	 * @param text the decimal value
	 * @throws NumberFormatException when it is not a uint8
	 */
	public UnsignedInt8(String text)
	{
		value = Long.parseLong(text);
		if (value < 0 || value > 255L)
			throw new NumberFormatException("not a uint8: " + text);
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
