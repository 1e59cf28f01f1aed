package com.syrerio.twg.libs;

/**
    Implementation of a set of long keys, each with an object, kept sorted by
    key.  Unlike the value sets, a key may be present more than once (with the
    same or another object): DataStore inserts a record's new entry before it
    removes the old one.  Entries with equal keys stay in insertion order.
*/
public class LongSortSet
{
    /** How much room to allocate for new entries in the arrays. */
    private static final int        SET_LEN_INC = 16;
    
    /** The sorted keys. */
    private long[]                  setval;
    
    /** The object of each key. */
    private Object[]                setobj;
    
    /** How many entries we have. */
    private int                     setlen;
    
    public LongSortSet()
    {
        this(SET_LEN_INC);
    }
    
    public LongSortSet(int init_size)
    {
        setval = new long[init_size];
        setobj = new Object[init_size];
        setlen = 0;
    }
    
    /**
        Inserts a key with its object after any entries with the same key.
    */
    public void InsertValue(long val, Object obj)
    {
        int bottom = 0;
        int top = setlen - 1;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            if (setval[mid] <= val)
                bottom = mid + 1;
            else
                top = mid - 1;
        }
        if (setval.length < setlen + 1)
        {
            int newlen = ((3 * setval.length) / 2) + SET_LEN_INC;
            long[] newval = new long[newlen];
            Object[] newobj = new Object[newlen];
            System.arraycopy(setval, 0, newval, 0, setlen);
            System.arraycopy(setobj, 0, newobj, 0, setlen);
            setval = newval;
            setobj = newobj;
        }
        System.arraycopy(setval, bottom, setval, bottom + 1, setlen - bottom);
        System.arraycopy(setobj, bottom, setobj, bottom + 1, setlen - bottom);
        setval[bottom] = val;
        setobj[bottom] = obj;
        ++setlen;
    }
    
    /**
        Returns the index of the first entry with the key, or -1 if there
        is none.
    */
    public final int Find(long val)
    {
        int bottom = 0;
        int top = setlen - 1;
        int found = -1;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            long midv = setval[mid];
            if (midv == val)
            {
                found = mid;
                top = mid - 1;
            }
            else if (midv < val)
                bottom = mid + 1;
            else
                top = mid - 1;
        }
        return found;
    }
    
    /**
        Removes the first entry with the key.
        @return false if there was none
    */
    public boolean RemoveValue(long val)
    {
        int index = Find(val);
        if (index == -1)
            return false;
        RemoveAt(index);
        return true;
    }
    
    /**
        Removes the entry with the key and this very object.
        @return false if there was none
    */
    public boolean RemoveValue(long val, Object obj)
    {
        int index = Find(val);
        if (index == -1)
            return false;
        for (; index < setlen && setval[index] == val; ++index)
            if (setobj[index] == obj)
            {
                RemoveAt(index);
                return true;
            }
        return false;
    }
    
    private void RemoveAt(int index)
    {
        System.arraycopy(setval, index + 1, setval, index, setlen - index - 1);
        System.arraycopy(setobj, index + 1, setobj, index, setlen - index - 1);
        setobj[--setlen] = null;
    }
    
    public final Object GetObject(int n) throws ArrayIndexOutOfBoundsException
    {
        if (n < setlen)
            return setobj[n];
        else
            throw new ArrayIndexOutOfBoundsException(n);
    }
    
    /**
        Returns a copy of the keys, in sorted order.
    */
    public final long[] GetValues()
    {
        long[] v = new long[setlen];
        System.arraycopy(setval, 0, v, 0, setlen);
        return v;
    }
    
    public final int Length()
    {
        return setlen;
    }
    
    /**
        Clears this set, saving the storage already allocated.
    */
    public void reset()
    {
        for (int i = 0; i < setlen; ++i)
            setobj[i] = null;
        setlen = 0;
    }
}
