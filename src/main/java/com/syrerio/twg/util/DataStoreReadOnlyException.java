/*
 * Gives the read-only case its own DataStoreException subtype, so callers can catch it apart from
 * the other store failures.
 */
package com.syrerio.twg.util;

/**
 * Exception thrown when the store is read-only
 */
@SuppressWarnings("serial")
public class DataStoreReadOnlyException extends DataStoreException
{
  /**
   * Each constructor passes its arguments unchanged to the matching DataStoreException
   * constructor.
   */
  public DataStoreReadOnlyException()
  {
    super();
  }

  public DataStoreReadOnlyException( String message )
  {
    super( message );
  }

  public DataStoreReadOnlyException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreReadOnlyException( Throwable cause )
  {
    super( cause );
  }
}
