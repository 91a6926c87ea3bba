package com.ixdaria.afc.lotus;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

/**
 * The Lotus Notes/Domino helper (behind the Lotus set types and their Spool programs) stops at
 * its host checks on a 64-bit Linux JVM without the LotusJNI library.
 */
class LotusBackupManagerTest
{
	@Test
	void notesClientNeedsA32BitJvm()
	{
		assumeTrue(System.getProperty("os.arch").contains("64") && System.getProperty("os.name").equals("Linux"));
		assertThrows(LotusExpt$InvalidVM.class, () -> LotusBackupManager.getNotesManager("/opt/notes/notes.ini", "/tmp"));
	}

	@Test
	void dominoReportsTheMissingNativeLibrary()
	{
		assumeTrue(System.getProperty("os.arch").contains("64") && System.getProperty("os.name").equals("Linux"));
		LotusExpt e = assertThrows(LotusExpt.class, () -> LotusBackupManager.getDominoManager("/opt/domino/notes.ini", "/tmp"));
		assertTrue(e.getMessage().contains("LotusJNILinX64"), e.getMessage());
	}
}
