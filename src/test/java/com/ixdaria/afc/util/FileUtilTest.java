/*
 * Checks FileUtil's path helpers on Windows, UNC and Unix paths, whatever the host, and its folder
 * sizing and purge on a temp folder.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest
{
	@Test
	void pathsOfEitherPlatform()
	{
		assertEquals("C:\\a", FileUtil.getParent("C:\\a\\b.txt"));
		// The parent of a top-level folder keeps the drive's backslash, just as / is kept for a
		// Unix top folder below.
		assertEquals("C:\\", FileUtil.getParent("C:\\a"));
		assertEquals("/", FileUtil.getParent("/a"));
		// A trailing separator is ignored.
		assertEquals("/a", FileUtil.getParent("/a/b/"));
		assertEquals("b", FileUtil.getName("a/b/"));
		assertEquals("\\\\srv\\share", FileUtil.getUncSharePath("\\\\srv\\share\\dir\\f"));
		assertTrue(FileUtil.isUncServerPath("\\\\srv\\"));
		// A server path is the server name with a trailing backslash and nothing after it; a share
		// path is not one.
		assertFalse(FileUtil.isUncServerPath("\\\\srv\\share"));
		assertEquals("C:\\", PathUtil.getRoot("C:\\x"));
		assertEquals("C:", DriveUtil.normalize("c:\\"));
		assertTrue(PathUtil.isSegmented("img.spf" + PathUtil.toSuffix(3)));
		assertEquals("img.spf", PathUtil.parse("img.spf.003").getBaseName());
	}

	@Test
	void purgeRemovesOnlyOlderEntriesAndSizingKeepsFiles(@TempDir Path dir) throws Exception
	{
		File old = Files.writeString(dir.resolve("old.txt"), "12345").toFile();
		File recent = Files.writeString(dir.resolve("new.txt"), "123").toFile();
		long cut = System.currentTimeMillis() - 60000;
		// old is dated one minute before the cut-off, while recent keeps its current time, after
		// the cut-off.
		old.setLastModified(cut - 60000);
		// The size is the sum of the file lengths: 5 + 3 = 8.
		assertEquals(8, FileUtil.sizeOfDirectory(dir.toString()));
		assertTrue(old.exists() && recent.exists());
		FileUtil.purge(dir.toFile(), cut, false);
		assertFalse(old.exists());
		assertTrue(recent.exists());
		// The folder itself stays; only the entries older than the cut-off are removed.
		assertTrue(dir.toFile().exists());
	}
}
