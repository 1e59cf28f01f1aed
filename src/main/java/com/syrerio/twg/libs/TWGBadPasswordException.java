package com.syrerio.twg.libs;

/**
 * The class handles a bad password exception.
 */
public class TWGBadPasswordException extends Exception
{
	/**
	 * Constructor for TWGBadPasswordException.
	 */
	public TWGBadPasswordException()
	{
		super();
	}

	/**
	 * Constructor for TWGBadPasswordException.
	 * @param message
	 */
	public TWGBadPasswordException(String message)
	{
		super(message);
	}

	/**
	 * Constructor for TWGBadPasswordException.
	 * @param message
	 * @param cause
	 */
	public TWGBadPasswordException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor for TWGBadPasswordException.
	 * @param cause
	 */
	public TWGBadPasswordException(Throwable cause)
	{
		super(cause);
	}

}
