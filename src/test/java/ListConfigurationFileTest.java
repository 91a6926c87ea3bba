/*
 * Checks that the main method of ListConfigurationFile, called by reflection with a folder and an
 * output path, writes the lines of that folder's config.sys to the output file in the same order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListConfigurationFileTest
{
	/** Job C6: ListConfigurationFile DIR OUT writes the settings of the configuration folder to OUT. */
	@Test
	void writesTheFolderToTheOutputFile(@TempDir Path tmp) throws Exception
	{
		// assumeTrue skips the test rather than failing it when the class is not on the classpath,
		// so Class.forName below cannot throw.
		assumeTrue(getClass().getClassLoader().getResource("ListConfigurationFile.class") != null, "ListConfigurationFile is not in the build yet");
		Path dir = Files.createDirectories(tmp.resolve("config"));
		Files.write(dir.resolve("config.sys"), List.of("ID=alice", "LANG=en"));
		Path out = tmp.resolve("out.txt");
		// The cast to Object makes the String array the single argument of main; without it,
		// invoke would spread the two strings as separate arguments.
		Class.forName("ListConfigurationFile").getMethod("main", String[].class)
			.invoke(null, (Object) new String[] { dir.toString(), out.toString() });
		assertEquals(List.of("ID=alice", "LANG=en"), Files.readAllLines(out));
	}
}
