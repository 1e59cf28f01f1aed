/*
 * Runs a single background thread that repeatedly checks GenericWaiter objects at a fixed interval
 * until each one reports done or runs out of retries. Callers register through the static wait
 * method, which returns immediately. Pending checks sit in a linked list sorted by due time, and
 * that list is guarded by the poller's own monitor. The thread blocks in getNext until the head
 * node is due, checks it, then drops it or inserts it again with a new due time.
 */
package com.syrerio.twg.libs;

public class GenericPoller implements Runnable
{
    public static final int INFINITE = -1;
    protected Thread myThread;
    /**
     * Created when the class is initialised, so the polling thread starts then.
     */
    private static GenericPoller me = new GenericPoller();
   
    private GenericPoller()
    {
        myThread = new ServiceThread(this);
        // A daemon thread does not keep the JVM running on its own.
        myThread.setDaemon(true);
        myThread.start();
        myThread.setName("poller");
    }
    
    /**
     * The first check happens interval milliseconds after this call; an interval of 0 means 1000.
     */
    public static void wait(GenericWaiter waiter, int interval, int retries)
    {
        me.insert(waiter, interval, retries);
    }

    public void run()
    {
        // Only the poller's own thread enters the loop; a call from any other thread returns at
        // once.
        if (Thread.currentThread() == myThread)
            while (true)
            {
                waitNode node = getNext();

                // A node that is not done goes back into the list, and its next due time is
                // counted from after this check.
                if (node.isDone())
                    node = null;
                else
                    insert(node);
            }
    }

    private synchronized void insert(GenericWaiter waiter, int interval, int retries)
    {
        insert(new waitNode(waiter, interval, retries));
    }

    /**
     * Uses <= so that a new node goes after existing nodes with the same due time, keeping equal
     * times in arrival order.
     */
    private synchronized void insert(waitNode newNode)
    {
        waitNode prev = null;
        waitNode walk = waiters;

        newNode.popTime = System.currentTimeMillis() + newNode.interval;
        while ((walk != null) && (walk.popTime <= newNode.popTime))
        {
            prev = walk;
            walk = walk.next;
        }

        if (prev == null)
        {
            newNode.next = waiters;
            waiters = newNode;
        }
        else
        {
            newNode.next = prev.next;
            prev.next = newNode;
        }

        // Wakes getNext if it is waiting on an empty list or on a later head, because the new node
        // may now be first.
        notify();
    }

    /**
     * Blocks until the head node is due, then unlinks and returns it. After every wake-up it reads
     * the head again, because insert may have placed an earlier node in front.
     */
    private synchronized waitNode getNext()
    {
        waitNode node = null;
        while (node == null)
        {
            node = waiters;
            if (node == null)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ie){}
                continue;
            }

            long now = System.currentTimeMillis();
            if (now < node.popTime)
            {
                // The time left until the head is due; it is always positive here, so wait(now)
                // does not mean waiting forever.
                now = node.popTime - now;
                node = null;
                try
                {
                    wait(now);
                }
                catch (InterruptedException ie){}
                continue;
            }

            waiters = node.next;
            node.next = null;
        }

        return node;
    }

    private class waitNode
    {
        GenericWaiter waiter;
        waitNode next = null;
        long popTime;
        int interval;
        int retries;

        public waitNode(GenericWaiter waiter, int interval, int retries)
        {
            this.waiter = waiter;
            // An interval of 0 is replaced by 1000 ms.
            this.interval = (interval == 0) ? 1000 : interval;
            this.retries = retries;
        }

        /**
         * Calls waiter.isDone once per check; the non-short-circuit | evaluates both sides. With
         * retries 3 and the condition never met, the third check counts retries down to 0, reports
         * done(false) and ends polling. INFINITE keeps polling until the condition is met.
         */
        public boolean isDone()
        {
            boolean conditionMet = waiter.isDone();
            // Also done once the retry count runs out, unless it is INFINITE
            boolean done = conditionMet | ((retries == GenericPoller.INFINITE) ? false : (--retries <= 0));
            if (done)
                waiter.done(conditionMet);

            return done;
        }
    }
    /**
     * Head of the list ordered by popTime; it is read and changed only inside synchronized
     * methods.
     */
    private waitNode waiters = null;
}
