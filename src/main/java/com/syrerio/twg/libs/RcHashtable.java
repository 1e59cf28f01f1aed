/*
 * Stores each value inside an RcObject holder in the underlying Hashtable, so a key is first
 * registered with rcPut(key), which adds a reference, and only then given a value with rcPut(key,
 * obj). rcRemove drops one reference and deletes the entry only when delRef reports so. get,
 * remove, contains and elements unwrap holders back to plain values. put replaces an entry
 * outright by removing it and then registering and setting it again.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.libs.container.Hashtable;

import java.util.Enumeration;

public class RcHashtable extends Hashtable {
    
    /**
     * Returns the removed holder's value rather than the holder itself, or null when the key is
     * absent.
     */
    public synchronized Object remove(Object key) {
	Object obj = super.remove(key);
	return (obj == null) ? null : ((RcObject) obj).getValue();
    }
    
    /**
     * Drops one reference to the key and returns its value.
     */
    public synchronized Object rcRemove(Object key) {
	RcObject rco = (RcObject) super.get(key);
	if (rco == null)
	    return null;
	
	try {
	    // When delRef returns true, the entry is deleted through remove. Otherwise the holder
	    // stays in the table and its current value is returned. A ProgramErrorException yields
	    // null and leaves the entry in place.
	    if (rco.delRef())
		return remove(key);
	} catch(ProgramErrorException e) {
	    return null;
	}
	
	return rco.getValue();
    }
    
    public synchronized Object get(Object key) {
	RcObject rco = (RcObject) super.get(key);
	if (rco == null)
	    return null;
	
	// A holder that reports isEmpty reads the same as a missing key.
	if (rco.isEmpty())
	    return null;

	return rco.getValue();
    }

    /**
     * This method is not synchronized, and it returns 0 for a key that is not in the table.
     */
    public long getCount(Object key) {
	RcObject rco = (RcObject) super.get(key);
	return (rco == null) ? 0 : rco.getCount();
    }
    
    /**
     * The same holder object is put back, so the return value is the key's current value.
     */
    public synchronized Object rcPut(Object key) throws ProgramLimitException {
	RcObject rco = returnRco(key);
	rco.addRef();
	return putRco(key, rco);
    }
    
    /**
     * A holder that reports isEmpty, including one made here for an unknown key, throws before
     * putRco is reached, so nothing is stored.
     */
    public synchronized Object rcPut(Object key, Object obj) throws NoSuchKeyException {
	RcObject rco = returnRco(key);
	
	if (rco.isEmpty())
	    throw new NoSuchKeyException();
	
	rco.setValue(obj);
	return putRco(key, rco);
    }
    
    public synchronized Object put(Object key, Object obj) {
	// Removing first means the new entry starts from a fresh holder, which rcPut(key) must
	// reference before rcPut(key, obj) will accept a value.
	Object old = remove(key);
	
	try {
	    rcPut(key);
	    rcPut(key, obj);
	} catch(NoSuchKeyException e) { }
	catch(ProgramLimitException e) { }
	
	return old;
    }
    
    public synchronized boolean contains(Object obj) {
	boolean result = false;
	// Scans the unwrapped values in a line and stops at the first match; obj must be non-null
	// because equals is called on it.
	for(Enumeration elementEnum = elements(); elementEnum.hasMoreElements(); )
	    if ((result = obj.equals(elementEnum.nextElement())))
		break;
	return result;
    }
    
    private RcObject returnRco(RcObject rco) {
	// Substitutes a fresh holder with a null value, so callers can always call methods on the
	// result.
	return (rco == null) ? new RcObject(null) : rco;
    }
    
    private RcObject returnRco(Object key) {
	return returnRco(getRco(key));
    }
    
    public RcObject getRco(Object key) {
	return (RcObject) super.get(key);
    }
    
    private Object putRco(Object key, RcObject rco) {
	// Returns the value of the holder that was replaced, or of a fresh holder when the key was
	// new.
	return returnRco((RcObject) super.put(key, rco)).getValue();
    }

    public synchronized Enumeration elements() {
	return new RcHashtableEnumerator(super.elements());
    }

    /**
     * Shares the position of the wrapped enumeration and turns each RcObject it yields into its
     * value.
     */
    class RcHashtableEnumerator implements Enumeration{
	Enumeration iEnum;
	RcHashtableEnumerator(Enumeration elements) { iEnum =  elements; }
	public boolean hasMoreElements() { return iEnum.hasMoreElements(); }
	public Object nextElement() { return ((RcObject) iEnum.nextElement()).getValue(); }
    }

    public static void main(String[] args) {
        RcHashtable aRc = new RcHashtable();
        Enumeration elementEnum = aRc.elements();
        Enumeration keyEnum = aRc.keys();

        try {
            aRc.rcPut("key1");
            aRc.rcPut("key1");
            aRc.rcPut("key1");
            aRc.rcPut("key1","data1");
            try {
                // Nothing has registered "key2" yet, so this call is expected to throw.
                aRc.rcPut("key2","data0");
            } catch (NoSuchKeyException nske) {
                System.out.println("No key found: test correct.");
            }
            System.out.println("k1: "+aRc.get("key1"));
            System.out.println("k2: "+aRc.get("key2"));
             // Drops one of key1's three references, so "data1" stays retrievable.
             aRc.rcRemove("key1");
            aRc.put("key2","data2");
            aRc.rcPut("key2");
            aRc.rcPut("key3");
            aRc.rcPut("key3");
            aRc.rcPut("key3","datax");
            aRc.put("key3","data3");
            aRc.rcPut("key4");
            aRc.rcPut("key4");
            aRc.rcPut("key4");
            aRc.rcPut("key4");

            System.out.println(""+aRc.contains("dat"));
            System.out.println(""+aRc.contains("data11"));
            System.out.println(""+aRc.contains("data1"));
            System.out.println(""+aRc.contains("data2"));

            while (elementEnum.hasMoreElements()) {
                System.out.print(" element: "+elementEnum.nextElement());
            }
            while (keyEnum.hasMoreElements()) {
                System.out.print(" key: "+keyEnum.nextElement());
            }
            System.out.println("");
            
            System.out.println("k1: "+aRc.get("key1"));
            System.out.println("k2: "+aRc.get("key2"));
            aRc.rcRemove("key1");
            System.out.println("k1: "+aRc.get("key1"));
            aRc.rcRemove("key1");
            System.out.println("k1: "+aRc.get("key1"));
            aRc.rcRemove("key3");
            System.out.println("k3: "+aRc.get("key3"));
            aRc.remove("key4");
            System.out.println("k4: "+aRc.get("key4"));

            System.out.println(""+aRc);
            System.out.println("Size: "+aRc.size());
            
        } catch (ProgramLimitException e) {
            System.out.println("Program limit exceeded "+e);
        } catch (NoSuchKeyException e) {
            System.out.println("Key not found "+e);
        }
    }
}
