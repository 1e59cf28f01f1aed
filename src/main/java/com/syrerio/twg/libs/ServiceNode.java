package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/** The base class which implements a Tivoli Service Node.
  */

public class ServiceNode implements Runnable {
/**
 * Shared by every node in the process; set once through SetServiceNodeFactory or by the first
 * attached implementation.
 */
private static ServiceNodeImplFactory svcnode_factory;
private ServiceNodeImpl svcnode;
private boolean raw;
private CommandList list;
/**
 * Guards list; every read and relink of the pending list takes this lock.
 */
private Object listsem;
/**
 * Both in milliseconds. period_interval 0 means no periodic callback, and period_timer is the time
 * left until the next call.
 */
private int period_interval, period_timer;
private boolean is_active;
private String name;
private boolean own_thread;
private Thread our_thread;
private boolean is_idle, is_dead;
/**
 * Held buffers, newest first, replayed by SetActive(true).
 */
CommandWaitList waitlist;
private ThreadGroup our_tg;
ObjectQueue queue;

/**
 * Milliseconds of consecutive empty timed waits before an owned thread in a non-daemon group
 * exits.
 */
private static final int IDLE_TIMEOUT = 10000;
private LongKeyTable cmd_debug_strings = new LongKeyTable();

/**
 * Non-raw nodes keyed by name, used to route local sends.
 */
private static Hashtable svcnode_list = new Hashtable();

public static final int SVCNODE_ENABLE_TRACING_CMD         = -74063;

public static final int SVCNODE_DISABLE_TRACING_CMD        = -74062;

public static final int SVCNODE_GET_STATUS_CMD             = -74061;

public static final int SVCNODE_KILL_SERVICE_CMD           = -74060;


private LongKeyTable cmd_recv_listeners;
private CommandReceivedListener def_cmd_recv_listener;

private static final boolean isCommandTraceEnabled = false;
private static final boolean forceAttemptLocalSend = false;
private static final boolean forceSendCommandInternal = false;


// help class for the command list .. the command list keeps track of commands
// which are waiting a reply from the remote machine.
private static class CommandList {
/**
 * Pending commands form a singly linked list, newest first. wait is set by a session WAITING
 * notification.
 */
public CommandList next;
public Command cmd;
public boolean wait;
public CommandList(Command c) {
    cmd = c;
    next = null;
    wait = false;
}
}


// class for a list of command buffers which arrive from the net but can't be
// processed until the service node becomes active.  these are queued until
// SetActive() is called.
private static class CommandWaitList {
public CommandWaitList next;
public byte[] data;
public int start, length;
public CommandWaitList(byte[] d, int s, int l) {
    data = d;
    start = s;
    length = l;
    next = null;
}
}




// named queue objects.  derived from object so they can be looked at
// for type in ProcessCommands().
private static class BufferQueueObject {
public byte[] data;
public int start, length;
public BufferQueueObject(byte[] d, int s, int l) {
    data = d;
    start = s;
    length = l;
}
}

private static class CommandFailQueueObject {
public long cmd_id, rc;
public CommandFailQueueObject(long cid, long r_c) {
    cmd_id = cid;
    rc = r_c;
}
}

private static class UnIdleQueueElement {
public UnIdleQueueElement() {
}
}

private static class DiedQueueElement {
public DiedQueueElement() {
}
}





private boolean SendCommandInternal(Command cmd, boolean is_async) throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
    // Raw nodes only carry plain data, so sending commands is rejected.
    if(raw) {
        throw new ServiceNodeModeException();
    }
    String cmd_deb = (String) cmd_debug_strings.FindObject(cmd.CommandCode());
    if(cmd_deb != null)
        cmd.setCommandCodeDebugString(cmd_deb);
    ServiceNodeImpl sn = svcnode;
    // Even when closed, the completion routine runs before the exception is thrown, so code
    // waiting on completion is released.
    if(is_dead || sn == null) {
        cmd.SetReturnCode(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL);
        int debug_index = ServiceThread.pushDebugObject(cmd);
        ServiceThread.pushDebugObject("Calling cmd.CommandComplete() due to dead ServiceNode");
        cmd.CommandComplete();
        ServiceThread.popDebugObjectsUpToIndex(debug_index);
        throw new ServiceNodeClosedException();
    }

    cmd.SetReturnAddress(this.Name());

    ////// create a flat command buffer for the command
    byte[] buf = cmd.MakeFlatInputBuffer(0);
    // A packet that cannot be built is reported through the return code, not an exception; nothing
    // has been linked yet.
    if(buf == null) {
        cmd.SetReturnCode(Command.CMDRET_CREATE_CMDPKT_FAILED);
        int debug_index = ServiceThread.pushDebugObject(cmd);
        ServiceThread.pushDebugObject("Calling cmd.CommandComplete() due to error in MakeFlatInputBuffer");
        cmd.CommandComplete();
        ServiceThread.popDebugObjectsUpToIndex(debug_index);
        return true;
    }

    // The timeout is adjusted before linking, so the timer never reads the unadjusted value.
    cmd.SetTimeOut(sn.GetFactory().GetGlobalTimeout(cmd.DestinationAddress(), cmd.TimeOut()));

    ////// put the command in the list of waiting commands
    CommandList cl;
    // The entry is linked before the buffer goes out, so a reply processed on the service thread,
    // however quickly, finds it.
    synchronized(listsem) {
        cl = new CommandList(cmd);
        cl.next = list;
        list = cl;
    }

    boolean ok = false;

    // The command's monitor is held from the send through wait(). Replies, failures, timeouts and
    // Close all complete the command and call notifyAll under this same monitor, so none can land
    // between the send and the wait; wait() releases the monitor.
    synchronized(cmd) {
        try {
            if(SendBuffer(buf, 0, buf.length)) {
                ok = true;
            } else {
                synchronized(listsem) {
                    // The entry is unlinked only if still present, because the timer or Close may
                    // already have removed and completed it.
                    CommandList walk = list;
                    CommandList clprev = null;
                    for(;walk!=cl && walk!=null; walk=walk.next) {
                        clprev = walk;
                    }
                    if(walk == cl) {
                        if(clprev == null) {
                            list = cl.next;
                        } else {
                            clprev.next = cl.next;
                        }
                    }
                }
                cmd.SetReturnCode(Command.CMDRET_SEND_BUFFER_FAILED | Command.CMD_SENDER_FLAG);
                int debug_index = ServiceThread.pushDebugObject(cmd);
                ServiceThread.pushDebugObject("Calling cmd.CommandComplete() due to error in SendBuffer");
                cmd.CommandComplete();
                ServiceThread.popDebugObjectsUpToIndex(debug_index);
            }
        } catch(ServiceNodeException s) {
            synchronized(listsem) {
                CommandList walk = list;
                CommandList clprev = null;
                for(;walk!=cl && walk!=null; walk=walk.next) {
                    clprev = walk;
                }
                if(walk == cl) {
                    if(clprev == null) {
                        list = cl.next;
                    } else {
                        clprev.next = cl.next;
                    }
                }
            }
            if(s instanceof ServiceNodeClosedException) {
                cmd.SetReturnCode(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL);
            } else {
                // The low 8 bits of the code parsed from the exception text are merged in; for
                // example 0x1234 contributes 0x34.
                cmd.SetReturnCode(Command.CMDRET_SEND_BUFFER_FAILED | Command.CMD_SENDER_FLAG | (s.getRCFromExceptionText() & 0xFF));
            }
            int debug_index = ServiceThread.pushDebugObject(cmd);
            ServiceThread.pushDebugObject(s);
            ServiceThread.pushDebugObject("Calling cmd.CommandComplete() due to exception in SendBuffer");
            cmd.CommandComplete();
            ServiceThread.popDebugObjectsUpToIndex(debug_index);
            // Only the closed case propagates. Other send exceptions are reported in the return
            // code, and the method still returns true.
            if(s instanceof ServiceNodeClosedException) {
                throw s;
            }
        }

        // Starts a thread or wakes an idle one, so the pending entry is timed and its reply is
        // dequeued.
        synchronized(queue) {
            startIfNeeded();
        }

        ////// if this is a synch. command, wait for it to complete
        if(!is_async && ok) {
            // Waits only after a successful send; on failure the command has already been
            // completed above.
            cmd.wait();
        }
    }

