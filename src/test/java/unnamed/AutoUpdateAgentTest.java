/*
 * Checks AutoUpdateAgent against a folder source. The constructor must rewrite a version file of
 * unknown format. Run on a thread, the agent downloads the listed package, and stop must end that
 * thread. A home without aua/config.xml is refused.
 */
package unnamed;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoUpdateAgentTest
{
	@Test
	void recreatesCorruptVersionFileFetchesUpdateAndStops(@TempDir Path home) throws Exception
	{
		Path src = home.resolve("updates");
		CbsTest.write(src.resolve("latest.properties"), "version=2.0\npackage=pkg.zip\n");
		CbsTest.write(src.resolve("pkg.zip"), "zip");
		CbsTest.write(home.resolve("aua/config.xml"), "<config><source>" + src + "</source><workDir>w</workDir></config>");
		CbsTest.write(home.resolve("aua/w/version.properties"), "format=9.9\n");

		AutoUpdateAgent agent = new AutoUpdateAgent(home.toString());
		// The rewrite happens in the constructor, before the agent ever runs.
		assertTrue(Files.readString(home.resolve("aua/w/version.properties")).contains("format=10.3.0.0"));

		Thread t = new Thread(agent);
		t.start();
		// Polls up to about 30 s for the download to be recorded.
		CbsTest.waitFor(home.resolve("aua/w/version.properties"), "downloaded=2.0");
		assertTrue(Files.exists(home.resolve("aua/w/download/pkg.zip")));
		agent.stop();
		// Waits at most 10 s; a thread still alive then fails the test.
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	void missingConfigIsRefused(@TempDir Path home)
	{
		// The temporary home has no aua/config.xml.
		assertThrows(FileNotFoundException.class, () -> new AutoUpdateAgent(home.toString()));
	}
}
