/*
 * Builds an app home that holds job logs and a server data folder that holds one client log, then
 * checks that ReportLogCollector finds logs in both places by their time-stamped names. mirrorDown
 * must run first, while the local backup server is up, because its result is what lets the later
 * searches see the server's log. The server is stopped in the finally block before any search
 * runs, so every lookup after it depends only on what was mirrored.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CbsSetting;
import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.obx.core.AppHome;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReportLogCollectorTest
{
	@Test
	void gathersJobLogsFromHomeAndMirroredClientLogs(@TempDir Path dir) throws Exception
	{
		Path home = dir.resolve("home");
		write(home.resolve("log/Set1/Backup/2026-12-17-02-00-00.log"));
		write(home.resolve("log/Set1/Backup/2026-12-17-02-00-00.xml"));
		write(home.resolve("log/Set1/Index/2026-12-17-02-00-00.log"));
		// A log with another time stamp shows that only names equal to the searched stamp are
		// returned.
		write(home.resolve("log/Set1/Backup/2026-12-16-02-00-00.log"));
		Path server = dir.resolve("obs");
		// The folder under ClientLogs is named by the CBS_NAME resource message in English.
		String clientLogs = "db/ClientLogs/" + ObcRes.INSTANCE.getMessage("CBS_NAME", Locale.ENGLISH);
		write(server.resolve(clientLogs + "/log/Set2/Backup/2026-12-17-02-00-00.log"));

		ReportLogCollector collector = new ReportLogCollector(new AppHome(home.toFile()), new ReportConfig());
		ObsServer obs = new ObsServer(server.toFile());
		int port = obs.start(0);
		try
		{
			assertTrue(collector.mirrorDown(new ObsServerManager(new CbsSetting("127.0.0.1", port, false, null), new SoftwareVersion("1.0"))) > 0);
		}
		finally
		{
			obs.stop();
		}

		List<String> logs = collector.searchLogs("2026-12-17-02-00-00");
		// Backup logs from both sources come back with Set1 before Set2, and the Index log is kept
		// out of this list and returned by searchIndexLogs instead.
		assertEquals(List.of("Set1/Backup/2026-12-17-02-00-00", "Set2/Backup/2026-12-17-02-00-00"), logs);
		assertEquals(List.of("Set1/Index/2026-12-17-02-00-00"), collector.searchIndexLogs("2026-12-17-02-00-00"));
		assertNotNull(collector.openLog(logs.get(1), "log"));
		// The mirrored Set2 job has only a .log file, so asking for its xml gives null.
		assertNull(collector.openLog(logs.get(1), "xml"));
		// An empty stamp gives null, not an empty list.
		assertNull(collector.searchLogs(""));
	}

	private static void write(Path p) throws Exception
	{
		Files.createDirectories(p.getParent());
		Files.writeString(p, "entry\n");
	}
}
