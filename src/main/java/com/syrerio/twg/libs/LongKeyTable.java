package com.syrerio.twg.libs;

import java.util.HashMap;

/**
 * A table of objects keyed by long values.
 */
public class LongKeyTable
{
	/** The entries. */
	private HashMap table = new HashMap();

	/**
	 * Store obj under key (replacing what was there).
	 */
	public synchronized void InsertObject(long key, Object obj)
	{
		table.put(Long.valueOf(key), obj);
	}

	/**
	 * Return the object stored under key, or null.
	 */
	public synchronized Object FindObject(long key)
	{
		return table.get(Long.valueOf(key));
	}

	/**
	 * Remove the object stored under key.
	 */
	public synchronized void RemoveObject(long key)
	{
		table.remove(Long.valueOf(key));
	}

	/**
	 * Remove all objects.
	 */
	public synchronized void EmptyTable()
	{
		table.clear();
	}
}
