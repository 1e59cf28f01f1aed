/*
 * Stand-in for com.sun.wbem.cim.CIMInstance of the Sun WBEM client: an instance of a CIM class
 * and its properties (names are case-insensitive, as in CIM).
 */
package com.sun.wbem.cim;

import java.util.Hashtable;

public class CIMInstance
{
	private String className;
	private Hashtable properties = new Hashtable();

	public CIMInstance(String className)
	{
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	public void setProperty(String name, CIMValue value)
	{
		properties.put(name.toLowerCase(), new CIMProperty(value));
	}

	/** @return the property, null if the instance has none of that name */
	public CIMProperty getProperty(String name)
	{
		return (CIMProperty)properties.get(name.toLowerCase());
	}
}
