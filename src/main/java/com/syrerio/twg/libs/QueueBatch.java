package com.syrerio.twg.libs;

/**
 * This class provides the functionality to enqueue objects and have
 * them processed by a service thread. Objects enqueued on a 
 * QueueBatch object must implement the QueueElement interface.
 *
 * Example code for building a QueueBatch object and enqueueing
 * 100 elements to it.
 *
 *      QueueBatch queue = new QueueBatch("Queue Name", 4);
 *      for(int i=0; i<100; ++i)
 *          queue.enqueue(new QueueElement()
 *              {
 *                  public void process(int type)
 *                  {
 *                      System.out.println("Serviced by thread " +
 *                          Thread.currentThread().getName() +
 *                          ". In process() with type: " + type);
 *                  }
 *              });
 *
 */
public class QueueBatch
{
    private ObjectQueue queue;

    private Thread threads[];

    private QueueServer servers[];

    private Waiter waiter = new Waiter();

    private long queuedCount = 0;

    private boolean die_when_idle;

    private String qname;

    private int idle_tm;

    private boolean finalized = false;

    private int idle_thrd_cnt;

    private ThreadGroup our_tg;

    private boolean catchProcessingExceptions = false;

    private int thrd_prio = Thread.NORM_PRIORITY;

    /**
     * Create a queue that has a single server (thread).
     */
    public QueueBatch()
    {
        this("Generic QueueBatch",
             1,
             false,
             0,
             Thread.currentThread().getPriority());
    }

    /**
     * Create a queue that has a single server (thread) and
     * a name.
     *
     * @param qName the name of the queue
     */
    public QueueBatch(String qName)
    {
        this(qName,
             1,
             false,
             0,
             Thread.currentThread().getPriority());
    }

    /**
     * Create a queue that has threadCount servers (threads) and
     * a name.
     *
     * @param qName the name of the queue
     * @param threadCount the number of server threads to create
     */
    public QueueBatch(String qName,
                      int threadCount)
    {
        this(qName,
             threadCount,
             false,
             0,
             Thread.currentThread().getPriority());
    }

    /**
     * Create a queue that has threadCount servers (threads) and
     * a name.
     *
     * @param qName the name of the queue
     * @param threadCount the number of server threads to create
     * @param on_demand if true threads will get created as needed
     */
    public QueueBatch(String qName,
                      int threadCount,
                      boolean on_demand)
    {
        this(qName,
             threadCount,
             on_demand,
             500,
             Thread.currentThread().getPriority());
    }

    /**
     * Create a queue that has threadCount servers (threads) and
     * a name.
     *
     * @param qName the name of the queue
     * @param threadCount the number of server threads to create
     * @param on_demand if true threads will get created as needed
     * @param idle_time max time thread blocks waiting for new elements
     */
    public QueueBatch(String qName,
                      int threadCount,
                      boolean on_demand,
                      int idle_time)
    {
        this(qName, threadCount, on_demand, idle_time, Thread.currentThread().getPriority());
    }
    /*
     * Same as above, with the priority given to the server threads.
     */
    public QueueBatch(String qName,
                      int threadCount,
                      boolean on_demand,
                      int idle_time, int threadPriority)
    {
        // The creator's thread group is kept so that threads started later by enqueue, from
        // whichever caller's thread, join this group.
        our_tg = Thread.currentThread().getThreadGroup();

        die_when_idle = on_demand;
        qname = qName;
        idle_tm = idle_time;
        // An out-of-range priority rejects construction before any thread exists. The shorter
        // constructors pass the caller's own priority.
        if ((threadPriority > Thread.MAX_PRIORITY) || (threadPriority < Thread.MIN_PRIORITY)) {
			throw new IllegalArgumentException("thread priority");
        }
       thrd_prio = threadPriority;
       queue = new ObjectQueue();

       int tCnt;

       // A thread count of zero or less is treated as one.
       if (threadCount <= 0)
       {
           tCnt = 1;
       }
       else
       {
           tCnt = threadCount;
       }

       threads = new Thread[tCnt];
       idle_thrd_cnt = 0;
       servers = new QueueServer[tCnt];

       // In on-demand mode no threads start here. The slots stay null until enqueue fills them as
       // work arrives.
       if (!die_when_idle) {
           for (int i=0; i<tCnt; ++i)
           {
               servers[i] = new QueueServer();
               threads[i] = new ServiceThread(servers[i], qName + 
                                    " <" + (i+1) + " of " + tCnt + ">");
               // Daemon threads, so the server threads never keep the JVM alive on their own.
               threads[i].setDaemon(true);
               threads[i].setPriority(thrd_prio);
               threads[i].start();
           }
       }
    }

    public void setCatchProcessingExceptions(boolean b)
    {
        catchProcessingExceptions = b;
    }

    public void finalize()
    throws Throwable
    {
        // Set before the interrupts, so a fixed-mode server that catches the interrupt sees the
        // flag and exits instead of looping.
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

        super.finalize();
    }

    /**
     * Enqueue an object that supports the QueueElement
     * interface for processing.
     *
     * @param element object to be enqueued
     */
    public void enqueue(QueueElement element)
    {
        // The count rises before the element becomes visible to a server. This way waitForIdle
        // cannot see zero while the element is queued.
        incQueuedCount();

        if (die_when_idle == true) {
        // The queue monitor also guards idle_thrd_cnt and the thread slots. Servers change these
        // under the same lock.
        synchronized (queue) {
                queue.enqueue(element);

                // A thread is added only when pending elements outnumber idle servers. At most one
                // is added per call, and none if every slot is taken. For example, 3 pending and 1
                // idle starts one new thread.
                if (queue.getQueueLength() > idle_thrd_cnt) {
                    for (int i=0; (i<threads.length); ++i) {
                        if (threads[i] == null) {
                            servers[i] = new QueueServer();
                            threads[i] = new ServiceThread(our_tg, servers[i], 
                                                   qname + 
                                                   " <" + (i+1) + " of " + 
                                                   threads.length + ">");
                            threads[i].setDaemon(true);
                            threads[i].setPriority(thrd_prio);
                            threads[i].start();
                            break;
                        }
                    }
                }
            }
        } else {
            queue.enqueue(element);
        }
    }

