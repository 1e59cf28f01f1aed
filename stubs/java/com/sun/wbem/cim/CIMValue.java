/*
 * Stand-in for com.sun.wbem.cim.CIMValue of the Sun WBEM client: a typed CIM value.
 * The Java classes of the values are the ones CIMAdapterGroup casts them to:
 * uint8/16/32/64 UnsignedInt8/16/32/64, sint8/16/32 Integer, sint64 Long, real32/64 Double,
 * boolean Boolean, string String, char16 Character, datetime CIMDateTime, arrays a Vector of these.
 * toString gives the MOF form (strings and datetimes quoted, arrays in braces).
 */
package com.sun.wbem.cim;

import java.util.Vector;

public class CIMValue
{
	private Object value;
	private CIMDataType type;

	public CIMValue(Object value, CIMDataType type)
	{
		this.value = value;
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public CIMDataType getType()
	{
		return type;
	}

	/** @return the value in MOF form */
	public String toString()
	{
		if (value instanceof Vector)
		{
			StringBuffer sb = new StringBuffer("{");
			Vector v = (Vector)value;
			for (int i = 0; i < v.size(); i++)
				sb.append(i > 0 ? ", " : "").append(toMOF(v.elementAt(i)));
			return sb.append("}").toString();
		}
		return toMOF(value);
	}

	private static String toMOF(Object o)
	{
		if (o instanceof String || o instanceof CIMDateTime)
			return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		if (o instanceof Character)
			return "'" + o + "'";
		return String.valueOf(o);
	}
}
