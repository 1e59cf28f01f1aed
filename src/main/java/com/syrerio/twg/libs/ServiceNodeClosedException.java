/*
 * ServiceNodeException subtype whose four constructors pass their arguments straight to the
 * matching superclass constructors; the empty one relies on the implicit super().
 */
package com.syrerio.twg.libs;

public class ServiceNodeClosedException
    extends ServiceNodeException
{
    public ServiceNodeClosedException()
    {
    }

    public ServiceNodeClosedException(String message)
    {
        super(message);
    }

    public ServiceNodeClosedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceNodeClosedException(Throwable cause)
    {
        super(cause);
    }
}
