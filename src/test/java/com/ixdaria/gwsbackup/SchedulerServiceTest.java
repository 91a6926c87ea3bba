/*
 * Tests the scheduler service with the launched backup program set to RecordedJob, which writes
 * its arguments to a file in the set folder. appHome writes a profile whose one set is scheduled
 * on the local host and is run as a child process; jobs polls the set folder for those files. The
 * first test covers a scheduled run, a manual run, the error for an unknown set and the reload
 * after home.txt changes. The second test covers user claims made by a sub-command slot.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.core.Product;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class SchedulerServiceTest
{
	static
	{
		// The property is set in a static block so it is in place before any scheduler in this
		// class starts a job.
		System.setProperty("cbs.backup.mainClass", RecordedJob.class.getName());
	}

	/**
	 * The backup program the scheduler launches in these tests: it records its arguments in the
	 * backup set folder.
	 */
	public static class RecordedJob
	{
		public static void main(String[] args) throws Exception
		{
			// args[0] is the home and args[1] the set ID, as the first test checks, and the file
			// lands in user/s1, where jobs looks; nanoTime keeps the names of separate runs apart.
			Files.writeString(Path.of(args[3], args[1], "job-" + System.nanoTime()), String.join(" ", args));
		}
	}

	/** An APP_HOME with user alice (ID u1) whose set s1 is scheduled on this computer; its type has no in-JVM task, so its job is the child. */
	public static Path appHome(Path home, String server) throws Exception
	{
		// The set's owner and its schedule's computer both name this host.
		String host = InetAddress.getLocalHost().getHostName();
		Path user = home.resolve("users/alice");
		Files.createDirectories(user.resolve("config"));
		Files.writeString(home.resolve("home.txt"), user + "\n");
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"password\":\"pw\"," + server
				+ "\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"Microsoft Exchange Mail\",\"destinations\":[{\"id\":\"d1\"}],\"owner\":\"" + host + "\",\"workingDir\":\"" + home.resolve("work") + "\","
				+ "\"schedule\":{\"computerName\":\"" + host + "\",\"enabled\":true,\"interval\":60}}]}");
		return user;
	}

	public static List<File> jobs(Path user) throws Exception
	{
		// Polls up to 200 times, 100 ms apart, and returns an empty list if no job file appears.
		for (int i = 0; i < 200; i++)
		{
			File[] f = user.resolve("s1").toFile().listFiles((d, n) -> n.startsWith("job-"));
			if (f != null && f.length > 0)
				return List.of(f);
			Thread.sleep(100);
		}
		return List.of();
	}

	@Test
	void runsScheduledAndManualJobsOfTheProfile(@TempDir Path home) throws Exception
	{
		Path user = appHome(home, "");
		List<String> started = new CopyOnWriteArrayList<>();
		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, false)
		{
			@Override
			protected void onJobStarted(String jobrunid, String backupsetid, Object job, List<String> args, JobContext context)
			{
				started.add(backupsetid);
			}
		};
		Thread t = new Thread(service);
		t.start();
		try
		{
			List<File> first = jobs(user);
			assertEquals(1, first.size());
			String args = Files.readString(first.get(0).toPath());
			// The child's first two arguments are the home folder and the set ID.
			assertTrue(args.startsWith(home + " s1 "), args);
			// The file is deleted so the next jobs call sees only the manual run's file.
			first.get(0).delete();

			assertTrue(service.runManualJob(new BackupJobRequest("u1", new BackupJob(new JSONObject().put("BSetID", "s1")))));
			assertEquals(1, jobs(user).size());
			// onJobStarted fired once for the scheduled run and once for the manual one.
			assertEquals(List.of("s1", "s1"), started);

			assertThrows(Exception.class, () -> service.runManualJob(new BackupJobRequest("u1", new BackupJob(new JSONObject().put("BSetID", "nope")))));

			// a changed home.txt reloads the schedulers: a second user gets its own
			Path bob = home.resolve("users/bob");
			Files.createDirectories(bob.resolve("config"));
			Files.writeString(bob.resolve("config/profile.json"), "{\"id\":\"u2\",\"name\":\"bob\"}");
			Files.writeString(home.resolve("home.txt"), user + "\n" + bob + "\n");
			// Moving the modification time forward makes it differ from the one the service last
			// saw, even if the rewrite fell within the same clock tick.
			new File(home.toFile(), "home.txt").setLastModified(System.currentTimeMillis() + 2000);
			// The loop waits up to 20 seconds for the second user's scheduler to appear in
			// userSchedulers.
			for (int i = 0; i < 200 && service.userSchedulers.size() < 2; i++)
				Thread.sleep(100);
			assertEquals(2, service.userSchedulers.size());
		}
		finally
		{
			service.stop();
			t.join(30000);
		}
	}

	@Test
	void aSlotThatCannotClaimItsUserLeavesTheOtherClaim() throws Exception
	{
		BackupGwsCmd cmd = new BackupGwsDocCmd(new ConfigManager(new Properties()), null, null, null, null, null, null, null);
		cmd.acquireUser("alice");
		// The user is already held by cmd, so the slot cannot claim it and returns no sub-command.
		assertNull(new PendingSubThreadSlot(cmd, "alice", new ArrayList<>()).acquireSubCmd());
		// A second claim still fails after the slot gave up, so the first claim was not released
		// by the slot.
		assertFalse(cmd.acquireUser("alice"));
	}
}
