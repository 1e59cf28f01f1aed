package com.syrerio.twg.libs;

/**
 * Indicates that a key is not in a table.
 */
public class NoSuchKeyException extends Exception
{
	/**
	 * Constructor for NoSuchKeyException.
	 */
	public NoSuchKeyException()
	{
		super();
	}
}
