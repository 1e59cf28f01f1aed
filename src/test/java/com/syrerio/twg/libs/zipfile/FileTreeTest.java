/*
 * Builds a temporary tree with three one-byte files at three depths and an empty folder. It runs
 * FileTree.main with standard output captured and compares the printed lines. A second test checks
 * how a bare file name is resolved.
 */
package com.syrerio.twg.libs.zipfile;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * P6: FileTree lists every file below a directory.
 */
public class FileTreeTest
{
	@Test
	public void mainListsAllFilesThenTheCount() throws Exception
	{
		File root = Files.createTempDirectory("h1tree").toFile();
		File sub = new File(root, "a" + File.separator + "b");
		sub.mkdirs();
		// The empty folder adds no line, so only the three files and the count line are expected.
		new File(root, "empty").mkdir();
		Files.write(new File(root, "top.txt").toPath(), new byte[1]);
		Files.write(new File(root, "a" + File.separator + "mid.txt").toPath(), new byte[1]);
		Files.write(new File(sub, "deep.txt").toPath(), new byte[1]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output goes into memory. The finally block restores the real stream even when main
		// throws.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			FileTree.main(new String[] {root.getPath()});
		}
		finally
		{
			System.setOut(old);
		}
		List lines = Arrays.asList(bytes.toString().split(System.lineSeparator()));
		assertEquals(4, lines.size());
		assertEquals("3 files found.", lines.get(3));
		// The test checks only that each file is listed, not the order of the lines.
		List files = lines.subList(0, 3);
		assertEquals(true, files.contains(new File(root, "top.txt").getPath()));
		assertEquals(true, files.contains(new File(root, "a" + File.separator + "mid.txt").getPath()));
		assertEquals(true, files.contains(new File(sub, "deep.txt").getPath()));
	}

	/** A file named without a folder (here the project's pom.xml) is taken from the current folder. */
	@Test
	public void plainFileNameListsTheCurrentFolder()
	{
		assertEquals(Arrays.asList("."), new FileTree("pom.xml").getAllFileNamesVector());
	}
}
