/*
 * Checks that TWGUtils.getEnvVarValue agrees with System.getenv for a set variable and gives null
 * for an unset name.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * J23: environment variable values through the native library TWGUtils.
 */
public class TWGUtilsTest
{
	@Test
	public void envVarValue()
	{
		// Without HOME set, the equality below would pass on two nulls.
		assertNotNull(System.getenv("HOME"));
		assertEquals(System.getenv("HOME"), TWGUtils.getEnvVarValue("HOME"));
		assertNull(TWGUtils.getEnvVarValue("TWG_H7_NOT_SET_ANYWHERE"));
	}
}
