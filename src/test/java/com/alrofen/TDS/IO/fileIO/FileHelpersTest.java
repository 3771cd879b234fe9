/*
 * Checks the file helpers against a fresh JUnit temporary folder: FileOutput makes files and
 * folders, writes bytes and rewrites a file by lines, while FileInput finds files by path or by
 * name below a folder and reads them back as lines or bytes. createFile returns 0 when it creates
 * the path and 1 when it already exists.
 */
package com.alrofen.TDS.IO.fileIO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileHelpersTest {
	
	/**
	 * JUnit creates this folder for each test and deletes it afterwards.
	 */
	@TempDir
	File dir;
	
	@Test
	void writeHelpersCreateFillAndRewriteFiles() throws Exception {
		String path = dir + "/a/b/c.txt";
		assertEquals(0, FileOutput.createFile(path, true)); //Parent folders are made.
		assertEquals(1, FileOutput.createFile(path, true)); //Already there.
		// false makes a folder instead of a file, with its missing parent.
		assertEquals(0, FileOutput.createFile(dir + "/d/e", false));
		assertTrue(new File(dir, "d/e").isDirectory());
		
		// bytesToFile also creates the missing parent folder 'new'.
		FileOutput.bytesToFile(dir + "/new/data.txt", "one\ntwo\nthree\nfour".getBytes());
		File file = new File(dir, "new/data.txt");
		assertEquals("one\ntwo\nthree\nfour", Files.readString(file.toPath()));
		
		//The first two lines stay, the first new line follows, the rest of the old file is dropped.
		FileOutput.writeFile(file, new String[] {"new", "unused"}, 2, 1);
		// The lines are joined with newlines and no newline follows the last one.
		assertEquals("one\ntwo\nnew", Files.readString(file.toPath()));
	}
	
	@Test
	void readHelpersFindAndReadFiles() throws Exception {
		File file = new File(dir, "sub/deeper/notes.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "l1\nl2\nl3\n");
		
		assertNull(FileInput.getFile(dir + "/missing.txt"));
		assertEquals(file, FileInput.getFile(file.getPath()));
		// The match lies two folders down, and the result is absolute even though dir is passed as
		// a path string.
		assertEquals(file.getAbsoluteFile(), FileInput.findFile(dir.getPath(), "notes.txt"));
		assertNull(FileInput.findFile(dir.getPath(), "other.txt"));
		
		// -1 reads every line; line endings are removed.
		assertArrayEquals(new String[] {"l1", "l2", "l3"}, FileInput.readFile(file, -1));
		// A count of 2 stops after two lines.
		assertArrayEquals(new String[] {"l1", "l2"}, FileInput.readFile(file, 2));
		assertArrayEquals("l1\nl2\nl3\n".getBytes(), FileInput.fileToBytes(file));
	}
}
