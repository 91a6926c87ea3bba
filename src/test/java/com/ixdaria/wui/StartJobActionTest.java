/*
 * Starts backups the way the web UI does, through ParamReader with "action=startJob", and the way
 * the daemon does, through BackupSetJob. Each test writes a profile.json under a temporary home
 * and points the global ProjectInfoHolder at it before acting. Results are checked through reply
 * codes, copied files, log lines and ObsServer upload handlers. Jobs started from the web UI run
 * on ActionFactory.jobRunner, which each test polls until it stops.
 */
package com.ixdaria.wui;

import com.ixdaria.cloudbacko.DaemonBackupRestoreTest;
import com.ixdaria.cloudbacko.ResultListener;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.BackupSetJob;
import com.ixdaria.gwsbackup.SchedulerServiceTest;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;
import org.json.JSONObject;
import stubs.obs.ObsServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StartJobActionTest
{
	static
	{
		// Set once, when the class loads and before any test runs, so every job launched from
		// these tests uses that main class.
		System.setProperty("cbs.backup.mainClass", SchedulerServiceTest.RecordedJob.class.getName());
	}

	@Test
	void webUiStartsTheBackupJobOfASet(@TempDir Path home) throws Exception
	{
		Path user = SchedulerServiceTest.appHome(home, "");
		// The holder is global, so each test sets it before parsing so the action reads that
		// test's profile.
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));
		long before = System.currentTimeMillis();

		JSONObject res = new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1"));
		assertEquals("0", res.getString("code"));
		// The reply's timeout must lie at least 30000 ms past the time taken before the call.
		assertTrue(res.getLong("timeoutTimeMillisec") >= before + 30000);
		assertEquals(1, SchedulerServiceTest.jobs(user).size());
		// Polls at most 100 times, 100 ms apart (about 10 s), and does not fail by itself; the
		// assertion below fails if the job never finished.
		for (int i = 0; i < 100 && ActionFactory.jobRunner.isRunning(); i++)
			Thread.sleep(100);
		assertEquals("s1", ResultListener.getLastBackupSetID());

		// An id with no matching set is answered with code "1".
		JSONObject bad = new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=none"));
		assertEquals("1", bad.getString("code"));
	}

	@Test
	void webUiBacksUpAFileSetToItsLocalFolder(@TempDir Path home) throws Exception
	{
		Path src = Files.writeString(Files.createDirectories(home.resolve("src")).resolve("a.txt"), "alpha");
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		// A destination with only a topDir and no type is written to that folder, which the read
		// below checks.
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"FILE\","
				+ "\"workingDir\":\"" + home.resolve("work") + "\",\"sources\":[\"" + src + "\"],\"destinations\":[{\"id\":\"d1\",\"topDir\":\"" + home.resolve("dest") + "\"}]}]}");
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));

		assertEquals("0", new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1")).getString("code"));
		for (int i = 0; i < 100 && ActionFactory.jobRunner.isRunning(); i++)
			Thread.sleep(100);
		assertEquals("alpha", DaemonBackupRestoreTest.read(home.resolve("dest").toFile(), "s1", src.toString()));
	}

	@Test
	void stopRequestEndsAFileSetBackupAndSkipsTheNextDestination(@TempDir Path home) throws Exception
	{
		Path src = Files.createDirectories(home.resolve("src"));
		for (String n : new String[] {"a.txt", "b.txt", "c.txt"})
			Files.writeString(src.resolve(n), n);
		// Counts only whole-file uploads, so the assertion can tell whether files after the first
		// were sent.
		AtomicInteger uploads = new AtomicInteger();
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		// The first file's upload asks the running job to stop (as the web UI's stop does) and waits for the stop to be seen;
		// the parts of the chunk store sent with a file (SEQ set) are not counted.
		obs.register("NewFile", false, r -> {
			if (r.get("SEQ") == null && uploads.incrementAndGet() == 1)
				ActionFactory.jobRunner.stop();
			Thread.sleep(1500);
			return ObsServer.OK.getBytes("UTF-8");
		});
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		// Two destinations in order: d1 on the ObsServer started inline, whose port goes into the
		// URL, then d2, a local folder.
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"FILE\",\"workingDir\":\""
				+ home.resolve("work") + "\",\"sources\":[\"" + src + "\"],\"destinations\":[{\"id\":\"d1\",\"type\":\"OBS\",\"url\":\"http://127.0.0.1:" + obs.start(0) + "\",\"loginName\":\"alice\"},{\"id\":\"d2\",\"topDir\":\"" + home.resolve("dest") + "\"}]}]}");
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));
		try
		{
			assertEquals("0", new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1")).getString("code"));
			for (int i = 0; i < 100 && ActionFactory.jobRunner.isRunning(); i++)
				Thread.sleep(100);
			assertEquals(1, uploads.get());
			// No s1 folder under dest shows that the stop also skipped the second destination, d2.
			assertFalse(Files.exists(home.resolve("dest/s1")));
		}
		finally
		{
			// Stopped in finally so the server's port and threads are released even when an
			// assertion fails.
			obs.stop();
		}
	}

	/** Runs set s1 of a profile.json with the given set fields as the daemon's manual job does; returns its log lines. */
	private static List<String> daemonJob(Path home, String set) throws Exception
	{
		// getParent turns users/alice/config into the user folder users/alice that ProjectInfo
		// expects.
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"workingDir\":\"" + home.resolve("work") + "\"," + set + "}]}");
		ProjectInfo pi = new ProjectInfo(home.toString(), user.toString());
		List<String> lines = new CopyOnWriteArrayList<>();
		// The anonymous subclass captures every log line the job emits; runBackup returns after
		// the job, so the list is complete when returned.
		new BackupSetJob(pi, pi.getUserProfile().getBackupSet("s1"), null)
		{
			@Override
			protected void onLog(String line)
			{
				lines.add(line);
			}
		}.runBackup(new AbstractSchedule.StartStop("Manual", System.currentTimeMillis(), 0));
		return lines;
	}

	@Test
	void daemonRecordsAUserStopAsWarningAndRefusesDatabaseSetsToTheFileEngine(@TempDir Path home) throws Exception
	{
		Path src = Files.writeString(Files.createDirectories(home.resolve("src")).resolve("a.txt"), "a");
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		obs.register("NewFile", false, r -> {
			// createNewFile is true only for the first upload, so only that upload drops the stop
			// file and waits 1.5 s for it to be noticed.
			if (new File(home.resolve("users/alice/s1").toFile(), "stop").createNewFile())
				Thread.sleep(1500);
			return ObsServer.OK.getBytes("UTF-8");
		});
		try
		{
			List<String> lines = daemonJob(home, "\"type\":\"FILE\",\"sources\":[\"" + src + "\"],\"destinations\":[{\"id\":\"d1\",\"type\":\"OBS\",\"url\":\"http://127.0.0.1:" + obs.start(0) + "\",\"loginName\":\"alice\"}]");
			// A stop by the user ends the job as a warning, not an error; the log lines are the
			// failure message.
			assertTrue(lines.stream().anyMatch(l -> l.endsWith("Backup ended: COMPLETED_WITH_WARNING BS_STOP_BY_USER")), lines.toString());
		}
		finally
		{
			obs.stop();
		}

		// A separate home keeps this profile and its dest folder apart from the file-set run
		// above.
		Path mysql = Files.createDirectories(home.resolve("mysql"));
		List<String> lines = daemonJob(mysql, "\"type\":\"MySQL\",\"sources\":[\"" + src + "\"],\"destinations\":[{\"id\":\"d1\",\"topDir\":\"" + mysql.resolve("dest") + "\"}]");
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("Backup ended: COMPLETED_WITH_ERROR Unsupported backup source type 'MySQL'")), lines.toString());
		// The refused MySQL set must not have written anything to its destination.
		assertFalse(Files.exists(mysql.resolve("dest/s1")));
	}

	@Test
	void profileKeepsAnOffice365Destination(@TempDir Path home) throws Exception
	{
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Mail\",\"type\":\"Cloud File\","
				+ "\"destinations\":[{\"id\":\"d1\",\"type\":\"OFFICE365_EXCHANGE_ONLINE\",\"tenant\":\"contoso\"}]}]}");
		Object d = new ProjectInfo(home.toString(), user.toString()).getUserProfile().getBackupSet("s1").getDestinationList().get(0);
		// assertInstanceOf returns the destination already cast, so its tenant can be read
		// directly.
		assertEquals("contoso", assertInstanceOf(Office365ExchangeOnlineDestination.class, d).getTenant());
	}
}
