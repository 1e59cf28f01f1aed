package com.syrerio.twg.util;

/**
 * Exception thrown when a call was made to add (copy) more data for a record than was allocated
 */
@SuppressWarnings("serial")
public class DataStoreMoreDataException extends DataStoreException
{
  public DataStoreMoreDataException()
  {
    super();
  }

  public DataStoreMoreDataException( String message )
  {
    super( message );
  }

  public DataStoreMoreDataException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreMoreDataException( Throwable cause )
  {
    super( cause );
  }
}
