package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFilter2Test
{
	@TempDir
	File dir;

	/** An exclude filter on a folder excludes the matching files under it. */
	@Test
	void aFilterOnAFolderExcludesItsMatchingFiles() throws Exception
	{
		File tmp = new File(dir, "a.tmp");
		Files.writeString(tmp.toPath(), "x");
		FileFilter2 f = new FileFilter2("1", "Tmp", dir.getPath(), "END_WITH", false, false, false, true, new ArrayList(List.of(".tmp")));
		assertEquals(1, f.getStatus2(tmp, false));
	}

	/** A custom (regular expression) filter follows its patterns after they are changed. */
	@Test
	void changedCustomPatternsDecide() throws Exception
	{
		File log = new File(dir, "a.log");
		Files.writeString(log.toPath(), "x");
		FileFilter2 f = new FileFilter2("1", "Logs", dir.getPath(), "CUSTOM", false, false, false, true, new ArrayList(List.of(".*\\.log")));
		assertEquals(1, f.getStatus2(log, false));
		f.setPatterns(new ArrayList(List.of(".*\\.txt")));
		assertEquals(-1, f.getStatus2(log, false));
	}
}
