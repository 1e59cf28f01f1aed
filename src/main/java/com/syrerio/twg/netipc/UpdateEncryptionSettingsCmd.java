package com.syrerio.twg.netipc;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;

/**
 * Command sent to the local SecMgr to negotiate initial or new encryption key information.
 * <br>Commands in:
 * <br>Byte  - 0x1  (force new keys)
 * <br>           0x2  (use current keys)
 * <br>Int32 - second setting value
 * <br>Int64 - user id for obtaining partner keys (optional)
 */
public class UpdateEncryptionSettingsCmd extends Command
{
    /** Successful */
    public static final int RC_SUCCESSFUL = 0;
	
    /** Failed */
    public static final int RC_FAILED = 1;
	
    /** Failed to disable encryption */
    public static final int RC_FAILED_DISABLE = 2;
		
    /** Failed to enable encryption */
    public static final int RC_FAILED_ENABLE = 3;
		
    /** Failed to generate new DH key pair */
    public static final int RC_FAILED_NEW_DH_KEY_GEN = 4;
		
    /** Failed to generate new symmetric key */
    public static final int RC_FAILED_NEW_SYM_KEY_GEN = 5;
		
    /** Failed to resend the key to the server */
    public static final int RC_FAILED_RESEND = 6;
		
    /** Failed because encryption is not set */
    public static final int RC_FAILED_ENC_NOT_SET = 7;
		
    /** Failed because the request is not valid */
    public static final int RC_FAILED_NOT_VALID = 8;

    public UpdateEncryptionSettingsCmd( int nFlags, int nTimeout )
    {
	super( 0x306 );  // SECMGR_UPDATE_ENCRYPTION_SETTINGS

	SetDestinationAddress( "SecMgr" );  //SECMGR_SERVICE_NODE

	byte[] bNewFlag = new byte[1];
	bNewFlag[0] = (byte) nFlags;
	AddInputParm( bNewFlag );

	byte[] lTimeout = new byte[4];
	IntelByteBuffer.WriteLONG( lTimeout, nTimeout, 0 );
	AddInputParm( lTimeout );
    }

    public UpdateEncryptionSettingsCmd( long lUID )
    {
	this( 0x2, 0 );

	byte[] uid = new byte[8];
	IntelByteBuffer.WriteLong64( uid, lUID, 0 );
	AddInputParm( uid );
    }
}
