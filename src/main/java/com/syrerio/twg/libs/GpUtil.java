package com.syrerio.twg.libs;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <P><b>com.syrerio.twg.libs.GpUtil</b></P>
 * 
 * <P>Static functions for miscellaneous general purpose processing used by
 * code in the TWG.</P>
 * 
 *
 */
public abstract class GpUtil
{
   /** Pad a String on left to specified length */
   public static final String leftPad(String str, char ch, int len)
   {
      // A string already at or past len is returned unchanged. Padding is added one char at a
      // time.
      while (len > str.length())
      {
         str = Character.toString(ch) + str;
      }
      return str;
   }
   
   /** Pad a String on right to specified length */
   public static final String rightPad(String str, char ch, int len)
   {
      while (len > str.length())
      {
         str = str + Character.toString(ch);
      }
      return str;
   }
   
   
   /**
    * Count the occurrences of a specified character within a String. Mostly
    * used to count the number of occurrences of a delimiter within an extended
    * attribute.
    *  
    * @param str
    *            The target String to count occurrences within
    * @param del
    *            The delimiter or target character to count occurrences of
    * @return the number of times the target character <code>del</code> occurs
    *         within the target String <code>str</code>
    */
   public static final int countOf(String str, char del)
   {
      int cnt = 0;

      if (str != null)
      {
         for (int i = 0; i < str.length(); i++)
            if (str.charAt(i) == del)
               ++cnt;
      }

      return cnt;
   }
   
   /**
    * Less efficient method (for simplicity) to count the number of fields
    * in a delimited String, assuming the String has a single field if it
    * is not a null String, we simply count the occurrences of the delimiter
    * and add one.
    * 
    * @param str the String, as a delimited list, to count the number of
    *    fields in
    * @param del the delimiter
    * @return the number of fields
    */
   public static final int countDelimited(String str, char del)
   {
      // An empty string has no fields, and any other string has one more field than delimiters. So
      // "a" gives 1, "a,b" gives 2 and "," gives 2.
      return countOf(str, del) + ((str.length()==0)? 0 : 1);
   }
   
   
   /**
    * Find the position (index) of the [delimiter] character within a string.
    * TAKES INTO ACCOUNT POSITIONAL COUNT (which the String.indexOf(ch, start)
    * method does NOT do!)
    * 
    * @param str the target String to look into
    * @param delimiter the character-delimiter to count occurrences
    * @param position the occurrence position within the string to look for the
    *    delimiter. Position counts starting from 1 (1-based). If the
    *    positional count is greater than the number of occurrences within the
    *    string, then -1 is returned.
    */
   public static final int indexOf(String str, char delimiter, int position)
   {
      int cnt = 0;

      for (int i = 0; i < str.length(); i++)
         if (str.charAt(i) == delimiter)
            if (++cnt == position)
               return i;

      return -1;
   }

   /**
    * Returns the number of matching characters until a sequence diverges.
    * Useful as a stripe length in a String.format() call to arrange reports
    * in dotted hierarchical order.
    * 
    * For example: in the following four Strings there are 6 characters that
    * match from character 0 through character 5:
    *          "abcdefghij"
    *          "abcdefk"
    *          "abcdefghij=dereoijdetdfk"
    *          "abcdef"
    *          
    * @param a the first String to match
    * @param b the second String to match
    * @return number of matching characters
    */
    public static final int matchUntil(String a, String b)
    {
        int i;
        
        // When no mismatch is found, the loop stops at the shorter length, so ("abcdefk",
        // "abcdef") gives 6.
        for (i = 0; i < Math.min(a.length(), b.length()); i++)
            if (a.charAt(i) != b.charAt(i))
                return i;
        
        return i;
    } // end of matchUntil() function   
    
    /**
     * Determines whether or not each character in the specified String is a
     * member of the other String. In other words, all the characters in the
     * first String are members of the SET of characters comprising the second.
     */
    public static final boolean isMemberOf(String member, String set)
    {
        boolean allPresent = true;
        // The assignment in the condition records the last test, and the loop stops at the first
        // char missing from set. An empty member is therefore true.
        for (int i = 0; i < member.length()
                && (allPresent = (-1 != set.indexOf(member.charAt(i)))); i++)
            ;
        return allPresent;
    }

    /**
     * Determines whether the specified character is printable. In other words,
     * it is not an ISO control character, except for newline, carriage return
     * and tab, which count as printable.
     */
    public static final boolean isPrintable(char test)
    {
        return (!Character.isISOControl(test) || test == '\n' || test == '\r' || test == '\t');
    }

