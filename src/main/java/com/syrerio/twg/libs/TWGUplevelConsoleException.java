/*
 * Declares a subtype of TWGLinkNotSupportedException, so any handler catching that type also
 * catches this one, and each constructor just passes its arguments to the matching superclass
 * constructor.
 */
package com.syrerio.twg.libs;

public class TWGUplevelConsoleException extends TWGLinkNotSupportedException
{
    public TWGUplevelConsoleException()
    {
        super();
    }

    public TWGUplevelConsoleException(String msg)
    {
        super(msg);
    }

    public TWGUplevelConsoleException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TWGUplevelConsoleException(Throwable cause)
    {
        super(cause);
    }
}
