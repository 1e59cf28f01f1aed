package com.syrerio.twg.libs;

/**
 * Helpers for a tree of TWGTreeBranch objects, where a path is an array
 * of names (qualifiers) from the root down.
 */
public class TWGTree
{
	/**
	 * Return the path without its first name, or null when there is
	 * no name left (length 1 or less).
	 */
	public static Object[] dropFirstName(Object[] qualifiers)
	{
		if (qualifiers == null || qualifiers.length <= 1)
			return null;
		Object[] rest = new Object[qualifiers.length - 1];
		System.arraycopy(qualifiers, 1, rest, 0, rest.length);
		return rest;
	}
}
