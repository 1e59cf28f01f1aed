package com.syrerio.twg.libs;

import java.util.Date;

/**
 * This class provides the functionality to enqueue objects at a time in the
 * future that will be removed from the queue and processed by a 
 * service thread. Objects enqueued on a QueueTimer object must 
 * implement the QueueElement interface. QueueTimer uses the System.currentTimeMillis().
 *
 * Example code for building a QueueTimer object and enqueueing
 * 100 elements to it.
 *
 *      QueueTimer queue = new QueueTimer("Queue Name", 4);
 *      for(long i=0; i<100; ++i)
 *          queue.enqueue(new QueueElement()
 *              {
 *                  public void process(int type)
 *                  {
 *                      System.out.println("Serviced by thread " +
 *                          Thread.currentThread().getName() +
 *                          ". In process() with type: " + type);
 *                  }
 *              }, System.currentTimeMillis() + (long)1000*i);
 *
 */
public class QueueTimer
{
    /**
     * The list is kept sorted by wakeupTime, earliest at qHead. qHead and qTail are null together.
     */
    private timerNode qHead = null;

    private timerNode qTail = null;

    private QueueServer servers[];

    private Thread     threads[];

    private boolean    finalized = false;

    /**
     * Create a queue that has a single server (thread).
     */
    public QueueTimer()
    {
        this("Generic QueueTimer",
             1);
    }  
   
    /**
     * Create a queue that has a single server (thread) and
     * a name.
     *
     * @param qName the name of the queue
     */
    public QueueTimer(String qName)
    {
        this(qName,
             1);
    }  

    /**
     * Create a queue that has threadCount servers (threads) and
     * a name.
     *
     * @param qName the name of the queue
     * @param threadCount the number of server threads to create
     */
    public QueueTimer(String qName,
                      int threadCount)
    {
        int tCnt;
        // A thread count of zero or less is treated as one.
        if (threadCount <= 0)
        {
            tCnt= 1;
        }
        else
        {
            tCnt= threadCount;
        }
        
        threads = new Thread[tCnt];
        servers = new QueueServer[tCnt];
        
        for (int i=0; i<tCnt; ++i)
        {
            servers[i] = new QueueServer();
            threads[i] = new ServiceThread(servers[i], qName + 
                                 " <" + (i+1) + " of " + tCnt + ">");
            threads[i].setDaemon(true);
            threads[i].start();
        }   
    }

    public void finalize()
        throws Throwable
    {
        finalized = true;
        for (int index = 0; index < threads.length; ++index)
        {
            if (threads[index] != null)
            {
                threads[index].interrupt();
            }
            servers[index] = null;
            threads[index] = null;
        }
        // Unlinks every node so pending elements are no longer reachable from the list.
        timerNode p = qHead;
        while (p != null)
        {
            p.prevNode = null;
            p.scElement = null;
            timerNode pold = p;
            p = p.nextNode;
            pold.nextNode = null;
        }
        qHead = null;
        qTail = null;

        super.finalize();
    } 

    /**
     * Enqueue an object that supports the QueueElement
     * interface for processing at a time in the future.
     *
     * @param element object to be enqueued
     * @param tod the time or delay after current time
     * @param realTime true if tod is an absolute time, false if it is a delay
     *                 to be added to the current system time
     */
    public void enqueue(QueueElement element, long tod, boolean realTime)
    {
        if (realTime) 
        {
            enqueue(element,tod);
        } 
        else 
        {
            // A relative delay is added to the current time. For example, tod 1000 means one
            // second from now.
            enqueue(element, System.currentTimeMillis()+tod);
        }
    }
    
    public void enqueue(QueueElement element, Date tod)
    {
        // A Date is converted to epoch milliseconds, the same scale as System.currentTimeMillis.
        enqueue(element, tod.getTime());
    }
    
