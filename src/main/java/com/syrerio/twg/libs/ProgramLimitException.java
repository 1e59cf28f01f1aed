package com.syrerio.twg.libs;

/**
 * Indicates to the caller that the number of allotted
 * programs outstanding has been exceeded.
 *
 */
public class ProgramLimitException extends Exception
{
	/**
	 * Constructor for ProgramLimitException.
	 */
	public ProgramLimitException()
	{
		super();
	}

	/**
	 * Constructor for ProgramLimitException.
	 * @param message
	 */
	public ProgramLimitException(String message)
	{
		super(message);
	}

	/**
	 * Constructor for ProgramLimitException.
	 * @param message
	 * @param cause
	 */
	public ProgramLimitException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor for ProgramLimitException.
	 * @param cause
	 */
	public ProgramLimitException(Throwable cause)
	{
		super(cause);
	}

}
