/*
 * Checks that GlobalUniqueID values are distinct, carry the local system's unique id as their
 * server id, and equal the original after a trip through their IntelByteBuffer form. An id whose
 * version field is overwritten with 1 is read as an alert manager id at the current version. Ids
 * made at the same time in eight threads never collide.
 */
package com.syrerio.twg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeLocalImplFactory;

import org.junit.Test;

/**
 * J11: GlobalUniqueID.
 */
public class GlobalUniqueIDTest
{
	@Test
	public void idsAreUniqueAndRoundTrip() throws Exception
	{
		// A temporary root with data and tempdata folders is set, and the local service node
		// factory installed, before the first id is made.
		File root = Files.createTempDirectory("h3guid").toFile();
		new File(root, "data").mkdir();
		new File(root, "tempdata").mkdir();
		System.setProperty("twg.directory.root", root.getPath());
		ServiceNode.SetServiceNodeFactory(new ServiceNodeLocalImplFactory());

		GlobalUniqueID a = new GlobalUniqueID(GlobalUniqueID.COMP_ID_MONITOR);
		GlobalUniqueID b = new GlobalUniqueID(GlobalUniqueID.COMP_ID_MONITOR);
		assertNotEquals(a, b);
		// the server id is the local system's unique id
		assertEquals(IntelByteBuffer.ReadLong64(ServiceNode.LocalUniqueID(), 0), a.getServerId());

		IntelByteBuffer buf = a.toIntelByteBuffer();
		GlobalUniqueID c = new GlobalUniqueID(buf, 0);
		assertEquals(a, c);
		assertEquals(GlobalUniqueID.VERSION_CURRENT, c.getVersion());
	}

	@Test
	public void olderVersionIsReadAsAlertManagerId()
	{
		GlobalUniqueID a = new GlobalUniqueID(0x1234L, GlobalUniqueID.COMP_ID_ENGINE);
		IntelByteBuffer buf = a.toIntelByteBuffer();
		// Overwrites the version in the first four bytes with 1. On reading, the component becomes
		// COMP_ID_ALERT_MGR and the version the current one, while the server id and unique id are
		// kept.
		buf.WriteLONG(1, 0);   // an older version
		GlobalUniqueID c = new GlobalUniqueID(buf, 0);
		assertEquals(GlobalUniqueID.COMP_ID_ALERT_MGR, c.getComponentId());
		assertEquals(GlobalUniqueID.VERSION_CURRENT, c.getVersion());
		assertEquals(0x1234L, c.getServerId());
		assertEquals(a.getUniqueId(), c.getUniqueId());
	}

	@Test
	public void idsMadeInSeveralThreadsAreUnique() throws Exception
	{
		final Set<Long> ids = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++)
					ids.add(new GlobalUniqueID(0x1234L, GlobalUniqueID.COMP_ID_ENGINE).getUniqueId());
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		// 8 threads × 20000 ids = 160000. A set of exactly that size means no id repeated across
		// threads.
		assertEquals(threads.length * 20000, ids.size());
	}
}