    // A synchronous caller woken by Close gets the closure as an exception as well as in the
    // return code.
    if(is_dead) {
        throw new ServiceNodeClosedException();
    }
    return true;
}

private boolean sendCommandLocal(Command cmd, ServiceNode dest, boolean is_async)
throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {

    boolean success = true;

    if (dest == null) {
        throw new ServiceNodeException("Destination ServiceNode is null.");
    }

    if (raw) {
        throw new ServiceNodeModeException();
    }

    // use java version of C++ inUse flag TWGCommand::inUse to detect recursive access of cmd.
    if(cmd.isInUse()) {
       return false;
    }
    cmd.setInUseFlag();

    // As on the network path, completion runs before the closed exception is thrown.
    if(is_dead || svcnode == null) {
        cmd.SetReturnCode(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL);
        cmd.CommandComplete();
        cmd.setCompleteFlag();
        throw new ServiceNodeClosedException();
    }

    cmd.SetNewID();   // Stick unique ID in the command before use.

    cmd.SetTimeOut(svcnode.GetFactory().GetGlobalTimeout(cmd.DestinationAddress(), cmd.TimeOut()));

    // The receiving node uses this to queue the reply straight back to this node instead of
    // sending it over the network.
    cmd.setSenderServiceNode(this);

    cmd.SetReturnAddress(this.Name());

    cmd.setCmdTypeInput();

    // put the commmand in the list of waiting commands
    CommandList cl;
    synchronized(listsem) {
        cl = new CommandList(cmd);
        cl.next = list;
        list = cl;
    }

    synchronized(cmd) {
        cmd.ResetOutput();    // Make sure that output data is clean before executing a command.

        try {
            // The command runs on the destination's thread. The reply returns through this node's
            // queue as an output command, and handling it completes the command and notifies this
            // wait.
            dest.EnqueueLocalCommand(cmd);

            // Starts or wakes this node's thread so the entry is timed and the reply is dequeued.
            synchronized(queue) {
                startIfNeeded();
            }

            // if this command is to be sent synchronously, wait for it to come back.
            if(!is_async) {
                cmd.wait();
            }
        } catch(ServiceNodeClosedException snce) {
            // The destination is closed, so the entry is unlinked and the command completed here,
            // and the method returns false.
            synchronized(listsem) {
                CommandList walk = list;
                CommandList clprev = null;
                for(;walk!=cl && walk!=null; walk=walk.next) {
                    clprev = walk;
                }
                if(walk == cl) {
                    if(clprev == null) {
                        list = cl.next;
                    } else {
                        clprev.next = cl.next;
                    }
                }
                cmd.SetReturnCode(Command.CMDRET_ENQUEUE_LOCAL_FAILED);
                cmd.CommandComplete();
                cmd.setCompleteFlag();
                success = false;
            }
        }
    }

    return success;
}

/** Create a TSN service node with the specified name.
  * @param sn_nm The name of the service node to be created. This string is
  * used by the TSN protocol to identify the service node on the network. If
  * sn_nm is null, the name is taken from the created service node implementation.
  * @param make_thrd If the value of this parameter is true, a new
  * thread is created to call ProcessCommands to monitor and receive data
  * on this ServiceNode. If the value of this parameter is false, you must
  * call ProcessCommands yourself in a thread already created by your
  * application.
  * @param is_raw If true, received data is passed to ReceiveData instead of
  * being processed as commands
  * @param is_active If false, received commands are queued until SetActive(true)
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeClosedException  Service node is closed
  * @exception ServiceNodeException General service node exception
  */
public ServiceNode(String sn_nm, boolean make_thrd, boolean is_raw, boolean is_active) throws BadServiceNodeImplException, ServiceNodeClosedException, ServiceNodeException {

    // SetServiceNodeFactory must have been called before any node is created this way.
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }

    raw = is_raw;
    this.is_active = is_active;
    is_dead = false;
    period_interval = 0;
    period_timer = 0;
    this.name = sn_nm;
    listsem = new Object();
    own_thread = make_thrd;
    our_thread = null;
    is_idle = false;
    def_cmd_recv_listener = null;
    cmd_recv_listeners = null;
    queue = new ObjectQueue();

    // attempt to create the local service node
    svcnode = svcnode_factory.CreateServiceNode(name);

    if(svcnode != null) {

        // Now tell the ServiceNodeImpl what ServiceNode object is its parent wrapper object
        svcnode.SetServiceNode(this);

        // A null name is replaced by the implementation's name before the node is registered under
        // it.
        if(name == null)
            name = svcnode.Name();

        our_tg = Thread.currentThread().getThreadGroup();

        // put this service node in the global master service node list
        if(!raw) {
            // Raw nodes stay out of the registry, so SendLocalCommand and SendLocalAsyncCommand
            // never route commands to them.
            svcnode_list.put(name, this);
        }

        // In a daemon thread group the processing thread starts at once. Otherwise it starts on
        // the first enqueue or the first positive SetPeriodicCallback.
        if(our_tg.isDaemon()) {
            startIfNeeded();
        }
       
    } else {
        throw new ServiceNodeClosedException();
    }
}

/** Create a TSN service node with the specified name.
 *  Assumes the service node is active.
  * @param sn_nm The name of the service node to be created, or null
  * @param make_thrd If true, a new thread is created to call ProcessCommands
  * @param is_raw If true, received data is passed to ReceiveData
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeClosedException  Service node is closed
  * @exception ServiceNodeException General service node exception
  */
public ServiceNode(String sn_nm, boolean make_thrd, boolean is_raw) throws BadServiceNodeImplException, ServiceNodeClosedException, ServiceNodeException {
   this(sn_nm, make_thrd, is_raw, true);
}


/** Create a TSN service node with the specified name.
 *  Assumes the service node is not raw and is active.
  * @param sn_nm The name of the service node to be created, or null
  * @param make_thrd If true, a new thread is created to call ProcessCommands
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeClosedException  Service node is closed
  * @exception ServiceNodeException General service node exception
  */
public ServiceNode(String sn_nm, boolean make_thrd) throws BadServiceNodeImplException, ServiceNodeClosedException, ServiceNodeException {
    this(sn_nm, make_thrd, false, true);
}


/** Create a TSN service node with the specified name.
 *  Assumes the service node is not raw and is active.
 *  Has ProcessCommands() called in a separate thread.
  * @param sn_nm The name of the service node to be created, or null
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeClosedException  Service node is closed
  * @exception ServiceNodeException General service node exception
  */
public ServiceNode(String sn_nm) throws BadServiceNodeImplException, ServiceNodeClosedException, ServiceNodeException {
    this(sn_nm, true, false, true);
}


/** Create a TSN service node with a name derived by the service node implementation.
 *  Assumes the service node is not raw and is active.
 *  Has ProcessCommands() called in a separate thread.
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeClosedException  Service node is closed
  * @exception ServiceNodeException General service node exception
  */
public ServiceNode() throws BadServiceNodeImplException, ServiceNodeClosedException, ServiceNodeException {
    this(null, true, false, true);
}

