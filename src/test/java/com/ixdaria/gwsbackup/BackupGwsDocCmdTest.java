/*
 * Tests the document-copy backup of workspace drives in two ways. The first test stores four items
 * for two users in the shared workspace store and runs the command against a local destination. It
 * checks that only document copies under the fixed prefix arrive, that a filter drops one user's
 * item, and that the command ends with no sub-command work pending. The second test drives the
 * upload task directly with a drive client whose download throws for one item, and checks that the
 * failure does not keep the next item from being stored.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.cloud.google.workspace.drive.DriveClient;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.googleworkspace.GwsFileBackupMgr;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.GwsFilter;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.gws.GoogleWorkspaceStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class BackupGwsDocCmdTest
{
	@TempDir
	File tmp;

	/**
	 * Path prefix under which the document copies lie; an item outside it, such as the raw photo,
	 * is not backed up.
	 */
	private static final String DOC = "d1/f1/x1/Google Workspace Document Copy/";

	@Test
	void docCopyJobBacksUpEachUsersDocumentCopiesThroughSubCommands() throws Exception
	{
		GoogleWorkspaceStore api = GoogleWorkspaceStore.getInstance();
		// The store is a shared singleton, so it is cleared first to keep items from other tests
		// out of this run.
		api.clear();
		api.putItem("alice@example.com", "Drive", DOC + "plan.docx", "alice plan".getBytes(StandardCharsets.UTF_8));
		api.putItem("alice@example.com", "Drive", "d1/f1/x1/raw/photo.jpg", "not a doc".getBytes(StandardCharsets.UTF_8));
		api.putItem("bob@example.com", "Drive", DOC + "notes.docx", "bob notes".getBytes(StandardCharsets.UTF_8));
		api.putItem("bob@example.com", "Drive", DOC + "secret.docx", "excluded".getBytes(StandardCharsets.UTF_8));

		LocalDestination d = new LocalDestination();
		d.setID("77");
		d.setName("Local");
		d.setTopDir(new File(tmp, "dest").getPath());
		BackupSet bs = new BackupSet();
		bs.setID("2001");
		bs.setName("GWS");
		bs.setWorkingDir(new File(tmp, "work").getPath());
		bs.getDestinationList().add(d);
		bs.getSelectedSourceList().add("Drive/alice@example.com");
		bs.getSelectedSourceList().add("Drive/bob@example.com");
		// effective for bob only: alice has no such item, bob's is left out
		bs.getFilterSettings().addFilter(new GwsFilter("Drive/bob@example.com/" + DOC + "secret", "Drive/bob@example.com"));

		BackupGwsDocCmd cmd = new BackupGwsDocCmd(new ConfigManager(new Properties()), bs, "owner", "ctx", new BackupSetEvent("77"), "user", new LicenseSettings(), d);
		cmd.execute();

		// Backups land under the destination's top directory in a folder named by the set ID, then
		// the source path, then the item path.
		File top = new File(tmp, "dest/2001");
		assertEquals("alice plan", Files.readString(new File(top, "Drive/alice@example.com/" + DOC + "plan.docx").toPath()));
		assertEquals("bob notes", Files.readString(new File(top, "Drive/bob@example.com/" + DOC + "notes.docx").toPath()));
		assertFalse(new File(top, "Drive/alice@example.com/d1/f1/x1/raw/photo.jpg").exists());
		assertFalse(new File(top, "Drive/bob@example.com/" + DOC + "secret.docx").exists());
		assertTrue(cmd.finished);
		assertFalse(cmd.subCmdController.hasPendingWork(cmd));
	}

	@Test
	void itemWhoseDownloadFailsIsLoggedAndTheRestGoOn() throws Exception
	{
		List<String> stored = new ArrayList<>();
		// Only store is overridden, so that each item key it receives is recorded instead of
		// written.
		GwsFileBackupMgr mgr = new GwsFileBackupMgr(null, null, null, null, false, null, null) {
			@Override
			public void store(String itemKey, byte[] content, boolean versioned) { stored.add(itemKey); }
		};
		DriveClient client = new DriveClient("alice@example.com") {
			@Override
			public byte[] download(String service, String path) {
				if (path.endsWith("bad.docx")) throw new IllegalStateException("API error");
				return new byte[1];
			}
		};
		List<BackupFileLocal> items = new ArrayList<>();
		for (String name : new String[] { "bad.docx", "good.docx" })
		{
			BackupFileLocal f = new BackupFileLocal();
			f.setItemID("Drive/alice@example.com/" + DOC + name);
			items.add(f);
		}
		// bad.docx is processed first, so good.docx being stored shows that the exception from the
		// first download was caught and the loop went on.
		new GwsHotUploadTask(null, mgr, null, new BackupSetEvent("77"), "Drive", false).process(null, items, client);
		assertEquals(List.of("Drive/alice@example.com/" + DOC + "good.docx"), stored);
	}
}
