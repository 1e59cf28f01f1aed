/*
 * Stand-in for com.sun.wbem.cim.UnsignedInt64 of the Sun WBEM client: a CIM uint64 value.
 */
package com.sun.wbem.cim;

import java.math.BigInteger;

public class UnsignedInt64
{
	private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

	private BigInteger value;

	/**
	 * @param text the decimal value
	 * @throws NumberFormatException when it is not a uint64
	 */
	public UnsignedInt64(String text)
	{
		value = new BigInteger(text);
		if (value.signum() < 0 || value.compareTo(MAX) > 0)
			throw new NumberFormatException("not a uint64: " + text);
	}

	public String toString()
	{
		return value.toString();
	}
}