/**
 * Attach to an existing service node.  In other words, this call is like the
 * normal constructor but instead of creating a new service node, we just use
 * the given object representing the basic service node.  The implementation's
 * factory must match the current factory, or becomes the current factory if
 * none has been set.
 */
public ServiceNode(ServiceNodeImpl impl, boolean is_raw, boolean make_thrd) throws ServiceNodeClosedException {

    if(svcnode_factory != null) {
        // An implementation from a different factory is rejected; the first attached
        // implementation sets the factory when none is set.
        if(svcnode_factory != impl.GetFactory()) {
            throw new ServiceNodeClosedException();
        }
    } else {
        svcnode_factory = impl.GetFactory();
    }

    svcnode = impl;

    raw = is_raw;
    is_dead = false;
    period_interval = 0;
    period_timer = 0;
    is_active = true;
    listsem = new Object();
    own_thread = make_thrd;
    our_thread = null;
    is_idle = false;
    queue = new ObjectQueue();
    cmd_recv_listeners = null;
    def_cmd_recv_listener = null;

    // Now tell the ServiceNodeImpl what ServiceNode object is its parent wrapper object
    svcnode.SetServiceNode(this);

    name = svcnode.Name();

    our_tg = Thread.currentThread().getThreadGroup();

    // put this service node in the global master service node list
    if(!raw) {
        svcnode_list.put(name, this);
    }

    if(our_tg.isDaemon()) {
        startIfNeeded();
    }

}
/**
 * This is the same as the other constructor except that we assume that
 * we should NOT be running "raw" and that a Thread is created in which to run.
 */
public ServiceNode(ServiceNodeImpl i) throws ServiceNodeClosedException {
    this(i, false, true);

}


/** Close this service node.
  */
public synchronized boolean Close() throws ServiceNodeException {
    // Stays true when the implementation was already dead or already detached.
    boolean rc = true;
    int dbg_index;

    // The node leaves the registry first, so local sends stop finding it.
    svcnode_list.remove(name);
    dbg_index = ServiceThread.pushDebugObject("Doing Close()");
    if(svcnode != null) {
        // With is_dead set, the implementation is already gone and is not closed again.
        if(!is_dead)
            rc = svcnode.Close();

        svcnode.SetServiceNode(null);
        svcnode = null;

        // Wakes the processing loop, which then sees svcnode null and exits. This is queued only
        // while an implementation was attached, so repeated Close calls add nothing.
        DiedQueueElement diedObj = new DiedQueueElement();
        synchronized(queue) {
            queue.enqueue(diedObj);
            startIfNeeded();
        }

    }

    if(cmd_recv_listeners != null) {
        cmd_recv_listeners.EmptyTable();
        cmd_recv_listeners = null;
    }
    def_cmd_recv_listener = null;

    // Pending commands are detached under listsem and completed outside it. Each completes under
    // its own monitor with notifyAll, releasing synchronous senders blocked in wait().
    CommandList list;
    synchronized(listsem) {
        list = this.list;
        this.list = null;
    }
    while(list != null) {
        list.cmd.SetReturnCode(Command.CMDRET_NO_LOCAL_SVCNODE_IMPL);
        synchronized(list.cmd) {
            int debug_index = ServiceThread.pushDebugObject(list.cmd);
            ServiceThread.pushDebugObject("Calling cl.cmd.CommandComplete() due to closing of service node");
            list.cmd.CommandComplete();
            list.cmd.setCompleteFlag();
            ServiceThread.popDebugObjectsUpToIndex(debug_index);
            list.cmd.notifyAll();
        }
        CommandList finished = list;
        list = list.next;
        finished.next = null;
    }
    ServiceThread.popDebugObjectsUpToIndex(dbg_index);
    return rc;
}

/** Return the name of the service node.
  *
  * Because service node names may have been automatically created, you can
  * call this member to get the service node's name. If the service node was
  * opened with a non-null name string, this will return the same name string.
  * @return The name of the service node
  */
public String Name() throws ServiceNodeClosedException {
    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    } else {
        return name;
    }
}

public String toString() {
    return getClass().getName() + "[name=" + name + ", raw=" + raw + ", is_active=" + is_active + ", is_dead=" + is_dead + ", is_idle=" + is_idle +"]";
}


/** Create the service node.
  * @return A True if the service node was successfully created
  */
public boolean Create() {
    if(svcnode != null) {
        return true;
    } else {
        return false;
    }
}


/** Get the service node mode.
  * @return Returns true if rawmode, otherwise false
  */
public boolean IsRawMode() throws ServiceNodeClosedException {
    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    } else {
        return raw;
    }
}

/** Callback to receive a command object.
  * @param cmd Pointer to the command object which will be received
  * @return If true is returned, the connection will be kept open
  */
public boolean CommandReceived(Command cmd) {
    // Returning false closes the node after any reply has been sent.
    return true;
}

/** Start batch processing of commands.
  * If threads were specified for this service node (make_thrd == true in the
  * constructor) you do not need to call this method.
  * @exception InterruptedException Received an InterruptedException
  * @exception ServiceNodeException Error in service node
  */
