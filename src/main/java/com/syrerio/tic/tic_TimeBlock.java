package com.syrerio.tic;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *  tic_TimeBlock is a date/time value of a TIC table.
 *  In a buffer it is 28 bytes: seven ULONGs year, month (1-12), day, hour,
 *  minute, second, millisecond, in UTC.  An empty block is all zero.
 */
public class tic_TimeBlock
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** year, month, day, hour, minute, second, millisecond */
	private int[] fields = new int[7];

	public tic_TimeBlock()
	{
	}

	public tic_TimeBlock(Date date)
	{
		Calendar cal = Calendar.getInstance(UTC);
		cal.setTime(date);
		fields[0] = cal.get(Calendar.YEAR);
		fields[1] = cal.get(Calendar.MONTH) + 1;
		fields[2] = cal.get(Calendar.DAY_OF_MONTH);
		fields[3] = cal.get(Calendar.HOUR_OF_DAY);
		fields[4] = cal.get(Calendar.MINUTE);
		fields[5] = cal.get(Calendar.SECOND);
		fields[6] = cal.get(Calendar.MILLISECOND);
	}

	/** @return the time in milliseconds since 1970 (UTC) */
	public long getTime()
	{
		Calendar cal = Calendar.getInstance(UTC);
		cal.clear();
		cal.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
		cal.set(Calendar.MILLISECOND, fields[6]);
		return cal.getTimeInMillis();
	}

	public Date toDate()
	{
		return new Date(getTime());
	}

	public int writeBuffer(byte[] buf, int off)
	{
		for (int i = 0; i < fields.length; i++)
			off = ByteBuffer.WriteLONG(buf, fields[i], off);
		return off;
	}

	public int readBuffer(byte[] buf, int off)
	{
		for (int i = 0; i < fields.length; i++, off += 4)
			fields[i] = ByteBuffer.ReadLONG(buf, off);
		return off;
	}

	public String toString()
	{
		return String.format("%04d-%02d-%02d %02d:%02d:%02d.%03d UTC", fields[0], fields[1], fields[2],
				fields[3], fields[4], fields[5], fields[6]);
	}
}
