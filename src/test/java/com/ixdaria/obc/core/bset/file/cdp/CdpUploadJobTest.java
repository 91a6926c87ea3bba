package com.ixdaria.obc.core.bset.file.cdp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.idlebkp.ActivityConsole;

import stubs.obs.ObsServer;
import stubs.obs.ObsStore;

/**
 * Job C12, upload side: the CDP upload job of a file set takes the changes of the set's files as
 * the daemon hands them over (created or changed, deleted, renamed), and the backup-server
 * stand-in receives new, updated, deleted and moved files in the CDP job.
 */
class CdpUploadJobTest
{
	@TempDir
	File tmp;

	private ObsServer server;

	private File watched;

	@AfterEach
	void stop()
	{
		server.stop();
		System.clearProperty("stubs.cdp.activity");
		ActivityConsole.shutdownAll();
	}

	/** The CDP upload job of set 1001 (with the CDP element given) of user alice, on the server stand-in. */
	private CdpUploadJob startJob(String cdp) throws Exception
	{
		watched = new File(tmp, "docs");
		watched.mkdirs();
		server = new ObsServer(new File(tmp, "obs"));
		int port = server.start(0);
		server.getStore().createUser("alice", "pw", Map.of("ENABLED_CDP", "Y"));
		Files.writeString(server.getStore().profileFile("alice").toPath(), "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"><SEL-SOURCE>"
			+ watched.getAbsolutePath() + "</SEL-SOURCE>" + cdp + "</BACKUP_SET></ROOT>");
		File userHome = new File(tmp, "alice");
		new File(userHome, "config").mkdirs();
		Files.writeString(new File(userHome, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nLANG=en\nPROTOCOL=http\nHOST=127.0.0.1:" + port + "\n");

		Files.writeString(new File(tmp, "config.ini").toPath(), "app.system.product.name=obm\n");
		AppConfig profile = new AppConfig(tmp.getAbsolutePath(), userHome.getAbsolutePath());
		new ProfileLoader(profile, null, false).load();
		BackupSet set = profile.getBackupSetList().getBackupSet("1001");
		return new CdpUploadJob(profile, set);
	}

	@Test
	void uploadsNewUpdatedDeletedAndMovedFiles() throws Exception
	{
		CdpUploadJob job = startJob("");

		// two files backed up in an earlier job: one deleted since, one renamed since
		File gone = new File(watched, "gone.txt");
		File before = new File(watched, "before.txt");
		File after = new File(watched, "after.txt");
		Files.writeString(after.toPath(), "renamed");
		String size = Long.toString(after.length());
		ObsStore st = server.getStore();
		st.putFile("alice", "1001", "2020-01-01-00-00-00", gone.getAbsolutePath(), Map.of("LAST_MODIFIED", "1000", "OSIZE", "3", "AOSIZE", "3"),
			"old".getBytes(), 0);
		st.putFile("alice", "1001", "2020-01-01-00-00-00", before.getAbsolutePath(),
			Map.of("LAST_MODIFIED", Long.toString(after.lastModified()), "OSIZE", size, "AOSIZE", size), "renamed".getBytes(), 0);

		File changed = new File(watched, "a.txt");
		Files.writeString(changed.toPath(), "first version");
		assertTrue(upload(job, new a(changed.getAbsolutePath(), "", (byte) 1)));
		String serverJob = waitForJobWith(changed);
		assertArrayEquals("first version".getBytes(), new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(st.fileData("alice", "1001", serverJob, changed.getAbsolutePath()))).readAllBytes());

		Files.writeString(changed.toPath(), "second, longer version");
		assertTrue(upload(job, new a(changed.getAbsolutePath(), "", (byte) 1)));
		assertTrue(upload(job, new a(gone.getAbsolutePath(), "", (byte) 2)));
		assertTrue(upload(job, new a(before.getAbsolutePath(), after.getAbsolutePath(), (byte) 4)));
		job.stop();
		while (!job.finishBackup())
			Thread.sleep(100);
		for (int i = 0; i < 100 && st.lines("alice", "1001", serverJob, "changes.txt").size() < 2; i++)
			Thread.sleep(50);
		assertArrayEquals("second, longer version".getBytes(), new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(st.fileData("alice", "1001", serverJob, changed.getAbsolutePath()))).readAllBytes());
		assertTrue(st.lines("alice", "1001", serverJob, "changes.txt").contains("deleted\t" + gone.getAbsolutePath()), String.valueOf(st.lines("alice", "1001", serverJob, "changes.txt")));
		assertTrue(st.lines("alice", "1001", serverJob, "changes.txt").contains("moved\t" + before.getAbsolutePath() + "\t" + after.getAbsolutePath()),
			String.valueOf(st.lines("alice", "1001", serverJob, "changes.txt")));
	}

