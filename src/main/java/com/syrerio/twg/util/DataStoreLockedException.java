/*
 * Gives the already-locked case its own DataStoreException subtype, so callers can catch it apart
 * from other store failures.
 */
package com.syrerio.twg.util;

/**
 * Exception thrown when the store is already locked
 */
@SuppressWarnings("serial")
public class DataStoreLockedException extends DataStoreException
{
  /**
   * Each constructor passes its arguments unchanged to the matching DataStoreException
   * constructor.
   */
  public DataStoreLockedException()
  {
    super();
  }

  public DataStoreLockedException( String message )
  {
    super( message );
  }

  public DataStoreLockedException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreLockedException( Throwable cause )
  {
    super( cause );
  }
}