    /**
     * Remove the QueueElement from the queue.
     *
     * @param element object to be removed
     * @return true if the element was removed
     */
    public boolean remove(QueueElement element)
    {
        boolean found;

        found = queue.remove(element);

        if (found)
        {
            // The count drops only for an element actually found, so a failed remove leaves it
            // unchanged.
            decQueuedCount();
        }

        // Waiters are woken on every call, since a removal may have emptied the queue.
        waiter.callNotifyAll();

        return(found);
    }

    /**
     * Increment the number of elements queued to the QueueBatch.
     * This is mostly used internally.
     */
    public synchronized void incQueuedCount()
    {
        ++queuedCount;
    }

    /**
     * Decrement the number of elements queued to the QueueBatch.
     * This is mostly used internally.
     */
    public synchronized void decQueuedCount()
    {
        --queuedCount;

        // The count is clamped so extra decrements never drive it below zero.
        if (queuedCount < 0)
        {
            queuedCount = 0;
        }
    }

    /**
     * Return the number of elements currently queued to the QueueBatch.
     * This is mostly used internally.
     *
     * @return the number of elements queued
     */
    public synchronized long getQueuedCount()
    {
        return(queuedCount);
    }

    /**
     * Wait for the queue to be empty. Suspends execution of the
     * caller until it is.
     */
    public void waitForIdle()
    {
        waiter.waitForIdle();
    }

    public synchronized void setThreadPriority(int priority) {
        // Unlike the constructor, an out-of-range value is silently ignored here.
        if ((priority < Thread.MIN_PRIORITY) || (priority > Thread.MAX_PRIORITY)) {
           return;
        }

        // Stored before applying it, so threads created later on demand get the new priority even
        // if a setPriority call below throws.
        thrd_prio = priority;

        try {
            for (int i=0; i < threads.length; ++i) {
                if (threads[i] != null) {
                    threads[i].setPriority(thrd_prio);
                }
            }
        } catch (Throwable t) { ; }
    }
    
    public synchronized int getThreadPriority() {
        return thrd_prio;
    }

    /**
     * Return the number of pending elements in the QueueBatch.
     * @return the number of elements pending in the QueueBatch.
     */
    public synchronized long elements() {
	// The count includes elements still being processed, because servers decrement it only after
	// process returns.
	return queuedCount;
    }


    private class Waiter
    {
        private Waiter()
        {
        }


        private synchronized void waitForIdle()
        {
            // The loop re-checks because servers notify after every element, not only at zero.
            // Interrupts are ignored, so the caller returns only when the count is zero.
            while (getQueuedCount() != 0)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException exc)
                {
                }
            }
        }


        private synchronized void callNotifyAll()
        {
            notifyAll();
        }
    }

    public class QueueServer implements Runnable
    {
        /**
         * Remove the next object from the queue and call
         * its process object passing a value of 1
         * for the type of queue.
         */
        public void run()
        {
            QueueElement element = null;

            for (;;)
            {
                if (die_when_idle) {
                    synchronized (queue) {
                        try {
                            // A server is counted idle only while it blocks in dequeue. Enqueue
                            // compares this count with the queue length to decide whether to add a
                            // thread.
                            ++idle_thrd_cnt;
                            element = (QueueElement)queue.dequeue(idle_tm);
                        } catch(InterruptedException ix) {
                            element = null;
                        }
                        --idle_thrd_cnt;
                        // No element within idle_tm, or an interrupt, retires this thread.
                        // Clearing its slot lets enqueue start a replacement later.
                        if (element == null) {
                            for (int i=0; i<threads.length; ++i) {
                                if (threads[i] == Thread.currentThread()) {
                                    threads[i] = null;
                                    servers[i] = null;
                                    break;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    try
                    {
                        element = (QueueElement)queue.dequeue();
                    }
                    catch (InterruptedException ix)
                    {
                        if (finalized)
                        {
                            for (int i=0; i<threads.length; ++i) {
                                if (threads[i] == Thread.currentThread()) {
                                    threads[i] = null;
                                    servers[i] = null;
                                    break;
                                }
                            }
                            return;
                        }
                    }
                }

                int debug_index = ServiceThread.
						pushDebugObject(element);
                ServiceThread.pushDebugObject(
                        "Calling element.process(QueueElement.QTYPE_BATCH)");

                // When false, any exception from process leaves run and ends this server thread.
                // When true, only Exception is caught, so Errors still end it.
                if (!catchProcessingExceptions)
                {
                    element.process(QueueElement.QTYPE_BATCH);
                }
                else
                {
                    try
                    {
                        element.process(QueueElement.QTYPE_BATCH);
                    }
                    catch (Exception exc)
                    {
                    }
                }

                // Popping back to the index taken before both pushes discards both debug entries.
                ServiceThread.popDebugObjectsUpToIndex(debug_index);

                // The count drops after processing, so waitForIdle returns only once the element
                // has finished.
                decQueuedCount();
                waiter.callNotifyAll();
                // The reference is dropped so a finished element is not kept reachable while the
                // thread blocks.
                element = null;
            }
        }
    }
}