public void ProcessCommands() throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
    long cur_t, new_t, idle_timer = 0;
    int elapsed, debug_index;
    Object obj;
    CommandList cl, prev;
    boolean self_term = false;
    boolean force_no_elapsed;

    // A node driven by the caller's own thread is activated on entry, which also replays commands
    // held while inactive.
    if(!own_thread) {
        this.SetActive(true);
    }

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    debug_index = ServiceThread.pushDebugObject("Calling ThreadInit()");
    ThreadInit();
    ServiceThread.popDebugObjectsUpToIndex(debug_index);

    try {

        cur_t = System.currentTimeMillis();
        // The loop ends once Close has cleared svcnode. This happens after a DiedQueueElement,
        // after a listener or callback returns false, or after a Close call from another thread.
        for(;svcnode != null;) {
            // wait for commands on the queue
            synchronized(queue) {
                // if we are running in our own non-daemon thread, or timers are pending,
                // wait with a timeout so our thread can "die" if there is nothing going
                // on for a bit; otherwise block until something is queued.
                if((own_thread && !our_tg.isDaemon()) || period_interval != 0 || list != null) {
                    // The 2000 ms bound limits how late timeouts and periodic callbacks run, since
                    // InternalTimeElapsed is reached only once per pass.
                    obj = queue.dequeue(2000);
                    force_no_elapsed = false;
                } else {
                    // is_idle is true only during this untimed wait. startIfNeeded checks it and
                    // enqueues an UnIdleQueueElement, so the loop wakes and picks its wait mode
                    // again, for example once a command enters the pending list.
                    is_idle = true;
                    obj = queue.dequeue();
                    is_idle = false;
                    // Time spent in the untimed wait is not charged to timers. cur_t still
                    // advances below, but InternalTimeElapsed is skipped for this pass, so a
                    // command sent after a long idle spell does not start with that spell
                    // deducted.
                    force_no_elapsed = true;
                }

                if(obj == null && own_thread && !our_tg.isDaemon() && period_interval == 0 && list == null) {
                    // cur_t was set at the end of the previous pass, so each empty pass adds
                    // roughly one 2000 ms wait. The sum must exceed IDLE_TIMEOUT, which takes
                    // about six consecutive empty waits.
                    idle_timer += (System.currentTimeMillis() - cur_t);
                    if(idle_timer > IDLE_TIMEOUT) {
                        // time to "die"
                        our_thread = null;
                        // self_term keeps the finally block from closing the node. An idle exit
                        // leaves the node open and only runs ThreadTerm.
                        self_term = true;
                        return;
                    }
                } else {
                    idle_timer = 0;
                }
            }

            if(obj != null) {
                // process this object on the queue
                // if this is the a data buffer object, process as buffer data
                if(obj instanceof BufferQueueObject) {
                    BufferQueueObject bufObj = (BufferQueueObject) obj;
                    try {
                        // A buffer whose processing throws is dropped with a message, and the loop
                        // keeps running.
                        InternalDataReceive(bufObj.data, bufObj.start, bufObj.length);
                    } catch(Exception e) {
                        // a packet that can't be processed is discarded
                        System.err.println("An invalid packet was received and discarded."); 
                    }
                    bufObj = null;
                } else if(obj instanceof Command) {
                    // a command passed locally from another service node
                    try {
                        InternalCommandReceive((Command) obj);
                   
                    } catch(Exception e) { 
                        // a command that can't be processed is discarded
                        System.err.println("An invalid packet was received and discarded."); 
                    }
                   
                } else if(obj instanceof CommandFailQueueObject) {
                    CommandFailQueueObject cf = (CommandFailQueueObject) obj;

                    // mark the command as in error and put in dispatched list
                    debug_index = ServiceThread.pushDebugObject(new StringBuffer().append("Processing failed command, rc=").append(cf.rc).toString());
                    // The failure is matched by command ID. If no pending entry has that ID,
                    // because it already timed out, was answered or was closed, the failure is
                    // ignored. After the walk, cl is the matched entry or null.
                    synchronized(listsem) {
                        cl = list;
                        prev = null;
                        boolean done;
                        if(cl != null) {
                            done = false;
                        } else {
                            done = true;
                        }
                        while(!done) {
                            if(cl.cmd.CmdId() == cf.cmd_id) {
                                if(prev == null) {
                                    list = cl.next;
                                } else {
                                    prev.next = cl.next;
                                }
                                done = true;
                            } else {
                                prev = cl;
                                cl = cl.next;
                            }
                            if(cl == null) {
                                done = true;
                            }
                        }
                    }
                    if(cl != null) {
                        cl.cmd.SetReturnCode(cf.rc);
                        synchronized(cl.cmd) {
                            ServiceThread.pushDebugObject(cl.cmd);
                            cl.cmd.CommandComplete();
                            cl.cmd.setCompleteFlag();
                            ServiceThread.popDebugObject();
                            cl.cmd.notifyAll();
                        }
                    }
                    cf = null;
                    cl = null;
                    prev = null;
                    ServiceThread.popDebugObjectsUpToIndex(debug_index);
                } else if(obj instanceof UnIdleQueueElement) {
                    // nothing to do; it only wakes the idle wait so the loop runs again
                } else if(obj instanceof DiedQueueElement) {
                    // is_dead is set before Close so that Close skips svcnode.Close(); the
                    // implementation is what reported the death.
                    is_dead = true;
                    synchronized(this) {
                        if(svcnode != null)
                            this.Close();
                    }
                }
                obj = null;
            }

            new_t = System.currentTimeMillis();
            elapsed = (int) (new_t - cur_t);
            cur_t = new_t;
            if(elapsed != 0 && !force_no_elapsed) {
                InternalTimeElapsed(elapsed);
            }
        }
        
    } finally {
        // close the service node unless the thread ended itself because it was idle
        synchronized(this) {
            if(svcnode != null && !self_term) {
                this.Close();
            }
        }

        // call ThreadTerm in the same way that ThreadInit was called
        debug_index = ServiceThread.pushDebugObject("Calling ThreadInit()");
        ThreadTerm();
        ServiceThread.popDebugObjectsUpToIndex(debug_index);
    }
}

/** Insert a received buffer onto the queue for dispatching.
* @param data Buffer containing the raw data which was received
* @param start Offset of the data in the buffer
* @param length Number of bytes received
*/
public void EnqueueReceiveBuffer(byte[] data, int start, int length) throws ServiceNodeClosedException {
    BufferQueueObject o;

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    // enqueue the buffer for dispatching
    o = new BufferQueueObject(data, start, length);
    // The array is queued as given, not copied, and is processed later on the processing thread.
    synchronized(queue) {
        queue.enqueue(o);
        startIfNeeded();
    }
}

/** private method to insert a received command onto the queue while processing
* local (same system) commands.
* @param cmd Command which was received
*/
private void EnqueueLocalCommand(Command cmd) throws ServiceNodeClosedException {

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    // enqueue the command for dispatching
    synchronized(queue) {
        queue.enqueue(cmd);

        startIfNeeded();
    }

}

/** Insert a failed command onto the queue while processing received data.
* @param cmd_id ID of the command which failed
* @param rc Reason code returned from the failed command
*/
public void EnqueueCommandFail(long cmd_id, long rc) throws ServiceNodeClosedException {

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    CommandFailQueueObject failObj = new CommandFailQueueObject(cmd_id, rc);
    synchronized(queue) {
        queue.enqueue(failObj);
        startIfNeeded();
    }
}

/** method to enqueue an object which represents the death of the sn.
*/
void EnqueueServiceNodeDeath() throws ServiceNodeClosedException {

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    // The processing loop sets is_dead on this element and closes the node.
    DiedQueueElement diedObj = new DiedQueueElement();
    synchronized(queue) {
        queue.enqueue(diedObj);
        startIfNeeded();
    }
}

private void startIfNeeded() {
    // Starts the processing thread when this node owns one and none is running; otherwise it only
    // wakes a loop in its untimed wait. For a node with own_thread false, waking is all it does.
    if(own_thread && our_thread == null) {
        our_thread = new ServiceThread(our_tg, this, new StringBuffer().append("ServiceNode <").append(name).append(">").toString());
        if(name.equals("TWGServer")) {
            // Higher than Thread.NORM_PRIORITY, which is 5.
            our_thread.setPriority(7);
        }
        our_thread.start();
    } else if(is_idle) {
        queue.enqueue(new UnIdleQueueElement());
    }
}


/** Determine if the connections to the specified remote service node exists.
  * @param name Name of the remote service node
  * @return If true the connection exists or if false does not exist
  */
public static boolean ConnectionActive(String name) throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    return svcnode_factory.ConnectionActive(name);
}

/** Send an asynchronous command to a service node.
  * Returns once the command buffer has been sent; the command's
  * completion routine is called when the reply arrives or an error occurs.
  *
  * @param cmd Pointer to the command structure to be sent
  * @return Returns true; errors are reported in the command's return code
  * @exception ServiceNodeClosedException Error: service node is closed
  * @exception ServiceNodeException Error in service node
  * @exception InterruptedException Received an InterruptedException
  */
public boolean SendAsynchCommand(Command cmd) throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
    return SendCommandInternal(cmd, true);
}

/** Send a synchronous command to a service node.
  * Waits until the reply arrives or an error occurs; the command's
  * completion routine is called before this returns.
  *
  * @param cmd Pointer to the command structure to be sent
  * @return Returns true; errors are reported in the command's return code
  * @exception ServiceNodeClosedException Error: service node is closed
  * @exception ServiceNodeException Error in service node
  * @exception InterruptedException Received an InterruptedException
  */
public boolean SendCommand(Command cmd) throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
    return SendCommandInternal(cmd, false);
}

/**
 * Like SendAsynchCommand except uses
 * local processing if destination system is the same as
 * this system.
 * <p>
 * @param cmd The command to be sent
 * @return returns true if command was successfully sent
 * @exception ServiceNodeClosedException if this ServiceNode is closed
 * @exception ServiceNodeException if errors or alternative results occur 
 */
