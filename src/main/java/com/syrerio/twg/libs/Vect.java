/*
 * Provides a list of objects with the method set of java.util.Vector, handing each operation to
 * one ArrayList held in listImpl. Index-based methods turn the list's IndexOutOfBoundsException
 * into ArrayIndexOutOfBoundsException, so callers see the same exception type as with Vector. No
 * method synchronizes, so shared use across threads needs outside locking. On reading a serialized
 * stream, the list is rebuilt from the array-and-count fields when the stream does not carry it.
 */
package com.syrerio.twg.libs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A class which implements the capabilities of java.util.Vector. Unlike
 * Vector, this class is not synchronized and it doesn't extend AbstractList;
 * it is backed by an ArrayList.
 * 
 * @intellisense.class no-generate-c
 */

public class Vect implements Cloneable, Serializable
{
	/**
	 * Sole store of the elements; every public method reads or changes it, and toArrayList hands
	 * it out directly.
	 */
	private ArrayList listImpl;
	private Object[] elementData; /* only needed for serialization */
	private int elementCount; /* only needed for serialization */
	private int capacityIncrement; /* ignored */
	private static final long serialVersionUID = -2767605614048989439L;
	
/**
 * Enumeration implementation for Vect class. 
 */
    final class VectEnumerator implements Enumeration {

	Vect vector;
	int count;	

	VectEnumerator(Vect v) {
	    vector = v;
	    count = 0;
	}

	/**
	 * Size is read on each call rather than fixed at creation, so elements added during
	 * enumeration are returned, and removals shift later elements under the cursor.
	 */
	public boolean hasMoreElements() {
	    return count < vector.listImpl.size();
	}

	public Object  nextElement() {
	    if ( count < vector.listImpl.size() ) {
		return vector.listImpl.get(count++);
	    }
	    else {
		throw new NoSuchElementException("VectEnumerator");
	    }
	}
    }

    
	/**
	 * The increment argument is not stored; growth follows ArrayList's own policy.
	 */
	public Vect(int initialCapacity, int capacityIncrement)
	{
		this(initialCapacity);
	}

	public Vect(int initialCapacity) 
	{
		listImpl = new ArrayList(initialCapacity);
	}

	public Vect()
	{
		listImpl = new ArrayList();
	}

	/**
	 * A null Vector yields an empty list instead of an exception; otherwise the elements are
	 * copied in the Vector's order.
	 */
	public Vect(Vector v)
	{
		if (v != null)
		{
			listImpl = new ArrayList(v);
		}
		else
		{
			listImpl = new ArrayList();
		}
	}

	public final void copyInto(Object[] anArray)
	{
		if (anArray == null)
		{
			throw new NullPointerException();
		}
		
		// The array needs at least size() slots, or the write past its end throws
		// ArrayIndexOutOfBoundsException; slots beyond size() are left untouched.
		for (int i = 0; i < listImpl.size(); i++)
		{
			anArray[i] = listImpl.get(i);
		}
	}

	public final void trimToSize()
	{
		listImpl.trimToSize();
	}

	public final void ensureCapacity(int minCapacity)
	{
		listImpl.ensureCapacity(minCapacity);
	}

	/**
	 * Grows by appending nulls or shrinks by dropping from the end; with size 5, setSize(3)
	 * removes indices 4 then 3, while setSize(7) appends two nulls.
	 */
	public final void setSize(int newSize)
	{
		if (newSize > listImpl.size())
		{
			listImpl.ensureCapacity(newSize);
			for (int i = listImpl.size(); i < newSize; i++)
			{
				listImpl.add(null);
			}
		}
		else
		{
			// Removing from the last index down means no remaining element has to shift on each
			// removal.
			for (int i = listImpl.size() - 1; i >= newSize; i--)
			{
				listImpl.remove(i);
			}
		}
	}

	public final int capacity()
	{
		return listImpl.size(); // ArrayList does not expose its capacity
	}

	public final int size() 
	{
		return listImpl.size();
	}

	public final boolean isEmpty() 
	{
		return listImpl.isEmpty();
	}
	
	public final Enumeration elements() 
	{
		return new VectEnumerator(this);
	}
	
	public final boolean contains(Object elem) 
	{
		return listImpl.contains(elem);
	}

	public final int indexOf(Object elem) 
	{
		return listImpl.indexOf(elem);
	}

