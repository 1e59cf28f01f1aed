/*
 * Stand-in for com.sun.wbem.cim.CIMDataType of the Sun WBEM client (the CIM client library
 * the inventory's CIMAdapterGroup uses): the type of a CIMValue, with the Sun WBEM type codes.
 */
package com.sun.wbem.cim;

public class CIMDataType
{
	public static final int UINT8 = 0;
	public static final int SINT8 = 1;
	public static final int UINT16 = 2;
	public static final int SINT16 = 3;
	public static final int UINT32 = 4;
	public static final int SINT32 = 5;
	public static final int UINT64 = 6;
	public static final int SINT64 = 7;
	public static final int STRING = 8;
	public static final int BOOLEAN = 9;
	public static final int REAL32 = 10;
	public static final int REAL64 = 11;
	public static final int DATETIME = 12;
	public static final int CHAR16 = 13;
	/** an array type is its element type + ARRAY_OFFSET (UINT8_ARRAY 14 ... CHAR16_ARRAY 27) */
	public static final int ARRAY_OFFSET = 14;
	public static final int UINT16_ARRAY = UINT16 + ARRAY_OFFSET;
	public static final int STRING_ARRAY = STRING + ARRAY_OFFSET;
	public static final int CHAR16_ARRAY = CHAR16 + ARRAY_OFFSET;

	private int type;

	public CIMDataType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
