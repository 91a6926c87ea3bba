/*
 * Checks that the advanced backup-source popup replaces a backup set's selected sources with the
 * lines typed into its text area. The test is skipped unless the file separator is '/'.
 */
package com.ixdaria.cloudbacko.ui.backupsets;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdvancedBackupSourcePopupTest
{
	@Test
	void okAppliesEditedSources() throws Exception
	{
		// off Windows, network paths need no confirmation
		assumeTrue(File.separatorChar == '/');
		BackupSet set = new BackupSet();
		set.getSelectedSourceList().add("/old");
		JBSetAdvancedBackupSourcePanel task = new JBSetAdvancedBackupSourcePanel(set);
		// The blank middle line and the trailing newline add no entries, so only two sources are
		// expected.
		task.panel.text.setText("/home/a\n\n//server/share/docs\n");
		new JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel$1(new JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel(null, task)).run();
		// The earlier "/old" entry is gone, so the list is replaced rather than appended to.
		assertEquals(List.of("/home/a", "//server/share/docs"), set.getSelectedSourceList());
	}
}
