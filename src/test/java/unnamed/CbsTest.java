/*
 * Holds file helpers shared with AutoUpdateAgentTest and an end-to-end test of the daemon. That
 * test builds a home with product settings, an update source, an update agent config and a user
 * profile. It then runs unnamed.cbs in a child JVM and follows its log files until each service
 * reports in. Creating ipc/cbs/stop must end the process with exit code 0.
 */
package unnamed;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CbsTest
{
	static void write(Path p, String s) throws Exception
	{
		// Creates missing parent folders, so a nested path is written in one call.
		Files.createDirectories(p.getParent());
		Files.writeString(p, s);
	}

	static String waitFor(Path log, String text) throws Exception
	{
		// 300 tries, 100 ms apart, give about 30 s; a file that does not exist yet counts as
		// empty.
		for (int i = 0; i < 300; i++)
		{
			String s = Files.exists(log) ? Files.readString(log) : "";
			if (s.contains(text))
				return s;
			Thread.sleep(100);
		}
		// Fails the test, naming the missing text and the file.
		throw new AssertionError("'" + text + "' not in " + log);
	}

	@Test
	void daemonStartsItsServicesAndStopsOnStopFile(@TempDir Path home) throws Exception
	{
		// This machine's host name is written as the set's owner in the profile below.
		String host = InetAddress.getLocalHost().getHostName();
		write(home.resolve("product.properties"), "version=1.0.0.0\nmanaged=true\n");
		Files.createDirectories(home.resolve("mbs"));
		Path src = home.resolve("updates");
		write(src.resolve("latest.properties"), "version=1.0.0.1\npackage=pkg.zip\n");
		write(src.resolve("pkg.zip"), "zip");
		write(home.resolve("aua/config.xml"), "<config><source>" + src + "</source><interval>60</interval></config>");
		Path user = home.resolve("users/alice");
		// home.txt gives the daemon the user folder, one per line.
		write(home.resolve("home.txt"), user + "\n");
		write(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"password\":\"pw\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\","
				+ "\"owner\":\"" + host + "\",\"workingDir\":\"" + home.resolve("work") + "\"}]}");

		// Runs the same java command with the test's class path; stdout and stderr both go to
		// out.txt for inspection after a failure.
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"), "unnamed.cbs",
				home.toString()).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		try
		{
			Path log = home.resolve("log/cbs.log");
			waitFor(log, "Mobile Backup Server Started");
			waitFor(log, "Starting Auto Update Agent");
			waitFor(home.resolve("log/scheduler.log"), "Start scheduler. User: 'alice'");
			waitFor(home.resolve("aua/work/version.properties"), "downloaded=1.0.0.1");
			assertTrue(new File(home.toFile(), "ipc/cbs/running").exists());

			// The stop file asks the daemon to shut down; it must exit with 0 within 60 s.
			Files.createFile(home.resolve("ipc/cbs/stop"));
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
			waitFor(log, "Auto Update Agent Stopped");
		}
		finally
		{
			// Kills the child process if it is still running, including after a failed assertion.
			p.destroyForcibly();
		}
	}
}
