/*
 * Exercises the cloud restore pickers against in-memory stub stores. One test checks the Google
 * Workspace item list, another checks how the location page writes picked items into a frame's
 * restore location, and a third checks the OneDrive page building restore tasks. The stores are
 * singletons, so each test fills them before building a manager or page over them.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obx.core.backup.googleworkspace.GoogleWorkspaceManager;
import com.ixdaria.obx.core.backup.office365.Office365BackupMgr;
import com.ixdaria.obx.core.restore.file.FileRestoreRequest;
import com.ixdaria.obx.core.restore.file.GoogleWorkspaceDestination;
import com.ixdaria.obx.core.restore.file.PermissionCopyTask;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.core.restore.file.RestoreTask;
import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;
import org.junit.jupiter.api.Test;
import stubs.gws.GoogleWorkspaceStore;
import stubs.m365.ExchangeOnlineStore;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

public class CloudRestorePickersTest
{
	/**
	 * Clears the shared Google Workspace store and fills it with three mailboxes in two domains
	 * and one shared drive. It then returns a manager over the given source, so callers see only
	 * what is put here.
	 */
	private static GoogleWorkspaceManager gwsDomain(GoogleWorkspaceSource src)
	{
		GoogleWorkspaceStore store = GoogleWorkspaceStore.getInstance();
		store.clear();
		store.putItem("bob@example.test", "Drive", "a.txt", new byte[1]);
		store.putItem("Alice@example.test", "Gmail", "m1", new byte[1]);
		// Carol belongs to another domain, so a picker over "example.test" is expected to leave
		// her out.
		store.putItem("carol@other.test", "Drive", "b.txt", new byte[1]);
		store.addSharedDrive("Sales");
		return new GoogleWorkspaceManager(src);
	}

	@Test
	void googleWorkspaceStepListsTheDomainsUsersOrSharedDrivesSorted()
	{
		GoogleWorkspaceSource src = new GoogleWorkspaceSource("example.test");
		GoogleWorkspaceManager mgr = gwsDomain(src);
		RestoreItemTable table = new RestoreItemTable();
		// The panel class is abstract, so an empty anonymous subclass is enough to call loadItems.
		new AbstractGoogleWorkspaceRestorePanel(table, null, Color.WHITE, null, src, mgr) {}.loadItems();
		List<RestoreItemTable.Item> items = table.getItems();
		// Only the two example.test users are listed, and "Alice" sorts before "bob". The display
		// name is the address part before '@', while getName keeps the full address.
		assertEquals(2, items.size());
		assertEquals("Alice", items.get(0).getDisplayName());
		assertEquals("Google Workspace/Users/Alice@example.test", items.get(0).getNodePath());
		assertEquals("bob@example.test", items.get(1).getName());
		assertEquals(2, table.getRowCount());

		RestoreItemTable drives = new RestoreItemTable();
		new AbstractGoogleWorkspaceRestorePanel(drives, null, Color.WHITE, null, src, mgr)
		{
			// Returning false switches the step from users to shared drives, whose value paths sit
			// under "Shared Drives".
			protected boolean isUserRestore()
			{
				return false;
			}
		}.loadItems();
		assertEquals("Google Workspace/Shared Drives/Sales", drives.getItems().get(0).getValuePath());
	}

	@Test
	void googleWorkspaceLocationPageWritesThePickedUsersOnlyForAnotherLocation()
	{
		// Builds a real frame, so the test is skipped on a headless display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		GoogleWorkspaceSource src = new GoogleWorkspaceSource("example.test");
		RestoreFrame frame = new RestoreFrame();
		GoogleWorkspaceRestorePanel page = new GoogleWorkspaceRestorePanel(Color.WHITE, frame, src, gwsDomain(src));
		page.addItem("Google Workspace/Users/bob@example.test");
		page.addItem("Google Workspace/Shared Drives/Sales");
		// Only index 1 (Sales) is selected, so the destination must receive that item alone and
		// not bob.
		page.itemList.setSelectedIndex(1);

		// Starting from an alternate location that holds a different destination type shows
		// applyToLocation replacing it with a Google Workspace destination over the same source.
		frame.setRestoreLocation(new RestoreLocation(RestoreLocation.TYPE.ALTERNATE, new Office365ExchangeOnlineDestination()));
		page.applyToLocation();
		GoogleWorkspaceDestination dest = (GoogleWorkspaceDestination) frame.getRestoreLocation().getDestination();
		assertSame(src, dest.getSource());
		assertEquals(List.of("Google Workspace/Shared Drives/Sales"), dest.getSelectedItems());

		frame.setRestoreLocation(new RestoreLocation(RestoreLocation.TYPE.ORIGINAL, dest));
		page.applyToLocation();
		// For the original location, the destination is cleared instead of being filled with
		// picked items.
		assertNull(frame.getRestoreLocation().getDestination());
		// A path under neither Users nor Shared Drives has no icon, and getIcon throws.
		assertThrows(RuntimeException.class, () -> page.getIcon("Google Workspace/Other/x"));
		frame.dispose();
	}

	@Test
	void oneDrivePageRestoresToThePickedUsersOneDriveAndCopiesPermissions() throws Exception
	{
		// Two mailboxes in tenant "fabrikam" give the OneDrive page two users to list.
		ExchangeOnlineStore.getInstance().putItem("fabrikam", "bob@fabrikam.test", "Inbox", "m1", new byte[1]);
		ExchangeOnlineStore.getInstance().putItem("fabrikam", "dana@fabrikam.test", "Inbox", "m2", new byte[1]);
		Office365ExchangeOnlineDestination tenant = new Office365ExchangeOnlineDestination();
		tenant.setTenant("fabrikam");
		BackupSet set = new BackupSet();
		set.setID("1700000000000");
		RestoreItemTable table = new RestoreItemTable();
		table.setSelectedBackupSet(set);
		table.setRestoreJob(new RestoreItemTable.Job("/tmp/restore"));

		OneDriveRestorePanel page = new OneDriveRestorePanel(table, null, Color.WHITE, null, tenant, new Office365BackupMgr(tenant));
		page.loadUsers();
		assertEquals(2, page.userListModel.size());
		// No user is picked yet, so starting a restore fails with an IOException and adds no
		// tasks.
		assertThrows(java.io.IOException.class, () -> page.startRestore(RestoreLocation.TYPE.ALTERNATE, true, false, "r"));
		page.searchField.setText("DANA");
		assertEquals(1, page.userListModel.size());
		page.userList.setSelectedIndex(0);

		page.startRestore(RestoreLocation.TYPE.ALTERNATE, true, false, "r");
		List<Object> tasks = table.getRestoreJob().getTasks();
		// An alternate restore adds a file restore task and then a permission copy task, in that
		// order.
		assertEquals(2, tasks.size());
		FileRestoreRequest req = (FileRestoreRequest) ((RestoreTask) tasks.get(0)).getRequest();
		// The destination is the picked user's OneDrive folder. The request also carries the
		// backup set's ID and the overwrite flag.
		assertEquals("Office 365/Users/dana@fabrikam.test/OneDrive/Restore", req.getDestinationPath());
		assertEquals("1700000000000", req.getBackupSetId());
		assertTrue(req.isAllowOverwrite());
		assertSame(tenant, ((PermissionCopyTask) tasks.get(1)).getDestination());

		page.startRestore(RestoreLocation.TYPE.ORIGINAL, false, false, "r");
		// The list fetched earlier is the job's live task list, so the original-location restore
		// shows up in it as one more task (3 in all).
		assertEquals(3, tasks.size());
	}
}
