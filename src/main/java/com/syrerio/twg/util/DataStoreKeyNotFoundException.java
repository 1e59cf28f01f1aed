package com.syrerio.twg.util;

/**
 * Exception thrown when a key is specified which does not exist in the store
 */
@SuppressWarnings("serial")
public class DataStoreKeyNotFoundException extends DataStoreException
{
  public DataStoreKeyNotFoundException()
  {
    super();
  }

  public DataStoreKeyNotFoundException( String message )
  {
    super( message );
  }

  public DataStoreKeyNotFoundException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreKeyNotFoundException( Throwable cause )
  {
    super( cause );
  }
}
