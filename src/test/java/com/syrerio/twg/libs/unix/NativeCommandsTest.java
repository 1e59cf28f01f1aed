package com.syrerio.twg.libs.unix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J25: the power control library (stand-in in stubs/native) takes the request and acts on nothing.
 */
public class NativeCommandsTest
{
	@Test
	public void shutdown()
	{
		assertTrue(new NativeCommands().isJNILoaded());
		// The library must be loaded, and the request must return 0.
		assertEquals(0, NativeCommands.ShutdownJNI(false));
	}
}
