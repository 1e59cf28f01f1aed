package com.syrerio.twg.libs.extevent;

import com.syrerio.twg.libs.TWGEnvironment;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Event from one of the External Event Agents.
 */
public class ExternalEvent extends EventObject {

	/**
	 * Null when the event was built without data or with a length of 0 or less.
	 */
	private byte[] data;
	
	/** Event type for error.
	 */
	public final static String EVENT_TYPE_ERROR = "ERROR     ";
	/** Event type to indicate the waiter has started.
	 */
	public final static String EVENT_TYPE_STARTED="STARTED   ";

	/**
	 * Create event without data.  Event type is the event
	 * type string (10 characters).
	 * 
	 * @param eventType
	 */
	public ExternalEvent(String eventType) {
		super(eventType);
	}
	
	/**
	 * Create a ExternalEvent from the given event type, which is a
	 * 10 character string.
	 * 
	 * @param eventType  10 character event type.
	 * @param in  byte array with incoming data.
	 * @param offset  offset from beginning of data.
	 * @param length length of data.
	 */
	public ExternalEvent(String eventType, byte[] in, int offset, int length) {
		super(eventType);
		if (length > 0) {
			data = new byte[length];
			// The bytes are copied so later changes to the caller's array do not reach the event.
			// An offset or length outside in throws from arraycopy.
			System.arraycopy(in, offset, data, 0, length);
		}
	}
	
	public byte[] getData() {
		return data;
	}

    /**
     * There is one waiter and one listener table for the whole JVM. Each event type maps to at
     * most one listener.
     */
    static public ExternalEventWaiter eventWaiter;
	
    static public Hashtable listeners = new Hashtable();

    
    static public void start(String queueName) 
    		throws BadExternalEventWaiterImplException, ExternalEventWaiterException {

	    if (eventWaiter ==null) {
          	try {
    		    Class cls = Class.forName(TWGEnvironment.getExternalEventWaiterClassName());
    		    ExternalEventWaiter waiter = (ExternalEventWaiter) cls.newInstance();
				waiter.start(queueName);
				// The waiter is stored only after start() succeeds, so a failed start leaves
				// eventWaiter null and a later call tries again.
				eventWaiter = waiter;
       		} catch (ClassNotFoundException e) {
       			throw new BadExternalEventWaiterImplException(e);
       		} catch (IllegalAccessException e) {
       			throw new BadExternalEventWaiterImplException(e);
       		} catch (InstantiationException e) {
       			throw new BadExternalEventWaiterImplException(e);
       		}
        }
    }
    
    static public void terminate() {
    	// eventWaiter stays set after terminate(), so a later start() does nothing.
    	if (eventWaiter != null) {
			eventWaiter.terminate();
    	}
    }
    
    static public void addListener(String eventType, ExternalEventListener listener) 
    		throws InvalidExternalEventTypeException {
    	// Types must be exactly 10 characters, space-padded like the constants. Adding a second
    	// listener for a type replaces the first.
    	if (eventType.length() != 10) throw new InvalidExternalEventTypeException("Event type string length must be 10");
	    listeners.put(eventType, listener);
    }
    
    static public void removeListener(String eventType, ExternalEventListener listener) {
	    // The entry is removed only if the type still maps to this listener.
	    listeners.remove(eventType, listener);
    }
    
    static public void receiveEvent(String eventType, byte[] data, int offset, int length) {
    	// The lookup is an exact match on the padded 10-character type.
    	ExternalEventListener listener = (ExternalEventListener) listeners.get(eventType);
    	if (listener != null) {
    		listener.receiveExternalEvent(new ExternalEvent(eventType, data, offset, length));
    	}
    	else {
    		Enumeration enumeration = listeners.keys();
    		String key;
    		while (enumeration.hasMoreElements()) {
    			key = (String) enumeration.nextElement();
     		}
    	}
    }
}
