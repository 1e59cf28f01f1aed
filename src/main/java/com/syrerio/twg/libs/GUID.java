/*
 * Holds a 16-byte identifier and converts it to and from its dashed hexadecimal text form, grouped
 * 8-4-4-4-12. In setString and toString, the bytes of the first three groups are stored in reverse
 * of their text order and the last two groups in text order, so each method undoes the other.
 * toAlternateString prints the bytes in plain stored order. The default constructor leaves all 16
 * bytes zero.
 */
package com.syrerio.twg.libs;

public class GUID
{
   byte[] guid = new byte[16];

   public GUID()
   {
   }

   public GUID(String szGuid) throws IllegalArgumentException
   {
      setString(szGuid);
   }

   public GUID(byte[] bGuid) throws IllegalArgumentException
   {
      setByteArray(bGuid);
   }

   /**
    * Only hexadecimal digit characters are kept, so dashes, braces or spaces in the text are
    * ignored. Exactly 32 digits must remain, or an IllegalArgumentException reporting the count is
    * thrown.
    */
   public void setString(String szGuid) throws IllegalArgumentException
   {
      String szString = "";

      int i;
      for (i = 0; i < szGuid.length(); i++)
      {
         char ch = szGuid.charAt(i);
         if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F'))
         {
            szString = (szString + ch);
         }
      }

      if (szString.length() != 32)
      {
         throw new IllegalArgumentException("IllegalArgumentException length = " + szString.length());
      }

      int j = 0;

      // Digit pairs 3 down to 0 fill bytes 0 to 3, so the first group of text is stored with its
      // byte order reversed. The next two loops do the same for the two 2-byte groups.
      for (i = 3; i >= 0; i--)
      {
         String hex;
         hex = szString.substring(i * 2, (i + 1) * 2);
         guid[j++] = (byte) Integer.parseInt(hex, 16);
      }

      for (i = 5; i >= 4; i--)
      {
         String hex;
         hex = szString.substring(i * 2, (i + 1) * 2);
         guid[j++] = (byte) Integer.parseInt(hex, 16);
      }

      for (i = 7; i >= 6; i--)
      {
         String hex;
         hex = szString.substring(i * 2, (i + 1) * 2);
         guid[j++] = (byte) Integer.parseInt(hex, 16);
      }

      // Digit pairs 8 onward are stored in the same order they appear in the text.
      for (i = 8; i <= 9; i++)
      {
         String hex;
         hex = szString.substring(i * 2, (i + 1) * 2);
         guid[j++] = (byte) Integer.parseInt(hex, 16);
      }

      for (i = 10; i <= 15; i++)
      {
         String hex;
         hex = szString.substring(i * 2, (i + 1) * 2);
         guid[j++] = (byte) Integer.parseInt(hex, 16);
      }
   }

   /**
    * Only the length is checked. The caller's array is kept rather than copied, so later changes
    * to it change this identifier.
    */
   public void setByteArray(byte[] bGuid) throws IllegalArgumentException
   {
      if (bGuid.length != 16)
      {
         throw new IllegalArgumentException();
      }
      guid = bGuid;
   }

   public byte[] getByteArray()
   {
      // Returns the internal array, so writing to it changes this identifier.
      return guid;
   }

   /**
    * Reverses the byte order of the first three groups so that the text matches what setString
    * parsed. Each byte becomes two lowercase hex digits, with a leading "0" added when toHexString
    * returns one digit.
    */
   public String toString()
   {
      String szString = "";

      for (int i = 3; i >= 0; i--)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 5; i >= 4; i--)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 7; i >= 6; i--)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 8; i <= 9; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 10; i <= 15; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
      szString = szString + szTemp;
      }

      return szString;
   }

   /**
    * Uses the same grouping and padding as toString but prints the bytes in stored order, without
    * the group reversal.
    */
   public String toAlternateString()
   {
      String szString = "";

      for (int i = 0; i <= 3; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 4; i <= 5; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 6; i <= 7; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 8; i <= 9; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
         szString = szString + szTemp;
      }

      szString = szString + "-";

      for (int i = 10; i <= 15; i++)
      {
         String szTemp = Integer.toHexString(makeUCHAR(guid[i]));
         if (szTemp.length() == 1)
         {
            szString = szString + "0";
         }
      szString = szString + szTemp;
      }

      return szString;
   }
   
   /**
    * Converts a signed Java byte to its unsigned 0 to 255 value; for example, -16 becomes 256-16 =
    * 240.
    */
   private static int makeUCHAR(byte bval)
   {
       int uint = bval;
       if (uint < 0)
           uint = 256 + uint;
       return uint;
   }   

};
