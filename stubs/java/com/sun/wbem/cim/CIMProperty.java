/*
 * Stand-in for com.sun.wbem.cim.CIMProperty of the Sun WBEM client: a named property of a CIM instance.
 */
package com.sun.wbem.cim;

public class CIMProperty
{
	private String name;
	private CIMValue value;

	public CIMProperty(String name, CIMValue value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public CIMValue getValue()
	{
		return value;
	}
}
