package com.syrerio.twg.libs;

/**
 * The class handles an expired password exception.
 */
public class TWGExpiredPasswordException extends TWGBadPasswordException 
{
    /**
     ** Default constructor.
     */
    public TWGExpiredPasswordException()
    {
        // empty constructor
    }
    
    /**
     ** Constructor with a message.
     */
    public TWGExpiredPasswordException(String message)
    {
        super(message);
    }
    
    /**
     ** Constructor with a message and a cause.
     */
    public TWGExpiredPasswordException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     ** Constructor with a cause.
     */
    public TWGExpiredPasswordException(Throwable cause)
    {
        super(cause);
    }
    
}
