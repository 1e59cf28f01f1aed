package com.syrerio.twg.libs;

/**
 * The class handles a bad (unknown or refused) user ID exception.
 */
public class TWGBadUserIDException extends Exception
{
	/**
	 * Constructor for TWGBadUserIDException.
	 */
	public TWGBadUserIDException()
	{
		super();
	}

	/**
	 * Constructor for TWGBadUserIDException.
	 * @param message
	 */
	public TWGBadUserIDException(String message)
	{
		super(message);
	}

	/**
	 * Constructor for TWGBadUserIDException.
	 * @param message
	 * @param cause
	 */
	public TWGBadUserIDException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor for TWGBadUserIDException.
	 * @param cause
	 */
	public TWGBadUserIDException(Throwable cause)
	{
		super(cause);
	}

}
