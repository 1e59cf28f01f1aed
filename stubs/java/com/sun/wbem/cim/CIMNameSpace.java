/*
 * Stand-in for com.sun.wbem.cim.CIMNameSpace of the Sun WBEM client: the host of a CIM server
 * and a namespace on it.
 */
package com.sun.wbem.cim;

public class CIMNameSpace
{
	private String host;
	private String nameSpace;

	public CIMNameSpace(String host)
	{
		this.host = host;
	}

	public void setNameSpace(String nameSpace)
	{
		this.nameSpace = nameSpace;
	}

	public String getHost()
	{
		return host;
	}

	public String getNameSpace()
	{
		return nameSpace;
	}
}
