package com.syrerio.twg.util;

/**
 * Exception thrown when a key is specified which already exists in the store
 */
@SuppressWarnings("serial")
public class DataStoreDuplicateKeyException extends DataStoreException
{
  public DataStoreDuplicateKeyException()
  {
    super();
  }

  public DataStoreDuplicateKeyException( String message )
  {
    super( message );
  }

  public DataStoreDuplicateKeyException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreDuplicateKeyException( Throwable cause )
  {
    super( cause );
  }
}
