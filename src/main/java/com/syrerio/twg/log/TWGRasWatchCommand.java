package com.syrerio.twg.log;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;

/**
 * Command sent to a traced process's RAS log service node (log name + ".log")
 * to raise its trace levels while the sender watches the log.
 * <br>Commands in:
 * <br>Int64 - components to trace
 * <br>Int32 - types to trace
 */
public class TWGRasWatchCommand extends Command
{
    public TWGRasWatchCommand( String dest, long comps, int types )
    {
	super( TWGRas.CMD_WATCH );

	SetDestinationAddress( dest );

	byte[] bComps = new byte[8];
	IntelByteBuffer.WriteLong64( bComps, comps, 0 );
	AddInputParm( bComps );

	byte[] bTypes = new byte[4];
	IntelByteBuffer.WriteLONG( bTypes, types, 0 );
	AddInputParm( bTypes );
    }

    /**
     * Components of a received watch command.
     */
    public static long getComponents( Command cmd )
    {
	return IntelByteBuffer.ReadLong64( cmd.InputParm( 0 ), 0 );
    }

    /**
     * Types of a received watch command.
     */
    public static int getTypes( Command cmd )
    {
	return IntelByteBuffer.ReadLONG( cmd.InputParm( 1 ), 0 );
    }
}
