package com.syrerio.twg.libs;

import java.io.Serializable;

/**
    Implementation of a sorted set of String values (no duplicates), ordered
    by String.compareTo.
*/
public class StringValueSet implements Serializable
{
    public static final long serialVersionUID = -4622018716283005527L;
    
    /** How much room to allocate for new values in the array. */
    private static final int        SET_LEN_INC = 16;
    
    /** Where we store our values. */
    private String[]                setval;
    
    /** How many values we have. */
    private int                     setlen;
    
    public StringValueSet()
    {
        setval = new String[SET_LEN_INC];
        setlen = 0;
    }
    
    /**
        Inserts a value at its sorted place.
        @return false if the value was already in the set
    */
    public boolean InsertValue(String val)
    {
        String[] sv = setval;
        int bottom = 0;
        int top = setlen - 1;
        int bestgt = setlen;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            int cmp = sv[mid].compareTo(val);
            if (cmp == 0)
                return false;
            else if (cmp < 0)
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
            String[] newset = new String[((3 * sv.length) / 2) + SET_LEN_INC];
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
    public final int Find(String val)
    {
        int bottom = 0;
        int top = setlen - 1;
        String[] sv = setval;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            int cmp = sv[mid].compareTo(val);
            if (cmp == 0)
                return mid;
            else if (cmp < 0)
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
    
    public final String GetValue(int n) throws ArrayIndexOutOfBoundsException
    {
        if (n < setlen)
            return setval[n];
        else
            throw new ArrayIndexOutOfBoundsException(n);
    }
}
