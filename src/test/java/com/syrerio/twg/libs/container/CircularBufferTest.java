/*
 * Checks CircularBuffer as a fixed-capacity store that evicts its oldest entry when full and can
 * be taken from at either end. Also covers the empty buffer and the capacity-0 buffer.
 */
package com.syrerio.twg.libs.container;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** J9: the circular buffer (and the IndexCounter under it). */
public class CircularBufferTest {

    @Test
    public void keepsTheNewestUpToCapacity() {
        CircularBuffer cb = new CircularBuffer(3);
        assertNull(cb.push("1"));
        cb.push("2");
        cb.push("3");
        // At capacity 3, holding 1 2 3, each push returns the oldest entry it evicts.
        assertEquals("1", cb.push("4"));
        assertEquals("2", cb.push("5"));
        assertEquals(Arrays.asList("3", "4", "5"), Arrays.asList(cb.get()));
        assertEquals("3", cb.oldest());
        assertEquals("5", cb.newest());
        // Positions count from the oldest entry, so 1 and 2 are "4" and "5".
        assertEquals(Arrays.asList("4", "5"), Arrays.asList(cb.get(1, 2)));
        // pop takes the newest entry and remove takes the oldest.
        assertEquals("5", cb.pop());
        assertEquals("3", cb.remove());
        assertEquals(Arrays.asList("4"), Arrays.asList(cb.get()));
        assertEquals(1, cb.size());
    }

    /** Popping and removing past empty do nothing; a later push starts a clean run. */
    @Test
    public void emptyBufferEdges() {
        CircularBuffer cb = new CircularBuffer(2);
        assertNull(cb.remove());
        assertNull(cb.get());
        cb.push("a");
        cb.push("b");
        cb.push("c");
        assertEquals("c", cb.pop());
        assertEquals("b", cb.pop());
        // After two pops the buffer is empty, and further pops return null.
        assertNull(cb.pop());
        assertTrue(cb.isEmpty());
        cb.push("d");
        cb.push("e");
        assertEquals(Arrays.asList("d", "e"), Arrays.asList(cb.get()));
        cb.clear();
        assertTrue(cb.isEmpty());
        assertNull(cb.oldest());

        CircularBuffer none = new CircularBuffer(0);
        assertTrue(none.isNull());
        // A capacity-0 buffer stores nothing, so push hands its argument straight back.
        assertEquals("x", none.push("x"));
        assertNull(none.get());
    }
}
