/*
 * Converts between Java strings and a text form in which each char becomes one, two or three chars
 * no higher than 0x7F, with the first char of each group showing how long the group is.
 * getTWGEncodedStringFrom and getUnicodeStringFrom undo each other for every char value.
 * fixTWGEncoding cuts off an incomplete group at the end of an encoded string. needsToBeEncoded
 * uses the shared upperLimit and the '}' marker to decide whether a string should be converted.
 */
package com.syrerio.twg.libs;

public class TWGCharacterEncoding {

    /**
     * Shared by every caller of needsToBeEncoded. Any char above this value makes a string need
     * encoding, so a change through setUpperLimit affects all later checks.
     */
    public static char upperLimit = 255;
    /**
     * A string that starts with this char is reported as needing encoding, whatever its other
     * chars are.
     */
    public static final char magicCharacter = '}';

    public static void setUpperLimit(char upperLimit) {
        TWGCharacterEncoding.upperLimit = upperLimit;
    }

    /**
     * Chars 0x00–0x3F pass through unchanged. Chars up to 0x7FF become two chars, led by one in
     * 0x40–0x5F. Higher chars become three chars, led by one in 0x60–0x6F. Each trailing char
     * holds six bits plus 0x40.
     */
    public static String getTWGEncodedStringFrom(String javaString) {

        char[] theChars = new char[javaString.length()];
        String returnString = new String("");

        javaString.getChars(0, javaString.length(), theChars, 0);

        for (int i = 0 ; i < theChars.length; i++) {

            if (theChars[i] >= 0x0000 && theChars[i] <= 0x003F) {

                // Convert to 1 byte

                char[] tempChar = new char[1];

                tempChar[0] = theChars[i];

                returnString = returnString + new String(tempChar);

            } else if (theChars[i] >= 0x0040 && theChars[i] <= 0x07FF) {

                // Convert to 2 bytes
                char[] tempChar = new char[2];
                // For 'A' (0x41), the high five bits give 1 and the low six bits give 1, so it
                // becomes "AA".
                tempChar[0] = (char) (0x40 + ((theChars[i] & 0x07c0) >> 6));
                tempChar[1] = (char) (0x40 + ((theChars[i] & 0x003f) >> 0));
                returnString = returnString + new String(tempChar);

            } else if (theChars[i] >= 0x0800 && theChars[i] <= 0xFFFF) {

                // Convert to 3 bytes

                char[] tempChar = new char[3];
                // For 0x20AC the three parts are 2, 2 and 0x2C, which gives the chars 0x62, 0x42
                // and 0x6C.
                tempChar[0] = (char) (0x60 + ((theChars[i] & 0xF000) >> 12));
                tempChar[1] = (char) (0x40 + ((theChars[i] & 0x0fc0) >> 6));
                tempChar[2] = (char) (0x40 + ((theChars[i] & 0x003f) >> 0));
                returnString = returnString + new String(tempChar);
            }
        }

        return (returnString);
    }

    /**
     * Reads one group at a time by its lead char and rebuilds a char from the payload bits. A
     * group cut short at the end is dropped rather than decoded.
     */
    public static String getUnicodeStringFrom(String TWGEncodedString) {

        String returnString = new String("");
        char[] theChars = new char[TWGEncodedString.length()];

        TWGEncodedString.getChars(0, TWGEncodedString.length(), theChars, 0);

        if (theChars.length == 0)
            return (returnString);

        int i = 0;

        do {

            // Lead chars of 0x60 and above start three-char groups, and only their low four bits
            // carry data. So 0x62, 0x42, 0x6C rebuild 0x2000 | 0x80 | 0x2C = 0x20AC.
            if (theChars[i] >= 0x0060) {

                // Convert 3 bytes to 1

                if (i + 2 < theChars.length) {

                    char[] tempChar = new char[1];

                    tempChar[0] = (char) ((theChars[i] & 0x0f) << 12);
                    tempChar[0] |= (char) ((theChars[i + 1] & 0x3f) << 6);
                    tempChar[0] |= (char) ((theChars[i + 2] & 0x3f) << 0);

                    returnString = returnString + new String(tempChar);

                    i += 3;

                } else {

                    // Too few chars remain for this group, so the loop ends and the partial tail
                    // is discarded.
                    i = theChars.length;
                }

            } else if (theChars[i] >= 0x0040) {

                // Convert 2 bytes to 1

                if (i + 1 < theChars.length) {

                    char[] tempChar = new char[1];

                    // The 0x1f mask removes the 0x40 offset: (0x41 & 0x1f) << 6 is 0x40, and 0x41
                    // & 0x3f is 1, so "AA" decodes back to 0x41.
                    tempChar[0] = (char) ((theChars[i] & 0x1f) << 6);
                    tempChar[0] |= (char) ((theChars[i + 1] & 0x3f) << 0);

                    returnString = returnString + new String(tempChar);

                    i += 2;

                } else {

                    i = theChars.length;
                }

            } else {

                // Character is fine as is

                char[] tempChar = new char[1];

                tempChar[0] = theChars[i];

                returnString = returnString + new String(tempChar);

                i += 1;
            }

        } while (i < theChars.length);

        return (returnString);
    }

    public static boolean needsToBeEncoded(String aString) {
        // Null and empty strings never need encoding.
        if ( (aString != null) && (aString.length() > 0) ) {
            if ( aString.charAt(0) == magicCharacter )
                return(true);
            else {
                char[] theChars = new char[aString.length()];
                aString.getChars(0, aString.length(), theChars, 0);
                for (int i = 0; i < theChars.length; i++) {
                    if (theChars[i] > upperLimit)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the groups exactly as getUnicodeStringFrom does, only to find where an incomplete
     * final group starts. If every group is complete, the original string is returned. Otherwise
     * the part before that group is returned: for "!a", the 'a' (0x61) needs three chars but only
     * one remains, so "!" is returned.
     */
    public static String fixTWGEncoding(String origString) {
        char[]theChars = new char[origString.length()];
        String returnString = origString;

        origString.getChars(0, origString.length(), theChars, 0);
        if (theChars.length == 0)
            return(returnString);
        int i=0;

        do {
            if (theChars[i] >= 0x0060) {/* 3 bytes in twg encoding */
                if (i+2 < theChars.length) {
                    i += 3;
                }
                else {
                    returnString = origString.substring(0,i);
                    return(returnString);
                }
            }
            else if (theChars[i] >= 0x0040) {/* 2 bytes in twg encoding */
                if (i+1 < theChars.length) {
                    i += 2;
                }
                else {
                    returnString = origString.substring(0,i);
                    return(returnString);
                }

            }
            else {
                i += 1;
            }

        } while(i < theChars.length);
        return(returnString);
    }
}
