package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

/** J10: GpUtil and TWGCharacterEncoding. */
public class StringToolsTest {

    @Test
    public void delimitedFieldsAndEncoding() {
        String attr = "ABC:def:xyz";
        assertEquals(3, GpUtil.countDelimited(attr, ':'));
        assertEquals(7, GpUtil.indexOf(attr, ':', 2));
        assertEquals("ABC:def", GpUtil.trimFrom(attr, ':', 2));
        assertEquals("xyz", GpUtil.substring(attr, 8, ':'));
        assertEquals("xyz", GpUtil.trimThruLast(attr, ":"));
        assertEquals("def|xyz", GpUtil.v2s(GpUtil.s2v(GpUtil.trimThru(attr, ":"), ":"), "|"));

        String text = "Gr\u00fc\u00dfe \u20ac 1.0";
        String enc = TWGCharacterEncoding.getTWGEncodedStringFrom(text);
        for (int i = 0; i < enc.length(); i++)
            assertTrue(enc.charAt(i) < 0x80);
        assertEquals(text, TWGCharacterEncoding.getUnicodeStringFrom(enc));
    }

    /** Edge rules: empty/missing fields, unsigned conversions, hex dump layout. */
    @Test
    public void gpUtilEdges() {
        assertEquals(0, GpUtil.countDelimited("", ':'));
        assertEquals(-1, GpUtil.indexOf("a:b", ':', 2));
        assertEquals("a:b", GpUtil.trimFrom("a:b", ':', 2));
        assertEquals("", GpUtil.v2s(new java.util.Vector(), ","));
        assertEquals("abc", GpUtil.compress("a--b--c--", "--"));
        assertEquals(4294967295L, GpUtil.toLongUnsigned(-1));
        assertEquals(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE), GpUtil.toBigIntegerUnsigned(-1L));
        assertEquals("0007", GpUtil.leftPad("7", '0', 4));
        assertTrue(GpUtil.isMemberOf("cab", "abc"));
        assertFalse(GpUtil.isMemberOf("cad", "abc"));
        String dump = GpUtil.dumpString("0123456789abcdef\u0001");
        assertTrue(dump.startsWith("\r\n0000   30 31 32 33 34 35 36 37 38 39 61 62 63 64 65 66  0123456789abcdef\r\n"));
        assertTrue(dump.endsWith("       01 " + " ".repeat(45) + " ." + " ".repeat(15) + "\r\n"));
        assertEquals("plain", GpUtil.dumpString("plain"));
    }

    /** Which strings need encoding, and cutting a cut-off encoded string back to whole characters. */
    @Test
    public void encodingEdges() {
        assertFalse(TWGCharacterEncoding.needsToBeEncoded("abc\u00ff"));
        assertTrue(TWGCharacterEncoding.needsToBeEncoded("abc\u0100"));
        assertTrue(TWGCharacterEncoding.needsToBeEncoded("}abc"));
        String enc = TWGCharacterEncoding.getTWGEncodedStringFrom("a\u20ac");
        assertEquals(5, enc.length());
        assertEquals(enc.substring(0, 2), TWGCharacterEncoding.fixTWGEncoding(enc.substring(0, 4)));
        assertEquals(enc, TWGCharacterEncoding.fixTWGEncoding(enc));
        assertEquals("a", TWGCharacterEncoding.getUnicodeStringFrom(enc.substring(0, 3)));
        assertEquals("", TWGCharacterEncoding.getUnicodeStringFrom(""));
    }
}
