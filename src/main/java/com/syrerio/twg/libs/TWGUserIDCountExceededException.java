package com.syrerio.twg.libs;

/**
 * This exception will be thrown when the number of user IDs exceeds
 * the maximum allowed.
 * 
 **/
public class TWGUserIDCountExceededException extends TWGBadUserIDException
{
    /**
     * Constructor for TWGUserIDCountExceededException.
     */
    public TWGUserIDCountExceededException()
    {
        super();
    }

    /**
     * Constructor for TWGUserIDCountExceededException.
     */
    public TWGUserIDCountExceededException(String s)
    {
        super(s);
    }

    /**
     * Constructor for TWGUserIDCountExceededException.
     */
    public TWGUserIDCountExceededException(String s, Throwable t)
    {
        super(s, t);
    }

    /**
     * Constructor for TWGUserIDCountExceededException.
     */
    public TWGUserIDCountExceededException(Throwable t)
    {
        super(t);
    }
}
