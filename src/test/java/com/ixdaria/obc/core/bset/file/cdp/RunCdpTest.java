package com.ixdaria.obc.core.bset.file.cdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * Job C12: the CDP daemon, started as RunCDP.main starts it (with the folder-change driver
 * stand-in watching a folder), reads home.txt, loads the user's profile from the backup-server
 * stand-in, and stops on its stop marker. CDP runs only for Windows file sets (BackupSet.isFileType),
 * so here no set takes the changes the driver reports; CdpUploadJobTest covers the upload side.
 */
class RunCdpTest
{
	@TempDir
	File tmp;

	private ObsServer server;

	private Process daemon;

	@AfterEach
	void stop()
	{
		if (daemon != null)
			daemon.destroyForcibly();
		if (server != null)
			server.stop();
	}

	@Test
	void loadsTheUserOfHomeTxtAndStopsOnItsStopMarker() throws Exception
	{
		File watched = new File(tmp, "docs");
		watched.mkdirs();
		server = new ObsServer(new File(tmp, "obs"));
		int port = server.start(0);
		server.getStore().createUser("alice", "pw", Map.of("ENABLED_CDP", "Y"));
		Files.writeString(server.getStore().profileFile("alice").toPath(), "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"><SEL-SOURCE>"
			+ watched.getAbsolutePath() + "</SEL-SOURCE></BACKUP_SET></ROOT>");

		File obmHome = new File(tmp, "obm");
		File userHome = new File(tmp, "alice");
		new File(userHome, "config").mkdirs();
		obmHome.mkdirs();
		Files.writeString(new File(obmHome, "config.ini").toPath(), "app.system.product.name=obm\n");
		Files.writeString(new File(userHome, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nLANG=en\nPROTOCOL=http\nHOST=127.0.0.1:" + port + "\n");
		Files.writeString(new File(obmHome, "home.txt").toPath(), userHome.getAbsolutePath() + "\n");

		daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath(), "stubs.cdp.FolderChangeDriver",
			obmHome.getAbsolutePath(), watched.getAbsolutePath()).directory(tmp).redirectErrorStream(true).redirectOutput(new File(tmp, "daemon.out")).start();

		// without the Windows platform helper the CDP folder is OBM_HOME itself
		File log = new File(obmHome, "log/info.log");
		waitFor(log, "Starting Continuous Data Protection for User: 'alice'");
		Files.writeString(new File(watched, "a.txt").toPath(), "changed");

		new File(obmHome, "ipc/stop").createNewFile();
		assertTrue(daemon.waitFor(40, TimeUnit.SECONDS), Files.readString(new File(tmp, "daemon.out").toPath()));
		assertEquals(0, daemon.exitValue());
		assertTrue(Files.readString(log.toPath()).contains("Continuous Data Protection stop"));
	}

	/** The class path of this test, also when a launcher loads it through its own class loader. */
	private String classPath()
	{
		String cp = System.getProperty("java.class.path");
		if (getClass().getClassLoader() instanceof URLClassLoader loader)
			for (URL url : loader.getURLs())
				cp = url.getPath() + File.pathSeparator + cp;
		return cp;
	}

	private void waitFor(File log, String text) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			if (log.exists() && Files.readString(log.toPath(), StandardCharsets.UTF_8).contains(text))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError((log.exists() ? Files.readString(log.toPath()) : "no " + log) + "\n" + Files.readString(new File(tmp, "daemon.out").toPath()));
	}
}