	/** Job C14: with an idle check set, an upload waits until the activity stand-in reports the computer idle. */
	@Test
	void uploadsOnlyWhileTheComputerIsIdle() throws Exception
	{
		File activity = new File(tmp, "activity");
		Files.writeString(activity.toPath(), "0 50000 7");
		System.setProperty("stubs.cdp.activity", activity.getPath());
		// network at most 1000 bytes a second over 2 s
		CdpUploadJob job = startJob("<CDP ENABLED_CDP=\"Y\" IDLEBKP_IS_CONSIDER_NWK=\"Y\" IDLEBKP_NWK_TSH=\"1000\"/>");
		File changed = new File(watched, "a.txt");
		Files.writeString(changed.toPath(), "while idle");
		Thread.sleep(2500);
		assertFalse(job.upload(new a(changed.getAbsolutePath(), "", (byte) 1)), "the computer is busy");
		assertNull(server.getStore().lastJobWith("alice", "1001", changed.getAbsolutePath()));

		File next = new File(tmp, "next");
		Files.writeString(next.toPath(), "0 10 7");
		Files.move(next.toPath(), activity.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		assertTrue(upload(job, new a(changed.getAbsolutePath(), "", (byte) 1)));
		String serverJob = waitForJobWith(changed);
		assertArrayEquals("while idle".getBytes(), new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(server.getStore().fileData("alice", "1001", serverJob, changed.getAbsolutePath()))).readAllBytes());
		job.stop();
		while (!job.finishBackup())
			Thread.sleep(100);
	}

	/** A set whose idle checks are turned off while the job runs ends the sampling of the computer's activity. */
	@Test
	void turningTheIdleChecksOffEndsTheActivitySampling() throws Exception
	{
		CdpUploadJob job = startJob("<CDP ENABLED_CDP=\"Y\" IDLEBKP_IS_CONSIDER_NWK=\"Y\" IDLEBKP_NWK_TSH=\"1000\"/>");
		BackupSet set = job.getBackupSet();
		set.setIdleChecks(false, 0, false, 0, false, 0);
		job.reconfigure(job.getProfile(), set);
		Thread.sleep(500);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ActivityFigureFiller")));
		job.stop();
		while (!job.finishBackup())
			Thread.sleep(100);
	}

	/** A new folder is walked; a file in a folder beside it whose name begins with the same text is still backed up. */
	@Test
	void uploadsAFileBesideANewFolderOfTheSamePrefix() throws Exception
	{
		CdpUploadJob job = startJob("");
		File folder = new File(watched, "a");
		folder.mkdirs();
		Files.writeString(new File(folder, "in.txt").toPath(), "in");
		File beside = new File(watched, "ab/x.txt");
		beside.getParentFile().mkdirs();
		Files.writeString(beside.toPath(), "beside");
		assertTrue(upload(job, new a(folder.getAbsolutePath(), "", (byte) 1)));
		assertTrue(upload(job, new a(beside.getAbsolutePath(), "", (byte) 1)));
		waitForJobWith(beside);
		job.stop();
		while (!job.finishBackup())
			Thread.sleep(100);
	}

	/** Hands a change to the job as the daemon does: a change the job cannot take yet is handed again. */
	private static boolean upload(CdpUploadJob job, a change) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			if (job.upload(change))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private String waitForJobWith(File file) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			String job = server.getStore().lastJobWith("alice", "1001", file.getAbsolutePath());
			if (job != null && !job.startsWith("2020"))
				return job;
			Thread.sleep(50);
		}
		throw new AssertionError("the server received no " + file);
	}
}
