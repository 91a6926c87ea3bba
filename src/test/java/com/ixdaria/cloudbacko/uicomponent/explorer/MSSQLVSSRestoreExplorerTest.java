/*
 * Builds a SQL Server VSS backup index for one instance folder and drives the restore explorer
 * over it. The folder holds 150 database entries, one log file and one full backup file. Selecting
 * the instance in the tree fills the node table page by page, and the test checks the row count,
 * order and page combo on each page. It then checks how validateSelection answers different
 * selections in the restore profile. Before building the explorer, the test registers a backup
 * manager for the set in AppContext. It calls loadRestoreSet before walking the tree, and calls
 * loadChildren on each node before reading that node's children.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.ComboItem;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.obcs.MSSQLVSSManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

class MSSQLVSSRestoreExplorerTest
{
	@Test
	void theDatabasesOfAnInstanceArePagedAndOnlyDatabasesArePicked(@TempDir File dir) throws Exception
	{
		// There are 152 slots: indexes 0 to 149 take the database rows, 150 takes the log file and
		// 151 takes the full backup file.
		String[] files = new String[152];
		for (int i = 0; i < 150; i++)
			files[i] = "3, " + (10 + i) + ", db" + (1000 + i) + ", DATABASE_TYPE";
		// The ext type is empty, so this file and the .bak below are not databases.
		files[150] = "3, 5, log_1.trn, ";
		files[151] = "3, 6, DATABASE_db1000.bak, ";
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "v1", new String[] { "/MSSQL", "/MSSQL/SRV", "/MSSQL/SRV/INST" }, files);
		RestoreProfile profile = restoreSet.getProfile();
		AppContext.setBackupManager(restoreSet.getBackupSet(), new MSSQLVSSManager(restoreSet.getBackupSet()));
		MSSQLVSSRestoreExplorer explorer = new MSSQLVSSRestoreExplorer(new RestoreItemTable(), restoreSet);
		explorer.loadRestoreSet(restoreSet);
		FileTreeNode top = (FileTreeNode) explorer.treePane.rootNode.getChildAt(0);
		top.loadChildren();
		FileTreeNode server = (FileTreeNode) top.getChildAt(0);
		server.loadChildren();
		FileTreeNode instance = (FileTreeNode) server.getChildAt(0);

		// choosing the instance shows its entries 100 a page: databases, then full backups, then the rest
		explorer.treePane.tree.setSelectionPath(new TreePath(instance.getPath()));
		// With 152 entries at 100 per page, page one holds 100 rows and the combo has two pages.
		// Page two holds 52 rows: the last 50 databases in rows 0 to 49, then the .bak in row 50,
		// then the .trn in row 51.
		assertEquals(100, explorer.nodeTable.getRowCount());
		assertEquals("db1000", explorer.nodeTable.getValueAt(0, 0));
		assertEquals(2, explorer.pageComboBox.getItemCount());
		explorer.pageComboBox.setSelectedIndex(1);
		assertEquals(52, explorer.nodeTable.getRowCount());
		assertEquals("DATABASE_db1000.bak", explorer.nodeTable.getValueAt(50, 0));
		assertEquals("log_1.trn", explorer.nodeTable.getValueAt(51, 0));
		// The page combo values count from 1, so the second page carries the value 2.
		assertEquals(2, ((ComboItem) explorer.pageComboBox.getSelectedItem()).getValue());

		// only databases can be picked, unless everything is restored; one at a time to another server
		instance.loadChildren();
		// The instance's children follow the same order as the table, so child 151 is the log
		// file, which cannot be picked.
		FileTreeNode log = (FileTreeNode) instance.getChildAt(151);
		assertFalse(log.isSelectable());
		RestoreFile db1 = ((FileTreeNode) instance.getChildAt(0)).getRestoreFile(), db2 = ((FileTreeNode) instance.getChildAt(1)).getRestoreFile();
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(db1, log.getRestoreFile())));
		// A database mixed with a log file is refused, while two databases alone are accepted.
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(db1, db2)));
		explorer.validateSelection(restoreSet);
		// Restoring to another server takes one database at a time, so the same two databases are
		// now refused.
		restoreSet.setAlternateRestore(true);
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		// With restore-all set, even a lone log file passes.
		restoreSet.setRestoreAll(true);
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(log.getRestoreFile())));
		explorer.validateSelection(restoreSet);
		// Closes the profile's file browser, which was opened over index.db.
		profile.getFileBrowser().close();
	}
}
