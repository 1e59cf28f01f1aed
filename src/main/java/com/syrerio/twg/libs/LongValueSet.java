package com.syrerio.twg.libs;

import java.io.Serializable;

/**
    Implementation of a sorted set of long values (no duplicates).
*/
public class LongValueSet implements Serializable
{
    public static final long serialVersionUID = 6620854470115940266L;
    
    /** How much room to allocate for new values in the array. */
    private static final int        SET_LEN_INC = 16;
    
    /** Where we store our values. */
    private long[]                  setval;
    
    /** How many values we have. */
    private int                     setlen;
    
    public LongValueSet(int init_size)
    {
        setval = new long[init_size];
        setlen = 0;
    }
    
    /**
        Inserts a value at its sorted place.
        @return false if the value was already in the set
    */
    public boolean InsertValue(long val)
    {
        long[] sv = setval;
        int bottom = 0;
        int top = setlen - 1;
        int bestgt = setlen;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            long midv = sv[mid];
            if (midv == val)
                return false;
            else if (midv < val)
                bottom = mid + 1;
            else
            {
                bestgt = mid;
                top = mid - 1;
            }
        }
        if (sv.length >= setlen + 1)
        {
            System.arraycopy(sv, bestgt, sv, bestgt + 1, setlen - bestgt);
            sv[bestgt] = val;
        }
        else
        {
            long[] newset = new long[((3 * sv.length) / 2) + SET_LEN_INC];
            System.arraycopy(sv, 0, newset, 0, bestgt);
            newset[bestgt] = val;
            System.arraycopy(sv, bestgt, newset, bestgt + 1, setlen - bestgt);
            setval = newset;
        }
        ++setlen;
        return true;
    }
    
    /**
        Returns the index of the value in the set, or -1 if it is not there.
    */
    public final int Find(long val)
    {
        int bottom = 0;
        int top = setlen - 1;
        long[] sv = setval;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            long midv = sv[mid];
            if (midv == val)
                return mid;
            else if (midv < val)
                bottom = mid + 1;
            else
                top = mid - 1;
        }
        return -1;
    }
    
    public final int Length()
    {
        return setlen;
    }
    
    public final long GetValue(int n) throws ArrayIndexOutOfBoundsException
    {
        if (n < setlen)
            return setval[n];
        else
            throw new ArrayIndexOutOfBoundsException(n);
    }
}
