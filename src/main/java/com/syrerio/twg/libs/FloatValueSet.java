/*
 * Keeps a set of floats in ascending order with no duplicates, stored in the first setlen slots of
 * the array setval, which may have spare room at the end. The insert, remove and set-operation
 * methods all keep that order, and Find and the merge helpers depend on it. unsortedInsertValue is
 * the one exception: it appends without ordering, so sortValues must run before any lookup or set
 * operation. The static helpers merge two sorted, duplicate-free ranges in linear time. The
 * copying versions make two passes, one to count and one to fill an array of exactly that size,
 * while the "into/from array" versions compact the result into the first array and return its new
 * length.
 */
package com.syrerio.twg.libs;

import java.io.Serializable;

/**
    Implementation of a sorted set of float values.
*/
public class FloatValueSet implements Serializable
{
    public static final long serialVersionUID = -8716045647260302863L;
    
    /** How much room to allocate for new values in the array. */
    private static final int        SET_LEN_INC = 16;
    
    /** Where we store our values. */
    private float[]                 setval;
    
    /** How many values we have. */
    private int                     setlen;
    
    public FloatValueSet()
    {
        setval = new float[SET_LEN_INC];
        setlen = 0;
    }
    
    /**
     * init_size is the starting capacity, not a length. A capacity of 0 still works, because the
     * first insert grows the array to 0*3/2+16 = 16.
     */
    public FloatValueSet(int init_size)
    {
        setval = new float[init_size];
        setlen = 0;
    }
    
    /**
     * Copies length values starting at start_index and adds 16 slots of spare room. It sorts and
     * removes duplicates only when the input is not already strictly ascending. For example,
     * {3,1,3} becomes {1,3,3} after sorting and then {1,3} with length 2.
     */
    public FloatValueSet(float[] init_values, int start_index, int length)
    {
        setval = new float[length + SET_LEN_INC];
        setlen = length;
        System.arraycopy(init_values, start_index, setval, 0, length);
        if (!TestIfSortedAndUnique(setval, 0, length))
        {
            Sort(setval, 0, length);
            setlen = DropDuplicates(setval, 0, length);
        }
    }
    
    public FloatValueSet(FloatValueSet init_set)
    {
        // The copy gets the same capacity as the source, but only the live prefix is copied.
        setval = new float[init_set.setval.length];
        setlen = init_set.setlen;
        System.arraycopy(init_set.setval, 0, setval, 0, setlen);
    }
    
    /**
        Create a FloatValueSet directly from an array, without copying it.
        The array must already be sorted and free of duplicates.
    */
    FloatValueSet(float[] val)
    {
        setval = val;
        setlen = val.length;
    }
    
