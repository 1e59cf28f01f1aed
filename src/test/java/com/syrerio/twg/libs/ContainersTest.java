/*
 * Exercises Vect and HashTbl as look-alikes of Vector and Hashtable: element order, index
 * searches, independent clones, serialization round trips and the exceptions callers catch. It
 * also checks RcHashtable's reference counting, where rcRemove lowers a key's count and the entry
 * goes only when the last reference is removed. The last test captures System.out and compares
 * RcHashtable.main's self-test output line by line.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/** J9 containers (Vect, HashTbl, RcHashtable) and P8 (RcHashtable's self-test). */
public class ContainersTest {

    @Test
    public void vectAndHashTblAsVectorAndHashtable() throws Exception {
        Vect v = new Vect();
        v.addElement("a");
        v.addElement("c");
        v.insertElementAt("b", 1);
        v.addElement("a");
        assertEquals("[a, b, c, a]", v.toString());
        // Trace: after the insert the vector is [a, b, c, a]. lastIndexOf finds index 3, indexOf
        // starting at 1 skips index 0 and also finds 3, and lastIndexOf searching back from 2
        // finds 0.
        assertEquals(3, v.lastIndexOf("a"));
        assertEquals(3, v.indexOf("a", 1));
        assertEquals(0, v.lastIndexOf("a", 2));
        // removeElement drops only the first "a", leaving [b, c, a]. The clone taken next must
        // keep all three elements after setSize(1) shrinks the original.
        assertTrue(v.removeElement("a"));
        Vect copy = (Vect) v.clone();
        v.setSize(1);
        assertEquals("[b]", v.toString());
        assertEquals("[b, c, a]", copy.toString());
        Vect back = (Vect) roundTrip(copy);
        assertEquals("[b, c, a]", back.toString());

        HashTbl h = new HashTbl();
        h.put("k1", "v1");
        h.put("k2", "v2");
        // The clone is taken before the remove to show it has its own table: removing k1 from h
        // leaves both entries in hc.
        HashTbl hc = (HashTbl) h.clone();
        h.remove("k1");
        assertNull(h.get("k1"));
        assertEquals("v1", hc.get("k1"));
        HashTbl hb = (HashTbl) roundTrip(hc);
        assertEquals(2, hb.size());
        assertTrue(hb.contains("v2"));
    }

    /**
     * Serializes the object to bytes and reads it back as a new object, so the container classes
     * and their contents must be Serializable.
     */
    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(o);
        oo.close();
        return new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
    }

    /** As in Vector, setSize pads with nulls and the index searches find a null. */
    @Test
    public void vectGrowsWithNulls() {
        Vect v = new Vect();
        v.addElement("a");
        v.setSize(3);
        assertEquals("[a, null, null]", v.toString());
        // Nulls added by setSize are found by the searches: indexOf from 0 hits index 1, and
        // lastIndexOf from 2 hits index 2.
        assertEquals(1, v.indexOf(null, 0));
        assertEquals(2, v.lastIndexOf(null, 2));
    }

    /** Vect's index errors are the ones Vector callers catch. */
    @Test
    public void vectErrors() {
        Vect v = new Vect();
        try {
            v.elementAt(0);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            v.firstElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
        // An enumeration over an empty Vect must report no elements and throw
        // NoSuchElementException on nextElement, as Vector's does.
        Enumeration e = v.elements();
        assertFalse(e.hasMoreElements());
        try {
            e.nextElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    /** elements()/contains() see the values; the entry goes only with the last reference. */
    @Test
    public void rcHashtableCountsReferences() throws Exception {
        RcHashtable t = new RcHashtable();
        t.rcPut("k");
        t.rcPut("k");
        t.rcPut("k", "val");
        t.put("p", "plain");
        assertEquals(2, t.getCount("k"));
        assertTrue(t.contains("val"));
        assertTrue(t.contains("plain"));
        // elements() must yield the stored values, not any internal counted wrappers, so exactly
        // the two strings appear.
        List<Object> vals = new ArrayList<Object>();
        for (Enumeration e = t.elements(); e.hasMoreElements();)
            vals.add(e.nextElement());
        assertTrue(vals.contains("val") && vals.contains("plain") && vals.size() == 2);
        // rcRemove returns the value. The first call only lowers the count of 2, so get still
        // finds "val". The second call removes the entry, leaving only "p" in the table.
        assertEquals("val", t.rcRemove("k"));
        assertEquals("val", t.get("k"));
        assertEquals("val", t.rcRemove("k"));
        assertNull(t.get("k"));
        assertEquals(1, t.size());
    }

    @Test
    public void rcHashtableSelfTestPrintsRightResults() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is restored in finally, so a failing self-test cannot leave later tests
        // writing into the buffer.
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            RcHashtable.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Lines are joined with the platform separator because println ends lines with it. The
        // trailing empty string supplies the final line ending.
        String nl = System.lineSeparator();
        assertEquals(String.join(nl,
                "No key found: test correct.", "k1: data1", "k2: null",
                "false", "false", "true", "true", "",
                "k1: data1", "k2: data2", "k1: data1", "k1: null", "k3: null", "k4: null",
                "{key2=RcObject[value=data2 count=2]}", "Size: 1", ""), out.toString());
    }
}
