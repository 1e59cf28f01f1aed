package com.syrerio.twg.util;

/**
 * Exception thrown when an I/O error occurs in the store
 */
@SuppressWarnings("serial")
public class DataStoreIOException extends DataStoreException
{
  public DataStoreIOException()
  {
    super();
  }

  public DataStoreIOException( String message )
  {
    super( message );
  }

  public DataStoreIOException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreIOException( Throwable cause )
  {
    super( cause );
  }
}
