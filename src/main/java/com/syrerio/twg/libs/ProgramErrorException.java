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

}
