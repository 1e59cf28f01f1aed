/*
 * Stand-in for com.sun.wbem.cim.CIMProperty of the Sun WBEM client: a property of a CIM instance.
 */
package com.sun.wbem.cim;

public class CIMProperty
{
	private CIMValue value;

	public CIMProperty(CIMValue value)
	{
		this.value = value;
	}

	public CIMValue getValue()
	{
		return value;
	}
}
