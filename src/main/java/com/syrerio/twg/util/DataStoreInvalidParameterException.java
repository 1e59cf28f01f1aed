package com.syrerio.twg.util;

/**
 * Exception thrown when a parameter is specified which is not valid
 */
@SuppressWarnings("serial")
public class DataStoreInvalidParameterException extends DataStoreException
{
  public DataStoreInvalidParameterException()
  {
    super();
  }

  public DataStoreInvalidParameterException( String message )
  {
    super( message );
  }

  public DataStoreInvalidParameterException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreInvalidParameterException( Throwable cause )
  {
    super( cause );
  }
}
