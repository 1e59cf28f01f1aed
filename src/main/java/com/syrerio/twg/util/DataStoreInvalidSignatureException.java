/*
 * Gives the bad-signature case its own DataStoreException subtype, so callers can catch it alone
 * or through the shared parent type.
 */
package com.syrerio.twg.util;

/**
 * Exception thrown when opening a store with a bad signature
 */
@SuppressWarnings("serial")
public class DataStoreInvalidSignatureException extends DataStoreException
{
  /**
   * Each constructor passes its arguments unchanged to the matching DataStoreException
   * constructor.
   */
  public DataStoreInvalidSignatureException()
  {
    super();
  }

  public DataStoreInvalidSignatureException( String message )
  {
    super( message );
  }

  public DataStoreInvalidSignatureException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public DataStoreInvalidSignatureException( Throwable cause )
  {
    super( cause );
  }
}
