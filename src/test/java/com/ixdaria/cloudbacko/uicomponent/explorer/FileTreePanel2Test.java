/*
 * Drives the file tree and restore pages over a SQLite backup index built in the test. The tree
 * lists folders from the dirPath table and keeps the newest version of each file. Node check
 * states follow the profile's selected and deselected lists, and the restore page splits large
 * folders into pages. When restore-all is off, only image-backup entries are shown.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

class FileTreePanel2Test
{
	@Test
	void theTreeBrowsesTheBackupIndexAndFollowsTheProfileSelection(@TempDir File dir) throws Exception
	{
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
			st.execute("INSERT INTO dirPath VALUES (1, '/home'), (2, '/home/alice'), (3, '/srv')");
			// "a.txt" is backed up by jobs 100 and 200, so two versions of it exist; "b.txt" has
			// one.
			st.execute("INSERT INTO file VALUES (5, 2, 'a.txt', 100, 100, '', 1, NULL), (6, 2, 'a.txt', 200, 200, '', 1, NULL), (7, 2, 'b.txt', 100, 100, '', 1, NULL)");
			// Adds 101 files, f1.txt to f101.txt with IDs 101 to 201, under "/srv", to exceed one
			// page.
			st.execute("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 101) INSERT INTO file SELECT 100 + i, 3, 'f' || i || '.txt', 100, 100, '', 1, NULL FROM n");
		}
		BackupSet set = new BackupSet();
		set.setID("s1");
		set.setName("Files");
		CloudBasic cloud = new CloudBasic("idx1", set, index);
		RestoreSet restoreSet = new RestoreSet(set, null);
		restoreSet.setRestoreAll(true);
		RestoreProfile profile = new RestoreProfile("s1", cloud);
		restoreSet.setProfile(profile);

		RestoreItemTable table = new RestoreItemTable();
		FileTreePanel2 panel = new FileTreePanel2(table, restoreSet);
		FileTreeNode root = (FileTreeNode) panel.model.getRoot();
		// The root is labelled with the backup set's name.
		assertEquals("Files", root.toString());
		assertEquals(List.of("home", "srv"), List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString()));

		// the table lists the entries of the selected folder; a chosen folder whose nodes are loaded goes on to its first one
		panel.tree.setSelectionPath(new TreePath(root.getPath()));
		// Selecting the root moves the selection on to its first loaded child, "home", whose table
		// then lists one row, "alice".
		assertEquals("home", panel.tree.getSelectionPath().getLastPathComponent().toString());
		assertEquals(1, table.getRowCount());
		FileTreeNode home = (FileTreeNode) root.getChildAt(0);
		home.loadChildren();
		FileTreeNode alice = (FileTreeNode) home.getChildAt(0);
		panel.tree.setSelectionPath(new TreePath(alice.getPath()));
		// Two rows, not three: the two versions of "a.txt" are shown once, next to "b.txt".
		assertEquals(2, table.getRowCount());
		alice.loadChildren();
		FileTreeNode leaf = (FileTreeNode) alice.getChildAt(0);
		assertEquals("a.txt", leaf.toString());
		// The shown version of "a.txt" is the newer one, from job 200.
		assertEquals(200, leaf.getRestoreFile().getLongBackupJob());

		ArrayList<RestoreFile> selected = new ArrayList<RestoreFile>();
		selected.add((RestoreFile) ((FileTreeNode) alice.getParent()).getUserObject());
		ArrayList<RestoreFile> deselected = new ArrayList<RestoreFile>();
		deselected.add((RestoreFile) ((FileTreeNode) alice.getChildAt(1)).getUserObject());
		profile.setSelectedFiles(selected);
		profile.setDeselectedFiles(deselected);
		// Selecting "home" while deselecting "b.txt" marks "a.txt" as selected, "b.txt" as not,
		// and "home" as selected, while "/srv" stays clear.
		assertTrue(leaf.isSelected());
		assertFalse(((FileTreeNode) alice.getChildAt(1)).isSelected());
		assertTrue(((FileTreeNode) root.getChildAt(0)).isSelected());
		assertFalse(((FileTreeNode) root.getChildAt(1)).isSelected());
		// The profile reads the same list passed to it, so changing it here moves the selection to
		// the leaf alone, which leaves alice partly selected.
		selected.clear();
		selected.add((RestoreFile) leaf.getUserObject());
		assertTrue(alice.isPartial());
		assertFalse(alice.isSelected());

		// a restore page over a folder of more entries than a page holds lists each page in its page box
		RestorePanelBase page = new RestorePanelBase(table, restoreSet);
		page.treeListener.nodeSelected(page.treePane.rootNode.getChildAt(1));
		// 101 entries split into 2 pages with 1 row on the second, so a page holds 100 entries.
		assertEquals(2, page.pageComboBox.getItemCount());
		page.pageComboBox.setSelectedIndex(1);
		assertEquals(1, page.nodeTable.getRowCount());

		// unless everything is restored, only image-backup entries are shown
		restoreSet.setRestoreAll(false);
		// With restore-all off, the plain file entries are hidden and the root has no children.
		assertEquals(0, ((FileTreeNode) new FileTreePanel2(table, restoreSet).model.getRoot()).getChildCount());
		cloud.close();
	}
}
