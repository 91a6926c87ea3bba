/*
 * Puts one message for each of three mailboxes in the shared mail store and selects two of them in
 * an Office 365 Exchange set that has a server and a local destination. It runs the job manually,
 * then checks the log, the local copy of one message and the server copy of the other. The
 * unselected mailbox must leave nothing in the local job folder.
 */
package com.ixdaria.mapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.BackupSetJob;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;
import com.ixdaria.obx.cxp.cloud.ExchangeServerMailSource;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

import stubs.m365.ExchangeOnlineStore;
import stubs.obs.ObsServer;

/** A daemon job of an Office 365 Exchange set backs up the items of its two mailboxes to the backup server and a local folder. */
class O365ExchangeBackupTaskTest
{
	@Test
	void mailboxesAreBackedUpToServerAndLocalFolder(@TempDir File dir) throws Exception
	{
		ExchangeOnlineStore store = ExchangeOnlineStore.getInstance();
		// Each item is keyed by tenant, mailbox, folder path and ID, and the tenant must match the
		// one set on the source below.
		store.putItem("i24", "alice@i24.test", "Inbox/Projects", "m1", "Subject: plan".getBytes(StandardCharsets.UTF_8));
		store.putItem("i24", "bob@i24.test", "Sent", "m2", "Subject: re".getBytes(StandardCharsets.UTF_8));
		store.putItem("i24", "carol@i24.test", "Inbox", "m3", "Subject: no".getBytes(StandardCharsets.UTF_8));
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		obs.getStore().createUser("alice", "pw", Collections.emptyMap());
		try
		{
			BackupSet set = new BackupSet();
			set.setID("m365");
			set.setName("Mail");
			set.setType("Office 365 Exchange Online");
			ExchangeServerMailSource source = new ExchangeServerMailSource();
			source.setTenant("i24");
			// Only the two selected mailboxes are backed up, which is why the log shows two files
			// per destination and the third mailbox gets no folder.
			source.getSelectedMailboxes().addAll(java.util.List.of("alice@i24.test", "bob@i24.test"));
			set.setExchangeServerMailSource(source);
			ServerDestination server = new ServerDestination();
			server.setID("d1");
			server.setName("Server");
			// The server's port comes from start(0), and the account created above is the
			// destination's login.
			server.setUrl("http://127.0.0.1:" + obs.start(0));
			server.setLoginName("alice");
			server.setPassword("pw");
			LocalDestination local = new LocalDestination();
			local.setID("d2");
			local.setName("Local");
			local.setTopDir(new File(dir, "local").getAbsolutePath());
			set.getDestinationList().add(server);
			set.getDestinationList().add(local);

			File user = new File(dir, "user");
			new BackupSetJob(new ProjectInfo(dir.getAbsolutePath(), user.getAbsolutePath()), set, null)
				.runBackup(new AbstractSchedule.StartStop("Manual", System.currentTimeMillis(), 0));

			String log = Files.readString(new File(user, "log/m365").listFiles()[0].toPath());
			assertTrue(log.contains("Start backup of 'Mail'") && log.contains("End backup of 'Mail'"), log);
			assertTrue(log.contains("Backed up 2 file(s) to 'Server'") && log.contains("Backed up 2 file(s) to 'Local'"), log);
			// The local destination's last job ID names the job folder, and the server copy is
			// read under the same ID, so both destinations share one job.
			String job = new BackupStatsStore(new File(user, "stats")).getDestinationLastJobId("BACKUP_STATISTICS", "m365", "d2");
			// The local layout is set ID, job ID, mailbox, folder path, then message ID.
			assertEquals("Subject: plan", Files.readString(new File(dir, "local/m365/" + job + "/alice@i24.test/Inbox/Projects/m1").toPath()));
			assertEquals("Subject: re", new String(obs.getStore().fileData("alice", "m365", job, "bob@i24.test/Sent/m2"), StandardCharsets.UTF_8));
			assertFalse(new File(dir, "local/m365/" + job + "/carol@i24.test").exists());
		}
		finally
		{
			obs.stop();
		}
	}
}
