/*
 * ServiceNodeException subtype offering the same four constructor forms, each forwarding its
 * message and cause, where given, unchanged to the superclass constructor.
 */
package com.syrerio.twg.libs;

public class ServiceNodeFunctionUnsupportedException
    extends ServiceNodeException
{
    public ServiceNodeFunctionUnsupportedException()
    {
    }

    public ServiceNodeFunctionUnsupportedException(String message)
    {
        super(message);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public ServiceNodeFunctionUnsupportedException(String message,
                                                   Throwable cause)
    {
        super(message, cause);
    }

    public ServiceNodeFunctionUnsupportedException(Throwable cause)
    {
        super(cause);
    }
}
