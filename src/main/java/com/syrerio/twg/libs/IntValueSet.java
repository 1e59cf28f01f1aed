package com.syrerio.twg.libs;

import java.io.Serializable;

/**
    Implementation of a sorted set of int values (no duplicates).
*/
public class IntValueSet implements Serializable
{
    public static final long serialVersionUID = 3105479213880412571L;
    
    /** How much room to allocate for new values in the array. */
    private static final int        SET_LEN_INC = 16;
    
    /** Where we store our values. */
    private int[]                   setval;
    
    /** How many values we have. */
    private int                     setlen;
    
    public IntValueSet()
    {
        setval = new int[SET_LEN_INC];
        setlen = 0;
    }
    
    public IntValueSet(int[] init_values, int start_index, int length)
    {
        setval = new int[length + SET_LEN_INC];
        setlen = length;
        System.arraycopy(init_values, start_index, setval, 0, length);
        if (!TestIfSortedAndUnique(setval, 0, length))
        {
            MergeSort.sort(setval, 0, length);
            setlen = DropDuplicates(setval, 0, length);
        }
    }
    
    /**
        Inserts a value at its sorted place.
        @return false if the value was already in the set
    */
    public boolean InsertValue(int val)
    {
        int[] sv = setval;
        int bottom = 0;
        int top = setlen - 1;
        int bestgt = setlen;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            int midv = sv[mid];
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
            int[] newset = new int[((3 * sv.length) / 2) + SET_LEN_INC];
            System.arraycopy(sv, 0, newset, 0, bestgt);
            newset[bestgt] = val;
            System.arraycopy(sv, bestgt, newset, bestgt + 1, setlen - bestgt);
            setval = newset;
        }
        ++setlen;
        return true;
    }
    
    /**
        Removes a value.
        @return false if the value was not in the set
    */
    public boolean RemoveValue(int val)
    {
        int index = Find(val);
        if (index == -1)
            return false;
        System.arraycopy(setval, index + 1, setval, index, setlen - index - 1);
        --setlen;
        return true;
    }
    
    /**
        Returns the index of the value in the set, or -1 if it is not there.
    */
    public final int Find(int val)
    {
        int bottom = 0;
        int top = setlen - 1;
        int[] sv = setval;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            int midv = sv[mid];
            if (midv == val)
                return mid;
            else if (midv < val)
                bottom = mid + 1;
            else
                top = mid - 1;
        }
        return -1;
    }
    
    /**
        Determines whether the value is in the set.
    */
    public final boolean containsValue(int val)
    {
        return Find(val) != -1;
    }
    
    public final int Length()
    {
        return setlen;
    }
    
    public final int GetValue(int n) throws ArrayIndexOutOfBoundsException
    {
        if (n < setlen)
            return setval[n];
        else
            throw new ArrayIndexOutOfBoundsException(n);
    }
    
    /**
        Clears this value set, saving the storage already allocated.
    */
    public void reset()
    {
        setlen = 0;
    }
    
    private static final boolean TestIfSortedAndUnique(int[] valset, int start, int length)
    {
        int end = (start + length) - 1;
        for (int i = start; i < end; ++i)
            if (valset[i] >= valset[i + 1])
                return false;
        return true;
    }
    
    private static final int DropDuplicates(int[] valset, int start, int length)
    {
        if (length == 0)
            return 0;
        int i = start;
        int end = start + length;
        for (int j = start + 1; j < end; ++j)
            if (valset[i] != valset[j])
                valset[++i] = valset[j];
        return i - start + 1;
    }
}
