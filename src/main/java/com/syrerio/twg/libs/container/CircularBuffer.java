package com.syrerio.twg.libs.container;

import com.syrerio.twg.libs.GpUtil;
import com.syrerio.twg.libs.ProgramErrorException;
import com.syrerio.twg.libs.counter.IndexCounter;

////////////////////////////////////////////////////////////////////////////////
//
// CircularBuffer - Class
//
// Provide a first-in, first-out buffer of objects.  When buffer is full,
// the oldest object is replaced with the newest object.
//
////////////////////////////////////////////////////////////////////////////////

public class CircularBuffer
{
    // Actual buffer available to user - constant size
    private Object[] iBuf;
    // Contains range info, etcs - since it is a special counter
    // that wraps around a range of values (indexes)
    private IndexCounter iIndex;
    /** Construct a circular buffer of specified capacity
     */
    public CircularBuffer(int aCapacity)
    {
        // Allocate the internal buffer from the capacity specified
        iBuf = new Object[aCapacity];
        // Create the index counter that holds range info, etcs
        clear();
    }
    /** Push an object onto the end of the buffer.  Replaces the
     * oldest object in the buffer if the buffer is full.
     * @param obj Object to push onto buffer
     * @return Object replaced in the buffer (null if the slot was
     *     not yet in use), or obj itself if the buffer is null
     */
    public synchronized Object push(Object obj)
    {
        // Check if buffer is null
        if (isNull( )) {
            // Can't push anything onto nothing
            return obj;
        }
        // Position where the new object goes
        int i = (int) iIndex.getValue();
        // Save old object in position being overwritten
        Object aResult = iBuf[i];
        // Store the new object in the set of objects
        iBuf[i] = obj;
        // Advance the index
        iIndex.increment( );
        // Return the result - Will be null if buffer was not full
        // (no old data to be returned).  Will be old data if buffer
        // began its wraparound (a new object forced old object out)
        return aResult;
    }
    /** Look at the most recently placed object in the buffer.
     * @return Object at end of buffer (will be null if buffer is empty)
     */
    public synchronized Object newest( )
    {
        // Check if buffer is null
        if (isNull( )) {
            // Can't look at anything in nothing
            return null;
        }
        // Position end exactly in buffer
        int i = iIndex.xlateEnd( );
        // xlateEnd returns -1 when the buffer holds no elements.
        if (i == -1) {
            // Can't look at nothing, buffer is empty
            return null;
        }
        // Return element at end == most recently addded element
        return iBuf[i];
    }
    /** Look at the oldest object in the buffer.
     * @return Object at start of buffer (will be null if buffer is empty)
     */
    public synchronized Object oldest( )
    {
        // Check if buffer is null
        if (isNull( )) {
            // Can't look at anything in nothing
            return null;
        }
        // Position start exactly in buffer
        int i = iIndex.xlateStart( );
        if (i == -1) {
            // Can't look at nothing, buffer is empty
            return null;
        }
        // Return element at start == oldest element
        return iBuf[i];
    }
    /** Pop off (and return) one element from the end of the buffer
     * (returns the last element pushed onto the buffer).
     * @return Object at end of buffer (will be null if buffer
     *     is empty)
     */
    public synchronized Object pop( )
    {
        // Look at the current newest element - Will be null
        // if no elements - so we don't have to check again for
        // that condition to return null, if nothing to return
        // to caller
        Object aResult = newest( );
        // Now adjust the end element as needed to remove the desired
        // element
        if (!isNull( )) {
            // The element is read before recover() moves the end index; after the move, newest()
            // would name a different slot. The slot itself is not cleared.
            iIndex.recover( );
        }
        // Return the desired result - null if nothing
        // Note "newest" took care of returning null for us
        return aResult;
    }
    /** Remove one element from the start of the buffer
     * (drop the oldest element).
     * @return Object at start of buffer (will be null if buffer
     *     is empty)
     */
    public synchronized Object remove( )
    {
        // Look at the current oldest element - Will be null
        // if no elements - so we don't have to check again for
        // that condition to return null, if nothing to return
        // to caller
        Object aResult = oldest( );
        // Now adjust the start element as needed to remove the desired
        // element
        if (!isNull( )) {
            // The element is read before cover() moves the start index, as in pop(). The slot
            // itself is not cleared.
            iIndex.cover( );
        }
        // Return the desired result - null if nothing
        // Note "oldest" took care of returning null for us
        return aResult;
    }
    /** Return a subset of the set of objects stored in this buffer
     * as a native java (linear) array of objects.
     * @param aStart Start index of the desired subset
     * @param aEnd End index of the desired subset
     * @return Native java array of objects (will be null if buffer is
     *     null or aStart-aEnd is not a valid subset (aStart < 0,
     *     aStart > aEnd, aEnd >= size of buffer))
     */
    public synchronized Object[] get(int aStart, int aEnd)
    {
        // Verify buffer is not null
        if (isNull( ) ||
                // Validate aStart, aEnd
                aStart < 0 || aStart > aEnd || aEnd >= iIndex.getCount( ))
        {
            // Indices count within the stored elements, from 0 to size()-1, not within the raw
            // array. For example, get(1, 3) returns a 3-element array.
            return null;
        }
        // Verify buffer is not empty
        if (iIndex.isEmpty( )) {
            return new Object[0];
        }
        // Create a copy of the index counter that knows where the range
        // of objects in this buffer begins and ends
        // Not what is returned below, but is what will be iterated
        // over to only return the desired elements.
        IndexCounter anIndex = (IndexCounter) iIndex.clone( );
        // Allocate a native java array to hold the set of objects
        Object[] anObjs = new Object[aEnd - aStart + 1];
        try {
            // Position the Index Counter on the start of the subset of elements
            anIndex.setValue(anIndex.xlate(aStart));
            // Insert each element of the subset into the native array
            // returned to caller
            for (int i = 0; i < anObjs.length; i++) {
                // Copy each element of the subset into the java array
                anObjs[i] = iBuf[(int) anIndex.getValue( )];
                // Iterate the next element of the set
                anIndex.increment( );
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Should not happen
            return null;
        }
        return anObjs;
    }
    /** Return a copy of all elements of the buffer.
     * @return Copy of all elements of the buffer (will be null if buffer
     *     is null or empty)
     */
    public synchronized Object[] get( )
    {
        // Check if buffer is null
        if (isNull( )) {
            return null;
        }
        // With no elements this becomes get(0, -1); aStart > aEnd then yields null, as documented.
        return get(0, (int) iIndex.getCount( ) - 1);
    }
    /** Clear out any elements of the buffer, resets the buffer as if it
     * was just newly allocated with its current capacity.
     */
    public synchronized void clear( )
    {
        // The counter covers 0 to capacity-1. If IndexCounter rejects that range, iIndex stays
        // null and every operation treats the buffer as null. Old references in iBuf stay until
        // overwritten.
        try {
            // Create an index counter from 0 to the capacity.
            iIndex = new IndexCounter(0, iBuf.length - 1);
        } catch (ProgramErrorException e) {
            // Index range could not be set up
            iIndex = null;
        }
    }
    /** Return whether or not this buffer has no usable index range.
     * @return true if this buffer could not be set up (false otherwise)
     */
    public boolean isNull( )
    {
        return iIndex == null;
    }
    /** Return whether or not this buffer has no elements currently in it.
     * @return true if this buffer has no elements
     *     (including if the buffer is null) (false otherwise)
     */
    public boolean isEmpty( )
    {
        return isNull( ) ? true : iIndex.isEmpty( );
    }
    /** Return the current count of elements in the buffer - up to
     * capacity however since buffer will cover oldest elements
     * on exceeding capacity.
     * @return Actual count of elements in the buffer - (0 (for null
     *     buffer or buffer with no elements or positive number for number
     *     of elements in buffer))
     */
    public int size( )
    {
        return isNull( ) ? 0 : (int) iIndex.getCount( );
    }
    /** The amount of elements this buffer will hold - number of elements used
     * to allocate this buffer.
     * @return the capacity used to allocate this buffer
     */
    public int capacity( )
    {
        // This is the array length, so it is reported even for a null buffer.
        return iBuf.length;
    }
    /** Return a string representation of objects in the Buffer
     * @return String representation of objects in the Buffer
     */
    public String toString()
    {
        String s = "";
        // For a null or empty buffer, s stays null. Otherwise it reads like "(0, a) (1, b) ".
        Object objs[] = get( );
        if (objs == null) {
            s = null;
        } else {
            for (int i = 0; i < objs.length; i++) {
                s = s + "(" + i + ", " + objs[i] + ") ";
            }
        }
        return (GpUtil.forToString(this, s));
    }
}
