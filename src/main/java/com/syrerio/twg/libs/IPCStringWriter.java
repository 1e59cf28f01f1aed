package com.syrerio.twg.libs;

import java.io.StringWriter;

/**
 * <p><b>com.syrerio.twg.libs.IPCStringWriter</b></p>
 *
 * <p>For Interprocess Command (IPC) Communications, an IPCStringWriter will,
 * at its end of the communications stack, accumen data in a dynamically
 * growing character buffer.  When flushed, the accumulated character data
 * is "binded" and "wrapped" into an IPC command and sent out using the
 * referenced ServiceNode.</p>
 * 
 *
 */
public class IPCStringWriter extends StringWriter implements CommandCompleteListener
{
    protected ServiceNode   sn = null;
    protected long  defaultCmdCode;
    protected String defaultDest;
    
    public IPCStringWriter(ServiceNode svcNode, long cmdCode, String destination)
    {
        super();
        sn = svcNode;
        defaultCmdCode = cmdCode;
        defaultDest = destination;
    } // end of default constructor


    public void flush()
    {
        flush(defaultCmdCode, defaultDest);
    } // end of flush() method


    public void flush(long cmdCode)
    {
        flush(cmdCode, defaultDest);
    } // end of flush() function 


    public void flush(long cmdCode, String destination)
    {
        // The command is built and sent here from whatever text has accumulated. An empty buffer
        // still sends a command.
        super.flush();

//      initialize request; this writer is the command's completion listener
        Command cmd = new Command(cmdCode, this);
        cmd.SetDestinationAddress(destination);

        try
        {
            String str = this.toString();
            if (str != null)
            {
                // The byte array is sized by the same class that then writes str into it at offset
                // 0.
                byte[] buf = new byte[IntelByteBuffer.GetCompUnicodeLength(str)];
                IntelByteBuffer.WriteCompUnicode(buf, str, 0);
                cmd.AttachInputParm(buf);
            }
            sn.SendCommand(cmd);

//          clear the buffered data once it is sent; else it stays for the next flush
            getBuffer().setLength(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } // end of try/catch block
    } // end of flush() function 


    /**
     * Completion needs no action here. The callback exists only because this writer is passed as
     * the command's listener.
     */
    public void CommandComplete(Command cmd)
    {
    } // end of CommandComplete() function 
} // end of com.syrerio.twg.libs.IPCStringWriter Class
