/*
 * Stand-in for com.sun.wbem.cim.CIMDateTime of the Sun WBEM client: a CIM date-time
 * "yyyymmddhhmmss.mmmmmmsutc" (microseconds, sign and UTC offset in minutes).
 */
package com.sun.wbem.cim;

import java.util.Calendar;
import java.util.SimpleTimeZone;

public class CIMDateTime
{
	private String dateTime;

	/**
	 * @param dateTime the CIM form, e.g. "20240115103000.000000+060"
	 * @throws IllegalArgumentException when it is not a CIM date-time
	 */
	public CIMDateTime(String dateTime)
	{
		if (!dateTime.matches("\\d{14}\\.\\d{6}[+-]\\d{3}"))
			throw new IllegalArgumentException("not a CIM date-time: " + dateTime);
		this.dateTime = dateTime;
	}

	/** @return the date-time in a calendar of its UTC offset */
	public Calendar getCalendar()
	{
		int offset = Integer.parseInt(dateTime.substring(22, 25)) * 60000;
		if (dateTime.charAt(21) == '-')
			offset = -offset;
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(offset, "CIM"));
		cal.clear();
		cal.set(num(0, 4), num(4, 6) - 1, num(6, 8), num(8, 10), num(10, 12), num(12, 14));
		cal.set(Calendar.MILLISECOND, num(15, 21) / 1000);
		return cal;
	}

	private int num(int from, int to)
	{
		return Integer.parseInt(dateTime.substring(from, to));
	}

	public String toString()
	{
		return dateTime;
	}
}
