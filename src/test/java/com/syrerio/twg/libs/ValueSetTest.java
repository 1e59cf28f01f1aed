/*
 * Checks that the int, float, long and String value sets stay sorted and free of duplicates
 * through construction, single and array inserts and removes, set algebra and growth. Random runs
 * use a fixed seed and are compared with a TreeSet.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

/** J7: sorted value sets. */
public class ValueSetTest {

    @Test
    public void setsStaySortedAndUnique() {
        // Offset 0, count 6: the duplicate 3 and 9 collapse to 1 3 7 9, so Length is 4.
        IntValueSet is = new IntValueSet(new int[] {9, 3, 7, 3, 1, 9}, 0, 6);
        assertEquals(4, is.Length());
        assertTrue(is.InsertValue(5));
        // InsertValue and RemoveValue return true only when the set changes; 7 is already present
        // and 2 never was.
        assertFalse(is.InsertValue(7));
        assertTrue(is.RemoveValue(1));
        assertFalse(is.RemoveValue(2));
        assertEquals("3 5 7 9", join(is));
        assertTrue(is.containsValue(9));
        // 1 was removed above, so Find reports -1 for it.
        assertEquals(-1, is.Find(1));

        FloatValueSet fs = new FloatValueSet(new float[] {2.5f, 1f, 2.5f, 4f}, 0, 4);
        FloatValueSet other = new FloatValueSet(new float[] {4f, 8f}, 0, 2);
        // {1, 2.5, 4} and {4, 8} share only 4, so the union has four values and the difference
        // keeps 1 and 2.5.
        assertEquals("{ 1.0 2.5 4.0 8.0 }", FloatValueSet.Union(fs, other).toString());
        assertEquals("{ 4.0 }", FloatValueSet.Intersect(fs, other).toString());
        assertEquals("{ 1.0 2.5 }", FloatValueSet.Difference(fs, other).toString());

        LongValueSet ls = new LongValueSet(0);
        ls.InsertValue(1L << 40);
        ls.InsertValue(-5);
        // Inserting 1L << 40 again changes nothing; a value beyond int range keeps its full size,
        // and -5 sorts before it, putting it at index 1.
        ls.InsertValue(1L << 40);
        assertEquals(2, ls.Length());
        assertEquals(-5, ls.GetValue(0));
        assertEquals(1, ls.Find(1L << 40));

        StringValueSet ss = new StringValueSet();
        ss.InsertValue("SuperAdmin");
        ss.InsertValue("Admin");
        ss.InsertValue("SuperAdmin");
        assertEquals(2, ss.Length());
        assertEquals("Admin", ss.GetValue(0));
        assertTrue(ss.Find("SuperAdmin") >= 0);
        // String lookup is case-sensitive: "admin" is not found although "Admin" is.
        assertEquals(-1, ss.Find("admin"));
    }

    private static String join(IntValueSet s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.Length(); i++)
            sb.append(i == 0 ? "" : " ").append(s.GetValue(i));
        return sb.toString();
    }

    /** Growing past the first allocation, in random order, with negatives and duplicates. */
    @Test
    public void growthKeepsOrder() {
        Random r = new Random(42);
        int[] init = new int[300];
        TreeSet<Integer> ref = new TreeSet<Integer>();
        for (int i = 0; i < init.length; i++)
            ref.add(init[i] = r.nextInt(200) - 100);
        IntValueSet is = new IntValueSet(init, 0, init.length);
        LongValueSet ls = new LongValueSet(1);
        StringValueSet ss = new StringValueSet();
        for (int i = 0; i < 200; i++) {
            int v = r.nextInt(1000) - 500;
            // Draws from [-500, 499] overlap the initial range, so some inserts are duplicates,
            // and InsertValue must report false exactly when ref.add does.
            assertEquals(ref.add(v), is.InsertValue(v));
            ls.InsertValue(v);
            ss.InsertValue(Integer.toString(v));
        }
        assertEquals(ref.size(), is.Length());
        int i = 0;
        for (int v : ref)
            assertEquals(v, is.GetValue(i++));
        for (i = 1; i < ls.Length(); i++)
            assertTrue(ls.GetValue(i - 1) < ls.GetValue(i));
        // The strings compare as text ("-1" sorts before "10"), so only strictly increasing order
        // is checked, not numeric order.
        for (i = 1; i < ss.Length(); i++)
            assertTrue(ss.GetValue(i - 1).compareTo(ss.GetValue(i)) < 0);
        for (int v : ref)
            assertTrue(is.RemoveValue(v));
        assertEquals(0, is.Length());
    }

    /** FloatValueSet's array paths: unsorted input with duplicates, subsets, reset. */
    @Test
    public void floatArrayOperations() {
        FloatValueSet fs = new FloatValueSet();
        // Offset 1, count 4 takes 5, 3, 5, 1; the two zeros lie outside that range and are not
        // inserted.
        assertTrue(fs.InsertArray(new float[] {0f, 5f, 3f, 5f, 1f, 0f}, 1, 4));
        assertEquals("{ 1.0 3.0 5.0 }", fs.toString());
        // Every value is already present, so nothing is added and InsertArray returns false.
        assertFalse(fs.InsertArray(new float[] {1f, 5f}, 0, 2));
        assertTrue(fs.contains(new FloatValueSet(new float[] {5f, 1f}, 0, 2)));
        assertFalse(fs.contains(new FloatValueSet(new float[] {2f}, 0, 1)));
        // The absent 9 is skipped; removing 5 and 1 is enough to return true.
        assertTrue(fs.RemoveArray(new float[] {5f, 9f, 1f}, 0, 3));
        assertEquals("{ 3.0 }", fs.toString());
        // unsortedInsertValue appends in arrival order, so sortValues must run before comparing;
        // the expected {2, 3} shows that the repeated 3 leaves no duplicate.
        fs.unsortedInsertValue(2f);
        fs.unsortedInsertValue(3f);
        fs.sortValues();
        assertEquals(new FloatValueSet(new float[] {2f, 3f}, 0, 2), fs);
        fs.reset();
        assertEquals(0, fs.Length());
    }
}