public boolean SendLocalAsyncCommand(Command cmd)
throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
  // An address containing "::" always takes the network path. Otherwise the destination name is
  // looked up in the registry, and names not found there also go over the network.
  if (cmd.DestinationAddress().indexOf("::") != -1 ) {
     // An address containing "::" names a remote system.
     // Let SendCommandInternal() handle it.
     return SendCommandInternal(cmd, true);
  } else {
     // look for a ServiceNode with this name on this system.
     ServiceNode destServiceNode = (ServiceNode)svcnode_list.get(cmd.DestinationAddress());
     if (destServiceNode == null) {  // not a local service node
         return SendCommandInternal(cmd, true);
     } else {
        // sendCommandLocal is the proper case.
        return sendCommandLocal(cmd, destServiceNode, true);
     }
  }
}

/**
 * Like SendCommand except uses
 * local processing if destination system is the same as
 * this system.
 * <p>
 * @param cmd The command to be sent
 * @return returns true if command was successfully sent
 * @exception ServiceNodeClosedException if this ServiceNode is closed
 * @exception ServiceNodeException if errors or alternative results occur 
 */
public boolean SendLocalCommand(Command cmd)
throws ServiceNodeClosedException, ServiceNodeException, InterruptedException {
  if (cmd.DestinationAddress().indexOf("::") != -1 ) {
     // An address containing "::" names a remote system.
     // Let SendCommandInternal() handle it.
     return SendCommandInternal(cmd, false);
  } else {
     // look for a ServiceNode with this name on this system.
     ServiceNode destServiceNode = (ServiceNode)svcnode_list.get(cmd.DestinationAddress());
     if (destServiceNode == null) {  // not a local service node
         return SendCommandInternal(cmd, false);
     } else {
        // sendCommandLocal is the proper case.
        return sendCommandLocal(cmd, destServiceNode, false);
     }
  }
}

/** Application initialization.
  * Called at the start of ProcessCommands before any commands are
  * processed. Does nothing by default.
  */
public void ThreadInit() {
}

/** Application termination.
  * Called when ProcessCommands finishes, after the service node
  * has been closed. Does nothing by default.
  */
public void ThreadTerm() {
}

/** Return a postponed reply.
  * @param cmd Pointer to the command structure to be returned
  * @return Returns true if the command was returned
  * @exception ServiceNodeClosedException Error: service node is closed
  * @exception ServiceNodeException  Error in service node
  */
public boolean SendPostponedReply(Command cmd) throws ServiceNodeClosedException, ServiceNodeException {
    boolean rc = false;

    ServiceNodeImpl sn = svcnode;
    if(sn == null) {
        throw new ServiceNodeClosedException();
    }
    if(raw) {
        throw new ServiceNodeModeException();
    }
    synchronized(cmd) {
        // Only postponed commands are answered; for any other command the method returns false.
        if(cmd.IsPostponedReply()) {
            // A local sender gets the reply on its queue as an output command.
            if (cmd.getSenderServiceNode() != null) {
                cmd.SetDestinationAddress(cmd.ReturnAddress());
                cmd.SetReturnAddress(sn.Name());
                cmd.setCmdTypeOutput();
                cmd.getSenderServiceNode().EnqueueLocalCommand(cmd);
                rc = true;
            } else {
                cmd.SetReturnAddress(sn.Name());
                // A remote sender gets the flat output buffer; if it cannot be built, the result
                // stays false.
                byte[] dat = cmd.MakeFlatOutputBuffer(0);
                if(dat != null) {
                    rc = SendBuffer(dat, 0, dat.length);
                }
            }
        }
    }
    return rc;
}

/** Callback to receive data when the service node is in raw mode.
  * @param data The received data
  * @param start The position of the data in the buffer
  * @param length The number of bytes received
  */
public void ReceiveData(byte[] data, int start, int length) {
}

/** Send a buffer of data to the SNI.
  * @param data The data to be sent
  * @param start The position in the data buffer to start
  * @param length The number of bytes to be sent
  * @exception ServiceNodeClosedException Error: service node is closed
  * @exception ServiceNodeException  Error in service node
  */
public boolean SendBuffer(byte[] data, int start, int length) throws ServiceNodeClosedException, ServiceNodeException {

    ServiceNodeImpl sn = svcnode;
    if(sn == null) {
        throw new ServiceNodeClosedException();
    }
    return sn.SendBuffer(data, start, length);
}

/** Set the network timeout value.
  * @param msec The global timeout in milliseconds
  */
public static void SetGlobalNetworkTimeout(int msec) throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    svcnode_factory.SetGlobalTimeout(msec);
}

/** Get the local machine's computer name.
  * @return The system name
  * @exception BadServiceNodeImplException
  * @exception ServiceNodeException
  */
public static String LocalSystemName() throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    return svcnode_factory.LocalSystemName();
}

/** Set the local machine's computer name.
  * @param sysname Sets the System's name in the SniFactory.
  * @exception BadServiceNodeImplException
  * @exception ServiceNodeException
  */
public static void SetLocalSystemName(String sysname) 
 throws BadServiceNodeImplException, ServiceNodeException {
    // Try and set the system name in the Factory
    
    if (svcnode_factory == null)
       throw new BadServiceNodeImplException();
     
    svcnode_factory.SetLocalSystemName(sysname);
}

/** Get first mac address for the local machine's network card.
  * @return The MAC address.
  * @exception BadServiceNodeImplException
  * @exception ServiceNodeException
  */
public static byte[] LocalMACAddress() throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    return svcnode_factory.LocalMACAddress();
}

/** Get an array of mac address for each of the local machine's network cards.
  * @return The MAC addresses.
  * @exception BadServiceNodeImplException
  * @exception ServiceNodeException
  */
public static byte[][] LocalMacAddressList() throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    return svcnode_factory.LocalMacAddressList();
}

/**
 * Get a unique ID for the system the service node is running on.
 */
public static byte[] LocalUniqueID() throws BadServiceNodeImplException, ServiceNodeException {
   if (svcnode_factory == null)
      throw new BadServiceNodeImplException();
   
   return svcnode_factory.LocalUniqueID();
}



/** Called once per period set with SetPeriodicCallback.
  * @return If false is returned, the service node is closed
  */
public boolean PeriodicCallback() {
    return true;
}

/** Set/Enable notification of period callback.
  * @param msec Period in milliseconds between calls to PeriodicCallback
  */
public synchronized void SetPeriodicCallback(int msec) throws ServiceNodeClosedException {

    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }
    // 0 disables the callback. Any new value restarts the countdown at the full interval.
    period_interval = msec;
    period_timer = msec;
    // A positive interval starts or wakes the thread so that the timed wait is used.
    if(msec > 0) {
        synchronized(queue) {
            startIfNeeded();
        }
    }
}

/** Register as service base through the service node factory.
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeException General service node exception
  */
public static void RegisterAsServiceBase() throws BadServiceNodeImplException, ServiceNodeException {

    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    svcnode_factory.RegisterAsServiceBase();
}

/** Get the service node feature flags.
  * @return The feature flag bits
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeException General service node exception
  */
public static int GetFeatureFlags() throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    return svcnode_factory.GetFeatureFlags();
}


/** Set the service node feature flags.
  * @param flags The feature flag bits
  * @exception BadServiceNodeImplException State error: service node factory not set
  * @exception ServiceNodeException General service node exception
  */
public static void SetFeatureFlags(int flags) throws BadServiceNodeImplException, ServiceNodeException {
    if(svcnode_factory == null) {
        throw new BadServiceNodeImplException();
    }
    svcnode_factory.SetFeatureFlags(flags);
}

/** Set the service node active state.
  * Activating processes any commands queued while inactive.
  * @param active False if the SN is in passive mode, true if active
  */
