/*
 * Tests StringStream, a cursor over a string: the test reads up to delimiters, checks and matches
 * single characters, and clones the cursor. It also expects reading past the end to throw an
 * exception that carries the position.
 */
package com.syrerio.twg.libs.string;

import static org.junit.Assert.*;

import org.junit.Test;

/** J10: parsing with StringStream. */
public class StringStreamTest {

    @Test
    public void parsesDelimitedInput() throws Exception {
        // "Name=Value;x9" is 13 characters long, so once every character has been consumed the
        // position in toString is 13.
        StringStream ss = new StringStream("Name=Value;x9");
        assertEquals("Name", ss.readTo('='));
        assertTrue(ss.charMatch("=", true));
        assertEquals("Value", ss.readTo(';'));
        assertTrue(ss.charMatch(";:", true));
        // Neither charCheck call moves the position, because read() below still returns 'x'. The
        // lower-case 'x' passes only the call that has the extra true argument.
        assertTrue(ss.charCheck("XYZ", true, true));
        assertFalse(ss.charCheck("XYZ", true));
        // Looks one character ahead of the current position, at '9', without moving.
        assertTrue(ss.charCheckAt(1, "0123456789", true));
        assertEquals('x', ss.read());
        assertTrue(ss.charMatch("abc", false));
        assertTrue(ss.eos());
        assertNull(ss.readTo(';'));
        assertEquals("StringStream[String=Name=Value;x9 position=13]", ss.toString());
    }

    /** Clones move on their own; reading past the end is a syntax error at that position. */
    @Test
    public void cloneAndEndOfInput() throws Exception {
        StringStream ss = new StringStream("ab");
        ss.read();
        StringStream copy = (StringStream) ss.clone();
        assertEquals('b', copy.read());
        assertEquals(1, ss.getPos());
        // compareTo with true moves the position past "b". That is why charMatch then fails and
        // the read below reports position 2.
        assertTrue(ss.compareTo("B", true));
        assertFalse(ss.charMatch("b", true));
        try {
            ss.read();
            fail("read past the end");
        } catch (StringStream.Exception e) {
            assertEquals("Syntax error: ab at: 2", e.getMessage());
        }
    }
}
