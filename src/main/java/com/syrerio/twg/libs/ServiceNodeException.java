/*
 * Turns this exception's message text back into a byte return code: known messages map to Command
 * constants, and for messages starting "Enqueue failed" the code is read from the text itself.
 */
package com.syrerio.twg.libs;

import java.util.StringTokenizer;

public class ServiceNodeException
    extends Exception
{
    public ServiceNodeException()
    {
    }

    public ServiceNodeException(String message)
    {
        super(message);
    }

    public ServiceNodeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceNodeException(Throwable cause)
    {
        super(cause);
    }

    public byte getRCFromExceptionText()
    {
        // Stays -1 for a null message or any text that matches none of the cases below.
        byte rc = -1;
        String msg = getMessage();
        
        if (msg == null)
        {
            rc = -1;
        }
        else if (msg.equals("Unable to initialize process thread"))
        {
            rc = Command.JNI_INITIALIZE_FAILED;
        }
        else if (msg.equals("DLL entry points not loaded"))
        {
            rc = Command.JNI_ENTRY_POINT_NOT_LOADED;
        }
        else if (msg.equals("Handle is NULL"))
        {
            rc = Command.JNI_HANDLE_NULL;
        }
        else if (msg.equals("Data buffer is NULL"))
        {
            rc = Command.JNI_BUFFER_NULL;
        }
        else if (msg.startsWith("RMI registry"))
        {
            rc = Command.RMI_LOOKUP_ERROR;
        }
        else if (msg.startsWith("Enqueue failed"))
        {
            StringTokenizer st = new StringTokenizer(msg, "=");

            while (st.hasMoreTokens())
            {
                // The text is split on '=' and the token after any token containing "rc" is read
                // as a byte. For example, "Enqueue failed rc=5" yields "Enqueue failed rc" then
                // "5", giving 5.
                if (st.nextToken().indexOf("rc") != -1)
                {
                    try
                    {
                        // A non-numeric value, or one outside -128 to 127, throws
                        // NumberFormatException and leaves rc at its previous value.
                        rc = new Byte(st.nextToken().trim()).byteValue();
                    }
                    catch (NumberFormatException nfe)
                    {
                    }
                }
            }
        }

        return(rc);
    }
}
