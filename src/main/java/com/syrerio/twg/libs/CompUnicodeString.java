package com.syrerio.twg.libs;

/**
 * A string in "compressed Unicode" form, as IntelByteBuffer reads and
 * writes it.  The form is self-delimiting, so such strings may follow
 * each other in a buffer with no length in front of them.
 *
 * Byte format:
 * <ul>
 * <li>a character 0x0001..0x00FE is one byte holding its value;</li>
 * <li>any other character (0x0000, 0x00FF..0xFFFF) is the byte 0xFF followed
 *     by the 16-bit character, low byte first;</li>
 * <li>the string ends with one 0x00 byte.</li>
 * </ul>
 * So "" is the single byte 0x00.  A null string is written as the empty
 * string (one 0x00) and so reads back as "".
 */
public class CompUnicodeString
{
	/** Escape byte in front of a character written in two bytes. */
	static final int ESCAPE = 0xFF;

	/** The encoded bytes, terminator included. */
	private byte[] comp;

	/**
	 * Constructor for CompUnicodeString.
	 * @param str the string to encode (null is taken as "")
	 */
	public CompUnicodeString(String str)
	{
		// The array is sized exactly by GetEncodedLength, so Encode fills it with no slack.
		comp = new byte[GetEncodedLength(str)];
		Encode(comp, str, 0);
	}

	/**
	 * Return the encoded bytes, terminator included.
	 */
	public byte[] getCompUnicode()
	{
		return comp;
	}

	/**
	 * Return the number of bytes str takes in compressed form,
	 * terminator included.
	 */
	public static int GetEncodedLength(String str)
	{
		// Starts at 1 for the terminating 0x00 byte, so null and "" both take one byte.
		int len = 1;
		if (str != null)
		{
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				len += (c != 0 && c < ESCAPE) ? 1 : 3;
			}
		}
		return len;
	}

	/**
	 * Write str in compressed form into buf at off.
	 * @return the offset just past the terminator
	 */
	static int Encode(byte[] buf, String str, int off)
	{
		if (str != null)
		{
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				if (c != 0 && c < ESCAPE)
				{
					buf[off++] = (byte) c;
				}
				else
				{
					buf[off++] = (byte) ESCAPE;
					// Low byte first, then high byte, matching Decode.
					buf[off++] = (byte) c;
					buf[off++] = (byte) (c >> 8);
				}
			}
		}
		buf[off++] = 0;
		return off;
	}

	/**
	 * Read a compressed string from buf at off.  Stops at the terminator
	 * or at the end of the buffer.
	 * @param end receives in end[0] the offset past the terminator (may be null)
	 */
	static String Decode(byte[] buf, int off, int[] end)
	{
		StringBuffer sb = new StringBuffer();
		while (off < buf.length)
		{
			int b = buf[off++] & 0xFF;
			if (b == 0)
				break;
			if (b == ESCAPE)
			{
				// An escape cut off by the end of the buffer reads its missing bytes as 0, and off
				// can then pass buf.length.
				int lo = (off < buf.length) ? (buf[off] & 0xFF) : 0;
				int hi = (off + 1 < buf.length) ? (buf[off + 1] & 0xFF) : 0;
				off += 2;
				sb.append((char) (lo | (hi << 8)));
			}
			else
			{
				sb.append((char) b);
			}
		}
		if (end != null)
			end[0] = Math.min(off, buf.length);
		return sb.toString();
	}
}