    /**
     * Binary search that also tracks bestgt, the lowest index whose value is greater than val. It
     * starts at len, so a value larger than every element is appended. For example, inserting 4
     * into {1,3,5}: mid=1 (3<4) sets bottom=2; mid=2 (5>4) sets bestgt=2 and top=1; the loop ends,
     * 5 shifts right, and 4 goes into slot 2. Returns false and changes nothing if val is already
     * present.
     */
    public boolean InsertValue(float val)
    {
        float[] sv = setval;
        int len = setlen;
        int bottom = 0;
        int top = len - 1;
        int mid = 0;
        int bestgt = len;
        while (top >= bottom)
        {
            mid = (top + bottom) / 2;
            float midv = sv[mid];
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
        // There is room for one more value, so the tail shifts right in place.
        if (sv.length >= setlen + 1)
        {
            System.arraycopy(sv, bestgt, sv, bestgt + 1, setlen - bestgt);
            sv[bestgt] = val;
            ++setlen;
        }
        else
        {
            // The array is full, so capacity grows to 3/2 of the old size plus 16 (16 becomes 40).
            // The head, the new value and the tail are copied into the new array in one pass.
            float[] newset = new float[((3 * sv.length) / 2) + SET_LEN_INC];
            System.arraycopy(sv, 0, newset, 0, bestgt);
            newset[bestgt] = val;
            System.arraycopy(sv, bestgt, newset, bestgt + 1, setlen - bestgt);
            ++setlen;
            setval = newset;
        }
        return true;
    }
    
    /**
     * Appends with no order or duplicate check. It uses the same growth rule as InsertValue.
     */
    public void unsortedInsertValue(float val)
    {
        if (setval.length >= setlen + 1)
            setval[setlen++] = val;
        else
        {
            float[] newset = new float[((3 * setval.length) / 2) + SET_LEN_INC];
            System.arraycopy(setval, 0, newset, 0, setval.length);
            newset[setlen++] = val;
            setval = newset;
        }
    }
    
    /**
     * Restores the sorted, duplicate-free order after unsortedInsertValue, and skips the work when
     * the live values are already strictly ascending.
     */
    public void sortValues()
    {
        if (!TestIfSortedAndUnique(setval, 0, setlen))
        {
            Sort(setval, 0, setlen);
            setlen = DropDuplicates(setval, 0, setlen);
        }
    }
    
    /**
     * The input range does not need to be sorted. If it is not strictly ascending, a sorted,
     * deduplicated copy is merged in instead, so the caller's array is not changed. The union is a
     * new array of exact size, so afterwards setval has no spare room and setlen equals
     * setval.length. Returns true only if at least one new value was added.
     */
    public boolean InsertArray(float[] val, int start, int length)
    {
        int oldsetlen = setlen;
        if (!TestIfSortedAndUnique(val, start, length))
        {
            float[] insset = new float[length];
            System.arraycopy(val, start, insset, 0, length);
            Sort(insset, 0, length);
            int inslen = DropDuplicates(insset, 0, length);
            setval = UnionArrays(setval, setlen, insset, inslen);
        }
        else
            setval = UnionArrays(setval, 0, setlen, val, start, length);
        setlen = setval.length;
        return setlen != oldsetlen;
    }
    
    public boolean InsertSet(FloatValueSet insset)
    {
        // Replaces setval with an exact-size merged array, so the spare capacity is lost. insset
        // must already be sorted and free of duplicates.
        setval = UnionArrays(setval, setlen, insset.setval, insset.setlen);
        // setlen still holds the old count here, because only setval has been replaced so far.
        int oldsetlen = setlen;
        setlen = setval.length;
        return setlen != oldsetlen;
    }
    
    /**
     * Removes by shifting the tail left by one. Capacity is kept, and the old last slot becomes
     * unused space beyond setlen.
     */
    public boolean RemoveValue(float val)
    {
        int index = Find(val);
        if (index == -1)
            return false;
        System.arraycopy(setval, index + 1, setval, index, setlen - index - 1);
        --setlen;
        return true;
    }
    
    /**
     * Works in place on setval and keeps its capacity. An unsorted input range is sorted and
     * deduplicated in a private copy first.
     */
    public boolean RemoveArray(float[] val, int start, int length)
    {
        int oldsetlen = setlen;
        if (!TestIfSortedAndUnique(val, start, length))
        {
            float[] remset = new float[length];
            System.arraycopy(val, start, remset, 0, length);
            Sort(remset, 0, length);
            int remlen = DropDuplicates(remset, 0, length);
            setlen = DifferenceOfArrayFromArray(setval, 0, setlen, remset, 0, remlen);
        }
        else
            setlen = DifferenceOfArrayFromArray(setval, 0, setlen, val, start, length);
        return setlen != oldsetlen;
    }
    
    public static FloatValueSet Union(FloatValueSet s1, FloatValueSet s2)
    {
        // The result wraps the merged array directly, without copying it. Neither input set is
        // changed.
        float[] unionset = UnionArrays(s1.setval, s1.setlen, s2.setval, s2.setlen);
        return new FloatValueSet(unionset);
    }
    
    public boolean IntersectSet(FloatValueSet s1)
    {
        int oldsetlen = setlen;
        // Keeps only values also found in s1, compacting them to the front of setval. s1 is left
        // unchanged.
        setlen = IntersectArrayIntoArray(setval, 0, setlen, s1.setval, 0, s1.setlen);
        return setlen != oldsetlen;
    }
    
    public static FloatValueSet Intersect(FloatValueSet s1, FloatValueSet s2)
    {
        float[] intset = IntersectArrays(s1.setval, s1.setlen, s2.setval, s2.setlen);
        return new FloatValueSet(intset);
    }
    
    public boolean DifferenceSet(FloatValueSet s1)
    {
        int oldsetlen = setlen;
        // Removes every value found in s1 by compacting in place; the capacity of setval is kept.
        setlen = DifferenceOfArrayFromArray(setval, 0, setlen, s1.setval, 0, s1.setlen);
        return setlen != oldsetlen;
    }
    
    public static FloatValueSet Difference(FloatValueSet s1, FloatValueSet s2)
    {
        float[] difset = DifferenceOfArrays(s1.setval, s1.setlen, s2.setval, s2.setlen);
        return new FloatValueSet(difset);
    }
    
    /**
     * Standard binary search over the live prefix. It returns the index of val, or -1 if val is
     * absent, and gives correct results only while the values are sorted.
     */
    public final int Find(float val)
    {
        int bottom = 0;
        int top = setlen - 1;
        float[] sv = setval;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            float midv = sv[mid];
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
     * The index returned is absolute within valset, not relative to valset_begin.
     */
    public static final int Find(float val, float[] valset, int valset_begin, int valset_len)
    {
        int bottom = valset_begin;
        int top = valset_begin + valset_len - 1;
        float[] sv = valset;
        while (top >= bottom)
        {
            int mid = (top + bottom) / 2;
            float midv = sv[mid];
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
    
    public final float GetValue(int n) throws ArrayIndexOutOfBoundsException
    {
        // Bounded by setlen rather than the array length, so spare slots cannot be read.
        if (n < setlen)
            return setval[n];
        else
            throw new ArrayIndexOutOfBoundsException(n);
    }
    
    public final float[] GetValues()
    {
        // Returns an exact-size copy, so changing it does not affect the set.
        float[] v = new float[setlen];
        System.arraycopy(setval, 0, v, 0, setlen);
        return v;
    }
    
    public final float[] AccessValues()
    {
        // Returns the backing array itself. Its length can exceed Length(), and writing to it
        // changes the set directly.
        return setval;
    }
    
    public static final void Sort(float[] valset, int start, int length)
    {
        MergeSort.sort(valset, start, length);
    }
    
    /**
     * Allows equal neighbours. A length of 0 or 1 always gives true, because the loop body never
     * runs.
     */
    public static final boolean TestIfSorted(float[] valset, int start, int length)
    {
        int end = (start + length) - 1;
        for (int i = start; i < end; ++i)
            if (valset[i] > valset[i + 1])
                return false;
        return true;
    }
    
    /**
     * Requires each value to be strictly less than the next. This is the test that decides whether
     * sorting and deduplication are needed.
     */
    public static final boolean TestIfSortedAndUnique(float[] valset, int start, int length)
    {
        int end = (start + length) - 1;
        for (int i = start; i < end; ++i)
            if (valset[i] >= valset[i + 1])
                return false;
        return true;
    }
    
    public static final float[] UnionArrays(float[] a1, int a1_len, float[] a2, int a2_len)
    {
        return UnionArrays(a1, 0, a1_len, a2, 0, a2_len);
    }
    
    /**
     * Both ranges must be strictly ascending. The first pass counts the output size and the second
     * fills an array of that size. For example, {1,3} with {3,4}: 1<3 counts 1, 3==3 counts 2 and
     * advances both, then one value is left in a2, giving 3 and the result {1,3,4}.
     */
    public static final float[] UnionArrays(float[] a1, int a1_start, int a1_len, float[] a2, int a2_start, int a2_len)
    {
        int a1_end = a1_start + a1_len;
        int a2_end = a2_start + a2_len;
        int cnt = 0;
        int i1, i2;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
            }
            else if (a1val < a2val)
                ++i1;
            else
                ++i2;
            ++cnt;
        }
        // Only one range can have values left over; they are all larger than anything already
        // counted.
        cnt += (a1_end - i1);
        cnt += (a2_end - i2);
        float[] rslt = new float[cnt];
        int i = 0;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
                rslt[i] = a1val;
            }
            else if (a1val < a2val)
            {
                ++i1;
                rslt[i] = a1val;
            }
            else
            {
                ++i2;
                rslt[i] = a2val;
            }
            ++i;
        }
        while (i1 < a1_end)
            rslt[i++] = a1[i1++];
        while (i2 < a2_end)
            rslt[i++] = a2[i2++];
        return rslt;
    }
    
