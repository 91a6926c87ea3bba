/*
 * Drives the configuration console menu and the choice prompt by swapping System.in for scripted
 * input, and for the menu also capturing System.out. Both tests put the original streams back in
 * finally blocks, so later tests read and print normally.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUtilityMenuTest
{
	/** Job C15: the config console menu reads a text configuration, lists it, exports it as a system file and quits. */
	@Test
	void readsListsAndExportsConfiguration(@TempDir Path tmp) throws Exception
	{
		File txt = tmp.resolve("in.txt").toFile();
		// The BSET value holds padding, algorithm, mode and key, separated by commas. The listing
		// is expected to show its key and the schedule flag as separate fields.
		Files.write(txt.toPath(), List.of("ID=alice", "HOST=localhost:8080", "BSET-9=PKCS7Padding,AES,CBC,k3y", "RUN-SCHEDULE-9=Y"));
		File sys = tmp.resolve("out.sys").toFile();
		InputStream in = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			// The scripted choices are: 9 (invalid, which prints Invalid Choice), then 1 with the
			// text path, 4 to list, 2 with the output path, and 5 to exit.
			System.setIn(new ByteArrayInputStream(("9\n1\n" + txt + "\n4\n2\n" + sys + "\n5\n").getBytes(StandardCharsets.UTF_8)));
			// Autoflush is on so every printed line reaches the buffer before it is read as UTF-8.
			System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
			ConfigUtilityMenu.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
			System.setOut(stdout);
		}
		String out = bytes.toString(StandardCharsets.UTF_8);
		assertTrue(out.contains("Invalid Choice") && out.contains("1)Backup Set:9") && out.contains("- Key       :k3y")
			&& out.contains("- Scheduled :Y") && out.contains("Exit Utility"), out);
		// The exported system file must load back to exactly the four pairs read from the text
		// file.
		assertEquals(Map.of("ID", "alice", "HOST", "localhost:8080", "BSET-9", "PKCS7Padding,AES,CBC,k3y", "RUN-SCHEDULE-9", "Y"),
			ConfigurationFile.load(sys.getPath()));
	}

	/** At the end of the input, the console choice prompt ends as on "a" (abort) instead of asking again. */
	@Test
	void choicePromptEndsAtEndOfInput()
	{
		InputStream in = System.in;
		try
		{
			System.setIn(new ByteArrayInputStream("x\n".getBytes(StandardCharsets.UTF_8)));
			// The only input line is x. Once input ends the prompt must return 0, and the
			// preemptive 10-second timeout turns an endless re-prompt into a failure instead of a
			// hang.
			assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new com.ixdaria.obc.ui.ConsolePrompt().promptChoice("Login", "a/c", "?", "user", "pwd")));
		}
		finally
		{
			System.setIn(in);
		}
	}
}