public synchronized void SetActive(boolean active) throws ServiceNodeClosedException, ServiceNodeException {
    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }

    // Deactivating only sets the flag, and commands arriving afterwards are held until the node is
    // reactivated.
    if(!active) {
        this.is_active = false;
    } else {
        this.is_active = true;
        while(waitlist != null) {

            // Each entry is unlinked before replay, so it is processed once.
            CommandWaitList cwl = waitlist;
            waitlist = cwl.next;

            this.InternalDataReceive(cwl.data, cwl.start, cwl.length);
        }
    }
}

/** Get the service node active state.
  * @return False if the SN is in passive mode, true if active
  */
public boolean IsActive() throws ServiceNodeClosedException {
    if(svcnode == null) {
        throw new ServiceNodeClosedException();
    }
    return is_active;
}

/** Set the current service node factory.
  * @param factory A factory for creating ServiceNodeImpls
  */
public static void SetServiceNodeFactory(ServiceNodeImplFactory factory) {
    // Only the first assignment takes effect, and later calls are ignored while a factory is set.
    if(svcnode_factory == null) {
        svcnode_factory = factory;
    }
}

/** Register a listener for a command (called when the command is received).
  */
public void RegisterCommandListener(long cmd_code, CommandReceivedListener listener) {
    if(cmd_recv_listeners == null) {
        cmd_recv_listeners = new LongKeyTable();
    }
    cmd_recv_listeners.InsertObject(cmd_code, listener);
}

/**
 * Deregister the listener associated with the provided command code.
 * <p>
 * If no listeners are registered, then silently return.
 */  
public void DeregisterCommandListener(long cmd_code) {
	if(cmd_recv_listeners == null) {
	return;
	}
	cmd_recv_listeners.RemoveObject(cmd_code);
}

/**
 * Register the default listener to be called.
 */
public void RegisterDefaultCommandListener(CommandReceivedListener listener) {
    def_cmd_recv_listener = listener;
}

/** 
 * Deregister a previously registered listener for all
 * commands not having their own listener.
 */
public void DeregisterDefaultCommandListener() {
    def_cmd_recv_listener = null;
}


/**
 * Method to get access to the ServiceNodeImplFactory this class uses.
 * @return the current ServiceNodeImplFactory
 */
public static ServiceNodeImplFactory GetServiceNodeFactory() {
    return svcnode_factory;
}

