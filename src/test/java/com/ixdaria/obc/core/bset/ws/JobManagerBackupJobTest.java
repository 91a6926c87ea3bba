package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.core.Product;
import com.ixdaria.gwsbackup.SchedulerService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsJobChannel;
import stubs.obs.ObsServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A backup that the daemon runs in its JVM is listed over the job channel as a backup of its set, and stopped or dumped from there. */
class JobManagerBackupJobTest
{
	/**
	 * Starts the backup of set s1 (a Cloud File set of two files to the backup server, which holds each upload until released) by the
	 * daemon over the job channel, sends the action (StopProcessingJob, ...) for the job once it is listed, and returns the job's log once
	 * the job ended (or after 20 s).
	 */
	private static String backup(Path home, Predicate<Path> release, String action) throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path user = home.resolve("users/alice");
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		obs.getStore().createUser("alice", "pw", Map.of());
		// the server holds each upload until the job's log or set folder shows the action was taken (within 10 s)
		obs.register("NewFile", false, r -> {
			for (int i = 0; i < 200 && !release.test(user); i++)
				Thread.sleep(50);
			Thread.sleep(1000);
			return ObsServer.OK.getBytes("UTF-8");
		});
		ObsJobChannel channel = new ObsJobChannel(port, obs.getStore());
		channel.start();
		Files.writeString(Files.createDirectories(home.resolve("src")).resolve("a.txt"), "a");
		Files.writeString(home.resolve("src/b.txt"), "b");
		Files.createDirectories(user.resolve("config"));
		Files.writeString(home.resolve("home.txt"), user + "\n");
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"password\":\"pw\",\"server\":{\"host\":\"127.0.0.1\",\"port\":" + port
				+ "},\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"Cloud File\",\"owner\":\"" + InetAddress.getLocalHost().getHostName() + "\",\"sources\":[\""
				+ home.resolve("src") + "\"],\"destinations\":[{\"id\":\"d1\",\"name\":\"Server\",\"type\":\"OBS\",\"url\":\"http://127.0.0.1:" + obs.start(0)
				+ "\",\"loginName\":\"alice\",\"password\":\"pw\"}]}]}");

		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, true);
		Thread t = new Thread(service);
		t.start();
		try
		{
			for (int i = 0; i < 200 && !channel.isConnected("alice"); i++)
				Thread.sleep(100);
			channel.send("alice", new JSONObject().put("Action", "StartBackupJob").put("Job", new JSONObject().put("BSetID", "s1")));
			JSONObject job = null;
			for (int i = 0; i < 50 && job == null; i++)
			{
				channel.send("alice", new JSONObject().put("Action", "ListProcessingJobs"));
				JSONArray jobs = channel.nextReply(10000).getJSONArray("ProcessingJobs");
				for (int j = 0; j < jobs.length(); j++)
					if ("Backup".equals(jobs.getJSONObject(j).getString("JobName")) && "s1".equals(jobs.getJSONObject(j).getString("BSetId")))
						job = jobs.getJSONObject(j);
			}
			assertNotNull(job);

			channel.send("alice", new JSONObject().put("Action", action).put("Job", job));
			String text = "";
			for (int i = 0; i < 200 && !text.contains("End backup"); i++, Thread.sleep(100))
				text = log(user);
			return text;
		}
		finally
		{
			service.stop();
			t.join(30000);
			channel.stop(1000);
			obs.stop();
		}
	}

	/** The text of the user's job log of set s1; "" before there is one. */
	private static String log(Path user)
	{
		File[] logs = user.resolve("log/s1").toFile().listFiles();
		try
		{
			return logs == null || logs.length == 0 ? "" : Files.readString(logs[0].toPath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Test
	void runningBackupIsListedAndStopped(@TempDir Path home) throws Exception
	{
		// released once the job was asked to stop; the second's wait lets its stop watcher (every 0.5 s) see it
		String text = backup(home, user -> Files.exists(user.resolve("s1/stop")), "StopProcessingJob");
		assertTrue(text.contains("Backup to 'Server' interrupted. Reason: USER"), text);
	}

	@Test
	void runningBackupDumpsItsStatusToItsLog(@TempDir Path home) throws Exception
	{
		String text = backup(home, user -> log(user).contains("Status of backup"), "DumpJobStatus");
		assertTrue(text.contains("Status of backup 'Docs': at file 1 (" + home.resolve("src")) && text.contains("\tat com.ixdaria.gwsbackup.BackupSetJob.runBackup"), text);
		assertFalse(Files.exists(home.resolve("users/alice/s1/diagnostic")));
	}
}