    public synchronized void enqueue(QueueElement element, long tod)
    {
        timerNode newNode = new timerNode(element, tod);

        timerNode teWalk = qTail;
        timerNode tePrevWalked = null;

        if (teWalk == null)
        {
            qHead = newNode;
            qTail = newNode;
        }
        else
        {
            // The walk goes backward from the tail and stops at the first node not later than the
            // new one. Equal times therefore stay first-in first-out. Inserting 20 into 10,20,30
            // places it after the existing 20 and before 30.
            while(teWalk != null &&
                  teWalk.wakeupTime > newNode.wakeupTime)
            {
                tePrevWalked = teWalk;
                teWalk = teWalk.prevNode;
            }

            // No node was passed over, so the new node is the latest and becomes the tail.
            if (tePrevWalked == null)
            {
                qTail.nextNode = newNode;
                newNode.prevNode = qTail;
                qTail = newNode;
            }
            else
            {
                if (teWalk != null)
                {
                    teWalk.nextNode = newNode;
                    newNode.prevNode = teWalk;
                }
                else
                {
                    // The walk passed the head, so the new node is the earliest.
                    qHead = newNode;
                }

                newNode.nextNode = tePrevWalked;
                tePrevWalked.prevNode = newNode;
            }
        }

        // Blocked servers re-check the head, since a new earliest node shortens their wait.
        notifyAll();
    }

    /**
     * Remove the QueueElement from the queue.
     *
     * @param element object to be removed
     * @return true if the element was removed
     */
    public synchronized boolean remove(QueueElement element)
    {
        boolean elementRemoved = false;
        timerNode teWalk = qHead;

        // Elements are matched by reference. Only the first occurrence is removed.
        while (teWalk != null &&
               teWalk.scElement != element)
        {
            teWalk = teWalk.nextNode;
        }

        if (teWalk != null)
        {
            if (teWalk.prevNode == null)
            {
                qHead = teWalk.nextNode;
            }
            else
            {
                teWalk.prevNode.nextNode = teWalk.nextNode;
            }

            if (teWalk.nextNode == null)
            {
                qTail = teWalk.prevNode;
            }
            else
            {
                teWalk.nextNode.prevNode = teWalk.prevNode;
            }

            teWalk.nextNode = null;
            teWalk.prevNode = null;
            teWalk.scElement = null;

            elementRemoved = true;
        }

        return(elementRemoved);
    }

    private synchronized timerNode dequeue()
        throws InterruptedException
    {
        timerNode element = null;

        while (element == null)
        {
            element = qHead;

            if (element == null)
            {
                // An empty queue waits until enqueue notifies.
                wait();
            }
            else
            {
                long tod = System.currentTimeMillis();

                if (tod < element.wakeupTime)
                {
                    // Always positive here, so wait never gets 0, which would mean waiting without
                    // a timeout. The loop re-reads the head after waking, because the head may
                    // have changed or the wake may be early.
                    long sleepTime = element.wakeupTime - tod;
                    element = null;
                    wait(sleepTime);
                }
                else
                {
                    qHead = element.nextNode;

                    if (qHead == null)
                    {
                        qTail = null;
                    }
                    else
                    {
                        qHead.prevNode = null;
                    }

                    element.nextNode = null;
                    element.prevNode = null;
                }
            }
        }

        return(element);
    }

    private class QueueServer implements Runnable
    {
        public void run()
        {
            try
            {
                for (;;)
                {
                    timerNode element = dequeue();
                    // After finalize, a dequeued element is dropped without being processed.
                    if (finalized)
                    {
                        return;
                    }
                    int debug_index = ServiceThread.
							pushDebugObject(element.scElement);
                    ServiceThread.pushDebugObject(
				"Calling element.scElement.process(QueueElement.QTYPE_TIMER)");
                    // Exceptions from process are swallowed so one failing element does not end
                    // the server thread.
                    try
                    {
                        element.scElement.process(QueueElement.QTYPE_TIMER);
                    }
                    catch (Exception exc)
                    {
                    }
                    ServiceThread.popDebugObjectsUpToIndex(debug_index);
                    element = null;
                }
            }
            catch (InterruptedException exc)
            {
            }
        }
    }

    private static class timerNode
    {
        timerNode nextNode = null;

        timerNode prevNode = null;

        QueueElement scElement;

        long wakeupTime;

        public timerNode(QueueElement scElement, long wakeupTime)
        {
            this.scElement = scElement;
            this.wakeupTime = wakeupTime;
        }
    }
}
