package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.core.Product;
import com.ixdaria.gwsbackup.SchedulerService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsJobChannel;
import stubs.obs.ObsServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A backup that the daemon runs in its JVM is listed over the job channel as a backup of its set and stopped from there. */
class JobManagerBackupJobTest
{
	@Test
	void runningBackupIsListedAndStopped(@TempDir Path home) throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path user = home.resolve("users/alice");
		Path stop = user.resolve("s1/stop");
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		obs.getStore().createUser("alice", "pw", Map.of());
		// the server holds each upload until the job was asked to stop and the job's stop watcher (every 0.5 s) saw it
		obs.register("NewFile", false, r -> {
			for (int i = 0; i < 200 && !Files.exists(stop); i++)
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

			channel.send("alice", new JSONObject().put("Action", "StopProcessingJob").put("Job", job));
			Path log = user.resolve("log/s1");
			String text = "";
			for (int i = 0; i < 200 && !text.contains("End backup"); i++, Thread.sleep(100))
				text = Files.isDirectory(log) ? Files.readString(log.toFile().listFiles()[0].toPath()) : "";
			assertTrue(text.contains("Backup to 'Server' interrupted. Reason: USER"), text);
		}
		finally
		{
			service.stop();
			t.join(30000);
			channel.stop(1000);
			obs.stop();
		}
	}
}
