/*
 * Stand-in for com.sun.wbem.cim.CIMException of the Sun WBEM client: a failed CIM operation.
 */
package com.sun.wbem.cim;

public class CIMException extends Exception
{
	public CIMException(String message)
	{
		super(message);
	}
}
