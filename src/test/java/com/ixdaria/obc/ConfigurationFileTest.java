/*
 * Checks conversion between a configuration folder's config.sys and text or system files. The
 * written text is sorted by key and folds each set's crypto entries into one set line, and a map
 * survives a save followed by a load. A folder without config.sys makes write throw before any
 * output file exists.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFileTest
{
	/** Job C6 (ListConfigurationFile DIR OUT): the folder's config.sys is written out as KEY=VALUE lines. */
	@Test
	void writesConfigurationFolderAsText(@TempDir Path tmp) throws IOException
	{
		File dir = tmp.resolve("config").toFile();
		dir.mkdirs();
		// The two CRYPTO-1234 entries for one set are expected to come out as a single BSET-1234
		// line giving padding, algorithm, mode and key, in that order.
		Files.write(new File(dir, "config.sys").toPath(), List.of("ID=alice", "PWD=secret", "HOST=localhost:8080",
			"PROTOCOL=http", "CRYPTO-1234-KEY=k3y", "CRYPTO-1234-FLAGS=" + (0x10L | 0x200L | 0x2000L)));
		File out = tmp.resolve("out.txt").toFile();
		ConfigurationFile.write(dir.getPath(), out.getPath());
		List<String> lines = Files.readAllLines(out.toPath());
		// Lines are in key order: BSET, HOST, ID, PROTOCOL, PWD.
		assertEquals(List.of("BSET-1234=PKCS7Padding,AES,CBC,k3y", "HOST=localhost:8080", "ID=alice", "PROTOCOL=http", "PWD=secret"), lines);
	}

	@Test
	void systemFileRoundTripAndMissingFolder(@TempDir Path tmp) throws IOException
	{
		Map<String, String> map = new HashMap<>();
		map.put("ID", "bob");
		map.put("SAVE_PWD", "Y");
		map.put("BSET-9", "NoPadding,Twofish,ECB,abc");
		map.put("RUN-SCHEDULE-9", "N");
		String sys = tmp.resolve("export.sys").toString();
		// saveAsSystemFile reports success with true. Loading the file must give an equal map, so
		// no key or value changes on the way.
		assertTrue(ConfigurationFile.saveAsSystemFile(map, sys));
		assertEquals(map, ConfigurationFile.load(sys));
		// a folder without config.sys is refused, and nothing is written
		File out = tmp.resolve("none.txt").toFile();
		// The folder named empty is never created, so write must throw IOException and leave the
		// output path absent.
		assertThrows(IOException.class, () -> ConfigurationFile.write(tmp.resolve("empty").toString(), out.getPath()));
		assertFalse(out.exists());
	}
}
