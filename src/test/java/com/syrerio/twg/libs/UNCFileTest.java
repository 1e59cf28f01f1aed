/*
 * Drives UNCFile through making, listing, renaming and deleting files in a temp directory. It also
 * checks isAbsolute in a child JVM that cannot load the native library.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * J24: UNCFile file operations through the native library bmfsfunc.
 */
public class UNCFileTest
{
	@Test
	public void filesAndDirectories() throws Exception
	{
		String tmp = Files.createTempDirectory("h7unc").toFile().getPath();
		UNCFile dir = new UNCFile(tmp, "d");
		assertTrue(dir.mkdir());
		assertTrue(dir.isDirectory() && !dir.isFile() && dir.isAbsolute());
		assertEquals(tmp, dir.getParent());

		UNCFile f = new UNCFile(dir, "a.txt");
		// A plain FileOutputStream writes through f.getPath(), so the expected length of 5 is the
		// five bytes of "hello".
		try (FileOutputStream os = new FileOutputStream(f.getPath())) {
			os.write("hello".getBytes());
		}
		assertTrue(f.exists() && f.isFile() && f.canRead() && f.canWrite());
		assertEquals(5, f.length());
		assertTrue(f.lastModified() > 0);
		new UNCFile(dir, "sub").mkdir();
		String[] names = dir.list();
		Arrays.sort(names);
		// list gives no order, so the names are sorted before they are compared.
		assertArrayEquals(new String[] { "a.txt", "sub" }, names);

		UNCFile g = new UNCFile(dir, "b.txt");
		assertTrue(f.renameTo(g));
		assertFalse(f.exists());
		assertEquals(5, g.length());

		// Deleting fails while a.txt, renamed to b.txt, and sub remain; both are removed first.
		assertFalse(dir.delete());		// not empty
		assertTrue(g.delete() && new UNCFile(dir, "sub").delete());
		assertTrue(dir.delete());
		assertFalse(dir.exists());
		// A directory that is gone yields null from list and 0 from length, with no exception.
		assertNull(dir.list());
		assertEquals(0, dir.length());

		UNCFile deep = new UNCFile(tmp + "/x/y/z");
		// mkdirs must create every missing level, x, y and z; java.io.File confirms the result.
		assertTrue(deep.mkdirs());
		assertTrue(new File(tmp + "/x/y/z").isDirectory());
	}

	/** Without bmfsfunc (a JVM with no java.library.path) UNCFile works on the plain file. */
	@Test
	public void withoutTheNativeLibrary() throws Exception
	{
		// The child gets only the class path and no java.library.path, so bmfsfunc is not found
		// there.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), NoNative.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		// print writes no newline, so the output is exactly "/tmp" absolute and "rel" relative.
		assertEquals("true false", out);
	}

	public static class NoNative
	{
		public static void main(String[] args)
		{
			System.out.print(new UNCFile("/tmp").isAbsolute() + " " + new UNCFile("rel").isAbsolute());
		}
	}
}
