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
        byte rc = -1;
        String msg = getMessage();
        
        if (msg == null)
        {
            rc = -1;
        }
        else if (msg.equals("Unable to initialize process thread"))
        {
            rc = 6;
        }
        else if (msg.equals("DLL entry points not loaded"))
        {
            rc = 7;
        }
        else if (msg.equals("Handle is NULL"))
        {
            rc = 8;
        }
        else if (msg.equals("Data buffer is NULL"))
        {
            rc = 9;
        }
        else if (msg.startsWith("RMI registry"))
        {
            rc = 10;
        }
        else if (msg.startsWith("Enqueue failed"))
        {
            StringTokenizer st = new StringTokenizer(msg, "=");

            while (st.hasMoreTokens())
            {
                if (st.nextToken().indexOf("rc") != -1)
                {
                    try
                    {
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
