/*
 * Gives the not-yet-opened case its own DataStoreException subtype, so callers can catch it apart
 * from the other store failures.
 */
package com.syrerio.twg.util;

/**
 * Exception thrown when the store has not been opened
 */
@SuppressWarnings("serial")
public class DataStoreNotOpenException extends DataStoreException
{
  /**
   * Each constructor passes its arguments unchanged to the matching DataStoreException
   * constructor.
   */
  public DataStoreNotOpenException()
  {
    super();
  }

  public DataStoreNotOpenException( String message )
  {
    super( message );
  }

  public DataStoreNotOpenException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreNotOpenException( Throwable cause )
  {
    super( cause );
  }
}
