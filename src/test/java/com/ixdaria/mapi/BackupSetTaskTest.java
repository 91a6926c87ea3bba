package com.ixdaria.mapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetEventAdapter;
import com.ixdaria.afc.event.InterruptSource;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

import stubs.obs.ObsServer;

/**
 * A file set with two destinations, a local folder and the backup server stand-in, is backed up
 * to both in one job; an interrupt on one destination reaches the other.
 */
class BackupSetTaskTest
{
	@TempDir
	File dir;

	private BackupSet fileSet(File source, File localTop, int port)
	{
		BackupSet set = new BackupSet();
		set.setID("1001");
		set.setName("Docs");
		set.setType("Cloud File");
		set.getSelectedSourceList().add(source.getAbsolutePath());
		LocalDestination local = new LocalDestination();
		local.setID("d1");
		local.setName("Local");
		local.setTopDir(localTop.getAbsolutePath());
		ServerDestination server = new ServerDestination();
		server.setID("d2");
		server.setName("Server");
		server.setUrl("http://127.0.0.1:" + port);
		server.setLoginName("alice");
		server.setPassword("pw");
		set.getDestinationList().add(local);
		set.getDestinationList().add(server);
		return set;
	}

	@Test
	void backsUpToLocalFolderAndServer() throws Exception
	{
		File source = new File(dir, "src");
		new File(source, "sub").mkdirs();
		Files.writeString(new File(source, "a.txt").toPath(), "alpha");
		Files.writeString(new File(source, "sub/b.txt").toPath(), "beta");
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		obs.getStore().createUser("alice", "pw", Collections.emptyMap());
		int port = obs.start(0);
		try
		{
			BackupCommand cmd = new BackupCommand(new File(dir, "work"), new BackupProfile(true), Locale.ENGLISH);
			BackupSetTask task = cmd.backup(fileSet(source, new File(dir, "local"), port), "FILE", false);

			String job = cmd.getStatsStore().getDestinationLastJobId("BACKUP_STATISTICS", "1001", "d1");
			assertFalse(job.isEmpty());
			assertEquals(job, cmd.getStatsStore().getDestinationLastJobId("BACKUP_STATISTICS", "1001", "d2"));
			File copy = new File(dir, "local/1001/" + job + "/" + CloudFileBackupTask.relativePath(source.getAbsolutePath()) + "/sub/b.txt");
			assertEquals("beta", Files.readString(copy.toPath()));
			byte[] uploaded = obs.getStore().fileData("alice", "1001", job, source.getAbsolutePath() + "/a.txt");
			assertEquals("alpha", new String(uploaded, "UTF-8"));
			String log = Files.readString(task.getLogger().getFile().toPath());
			assertTrue(log.contains("Backed up 2 file(s) to 'Local'"), log);
			assertTrue(log.contains("Backed up 2 file(s) to 'Server'"), log);
			assertEquals(1, log.split("End backup").length - 1, log);
		}
		finally
		{
			obs.stop();
		}
	}

	@Test
	void interruptOfOneDestinationReachesAll() throws Exception
	{
		BackupCommand cmd = new BackupCommand(new File(dir, "work"), new BackupProfile(true), Locale.ENGLISH);
		BackupSetTask task = cmd.createTask(fileSet(dir, new File(dir, "local"), 1), "FILE", false);
		InterruptForwarder forwarder = new InterruptForwarder(task);
		List<String> heard = new ArrayList<>();
		List<BackupSetEvent> events = new ArrayList<>();
		for (Object t : task.getDestinationEvents())
		{
			BackupSetEvent e = ((DestinationTarget) t).getEvent();
			e.addListener(forwarder);
			e.addListener(new BackupSetEventAdapter()
			{
				public void onInterrupted(InterruptSource s)
				{
					heard.add(e.getDestinationID() + ":" + s);
				}
			});
			events.add(e);
		}
		assertEquals(2, events.size());
		events.get(0).fireInterruptedBySchedulerEvent("SCHEDULER");
		assertTrue(heard.contains("d1:SCHEDULER") && heard.contains("d2:SCHEDULER"), heard.toString());
	}
}
