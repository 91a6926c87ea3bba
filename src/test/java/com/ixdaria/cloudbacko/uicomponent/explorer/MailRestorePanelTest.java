/*
 * Builds a small SQLite mail index for one user with Inbox, Contacts and Sent Items folders. The
 * index is wrapped in a CloudBasic whose listFiles stamps each file with sender and recipient
 * values made from its name. The first test drives MailTreeExplorer: it gives the explorer panel a
 * profile before load, expands the user node, then selects each folder in turn. It checks that the
 * table's rows and column headers change with the folder. The second test calls
 * MailRestorePanel.checkSharedDrives with a Google Workspace manager whose stub store holds one
 * shared drive.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obx.core.backup.googleworkspace.GoogleWorkspaceManager;
import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.gws.GoogleWorkspaceStore;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

class MailRestorePanelTest
{
	/**
	 * Uses the same four-table schema as TestIndex: dirPath rows are folders, and file rows point
	 * at a folder through parent_id. Files m1 and m2 sit in Inbox (2), c1 in Contacts (3) and s1
	 * in Sent Items (4). Folder /bob (1) holds only the folders.
	 */
	private static CloudBasic mailIndex(File dir, BackupSet set) throws Exception
	{
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
			st.execute("INSERT INTO dirPath VALUES (1, '/bob'), (2, '/bob/Inbox'), (3, '/bob/Contacts'), (4, '/bob/Sent Items')");
			st.execute("INSERT INTO file VALUES (5, 2, 'm1', 1, 1, '', 1, NULL), (6, 2, 'm2', 1, 1, '', 1, NULL), (7, 3, 'c1', 1, 1, '', 1, NULL), (8, 4, 's1', 1, 1, '', 1, NULL)");
		}
		// The override stamps each listed file with "from-" and "to-" plus its name, for example
		// from-m1 and to-m1. This lets the test tell the sender and recipient columns apart by
		// value.
		return new CloudBasic("idx", set, index)
		{
			public List<RestoreFile> listFiles(String d)
			{
				List<RestoreFile> files = super.listFiles(d);
				for (RestoreFile f : files)
				{
					f.setExMailFrom("from-" + f.getName());
					f.setExMailTo("to-" + f.getName());
				}
				return files;
			}
		};
	}

	@Test
	void theMailExplorerShowsTheChosenFoldersMailsWithTheFoldersColumns(@TempDir File dir) throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID("s1");
		set.setName("Mail");
		CloudBasic cloud = mailIndex(dir, set);
		RestoreItemTable table = new RestoreItemTable();
		MailTreeExplorer explorer = new MailTreeExplorer(table);
		((MailExplorerPanel) explorer.getExplorerPanel()).setProfile(new RestoreProfile("s1", cloud));
		explorer.load(set);
		JTree tree = explorer.getExplorerPanel().getTree();
		ExchangeNode bob = (ExchangeNode) ((ExchangeNode) tree.getModel().getRoot()).getChildAt(0);
		tree.expandPath(new TreePath(bob.getPath()));
		// /bob's three children are its three folders.
		assertEquals(3, bob.getChildCount());

		// Children come in name order: Contacts, Inbox, Sent Items. Child 1 is therefore Inbox,
		// with m1 and m2. Its first column shows the sender, and column 2 is headed RECEIVED.
		tree.setSelectionPath(new TreePath(((ExchangeNode) bob.getChildAt(1)).getPath()));
		assertEquals(2, table.getRowCount());
		assertEquals("from-m1", table.getValueAt(0, 0));
		assertEquals("RECEIVED", table.getColumnModel().getColumn(2).getHeaderValue());

		// In Sent Items the first column shows the recipient and is headed MAIL_TO.
		tree.setSelectionPath(new TreePath(((ExchangeNode) bob.getChildAt(2)).getPath()));
		assertEquals("to-s1", table.getValueAt(0, 0));
		assertEquals("MAIL_TO", table.getColumnModel().getColumn(0).getHeaderValue());

		// Contacts has three columns, with the first headed NAME.
		tree.setSelectionPath(new TreePath(((ExchangeNode) bob.getChildAt(0)).getPath()));
		assertEquals(3, table.getColumnCount());
		assertEquals("NAME", table.getColumnModel().getColumn(0).getHeaderValue());

		// Ticking the filter box leaves the Contacts table with no rows, so c1 does not pass the
		// filter.
		explorer.filterCheckBox.doClick();
		assertEquals(0, table.getRowCount());
		cloud.close();
	}

	@Test
	void aRestoreToTheOriginalPlaceRefusesFilesOfASharedDriveThatIsGone(@TempDir File dir) throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID("s1");
		set.setName("Mail");
		CloudBasic cloud = mailIndex(dir, set);
		RestoreSet restoreSet = new RestoreSet(set, null);
		RestoreProfile profile = new RestoreProfile("s1", cloud);
		restoreSet.setProfile(profile);
		RestoreFile f = new RestoreFile();
		// This path lies under a shared drive named Old, which the stub store below does not hold.
		f.setFullPath("Google Workspace/Shared Drives/Old/a.txt");
		profile.getSelectedFiles().add(f);
		// The store is a single shared instance, so it is cleared first to keep drives added
		// elsewhere out of this test.
		GoogleWorkspaceStore.getInstance().clear();
		GoogleWorkspaceStore.getInstance().addSharedDrive("Sales");
		GoogleWorkspaceManager domain = new GoogleWorkspaceManager(new GoogleWorkspaceSource("f.test"));

		MailRestorePanel page = new MailRestorePanel(new RestoreItemTable(), restoreSet);
		// For a restore to the original place, a selected file on a drive the domain lacks makes
		// the check throw.
		assertThrows(Exception.class, () -> page.checkSharedDrives(restoreSet, domain));
		// For an alternate restore the same selection passes.
		restoreSet.setAlternateRestore(true);
		page.checkSharedDrives(restoreSet, domain);
		restoreSet.setAlternateRestore(false);
		// Back at the original place, a file on the Sales drive, which the store holds, passes.
		f.setFullPath("Google Workspace/Shared Drives/Sales/a.txt");
		page.checkSharedDrives(restoreSet, domain);
		cloud.close();
	}
}
