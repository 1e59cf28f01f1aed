package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J16: hierarchical key lookup.
 */
public class TWGTreeBranchTest
{
	@Test
	public void valuesAreFoundByPathWithBestMatchFallback()
	{
		TWGTreeBranch root = new TWGTreeBranch("root");
		// true because new branches were made for the path.
		assertTrue(root.addBranch(new Object[] {"a", "b", "c"}, "abc"));
		// "a" exists already: only its value is set
		assertFalse(root.addBranch(new Object[] {"a"}, "a"));
		assertTrue(root.addBranch(new Object[] {"a", "d"}, "ad"));
		// an existing path only gets its value replaced
		assertFalse(root.addBranch(new Object[] {"a", "d"}, "ad2"));

		assertEquals("abc", root.getValue(new Object[] {"a", "b", "c"}));
		assertEquals("ad2", root.getValue(new Object[] {"a", "d"}));
		// "a/b" exists only as a step on the way and has no value of its own.
		assertNull(root.getValue(new Object[] {"a", "b"}));
		assertNull(root.getValue(new Object[] {"a", "x", "y"}));
		// best: the deepest value on the way
		assertEquals("a", root.getValue(new Object[] {"a", "x", "y"}, true));
		assertEquals("a", root.getValue(new Object[] {"a", "b"}, true));

		assertArrayEquals(new Object[] {"b", "d"}, root.getChildren(new Object[] {"a"}));
		// A null path lists the root's children; an unknown path gives null, not an empty array.
		assertArrayEquals(new Object[] {"a"}, root.getChildren(null));
		assertNull(root.getChildren(new Object[] {"z"}));
	}
}