    /**
     * Determines whether the specified String is printable, that is if all
     * characters it contains are printable.
     */
    public static final boolean isPrintable(String test)
    {
        boolean allPrintable = true;
        // As with isMemberOf, the loop stops at the first unprintable char. An empty string counts
        // as printable.
        for (int i = 0; i < test.length()
                && (allPrintable = isPrintable(test.charAt(i))); i++)
            ;
        return allPrintable;
    }

    public static final char printable(char test)
    {
        return isPrintable(test) ? test : '.';
    }

    public static final String printable(String test)
    {
        String ascii = "";

        for (int i = 0; i < test.length(); i++)
            ascii = ascii + printable(test.charAt(i));

        return ascii;
    } // end of printable() function

    /**
     * Returns textual, formatted representation of data contained by the string
     * where this representation is divided lengthwise into blocks 16 elements
     * broad, similar to the output of a traditional UNIX hexdump.
     * 
     * Output format: <BLOCKINDEX> <HEX BLOCK[16]> <ASCII FORMATTED BLOCK[16]>
     * Where BLOCKINDEX: the index of the first element contained by the block
     * (0-based), in hex; HEX BLOCK: 16 columns containing 2 digit hex
     * representation of data. ASCII BLOCK: 16 columns containing the ASCII
     * representation of data. If a data element is not printable then it is
     * displayed as '.'. Each full block of 16 elements ends with a CR-LF pair.
     * A final padded row, without a block index, is always appended for the
     * remaining elements (it is empty if none remain).
     * 
     * Example, the string "This is histogram at 3:30 PM, 3 PM. It may take a
     * while for analysis to complete." would be displayed as follows:
     * 
     * 0000 54 68 69 73 20 69 73 20 68 69 73 74 6f 67 72 61 This is histogra 0010
     * 6d 20 61 74 20 33 3a 33 30 20 50 4d 2c 20 33 20 m at 3:30 PM, 3 0020
     * 50 4d 2e 20 49 74 20 6d 61 79 20 74 61 6b 65 20 PM. It may take 0030 61
     * 20 77 68 69 6c 65 20 66 6f 72 20 61 6e 61 6c 79 a while for analy 0040
     * 73 69 73 20 74 6f 20 63 6f 6d 70 6c 65 74 65 2e sis to complete.
     * 
     * 
     * @return The text representation of data block in hexdump format. Ends
     * with a CRLF.
     */
    public static final String hexDump(String data)
    {
        String asciiHexDumpRepr = "";
        String aCol = "", hCol = "";

        for (int i = 0; i < data.length(); i++)
        {
            char ch = data.charAt(i);
            // leftPad only pads and never cuts, so a char above 0xff prints 3 or 4 hex digits in
            // its column.
            hCol = hCol + leftPad(Integer.toHexString(ch), '0', 2) + " ";
            aCol = aCol + printable(ch);

            // a full row of 16 elements is complete
            if (i % 16 == 15)
            {
                // 1 + i - 16 is the index of the row's first element. At i = 15 the index is 0,
                // and at i = 31 it is 16, printed as "0010".
                asciiHexDumpRepr += leftPad(Integer.toHexString(1 + i - 16), '0', 4)
                        + "   " + hCol + " " + aCol + "\r\n";
                aCol = hCol = "";
            }
        }

        // in case last row isn't 16 wide, pad it out (except # on left!)
        asciiHexDumpRepr = asciiHexDumpRepr + "    " + "   "
                + rightPad(hCol, ' ', 16 * 3) + " " + rightPad(aCol, ' ', 16)
                + "\r\n";

        return asciiHexDumpRepr;
    } // end of hexDump() function

    /**
     * Returns the string as-is if it is printable, otherwise the hex value of
     * each of its characters, separated by blanks.
     */
    public static final String formatString(String str)
    {
        String hex = "";

        if (isPrintable(str))
            return str;

        for (int i = 0; i < str.length(); i++)
            hex += leftPad(Integer.toHexString(str.charAt(i)), '0', 2) + " ";

        return hex;
    } // end of formatString() function