void InternalDataReceive(byte[] dat, int start, int len) throws ServiceNodeClosedException {
	
    if(raw) {
        if(dat != null) {
            ReceiveData(dat, start, len);
        }
        return;
    }

    CmdPacket cmd_pkt = new CmdPacket(dat, start);
    int pkt_type = cmd_pkt.PacketType();

    // packet type 0 is an incoming command
    if(pkt_type == 0) {
        // An inactive node pushes the buffer onto the head of waitlist, so SetActive replays held
        // commands newest first.
        if(!is_active) {
            CommandWaitList cwl = new CommandWaitList(dat, start, len);
            cwl.next = waitlist;
            waitlist = cwl;
        } else {
            Command cmd = new Command(0);
            if(cmd.UseFlatInputBuffer(dat, start)) {
                // dat is cleared so that a postponed command sends nothing here; its reply is sent
                // later through SendPostponedReply.
                dat = null;
                String cmd_deb = (String) cmd_debug_strings.FindObject(cmd.CommandCode());
                if(cmd_deb != null) {
                    cmd.setCommandCodeDebugString(cmd_deb);
                }

                boolean rc;
                synchronized(cmd) {
                    CommandReceivedListener crl = null;
                    // A listener for the command code wins, then the default listener, then
                    // CommandReceived.
                    if(cmd_recv_listeners != null) {
                        crl = (CommandReceivedListener) cmd_recv_listeners.FindObject(cmd.CommandCode());
                    }
                    ServiceThread.pushDebugObject(cmd);
                    if(crl != null) {
                        rc = crl.CommandReceived(this, cmd);
                    } else if(def_cmd_recv_listener != null) {
                        rc = def_cmd_recv_listener.CommandReceived(this, cmd);
                    } else {
                        rc = CommandReceived(cmd);
                    }
                    ServiceThread.popDebugObject();

                    ////// if command has not been postponed, return it to caller
                    if(!cmd.IsPostponedReply()) {
                        cmd.SetReturnAddress(this.Name());
                        dat = cmd.MakeFlatOutputBuffer(0);
                        // If the reply cannot be flattened, the method returns here, before the
                        // check of rc below.
                        if(dat == null) {
                            return;
                        }
                    }
                }
                if(dat != null) {
                    try {
                        SendBuffer(dat, 0, dat.length);
                    } catch(ServiceNodeException s) {
                    }
                    dat = null;
                }

                // stop all processing now if instructed to do so.
                if(!rc) {
                    synchronized(this) {
                        if(svcnode != null) {
                            try {
                                this.Close();
                            } catch(ServiceNodeException s) {
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    } else if(((cmd_pkt.SessionMode() & 4) != 0) &&
              (cmd_pkt.CmdRetCode() == Command.CMDRET_SESS_WAITING ||
               cmd_pkt.CmdRetCode() == Command.CMDRET_SESS_WAIT_DONE)) {
        // session "waiting" / "wait done" notifications for a pending command
        boolean found = false;
        // This branch is tested before the reply branch, so session notifications never reach it.
        // Notifications for unknown IDs are ignored.
        CommandList cl;
        synchronized(listsem) {
            cl = list;
            long cmd_id = cmd_pkt.CmdID();
            while(cl != null && !found) {
                if(cl.cmd.CmdId() == cmd_id) {
                    found = true;
                } else {
                    cl = cl.next;
                }
            }
        }

        if(found) {
            // WAITING marks the entry. WAIT_DONE resends only when that mark was set, recomputing
            // the timeout, and the entry stays pending for the actual reply.
            if(cmd_pkt.CmdRetCode() == Command.CMDRET_SESS_WAITING) {
                ////// if this is a "waiting" response, just set flag
                cl.wait = true;
            } else if(cmd_pkt.CmdRetCode() == Command.CMDRET_SESS_WAIT_DONE) {
                ////// else send command when connection becomes available
                if(cl.wait) {
                    byte[] buf = cl.cmd.MakeFlatInputBuffer(0);
                    if(buf == null) {
                        cl.cmd.SetReturnCode(Command.CMDRET_CREATE_CMDPKT_FAILED);
                        int debug_index = ServiceThread.pushDebugObject(cl.cmd);
                        ServiceThread.pushDebugObject("Calling cl.cmd.CommandComplete() due to error in MakeFlatInputBuffer in sessions");
                        cl.cmd.CommandComplete();
                        cl.cmd.setCompleteFlag();
                        ServiceThread.popDebugObjectsUpToIndex(debug_index);
                        return;
                    }

                    synchronized(cl.cmd) {
                        try {
                            // per sn/system
                            cl.cmd.SetTimeOut(svcnode.GetFactory().GetGlobalTimeout(cl.cmd.DestinationAddress(), cl.cmd.TimeOut()));

                            SendBuffer(buf, 0, buf.length);
                        } catch(ServiceNodeException s) {
                        }
                    }
                }
            }
            return;
        }
    } else if((pkt_type & 1) != 0) {
        ////// command has returned from service node, find command in list and dispatch
        CommandList cl = null;
        // Packet types with the low bit set are replies. The entry is unlinked by ID, and replies
        // for IDs no longer pending are ignored.
        synchronized(listsem) {
            cl = list;
            CommandList prev = null;
            boolean done;
            if(cl != null) {
                done = false;
            } else {
                done = true;
            }
            long cmd_id = cmd_pkt.CmdID();
            while(!done) {
                if(cl.cmd.CmdId() == cmd_id) {
                    if(prev == null) {
                        list = cl.next;
                    } else {
                        prev.next = cl.next;
                    }
                    done = true;
                } else {
                    prev = cl;
                    cl = cl.next;
                }
                if(cl == null) {
                    done = true;
                }
            }
        }
        if(cl != null) {
            // The output is read into the command before its monitor is taken. The notifyAll wakes
            // a SendCommand caller waiting on it.
            cl.cmd.UseFlatOutputBuffer(dat, start);

            synchronized(cl.cmd) {
                ServiceThread.pushDebugObject(cl.cmd);
                cl.cmd.CommandComplete();
                cl.cmd.setCompleteFlag();
                ServiceThread.popDebugObject();
                cl.cmd.notifyAll();
            }
        }
    } else if(pkt_type == 2 ||
              pkt_type == 4) {
        // echo request: reply with the addresses swapped
        int reply_len = 32 + cmd_pkt.DestAddrLen() + cmd_pkt.ReturnAddrLen();
        CmdPacket reply_pkt = new CmdPacket(reply_len, 0);
        reply_pkt.SetLength(reply_len);
        reply_pkt.SetHeaderLen(32);
        reply_pkt.SetPacketType((byte) (cmd_pkt.PacketType() | 1));
        reply_pkt.SetStepNum(0);
        reply_pkt.SetCmdRetCode(0L);
        reply_pkt.SetReturnAddrOff(32);
        reply_pkt.SetReturnAddrLen(cmd_pkt.DestAddrLen());
        reply_pkt.SetDestAddrOff(reply_pkt.ReturnAddrOff() + reply_pkt.ReturnAddrLen());
        reply_pkt.SetDestAddrLen(cmd_pkt.ReturnAddrLen());
        // Source offsets are added to start because the request was parsed in place in the
        // received array.
        System.arraycopy(cmd_pkt.GetBuffer(), start + cmd_pkt.DestAddrOff(), reply_pkt.GetBuffer(), reply_pkt.ReturnAddrOff(), cmd_pkt.DestAddrLen());
        System.arraycopy(cmd_pkt.GetBuffer(), start + cmd_pkt.ReturnAddrOff(), reply_pkt.GetBuffer(), reply_pkt.DestAddrOff(), cmd_pkt.ReturnAddrLen());
        reply_pkt.SetCmdID(cmd_pkt.CmdID());
        reply_pkt.SetSessionMode(cmd_pkt.SessionMode());
        try {
            SendBuffer(reply_pkt.GetBuffer(), 0, reply_len);
        } catch(ServiceNodeException s) {
        }
    }
}

void InternalCommandReceive(Command cmd) throws ServiceNodeClosedException {
     
    // command type 1 is an incoming local command
    if(cmd.getCmdType() == Command.COMMAND_TYPE_INPUT) {

        // An inactive node flattens the command and holds it with the network buffers. On
        // SetActive it is replayed as a packet, so its reply goes out through SendBuffer rather
        // than to the sender's queue. If flattening fails, the command is dropped.
        if(!is_active) {
            byte[] dat = cmd.MakeFlatInputBuffer(0);
            if(dat != null) {
                CommandWaitList cwl = new CommandWaitList(dat, 0, dat.length);
                cwl.next = waitlist;
                waitlist = cwl;
            }
        } else {
            boolean rc;
            synchronized(cmd) {

                // While the handler runs, the destination holds the sender's return address and
                // the return address holds the address the command was sent to.
                String dest = cmd.DestinationAddress();
                cmd.SetDestinationAddress(cmd.ReturnAddress());
                cmd.SetReturnAddress(dest);

                CommandReceivedListener crl = null;
                if(cmd_recv_listeners != null) {
                    crl = (CommandReceivedListener) cmd_recv_listeners.FindObject(cmd.CommandCode());
                }

                if(crl != null) {
                    rc = crl.CommandReceived(this, cmd);
                } else if(def_cmd_recv_listener != null) {
                    rc = def_cmd_recv_listener.CommandReceived(this, cmd);
                } else {
                    rc = CommandReceived(cmd);
                }

                // The reply is queued to the sender as an output command. A postponed command is
                // answered later by SendPostponedReply through the same queue.
                if(!cmd.IsPostponedReply()) {
                    cmd.SetDestinationAddress(cmd.ReturnAddress());
                    cmd.SetReturnAddress(this.Name());
                    cmd.setCmdTypeOutput();

                    ServiceNode sn = cmd.getSenderServiceNode();
                    if(sn != null) {
                        try {
                            // If the sender has closed, its Close has already completed the
                            // command.
                            sn.EnqueueLocalCommand(cmd);
                        } catch(ServiceNodeClosedException snce) {
                        }

                    }
                }
            }

            // stop all processing now if instructed to do so.
            if(!rc) {
                synchronized(this) {
                    if(svcnode != null) {
                        try {
                            this.Close();
                        } catch(ServiceNodeException s) {
                        }
                    }
                }
            }
        }
    } else if(cmd.getCmdType() == Command.COMMAND_TYPE_OUTPUT) {
        // command has returned from service node, find command in list and dispatch
        CommandList cl = null;
        synchronized(listsem) {
            cl = list;
            CommandList prev = null;
            boolean done;
            if(cl != null) {
                done = false;
            } else {
                done = true;
            }
            while(!done) {
                // Matched by identity, because a local reply is the same object that was sent.
                if(cl.cmd == cmd) {
                    if(prev == null) {
                        list = cl.next;
                    } else {
                        prev.next = cl.next;
                    }
                    done = true;
                } else {
                    prev = cl;
                    cl = cl.next;
                }
                if(cl == null) {
                    done = true;
                }
            }
        }
        if(cl != null) {

            synchronized(cl.cmd) {
                cl.cmd.SetDestinationAddress(cmd.ReturnAddress());
                cl.cmd.SetReturnAddress(this.Name());
                cl.cmd.CommandComplete();
                cl.cmd.setCompleteFlag();
                cl.cmd.notifyAll();
            }
        }
    } else {
        // Of all other command types, only these two classes are flattened and handled as packets;
        // anything else is ignored.
        if((cmd instanceof ServiceNodeInternalCommand) || (cmd instanceof SendAuthorizationCommand)) {

            byte[] dat = cmd.MakeFlatInputBuffer(0);
            if(dat != null) {
                InternalDataReceive(dat, 0, dat.length);
            }

        }
    }
}

void InternalTimeElapsed(int msec_elapsed) {
    CommandList cl, cur, prev, oldlist;

    // decrement the timeout on all non-dispatched commands and complete
    // timed out commands
    synchronized(listsem) {
        oldlist = list;
        list = null;
        cl = oldlist;
        cur = null;
        prev = null;
    }
    while(cl != null) {

        cur = cl;
        cl = cl.next;

        boolean sesswait_timeout;
        boolean sesswait_cmd;

        // skip the timeout check once for a command that is flagged for its first timeout
        if (cur.cmd.isFirstTimeout()) {
           cur.cmd.clearFirstTimeout(); 
           prev = cur;
           continue;
        }

        ////// a valid session wait timer has priority over general timeout, so.......
        sesswait_timeout = false;
        sesswait_cmd = false;
        // When a session wait time is set, only that counts down and the general timeout is left
        // as is. Example: a wait of 3000 with 2000 elapsed leaves 1000. The next 2000 ms tick
        // exceeds 1000, clears the entry's wait flag and completes it with
        // CMDRET_SESS_WAIT_EXPIRED.
        if(cur.cmd.SessionWaitTime() > 0) {
            sesswait_cmd = true;
            if(msec_elapsed > cur.cmd.SessionWaitTime()) {
                cur.wait = false;
                sesswait_timeout = true;
            } else {
                cur.cmd.SetSessionWaitTime(cur.cmd.SessionWaitTime() - msec_elapsed);
            }
        }

        // timed out?
        if((!sesswait_cmd &&
           cur.cmd.TimeOut() < msec_elapsed) ||
           sesswait_timeout) {

            // prev only advances past entries that stay, so it always names the last kept entry.
            // With no kept entry yet, the head of oldlist moves instead.
            if(prev == null) {
                oldlist = cur.next;
            } else {
                prev.next = cur.next;
            }

            // timed out, so tell the client about it
            synchronized(cur.cmd) {
                if(!sesswait_timeout) {
                    cur.cmd.SetReturnCode(Command.CMDRET_SEND_TIMEOUT);
                } else {
                    cur.cmd.SetReturnCode(Command.CMDRET_SESS_WAIT_EXPIRED);
                }
                int debug_index = ServiceThread.pushDebugObject(cur.cmd);
                ServiceThread.pushDebugObject("Calling cl.cmd.CommandComplete() due to session timeout");
                cur.cmd.CommandComplete();
                cur.cmd.setCompleteFlag();
                ServiceThread.popDebugObjectsUpToIndex(debug_index);
                cur.cmd.notifyAll();
            }
        } else {
            prev = cur;
            if(!sesswait_cmd) {
                // Example: a 5000 ms timeout after a 2000 ms tick leaves 3000.
                cur.cmd.SetTimeOut(cur.cmd.TimeOut() - msec_elapsed);
            }
        }
    }

    // Entries added during the walk stay in front, and the surviving old entries are appended
    // after the last of them. If none were added, the survivors simply become the list again.
    synchronized(listsem) {
        if(list == null) {
            list = oldlist;
        } else {
            cl = list;
            while(cl.next != null) {
                cl = cl.next;
            }
            cl.next = oldlist;
        }
    }

    // handle periodic callback if needed
    if(period_interval != 0) {
        // The timer resets to the full interval rather than carrying the overshoot, and at most
        // one callback runs per tick. Example: an interval of 5000 with 2000 ms ticks goes 5000,
        // 3000, 1000, then fires and returns to 5000.
        if(period_timer <= msec_elapsed) {
            period_timer = period_interval;
            boolean rc = PeriodicCallback();
            if(!rc) {
                synchronized(this) {
                    if(svcnode != null) {
                        try {
                            this.Close();
                        } catch(ServiceNodeException s) {
                        }
                    }
                }
            }
        } else {
            period_timer -= msec_elapsed;
        }
    }
}

/** Start the ServiceNode's thread.
  */
public void run() {
    // If ProcessCommands ends with one of these exceptions, the node is closed.
    try {
        this.ProcessCommands();

    } catch(java.lang.InterruptedException x) {
        synchronized(this) {
            if(svcnode != null) {
                try {
                    this.Close();
                } catch(ServiceNodeException xx) {
                }
            }
        }
    } catch(ServiceNodeException y) {
        synchronized(this) {
            if(svcnode != null) {
                try {
                    this.Close();
                } catch(ServiceNodeException yy) {
                }
            }
        }
    }
}

///////// Test/Debug methods /////////

/**
* Register a debug string for a command code; it is attached to
* commands with that code when they are sent or received.
*/
public void setCommandDebugString(long cc, String debug_str) {
    // Attached in SendCommandInternal and when commands are received from the network, but not on
    // the local send path.
    cmd_debug_strings.InsertObject(cc, debug_str);
}

public static String getTS() {
    // Short date and long time, in the default locale.
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG ).format(new Date());
}

public static String formatCommandCode(Command c) {
    // Example: code 255 gives "0xff", and -1 gives "0xffffffffffffffff".
    return new StringBuffer().append("0x").append(Long.toHexString(c.CommandCode())).toString();
}

public static String formatReturnCode(Command c) {
    // The cast to int means matching uses the low 32 bits of the code, while the default case
    // shows the full long in hex.
    switch((int) c.ReturnCode()) {
    case (int) Command.CMDRET_SEND_FAILED:
        return "SEND_FAILED";
    case (int) Command.CMDRET_SECURE_FAIL:
        return "SECURE_FAIL";
    case (int) Command.CMDRET_SEND_TIMEOUT:
        return new StringBuffer().append("SEND_TIMEOUT(").append(c.TimeOut()).append(")").toString();
    case (int) Command.CMDRET_SERVICEFAILED:
        return "SERVICEFAILED";
    case (int) Command.CMDRET_ENCRYPT_FAIL:
        return  "ENCRYPT_FAIL";
    case (int) Command.CMDRET_INVALID_DEST_ADDRESS:
        return "INVALID_DEST_ADDRESS";
    case (int) Command.CMDRET_NO_LOCAL_SVCNODE_IMPL:
        return "NO_LOCAL_SVCNODE_IMPL";
    case (int) Command.CMDRET_CREATE_CMDPKT_FAILED:
        return "CREATE_CMDPKT_FAILED";
    case (int) Command.CMDRET_ENQUEUE_LOCAL_FAILED:
        return "ENQUEUE_LOCAL_FAILED";
    case (int) Command.CMDRET_SEND_BUFFER_FAILED:
        return "SEND_BUFFER_FAILED";
    case (int) Command.CMDRET_SESS_DISABLED_LCL:
        return "SESS_DISABLED_LCL";
    case (int) Command.CMDRET_SESS_DISABLED_RMT:
        return "SESS_DISABLED_RMT";
    case (int) Command.CMDRET_SESS_UNAVAIL_LCL:
        return "SESS_UNAVAIL_LCL";
    case (int) Command.CMDRET_SESS_UNAVAIL_RMT:
        return "SESS_UNAVAIL_RMT";
    case (int) Command.CMDRET_SESS_WAIT_EXPIRED:
        return "SESS_WAIT_EXPIRED";
    case (int) Command.CMDRET_SESS_WAITING:
        return "SESS_WAITING";
    case (int) Command.CMDRET_SESS_WAIT_DONE:
        return "SESS_WAIT_DONE";
    case 0:
        return "OK";
    default:
        return new StringBuffer().append("0x").append(Long.toHexString(c.ReturnCode())).toString();
    }
}

public void traceCommandReceived(Command c, String identifier) {
    // Exceptions are swallowed so that tracing never affects command flow.
    try {
        TWGOutput.println(new StringBuffer().append("SNTRC ").append(identifier).append(" RCVD ").append(formatCommandCode(c)).append(c.toString()).toString());
    } catch(Exception e) {}
}

public void traceCommandReceivedReturn(Command c, String identifier) {
    try {
        TWGOutput.println(new StringBuffer().append("SNTRC ").append(identifier).append(" CRRet RC=").append(formatReturnCode(c)).append(c.toString()).toString());
    } catch(Exception e) {}
}

public void traceCommandSend(Command c, String identifier) {
    try {
        TWGOutput.println(new StringBuffer().append("SNTRC ").append(identifier).append(" SEND ").append(formatCommandCode(c)).append(c.toString()).toString());
    } catch(Exception e) {}
}

public void traceCommandCompleteCall(Command c, int cn, String identifier) {
    try {
        TWGOutput.println(new StringBuffer().append("SNTRC ").append(identifier).append(" CCMP ").append(formatCommandCode(c)).append(" RC=").append(formatReturnCode(c)).append(c.toString()).toString());
    } catch(Exception e) {}
}

public void traceError(Command c, String message) {
    try {
        TWGOutput.println(new StringBuffer().append("!! ").append(message).append(c.toString()).toString());
    } catch(Exception e) {}
}
}