    public static final float[] IntersectArrays(float[] a1, int a1_len, float[] a2, int a2_len)
    {
        return IntersectArrays(a1, 0, a1_len, a2, 0, a2_len);
    }
    
    /**
     * Same two-pass merge, but only values present in both ranges are counted and written.
     */
    public static final float[] IntersectArrays(float[] a1, int a1_start, int a1_len, float[] a2, int a2_start, int a2_len)
    {
        int a1_end = a1_start + a1_len;
        int a2_end = a2_start + a2_len;
        int cnt = 0;
        int i1, i2;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
                ++cnt;
            }
            else if (a1val < a2val)
                ++i1;
            else
                ++i2;
        }
        float[] rslt = new float[cnt];
        int i = 0;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
                rslt[i] = a1val;
                ++i;
            }
            else if (a1val < a2val)
                ++i1;
            else
                ++i2;
        }
        return rslt;
    }
    
    /**
     * Writes matches back into a1 starting at a1_start. The write index j never passes the read
     * index i1, so each write lands on a slot that has already been read. Returns the match count;
     * slots of a1 after that count keep their old values.
     */
    public static final int IntersectArrayIntoArray(float[] a1, int a1_start, int a1_len, float[] a2, int a2_start, int a2_len)
    {
        int a1_end = a1_start + a1_len;
        int a2_end = a2_start + a2_len;
        int i1, i2, j;
        i1 = j = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
                a1[j] = a1val;
                ++j;
            }
            else if (a1val < a2val)
                ++i1;
            else
                ++i2;
        }
        return j - a1_start;
    }
    
    public static final float[] DifferenceOfArrays(float[] a1, int a1_len, float[] a2, int a2_len)
    {
        return DifferenceOfArrays(a1, 0, a1_len, a2, 0, a2_len);
    }
    
    /**
     * Computes a1 minus a2. Once a2 runs out, the rest of a1 is kept. For example, {1,2,5} minus
     * {2}: 1 is kept, 2 is dropped, then a2 is exhausted and the tail {5} is kept, giving {1,5}.
     */
    public static final float[] DifferenceOfArrays(float[] a1, int a1_start, int a1_len, float[] a2, int a2_start, int a2_len)
    {
        int a1_end = a1_start + a1_len;
        int a2_end = a2_start + a2_len;
        int cnt = 0;
        int i1, i2;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
            }
            else if (a1val < a2val)
            {
                ++i1;
                ++cnt;
            }
            else
                ++i2;
        }
        cnt += (a1_end - i1);
        float[] rslt = new float[cnt];
        int i = 0;
        i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
            }
            else if (a1val < a2val)
            {
                ++i1;
                rslt[i] = a1val;
                ++i;
            }
            else
                ++i2;
        }
        System.arraycopy(a1, i1, rslt, i, a1_end - i1);
        return rslt;
    }
    
    /**
     * In-place version of DifferenceOfArrays that compacts the kept values toward a1_start and
     * returns how many remain. The final System.arraycopy moves a range within the same array,
     * which the library handles as if through a temporary copy.
     */
    public static final int DifferenceOfArrayFromArray(float[] a1, int a1_start, int a1_len, float[] a2, int a2_start, int a2_len)
    {
        int a1_end = a1_start + a1_len;
        int a2_end = a2_start + a2_len;
        int i1, i2, j;
        j = i1 = a1_start;
        i2 = a2_start;
        while (i1 < a1_end && i2 < a2_end)
        {
            float a1val = a1[i1];
            float a2val = a2[i2];
            if (a1val == a2val)
            {
                ++i1;
                ++i2;
            }
            else if (a1val < a2val)
            {
                ++i1;
                a1[j] = a1val;
                ++j;
            }
            else
                ++i2;
        }
        System.arraycopy(a1, i1, a1, j, a1_end - i1);
        j += (a1_end - i1);
        return j - a1_start;
    }
    
    /**
     * Expects sorted input and keeps the first value of each run of equal values; i always holds
     * the index of the last value kept. For example, {1,1,2,2,3} compacts to {1,2,3} and the
     * method returns 3.
     */
    public static final int DropDuplicates(float[] valset, int start, int length)
    {
        int i = start;
        int end = start + length;
        for (int j = start + 1; j < end; ++j)
            if (valset[i] != valset[j])
                valset[++i] = valset[j];
        return i - start + 1;
    }
    
    /**
        Returns the length of this set -- hash values should be correlated with
        equality, it would be nice if less full sets hashed to different values
        but they DON'T HAVE TO.
    */
    public int hashCode()
    {
        return setlen;
    }
    
    /**
        Determines equality.
    */
    public boolean equals(Object obj)
    {
        // Compares only the live prefixes, so two sets with different capacities but the same
        // values are equal.
        if (obj instanceof FloatValueSet)
        {
            FloatValueSet s1 = (FloatValueSet)obj;
            int len = setlen;
            if (len != s1.setlen)
                return false;
            float[] sv0 = setval;
            float[] sv1 = s1.setval;
            for (int i = 0; i < len; ++i)
                if (sv0[i] != sv1[i])
                    return false;
            return true;
        }
        else
            return false;
    }
    
    /**
        Determines if the given set is a subset of this set.
    */
    public boolean contains(FloatValueSet s1)
    {
        // Walks this set once, with j pointing into s1. Because both are sorted, reaching a value
        // greater than s1[j] means s1[j] is not present. For example, this {1,2,4} and s1 {2,3}: 1
        // is skipped, 2 matches so j=1, then 4>3 returns false.
        int len0 = setlen;
        int len1 = s1.setlen;
        float[] v0 = setval;
        float[] v1 = s1.setval;
        if (len1 > len0)
            return false;
        if (len1 == 0)
            return true;
        int j = 0;
        for (int i = 0; i < len0; ++i)
        {
            if (v0[i] == v1[j])
            {
                if (++j >= len1)
                    return true;
            }
            else if (v0[i] > v1[j])
                return false;
        }
        return false;
    }
    
    /**
        Clears this value set, saving the storage already allocated.
    */
    public void reset()
    {
        setlen = 0;
    }
    
    /**
        Sets the elements of this set equal to the parameter set.
    */
    public void setEqual(FloatValueSet s1)
    {
        // Reallocates only when the current array is too small, adding 16 slots of spare room.
        if (setval.length < s1.setlen)
            setval = new float[s1.setlen + SET_LEN_INC];
        System.arraycopy(s1.setval, 0, setval, 0, s1.setlen);
        setlen = s1.setlen;
    }
    
    /**
     * Produces text such as "{ 1.0 2.5 }"; an empty set gives "{ }".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{ ");
        for (int i = 0; i < setlen; ++i)
        {
            sb.append(setval[i]);
            sb.append(" ");
        }
        sb.append("}");
        return sb.toString();
    }
}
