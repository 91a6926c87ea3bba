/*
 * Backs up selected mailboxes from a stub mail store into a folder, then restores them to another
 * tenant. The store is a shared instance, so items put here stay visible to later calls. Running
 * the backup a second time skips every item, and so does running the restore a second time, so
 * both directions compare items before copying.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.profile.StatsEntry;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.ExchangeServerMailSource;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.m365.ExchangeOnlineStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class Office365ExchangeBackupTest
{
	@Test
	void selectedMailboxesAreBackedUpAndRestoredToAnotherTenant(@TempDir File dir) throws Exception
	{
		// getInstance returns one shared store, and the tenant and mailbox names used here keep
		// this test's data apart.
		ExchangeOnlineStore store = ExchangeOnlineStore.getInstance();
		store.putItem("contoso", "alice@contoso.test", "Inbox", "m1", "Subject: hi".getBytes(StandardCharsets.UTF_8));
		store.putItem("contoso", "alice@contoso.test", "Inbox/Projects", "m2", "Subject: plan".getBytes(StandardCharsets.UTF_8));
		store.putItem("contoso", "bob@contoso.test", "Inbox", "m3", "Subject: other".getBytes(StandardCharsets.UTF_8));

		BackupSet set = new BackupSet();
		ExchangeServerMailSource source = new ExchangeServerMailSource();
		source.setTenant("contoso");
		// Only this mailbox is selected, so the third item must not be backed up.
		source.getSelectedMailboxes().add("alice@contoso.test");
		set.setExchangeServerMailSource(source);

		StatsEntry stats = new Office365ExchangeBackup(set).backup(dir);
		// The two items are one in Inbox and one in its subfolder.
		assertEquals(2, stats.getItems());
		// Each item lands at mailbox, folder path, then item id under the backup folder, with
		// nested folders as subfolders.
		assertEquals("Subject: plan", Files.readString(new File(dir, "alice@contoso.test/Inbox/Projects/m2").toPath()));
		assertFalse(new File(dir, "bob@contoso.test").exists());
		// unchanged items are not copied again
		assertEquals(2, new Office365ExchangeBackup(set).backup(dir).getSkipped());

		Office365ExchangeOnlineDestination other = new Office365ExchangeOnlineDestination();
		other.setTenant("fabrikam");
		// ALTERNATE, with a destination that names another tenant, sends the restore there instead
		// of back to the source.
		RestoreLocation location = new RestoreLocation(RestoreLocation.TYPE.ALTERNATE, other);
		StatsEntry restored = new Office365ExchangeBackup(new StatsEntry(), location, "", new TransferInfo(false)).restore(dir);
		assertEquals(2, restored.getItems());
		// The folders are recreated under the same mailbox address in the target tenant, in this
		// order.
		assertEquals(List.of("Inbox", "Inbox/Projects"), store.listFolders("fabrikam", "alice@contoso.test"));
		assertArrayEquals("Subject: hi".getBytes(StandardCharsets.UTF_8), store.getItem("fabrikam", "alice@contoso.test", "Inbox", "m1"));
		// Restoring again finds both items already present and skips them.
		assertEquals(2, new Office365ExchangeBackup(new StatsEntry(), location, "", new TransferInfo(false)).restore(dir).getSkipped());
	}
}
