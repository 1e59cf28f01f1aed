/*
 * Defines a checked exception whose four constructors hand no detail, a message, a message and
 * cause, or only a cause to Exception.
 */
package com.syrerio.twg.util;

/**
 * Base of the exceptions thrown by the DataStore
 */
@SuppressWarnings("serial")
public class DataStoreException extends Exception
{
  public DataStoreException()
  {
    super();
  }

  public DataStoreException( String message )
  {
    super( message );
  }

  public DataStoreException( String message, Throwable cause )
  {
    super( message, cause );
  }

  /**
   * Exception takes the message from the cause's toString, or null when the cause is null.
   */
  public DataStoreException( Throwable cause )
  {
    super( cause );
  }
}
