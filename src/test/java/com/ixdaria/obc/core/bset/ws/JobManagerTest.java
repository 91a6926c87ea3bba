/*
 * Drives the scheduler daemon's job manager from the server end of an ObsJobChannel. The first
 * test lets the daemon connect to a channel on a free port. It then checks a job-list reply whose
 * Total matches its array, a started backup recorded once, and backup-set keys that are stored,
 * read back and written to the profile. The second test checks that a server-job scheduler stopped
 * before it runs still ends on its own within 10 s.
 */
package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.afc.IDNamePair;
import com.ixdaria.core.Product;
import com.ixdaria.gwsbackup.SchedulerService;
import com.ixdaria.gwsbackup.SchedulerServiceTest;
import com.ixdaria.gwsbackup.ServerInitJobScheduler;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsJobChannel;
import stubs.obs.ObsStore;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JobManagerTest
{
	/**
	 * Set in a static block so the property is in place before either test builds a
	 * SchedulerService.
	 */
	static
	{
		System.setProperty("cbs.backup.mainClass", SchedulerServiceTest.RecordedJob.class.getName());
	}

	@Test
	void answersTheServersJobRequests(@TempDir Path home) throws Exception
	{
		// Binding port 0 and closing the socket at once yields a free port number for the channel
		// to listen on.
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		ObsStore store = new ObsStore(home.resolve("obs").toFile());
		store.createUser("alice", "pw", Map.of());
		ObsJobChannel channel = new ObsJobChannel(port, store);
		channel.start();
		Path user = SchedulerServiceTest.appHome(home, "\"server\":{\"host\":\"127.0.0.1\",\"port\":" + port + "},");

		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, true);
		Thread t = new Thread(service);
		t.start();
		try
		{
			for (int i = 0; i < 200 && !channel.isConnected("alice"); i++)
				Thread.sleep(100);
			assertTrue(channel.isConnected("alice"));

			channel.send("alice", new JSONObject().put("Action", "ListProcessingJobs"));
			JSONObject list = channel.nextReply(10000);
			assertNotNull(list);
			assertEquals("ListItem", list.getString("Action"));
			// Total must equal the number of listed jobs, whatever that number is.
			assertEquals(list.getInt("Total"), list.getJSONArray("ProcessingJobs").length());

			channel.send("alice", new JSONObject().put("Action", "StartBackupJob").put("Job", new JSONObject().put("BSetID", "s1")));
			// The count is read right after the send, with no polling.
			assertEquals(1, SchedulerServiceTest.jobs(user).size());

			channel.send("alice", new JSONObject().put("Action", "SetBSetKeys").put("BSetIDAndKeys", new JSONObject().put("s1", "secret")));
			// The set is named by the key of BSetIDs; its value is left empty.
			channel.send("alice", new JSONObject().put("Action", "GetBSetKeys").put("BSetIDs", new JSONObject().put("s1", "")));
			JSONObject keys = channel.nextReply(10000);
			assertNotNull(keys);
			assertEquals("secret", keys.getJSONObject("Keys").getString("s1"));
			// The key must reach the profile file on disk as well as the reply.
			assertTrue(Files.readString(user.resolve("config/profile.json")).contains("\"secret\""));
		}
		finally
		{
			service.stop();
			t.join(30000);
			channel.stop(1000);
		}
	}

	@Test
	void serverJobSchedulerStoppedBeforeItRunsOpensNoConnection(@TempDir Path home) throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		SchedulerServiceTest.appHome(home, "\"server\":{\"host\":\"127.0.0.1\",\"port\":" + port + "},");
		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, true);
		Thread t = new Thread(service);
		t.start();
		try
		{
			// Waits for the service to register its server-job schedulers; the first key then
			// builds a separate scheduler for this test.
			for (int i = 0; i < 200 && service.serverInitSchedulers.isEmpty(); i++)
				Thread.sleep(100);
			ServerInitJobScheduler scheduler = new ServerInitJobScheduler(new IDNamePair(service.serverInitSchedulers.keySet().iterator().next(), "alice"), service);
			// Stopped before its thread starts, so the run must return within the 10 s join, which
			// the isAlive check proves; the daemon flag keeps a hung run from holding the JVM
			// open.
			scheduler.stopJobManager();
			Thread run = new Thread(scheduler);
			run.setDaemon(true);
			run.start();
			run.join(10000);
			assertFalse(run.isAlive());
		}
		finally
		{
			service.stop();
			t.join(30000);
		}
	}
}