    /**
     * Try to make an unprintable string printable! The idea here, for string
     * dumping in logging, is that a string will be dumped in one of 2 ways:
     * 
     * 1. As-is if the string does not contain any unprintable characters 2. In
     * hexdump representation, preceded by a CR-LF pair, if the string contains
     * at least one character that is not printable.
     * 
     * 
     * @param str
     *            The source String, perhaps not printable
     * @return The modified printable String
     * 
     * @see #hexDump(String)
     * 
     */
    public static final String dumpString(String str)
    {
        if (isPrintable(str))
            return str;

        // The leading CR-LF starts the dump on its own line when the result is appended to a log
        // message.
        return "\r\n" + hexDump(str);
    } // end of dumpString() function

    public static final long toLongUnsigned(int value)
    {
        // Masking after the widening to long removes the sign extension, so -1 becomes 4294967295
        // and non-negative values stay as they are.
        return value & 0x00000000FFFFFFFFL; // keep the low 32 bits
    } // end of toLongUnsigned() function

    /**
     * Converts a long integer (which is a signed 64 bit value) to its unsigned
     * value, held in a BigInteger.
     */
    public static final BigInteger toBigIntegerUnsigned(long value)
    {
        BigInteger ret_val = BigInteger.valueOf(value);
        BigInteger adjustor = BigInteger.valueOf(Long.MAX_VALUE);

        // A negative long stands for its value plus 2^64. 2 * Long.MAX_VALUE + 2 is exactly 2^64,
        // built from three adds so no long overflows. For example, -1 becomes
        // 18446744073709551615.
        if (value < 0)
            ret_val = ret_val.add(adjustor).add(adjustor).add(
                    BigInteger.valueOf(2));

        return ret_val;
    } // end of toBigIntegerUnsigned() function

    /**
     * "Squeeze out unwanted characters in the string"
     * @param inPut
     * @param trash
     * @return inPut with every occurrence of trash removed
     */
    public static final String compress(String inPut, String trash)
    {
        String r = "";
        int t, c = 0;

        while (c < inPut.length())
        {
            // Each pass copies the text before the next match and then skips the whole match.
            // compress("a--b--c", "--") gives "abc". A match at the very end leaves c equal to the
            // length, which ends the loop.
            t = inPut.indexOf(trash, c);
            if (t == -1)
            {
                r += inPut.substring(c, inPut.length());
                break;
            }
            else
                r += inPut.substring(c, t);

            c = t + trash.length();
        }

        return r;
    } // end of compress() function

    public static final String trimFrom(String st, String chunk)
    {
        int idx = st.indexOf(chunk);

        return (idx == -1) ? st : st.substring(0, idx);
    } // end of trimFrom() function

    public static String trimFrom(String str, char del, int count)
    {
        int i = indexOf(str, del, count);
        return (i==-1)? str : str.substring(0, i);
    }
    
/**
 * <P><code><b>trimFromLast()</b></code> Get the substring of a String <code>st</code>
 * that is <i>before</i> the character that makes up the <code>chunk</code> where 
 * the <code>chunk</code> character begins at the last occurance of that <code>chunk</code>.
 * @return If such a <code>chunk</code> could be found, the substring before the <code>chunk</code> where
 * the <code>chunk</code> begins at the last occurrence of that <code>chunk</code> in the String <code>st</code>.
 * Otherwise, if not chunk is found, the full original <code>st</code> String is returned.  If the <code>chunk</code> is nothing
 * other than a '.', for example, then <code>chunk</code> <code>trimFromLast()</code> will retrieve the portion of the
 * original string before the last dot, hence the name "<code>trimFromLast()</code>.".<P>
 * <PRE>
 * <code>
 * String a = "com.syrerio.twg.tde.process.BasicServer$TWGAutonomousServer";
 * String b = trimFromLast(a, ".");
 * System.out.println(b);
 * </code>
 * </PRE>
 * <code> <B>com.syrerio.twg.tde.process</B></code>
 * will be output to the System.out.println.
 */
    public static final String trimFromLast(String st, String chunk)
    {
        int idx = st.lastIndexOf(chunk);
    
        // The cut is at the start of the last occurrence of chunk, so the chunk itself is dropped
        // too.
        return (idx == -1) ? st : st.substring(0, idx);
    } // end of trimFromLast() function


