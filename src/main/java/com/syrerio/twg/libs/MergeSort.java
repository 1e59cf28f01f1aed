package com.syrerio.twg.libs;

/**
    Stable merge sort of a range of an array, in place (a work array of
    the range's size is used for the merges).
*/
public class MergeSort
{
    /**
        Sorts valset[start] .. valset[start + length - 1] in ascending order.
    */
    public static void sort(float[] valset, int start, int length)
    {
        if (length < 2)
            return;
        sort(valset, new float[length], start, start + length);
    }
    
    /**
        Sorts valset[start] .. valset[start + length - 1] in ascending order.
    */
    public static void sort(int[] valset, int start, int length)
    {
        if (length < 2)
            return;
        sort(valset, new int[length], start, start + length);
    }
    
    private static void sort(float[] a, float[] work, int lo, int hi)
    {
        if (hi - lo < 2)
            return;
        int mid = (lo + hi) >>> 1;
        sort(a, work, lo, mid);
        sort(a, work, mid, hi);
        if (a[mid - 1] <= a[mid])
            return;
        int i = lo, j = mid, k = 0;
        while (i < mid && j < hi)
            work[k++] = (a[j] < a[i]) ? a[j++] : a[i++];
        while (i < mid)
            work[k++] = a[i++];
        while (j < hi)
            work[k++] = a[j++];
        System.arraycopy(work, 0, a, lo, k);
    }
    
    private static void sort(int[] a, int[] work, int lo, int hi)
    {
        if (hi - lo < 2)
            return;
        int mid = (lo + hi) >>> 1;
        sort(a, work, lo, mid);
        sort(a, work, mid, hi);
        if (a[mid - 1] <= a[mid])
            return;
        int i = lo, j = mid, k = 0;
        while (i < mid && j < hi)
            work[k++] = (a[j] < a[i]) ? a[j++] : a[i++];
        while (i < mid)
            work[k++] = a[i++];
        while (j < hi)
            work[k++] = a[j++];
        System.arraycopy(work, 0, a, lo, k);
    }
}
