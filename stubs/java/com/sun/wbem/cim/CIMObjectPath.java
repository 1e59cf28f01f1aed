/*
 * Stand-in for com.sun.wbem.cim.CIMObjectPath of the Sun WBEM client: names a CIM class.
 */
package com.sun.wbem.cim;

public class CIMObjectPath
{
	private String objectName;

	public CIMObjectPath(String objectName)
	{
		this.objectName = objectName;
	}

	public String getObjectName()
	{
		return objectName;
	}
}
