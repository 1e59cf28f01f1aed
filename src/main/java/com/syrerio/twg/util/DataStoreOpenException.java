/*
 * Gives the already-open case its own DataStoreException subtype, so callers can catch it apart
 * from other store failures.
 */
package com.syrerio.twg.util;

/**
 * Exception thrown when the store is already open
 */
@SuppressWarnings("serial")
public class DataStoreOpenException extends DataStoreException
{
  /**
   * Each constructor passes its arguments unchanged to the matching DataStoreException
   * constructor.
   */
  public DataStoreOpenException()
  {
    super();
  }

  public DataStoreOpenException( String message )
  {
    super( message );
  }

  public DataStoreOpenException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreOpenException( Throwable cause )
  {
    super( cause );
  }
}
