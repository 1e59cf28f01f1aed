package com.syrerio.twg.libs;

/**
 * Indicates to the caller that a program error (a misuse or an
 * impossible state) has been detected.
 */
public class ProgramErrorException extends Exception
{
	/**
	 * Constructor for ProgramErrorException.
	 */
	public ProgramErrorException()
	{
		super();
	}

	/**
	 * Constructor for ProgramErrorException.
	 * @param message
	 */
	public ProgramErrorException(String message)
	{
		super(message);
	}

	/**
	 * Constructor for ProgramErrorException.
	 * @param message
	 * @param cause
	 */
	public ProgramErrorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor for ProgramErrorException.
	 * @param cause
	 */
	public ProgramErrorException(Throwable cause)
	{
		super(cause);
	}

}
