package com.syrerio.twg.libs;

/**
 * Exception class for a downlevel console link.
 */
public class TWGDownlevelConsoleException extends TWGLinkNotSupportedException
{
	/**
	 * Default constructor
	 */
	public TWGDownlevelConsoleException()
	{
	}
	
	/**
	 * Constructor with a message
	 * @param message
	 */
	public TWGDownlevelConsoleException(String message)
	{
        super(message);
	}
	
	/**
	 * Constructor with a message and a cause
	 * @param message
	 * @param cause
	 */
	public TWGDownlevelConsoleException(String message, Throwable cause)
	{
        super(message, cause);
	}
	
	/**
	 * Constructor with a cause
	 * @param cause
	 */
	public TWGDownlevelConsoleException(Throwable cause)
	{
        super(cause);
	}
}
