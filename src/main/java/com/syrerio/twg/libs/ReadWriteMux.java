/*
 * Lets one writer thread exclude all other threads, while any number of readers may proceed when
 * no writer holds access. A thread asking to write waits until there is no other writer and the
 * read count is zero. A thread asking to read waits only while another thread writes. The writer
 * may nest write requests and also take read access without waiting.
 */
package com.syrerio.twg.libs;

public class ReadWriteMux
{
    private int read_cnt = 0;

    private Thread writer;

    /**
     * Depth of nested write requests by the writer.
     */
    private int writer_cnt;

    public ReadWriteMux()
    {
        read_cnt = 0;
        writer = null;
        writer_cnt = 0;
    }

    public synchronized void requestWriteAccess()
        throws InterruptedException
    {
        Thread cur = Thread.currentThread();

        if (cur == writer)
        {
            ++writer_cnt;
        }
        else
        {
            boolean done = false;

            while (!done)
            {
                // wait releases the monitor, and the loop rechecks the condition after each
                // wakeup.
                if (writer != null || read_cnt != 0)
                {
                    // Someone else has access.
                    wait();
                }
                else
                {
                    writer = cur;
                    writer_cnt = 1;
                    done = true;
                }
            }
        }
    }

    public synchronized void requestReadAccess()
        throws InterruptedException
    {
        Thread cur = Thread.currentThread();

        if (cur == writer)
        {
            // The writer's reads are counted too, so its later write waits stay blocked until
            // these are released.
            ++read_cnt;
        }
        else
        {
            boolean done = false;

            while (!done)
            {
                if (writer != null)
                {
                    wait();
                }
                else
                {
                    ++read_cnt;
                    done = true;
                }
            }
        }
    }

    public synchronized void releaseWriteAccess()
    {
        Thread cur = Thread.currentThread();

        // Calls from other threads are ignored. For example, two nested requests need two releases
        // before waiters are woken.
        if (cur == writer && --writer_cnt == 0)
        {
            writer = null;
            notifyAll();
        }
    }

    public synchronized void releaseReadAccess()
    {
        // Guarding the decrement keeps an unmatched release from driving the count negative.
        if (read_cnt > 0)
        {
            --read_cnt;
        }

        if (read_cnt == 0)
        {  
            notifyAll();
        }
    }
}
