/*
 * Runs the obc main class in a child JVM on this build's class path, and checks that it prints its
 * usage line and exits nonzero both with no arguments and with an application home that does not
 * exist.
 */
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObcStartTest
{
	private static String run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), "obc"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waiting, so a child that fills the pipe cannot
		// block.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Every call here expects a refusal, so a zero exit fails the test, with obc's merged
		// output as the message.
		assertNotEquals(0, p.waitFor(), out);
		return out;
	}

	/** Job: obc refuses a missing argument or a missing APP_HOME with its usage message. */
	@Test
	void refusesMissingApplicationHome() throws Exception
	{
		// Skips instead of failing while obc.class is not on the class path.
		assumeTrue(getClass().getClassLoader().getResource("obc.class") != null, "obc is not in the build yet");
		String usage = "Usage : java obc [--debug] APPLICATION_HOME [USER_SETTING_HOME]";
		assertTrue(run().contains(usage));
		String out = run("--debug", "/nonexistent/app-home");
		assertTrue(out.contains("does not exist") && out.contains(usage), out);
	}
}
