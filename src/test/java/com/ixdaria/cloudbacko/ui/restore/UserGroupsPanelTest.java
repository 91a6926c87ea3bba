/*
 * Checks the Microsoft 365 user and group restore page against a small SQLite backup index holding
 * only directories. Loading the page sorts the index's users, groups and site collections by type
 * and builds user groups from the membership data kept with each user. The paths of ticked items
 * from any of these views form the restore list.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UserGroupsPanelTest
{
	@Test
	void thePageListsTheBackupsUsersGroupsAndSitesAndTickedOnesAreTheRestoreList(@TempDir File dir) throws Exception
	{
		// The four tables are the ones the cloud file browser queries; "file", "fileChunkMap" and
		// "chunk" stay empty.
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
			String[] dirs = { "/Office 365", "/Office 365/Users", "/Office 365/Users/bob@f.test", "/Office 365/Users/dana@f.test", "/Office 365/Groups",
					"/Office 365/Groups/team1", "/Office 365/Site Collections", "/Office 365/Site Collections/hr" };
			// Directory IDs run 0 to 7 in the order of the array.
			for (int i = 0; i < dirs.length; i++)
				st.execute("INSERT INTO dirPath VALUES (" + i + ", '" + dirs[i] + "')");
		}
		BackupSet set = new BackupSet();
		set.setID("s1");
		set.setName("M365");
		// the backup keeps each user's group memberships with the user's entry
		CloudBasic cloud = new CloudBasic("idx", set, index)
		{
			public List<RestoreFile> listFiles(String d)
			{
				List<RestoreFile> files = super.listFiles(d);
				for (RestoreFile f : files)
				{
					if (f.getName().equals("dana@f.test"))
						f.setExMailTo("[{\"groupId\":\"g1\",\"groupName\":\"Sales\",\"members\":[{\"userPrincipalName\":\"dana@f.test\"},{\"userPrincipalName\":\"gone@f.test\"}]}]");
				}
				return files;
			}
		};
		RestoreSet restoreSet = new RestoreSet(set, null);
		restoreSet.setProfile(new RestoreProfile("s1", cloud));

		UserGroupsPanel page = new UserGroupsPanel(new JRestoreWizardPanel(restoreSet));
		page.load();
		assertEquals(List.of("bob@f.test", "dana@f.test"), page.itemsByType.get("User").stream().map(ObjectItem::getName).toList());
		assertEquals("team1", page.itemsByType.get("Group").get(0).getName());
		assertEquals("hr", page.itemsByType.get("Site").get(0).getName());
		UserGroupEntry sales = page.userGroupsByType.get("UserGroup").get(0);
		assertEquals("Sales", sales.getName());
		// The group's path is built from its ID "g1", not from its name "Sales".
		assertEquals("Office 365/Groups/g1", sales.getPath());
		assertEquals(1, sales.getItems().size());
		assertTrue(page.userGroupView.isVisible());

		// Nothing is ticked right after loading.
		assertEquals(List.of(), page.getSelectedPaths());
		sales.getItems().get(0).getView().setSelected(true);
		page.itemsByType.get("User").get(1).getView().setSelected(true);
		page.itemsByType.get("Site").get(0).getView().setSelected(true);
		// Dana is ticked both through the group and as a user but appears once, so paths are
		// de-duplicated. The list is sorted first because its order is not fixed.
		assertEquals(List.of("Office 365/Site Collections/hr", "Office 365/Users/dana@f.test"), page.getSelectedPaths().stream().sorted().toList());

		page.showType("Group");
		// Switching to the Group type hides the user-group view.
		assertFalse(page.userGroupView.isVisible());
		// An unknown name under the UserGroup type is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> page.getObjectPath("UserGroup", "x"));
		cloud.close();
	}
}
