package com.ixdaria.afc.lotus;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Lotus Notes/Domino helper (behind the Lotus set types and their Spool programs) stops at
 * its host checks on a 64-bit Linux JVM without the LotusJNI library.
 */
class LotusBackupManagerTest
{
	/** The Notes user folder: inside the test's temp folder, not the system temp folder. */
	@TempDir
	File dir;

	@Test
	void notesClientNeedsA32BitJvm()
	{
		assumeTrue(System.getProperty("os.arch").contains("64") && System.getProperty("os.name").equals("Linux"));
		assertThrows(LotusExpt$InvalidVM.class, () -> LotusBackupManager.getNotesManager("/opt/notes/notes.ini", new File(dir, "notes").getPath()));
	}

	@Test
	void dominoReportsTheMissingNativeLibrary()
	{
		assumeTrue(System.getProperty("os.arch").contains("64") && System.getProperty("os.name").equals("Linux"));
		LotusExpt e = assertThrows(LotusExpt.class, () -> LotusBackupManager.getDominoManager("/opt/domino/notes.ini", new File(dir, "notes").getPath()));
		assertTrue(e.getMessage().contains("LotusJNILinX64"), e.getMessage());
	}
}
