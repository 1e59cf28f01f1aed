package com.syrerio.twg.alertmgr;

import com.syrerio.twg.libs.IntelByteBuffer;

import java.util.Locale;

/**
 * Wire form of a Locale: the ASCIIZ string of Locale.toString()
 * (e.g. "en_US"; the empty string for a null locale).
 */
public class TWGLocale
{
	/**
	 * Return the wire form of locale.
	 */
	public static byte[] toByteBuffer(Locale locale)
	{
		String str = (locale == null) ? "" : locale.toString();
		byte[] buf = new byte[IntelByteBuffer.GetASCIIZLength(str)];
		IntelByteBuffer.WriteASCIIZ(buf, str, 0);
		return buf;
	}

	/**
	 * Read a locale from its wire form at off in buf.
	 */
	public static Locale toLocale(byte[] buf, int off)
	{
		return toLocale(IntelByteBuffer.ReadASCIIZ(buf, off));
	}

	/**
	 * Return the locale of a Locale.toString() form
	 * ("lang", "lang_COUNTRY" or "lang_COUNTRY_variant"), or null for null or "".
	 */
	public static Locale toLocale(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		String[] parts = str.split("_", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
