package com.syrerio.twg.netipc;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;

/**
 * Command sent to the local SecMgr to make a service node public, i.e.
 * reachable by name from other processes and systems.
 * <br>Commands in:
 * <br>ASCIIZ - name of the service node
 * <br>Return code 0 when done.
 */
public class TWGSetSvcNodePublicCmd extends Command
{
    public TWGSetSvcNodePublicCmd( String node )
    {
	super( 0x305 );  // SECMGR_SET_SVCNODE_PUBLIC

	SetDestinationAddress( "SecMgr" );  //SECMGR_SERVICE_NODE

	// Sized with GetASCIIZLength so WriteASCIIZ fits the name and its terminator; the result is
	// the command's single input parm.
	byte[] bNode = new byte[IntelByteBuffer.GetASCIIZLength( node )];
	IntelByteBuffer.WriteASCIIZ( bNode, node, 0 );
	AddInputParm( bNode );
    }
}
