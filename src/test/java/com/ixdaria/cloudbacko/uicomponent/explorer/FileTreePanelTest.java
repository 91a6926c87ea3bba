/*
 * Checks a Google Workspace file tree whose root is the users folder of a test backup index. Each
 * user appears as the user's Drive folder, sorted by name, and clicks on nodes build the restore
 * set's selected source list. The root's check state follows that list, as partly or fully picked.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FileTreePanelTest
{
	@Test
	void theWorkspaceTreeListsTheUsersOfTheBackupAndClicksGiveTheRestoreList(@TempDir File dir) throws Exception
	{
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "g1", new String[] { "/GWS", "/GWS/Users", "/GWS/Users/bob", "/GWS/Users/bob/Drive", "/GWS/Users/alice", "/GWS/Users/alice/Drive", "/GWS/Users/alice/Gmail" },
			"6, 10, report.doc, ", "4, 11, notes.txt, ");
		FileTreePanel panel = new FileTreePanel(new RestoreItemTable(), restoreSet, null, "Drive");
		RestoreFile users = new RestoreFile();
		users.setFullPath("/GWS/Users");
		users.setType("T");
		users.setExtType("USERS");
		// The "USERS" extended type makes the node list users instead of plain folders.
		panel.setRootNode(RestoreFileNode.createNode(users, restoreSet, "", restoreSet, null));

		// each user stands for the user's Drive folder, sorted by name
		CheckableFileNode root = (CheckableFileNode) panel.getRootNode();
		// Both users are listed; alice, who also has Gmail, still appears once.
		assertEquals(2, root.getChildCount());
		RestoreFileNode alice = (RestoreFileNode) root.getChildAt(0);
		assertEquals("/GWS/Users/alice/Drive", alice.getFile().getFullPath());
		// The tooltip joins the user's name and the Drive folder path.
		assertEquals("alice - /GWS/Users/alice/Drive", alice.getToolTipText());
		assertEquals("/GWS/Users/bob/Drive", ((RestoreFileNode) root.getChildAt(1)).getFile().getFullPath());
		alice.loadChildren();
		assertEquals("report.doc", alice.getChildAt(0).toString());

		// a click on a user picks the Drive folder; the root then shows as partly picked
		panel.onMouseClicked(null, alice);
		assertEquals(List.of("/GWS/Users/alice/Drive"), restoreSet.getSelectedSrc().stream().map(RestoreFile::getFullPath).toList());
		// Check state 1 means fully picked: the Drive's file inherits the user's pick.
		assertEquals(1, ((RestoreFileNode) alice.getChildAt(0)).getCheckState());
		// Check state 2 means partly picked, since only one of the two users is chosen.
		assertEquals(2, root.getCheckState());

		// clicks on the root clear a partial pick, then pick every user
		root.selectAllState();
		assertTrue(restoreSet.getSelectedSrc().isEmpty());
		root.selectAllState();
		assertEquals(List.of("/GWS/Users/alice/Drive", "/GWS/Users/bob/Drive"), restoreSet.getSelectedSrc().stream().map(RestoreFile::getFullPath).toList());
		assertEquals(1, root.getCheckState());
		restoreSet.getProfile().getFileBrowser().close();
	}
}