    /**
     * Cut off everything up through the first character of the first
     * occurrence of the pattern. If the pattern is not found, there is no
     * change to the inPut string.
     * 
     */
    public static final String trimThru(String inPut, String pattern)
    {
        // Only the first character of the pattern is cut, not the whole pattern: trimThru("a.b.c",
        // ".") gives "b.c". When the pattern is absent, indexOf gives -1, and substring(0) returns
        // the whole string.
        return inPut.substring(1 + inPut.indexOf(pattern));
    } // end of trimThru() function

    
    /**
     * Cut off everything up through the first character of the last
     * occurrence of the pattern. If the pattern is not found, then there is no
     * change to the inPut string.
     *  
     */
    public static final String trimThruLast(String inPut, String pattern)
    {
        // trimThruLast("a.b.c", ".") gives "c". When the pattern is absent, -1 + 1 = 0 keeps the
        // whole string.
        return inPut.substring(1 + inPut.lastIndexOf(pattern));
    } // end of trimThruLast() function


//  in strings, "ABC:def:xyz", substring(4, ':') returns "def"
    /**
     * Return the substring beginning at the specified offset up to the
     * character <code>delim</code>.
     * @param str the String to be decomposed. Examples would include:
     * "VERYLONGSTRING:DEF:XYZ","ABCDEF:DEF:XYZ:TUV"
     * @param offset a zero based offset to begin decomposition - finding the
     * substring which ends in <code>delim</code>.  Note: an offset of zero
     * will cause the return of the substring up to the first occurrence
     * of the <code>delimiter</code>.  Offset <b>may not</b> be less than zero.
     * @param delim The delimiter (character) denoting the delimiter marking
     * the end of the desired substring. i.e. substring(0, ':') returns "ABCDEF"
     * @return the substring of <code>str</code> from <code>offset</code> up to
     * the next occurrence of the character <code>delim</code>.  If no such
     * character exists, then the rest of <code>str</code> from
     * <code>offset</code> is returned.
     */
    public static final String substring(String str, int offset, char delim)
    {
        // return the substring contained BY the current delimited field
        return str.substring(offset, (str + delim).indexOf(delim, offset));
    } // end of substring() function


    /**
     * Convert a string into a vector of its tokens; always returns a
     * non-null Vector.
     */
    public static final Vector s2v(String value, String delimiters)
    {
        // StringTokenizer skips runs of delimiters, so "a,,b" gives [a, b] with no empty tokens,
        // and "" gives an empty Vector.
        StringTokenizer st = new StringTokenizer(value, delimiters);

        Vector ret_val = new Vector();

        while (st.hasMoreTokens())
            ret_val.addElement(st.nextToken());

        return ret_val;
    } // end of s2v() function


    /*
     * Prepend each String in an array of Strings with the designated String
     */
    public static final String[] appendTo(String pre, String[] a)
    {
        // Despite the name, pre goes in front of each entry. The result is a new array, and a is
        // not modified.
        String str[] = new String[a.length];
        for (int i = 0; i < a.length; i++)
            str[i] = pre + a[i];
        
        return str;
    } // end of appendTo() function
    

    /**
     * Convert an array of objects to a vector. 
     */
    public static final Vector a2v(Object[] a)
    {
        Vector v = new Vector(a.length);

        for (int i = 0; i < a.length; i++)
            v.addElement(a[i]);

        return v;
    } // end of a2v() function


    /**
     * Convert a vector into a string, one element following another and
     * separated by the delimiter.
     */
    public static final String v2s(Vector v, String del) // source vector, delimter
    {
        String str = "";
    
        // This early return is needed: with no elements, cutting del.length() off "" would give a
        // negative end index.
        if (v.size() == 0)
            return str;
    
        for (Enumeration e = v.elements(); e.hasMoreElements();)
            str = str + e.nextElement() + del;
            
        // take off that last delimiter
        return str.substring(0, str.length() - del.length());
    } // end of v2s() function
    
    public static final String getClassName(Object object)
    {
    	return object.getClass().getName();
    }	//	end of getClassName() function

    
    public static final String getClassNameOnly(Object object)
    {
        // "java.lang.String" gives "String". A nested class keeps its "$" part. A class with no
        // package keeps the full name.
        return trimThruLast(object.getClass().getName(), ".");
    } 	//	better get class name only than have to trim all the time.
	
	
//	Standard toString() format: ClassName[output]
    public static final String forToString(Object toStringOf, String output)
    {
        return (getClassNameOnly(toStringOf) + "[" + output + "]");
    }


    public static final long now()
    {
        return System.currentTimeMillis();
    } // end of now() function

    
    public GpUtil()
    {
    	// default constructor: all methods are static
    }	// end of default constructor

} // end of GpUtil Class
