/*
 * Checks that the scheduler daemon reaches the job channel at the same host and port that the
 * ObsServer serves. The app home names only that server's port, and the channel taken from the
 * server itself must answer a job-list request with a ListItem reply.
 */
package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.core.Product;
import com.ixdaria.gwsbackup.SchedulerService;
import com.ixdaria.gwsbackup.SchedulerServiceTest;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsJobChannel;
import stubs.obs.ObsServer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class JobChannelAtServerAddressTest
{
	@Test
	void daemonAnswersThroughTheServersOneAddress(@TempDir Path home) throws Exception
	{
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		obs.getStore().createUser("alice", "pw", Map.of());
		int port = obs.start(0);
		// The port is known only after start(0) picks a free one, so the app home is written after
		// the server starts.
		SchedulerServiceTest.appHome(home, "\"server\":{\"host\":\"127.0.0.1\",\"port\":" + port + "},");

		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, true);
		Thread t = new Thread(service);
		t.start();
		try
		{
			ObsJobChannel channel = obs.getJobChannel();
			// Polls up to 200 times at 100 ms, about 20 s, for the daemon to connect; nothing
			// asserts the connection here, so a missed connection fails at the reply checks below.
			for (int i = 0; i < 200 && !channel.isConnected("alice"); i++)
				Thread.sleep(100);
			channel.send("alice", new JSONObject().put("Action", "ListProcessingJobs"));
			JSONObject list = channel.nextReply(10000);
			assertNotNull(list);
			assertEquals("ListItem", list.getString("Action"));
		}
		finally
		{
			// The join is bounded to 30 s so a service that does not end cannot hang the test; the
			// server is stopped only after that.
			service.stop();
			t.join(30000);
			obs.stop();
		}
	}
}
