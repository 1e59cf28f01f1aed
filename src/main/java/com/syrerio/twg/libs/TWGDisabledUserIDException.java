package com.syrerio.twg.libs;

/**
 * The class handles a disabled user ID exception.
 */
public class TWGDisabledUserIDException extends TWGBadUserIDException 
{
    /**
     ** Default constructor.
     */
    public TWGDisabledUserIDException()
    {
    	// empty constructor
    }
    
    /**
     ** Constructor with a message.
     */
    public TWGDisabledUserIDException(String message)
    {
        super(message);
    }
    
    /**
     ** Constructor with a message and a cause.
     */
    public TWGDisabledUserIDException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     ** Constructor with a cause.
     */
    public TWGDisabledUserIDException(Throwable cause)
    {
        super(cause);
    }
    
}