	/**
	 * Scans forward from index, matching null entries for a null elem and using equals otherwise;
	 * an index at or past size() returns -1 without looking.
	 */
	public final int indexOf(Object elem, int index) 
	{ 
		for (int i = index; i < listImpl.size(); i++)
		{
			if (elem == null ? listImpl.get(i) == null : elem.equals(listImpl.get(i)))
			{
				return i;
			}
		}

		return -1;
	}

	public final int lastIndexOf(Object elem) 
	{ 
		return listImpl.lastIndexOf(elem);
	}

	public final int lastIndexOf(Object elem, int index) 
	{ 
		// Scans backward from index, which must be below size() because get is called on it first;
		// a negative index returns -1.
		for (int i = index; i >= 0; i--) 
		{
			if (elem == null ? listImpl.get(i) == null : elem.equals(listImpl.get(i)))
			{
				return i;
			}
		}

		return -1;
	}

	public final Object elementAt(int index) 
	{
		try
		{
			return listImpl.get(index);
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			// Rethrown as the array exception type so callers written against Vector's contract
			// still catch it.
			throw new ArrayIndexOutOfBoundsException(ioobe.getMessage());
		}
	}
	
    public final Object firstElement()  
    {
		if (listImpl.size() == 0) 
        {
		   throw new NoSuchElementException();
		}

		return listImpl.get(0);
    }
    
	public final Object lastElement() 
    {
		if (listImpl.size() == 0)	
        {
		    throw new NoSuchElementException();
		}

		return listImpl.get(listImpl.size() - 1);
	}
    
    public final void setElementAt(Object obj, int index) 
    {
    	try
    	{
    		listImpl.set(index, obj);
    	}
    	catch(IndexOutOfBoundsException ioobe)
		{
			throw new ArrayIndexOutOfBoundsException(ioobe.getMessage());
		}
    }

    public final void removeElementAt(int index) 
    {
		try
        {
			listImpl.remove(index);
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			throw new ArrayIndexOutOfBoundsException(ioobe.getMessage());
		}
   	}

    
    public final void insertElementAt(Object obj, int index) 
    {
		try
		{
			listImpl.add(index,obj);
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			throw new ArrayIndexOutOfBoundsException(ioobe.getMessage());
		}
    }

    
    public final void addElement(Object obj)
    {
    	listImpl.add(obj);
    }
    
    /**
     * Only the first entry equal to obj is removed, so later duplicates stay.
     */
    public final boolean removeElement(Object obj) 
    {
		int i = listImpl.indexOf(obj);

		if (i >= 0)
        {
	    	listImpl.remove(i);
            return true;
		}
		else
        {
		   return false;
		}
   	}

    public final void removeAllElements() 
    {
    	listImpl.clear();
    }

   public Object clone() 
   {
   	try 
	{ 
		Vect v = (Vect)super.clone();
		// ArrayList.clone copies the list but not its elements, so both Vects share element
		// objects while later adds or removes stay separate.
		v.listImpl = (ArrayList)listImpl.clone();
		return v;
	}
	catch(CloneNotSupportedException e) { 
		// In theory this will never happen! Because we implement Cloneable.
		InternalError ie = new InternalError();
		ie.initCause(e);
		throw ie;
	}
   }
    
   public String toString() 
   {
	   return listImpl.toString();
   }

   public ArrayList toArrayList()
   {
   		// This is the live backing list, not a copy, so changes made through it show in this Vect
   		// and the other way round.
   		return listImpl;
   }
   
   private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException 
   {
   	   s.defaultReadObject();

	   /* Only needed when reading data serialized in the
	    * elementData/elementCount form. 
	    */
   	   if (listImpl == null) {
	      // listImpl is null here only for streams written in the array form; with elementCount 3
	      // and a 10-slot elementData, the first three entries are copied, and the length bound
	      // stops a count larger than the array.
	      listImpl = new ArrayList(elementCount);
	      for(int i=0; (i < elementCount) && (i < elementData.length); i++) {
		 listImpl.add(elementData[i]);
	      }
	      // Clearing these fields means the next write stores the list with a zero count and a
	      // null array.
	      elementCount = 0;
	      elementData = null;
	   }
   }

   private void writeObject(ObjectOutputStream s)
      throws IOException 
   {
   	   s.defaultWriteObject();
   }

    
}
