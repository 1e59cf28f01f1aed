package com.syrerio.twg.libs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A wrapper class for the functionality of the Java Hashtable class.
 * This is done to hide direct references to the Java class
 * so that the implementation could be dynamically updated
 * to fit any needed feature desires.
 * 
 *
 */
public class HashTbl extends Dictionary implements Cloneable, Serializable
{
	private Hashtable tableImpl;

    /**
     * The threshold for the hash table.
     */
    private int threshold;
    
    /**
     * The load factor for the hashtable.
     *
     * @serial
     */
	private float loadFactor;
	
private static final long serialVersionUID = 1421746759512286392L;
	
    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial number of buckets
     * @param      loadFactor        a number between 0.0 and 1.0.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *               than zero, or if the load factor is not positive.
     */
    public HashTbl(int initialCapacity, float loadFactor) {
		this.tableImpl = new Hashtable(initialCapacity, loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and default load factor.
     *
     * @param   initialCapacity   the initial number of buckets.
     */
    public HashTbl(int initialCapacity) {
	this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor.
     */
    public HashTbl() {
	this(101, 0.75f);
    }

    public int size() {
		return	tableImpl.size();
    }

    public boolean isEmpty() {
		return tableImpl.isEmpty();
    }

    public Enumeration keys() {
		return tableImpl.keys();
    }

    public Enumeration elements() {
	return tableImpl.elements();
    }

    public boolean contains(Object value) {
	return tableImpl.contains(value);
    }
    
    public boolean containsKey(Object key) {
	return tableImpl.containsKey(key);
    }

    public Object get(Object key) {
	return tableImpl.get(key);
    }

    public Object put(Object key, Object value) {
    	return tableImpl.put(key, value);
    }

    public Object remove(Object key) {
	return tableImpl.remove(key);
    }

    public void clear() {
		tableImpl.clear();
    }

    /**
     * Creates a shallow copy of this hashtable. All the structure of the
     * hashtable itself is copied, but the keys and values are not cloned.
     * This is a relatively expensive operation.
     *
     * <p>The method is overriden for refined cloning on Hashtables.
     *
     * @return  a clone of the hashtable.
     */
    public Object clone() {
	  try {
	    HashTbl t = (HashTbl)super.clone();
	    t.tableImpl = (Hashtable)tableImpl.clone();
	    return t;
	  } catch (CloneNotSupportedException e) {
	    // this shouldn't happen, since we are Cloneable
	    InternalError ie = new InternalError();
	    ie.initCause(e);
	    throw ie;
          }
    }
    
    /**
     * Returns a rather long string representation of this hashtable.
     * @return  a string representation of this hashtable.
     */
    public String toString() {
	return tableImpl.toString();
    }
    
    public Hashtable  toHashtable() {
        return tableImpl;
    }    
    
    /**
     * Save the state of the HashTbl to a stream (i.e., serialize it).
     *
     * @serialData The default serializable fields of this object, including
     *               the wrapped Hashtable.
     */
    private void writeObject(ObjectOutputStream s)
	throws IOException
    {
	// Write out the threshold, loadfactor, and any hidden stuff
	s.defaultWriteObject();
    }

    private void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException {
	// Read in the threshold, loadfactor, and any hidden stuff
	s.defaultReadObject();
	if (tableImpl == null) {
		tableImpl = new Hashtable();

		// Read in number of buckets and allocate the bucket array
		int numBuckets = s.readInt();
		// Read in size (number of Mappings)
		int size = s.readInt();
		// Read the keys and values, and put the mappings in the hashtable
		for (int i=size; i>0; i--) {
		    Object key = s.readObject();
		    Object value = s.readObject();
		    tableImpl.put(key, value);
		}
	}
    }
}
