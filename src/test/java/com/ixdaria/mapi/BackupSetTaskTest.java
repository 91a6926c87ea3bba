/*
 * Runs a file backup set that has two destinations, the server in ObsServer and a local folder.
 * fileSet builds the set for a given source and server port, and runJob runs it manually through
 * BackupSetJob and returns its log. The first test writes the set into profile.json and starts it
 * with the web UI's startJob action, then checks that both destinations got the same job's files.
 * The second test holds the server's first upload until a stop file exists and checks that both
 * destinations log a user interruption.
 */
package com.ixdaria.mapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.BackupSetJob;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;
import com.ixdaria.wui.ActionFactory;
import com.ixdaria.wui.ParamReader;

import stubs.obs.ObsServer;

/**
 * A job of a file set with two destinations, the backup server stand-in and a local folder, run as
 * the scheduler, the server's job channel and the web UI run it (BackupSetJob; the first test from
 * profile.json through the web UI's start): it backs up to both; a stop request reaches both.
 */
class BackupSetTaskTest
{
	@TempDir
	File dir;

	/**
	 * d1 is the server destination, logging in with the account each test creates; d2 is the local
	 * folder under dir/local.
	 */
	private BackupSet fileSet(File source, int port)
	{
		BackupSet set = new BackupSet();
		set.setID("1001");
		set.setName("Docs");
		set.setType("Cloud File");
		set.getSelectedSourceList().add(source.getAbsolutePath());
		ServerDestination server = new ServerDestination();
		server.setID("d1");
		server.setName("Server");
		server.setUrl("http://127.0.0.1:" + port);
		server.setLoginName("alice");
		server.setPassword("pw");
		LocalDestination local = new LocalDestination();
		local.setID("d2");
		local.setName("Local");
		local.setTopDir(new File(dir, "local").getAbsolutePath());
		set.getDestinationList().add(server);
		set.getDestinationList().add(local);
		return set;
	}

	private String runJob(BackupSet set) throws Exception
	{
		File user = new File(dir, "user");
		new BackupSetJob(new ProjectInfo(dir.getAbsolutePath(), user.getAbsolutePath()), set, null)
			.runBackup(new AbstractSchedule.StartStop("Manual", System.currentTimeMillis(), 0));
		// The log folder is named by the set ID, and its first file is taken as this job's log.
		return Files.readString(new File(user, "log/1001").listFiles()[0].toPath());
	}

	@Test
	void webUiJobBacksUpToServerAndLocalFolder() throws Exception
	{
		File source = new File(dir, "src");
		new File(source, "sub").mkdirs();
		Files.writeString(new File(source, "a.txt").toPath(), "alpha");
		Files.writeString(new File(source, "sub/b.txt").toPath(), "beta");
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		obs.getStore().createUser("alice", "pw", Collections.emptyMap());
		try
		{
			// The set goes through the user's profile.json and is started by the web UI's job runner.
			File user = new File(dir, "user");
			new File(user, "config").mkdirs();
			// obs.start(0) returns the port the server listens on, which goes into the server
			// destination's URL.
			JSONObject profile = new JSONObject().put("id", "u1").put("name", "alice").put("backupSets", new JSONArray().put(fileSet(source, obs.start(0)).toJSON()));
			Files.writeString(new File(user, "config/profile.json").toPath(), profile.toString());
			ProjectInfoHolder.setProjectInfo(new ProjectInfo(dir.getAbsolutePath(), user.getAbsolutePath()));
			// The action replies at once with code 0, while the job goes on in
			// ActionFactory.jobRunner, which is polled below for up to 20 seconds.
			assertEquals("0", new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=1001")).getString("code"));
			for (int i = 0; i < 200 && ActionFactory.jobRunner.isRunning(); i++)
				Thread.sleep(100);
			String log = Files.readString(new File(user, "log/1001").listFiles()[0].toPath());
			assertTrue(log.contains("Backed up 2 file(s) to 'Server'"), log);
			assertTrue(log.contains("Backed up 2 file(s) to 'Local'"), log);
			BackupStatsStore stats = new BackupStatsStore(new File(dir, "user/stats"));
			// Both destinations record the same last job ID, which names the job folder of the
			// local copy and the job on the server.
			String job = stats.getDestinationLastJobId("BACKUP_STATISTICS", "1001", "d2");
			assertEquals(job, stats.getDestinationLastJobId("BACKUP_STATISTICS", "1001", "d1"));
			// Local copies are stored under the set ID, then the job ID, then the source path as
			// CloudFileBackupTask.relativePath renders it.
			File copy = new File(dir, "local/1001/" + job + "/" + CloudFileBackupTask.relativePath(source.getAbsolutePath()) + "/sub/b.txt");
			assertEquals("beta", Files.readString(copy.toPath()));
			assertEquals("alpha", new String(obs.getStore().fileData("alice", "1001", job, source.getAbsolutePath() + "/a.txt"), "UTF-8"));
		}
		finally
		{
			obs.stop();
		}
	}

	@Test
	void stopRequestReachesBothDestinations() throws Exception
	{
		File source = new File(dir, "src");
		source.mkdirs();
		Files.writeString(new File(source, "a.txt").toPath(), "alpha");
		Files.writeString(new File(source, "b.txt").toPath(), "beta");
		// A stop file in the user's set folder is the stop request, and the job should see it
		// while the upload is held.
		File stop = new File(dir, "user/1001/stop");
		CountDownLatch uploading = new CountDownLatch(1);
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		// The server holds the first upload until the job was asked to stop (as JobRunner.stop does).
		obs.register("NewFile", false, r -> {
			uploading.countDown();
			for (int i = 0; i < 100 && !stop.exists(); i++)
				Thread.sleep(50);
			Thread.sleep(1500);
			return ObsServer.OK.getBytes("UTF-8");
		});
		Thread stopper = new Thread(() -> {
			try
			{
				// The stop file is created only after the first upload has started, so the stop
				// lands in the middle of the job.
				if (uploading.await(20, TimeUnit.SECONDS))
					stop.createNewFile();
			}
			catch (Exception e)
			{
			}
		});
		try
		{
			BackupSet set = fileSet(source, obs.start(0));
			stopper.start();
			String log = runJob(set);
			assertTrue(log.contains("Backup to 'Server' interrupted. Reason: USER"), log);
			assertTrue(log.contains("Backup to 'Local' interrupted. Reason: USER"), log);
			// The interrupted local backup leaves no set folder behind.
			assertFalse(new File(dir, "local/1001").exists());
			// An empty job ID shows that the server destination recorded no finished job.
			assertEquals("", new BackupStatsStore(new File(dir, "user/stats")).getDestinationLastJobId("BACKUP_STATISTICS", "1001", "d1"));
		}
		finally
		{
			obs.stop();
		}
	}
}
