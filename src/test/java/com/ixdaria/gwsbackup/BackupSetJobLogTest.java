/*
 * Runs a backup set job from a profile written to disk and reads the first file in the set's log
 * folder. The helper job() writes a profile with one set whose sources are an existing folder and
 * a missing one, runs the job manually, and collects each line passed to onLog. The test first
 * uses a cloud-file set with an unsupported pooled destination, then a plain file set with a local
 * one.
 */
package com.ixdaria.gwsbackup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;

/** A daemon job names a missing source and a refused destination in its log; its end line is there too. */
class BackupSetJobLogTest
{
	private static String job(Path home, String set, List<String> lines) throws Exception
	{
		// createDirectories returns the config folder, and its parent is the user folder used as
		// the profile root.
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"workingDir\":\""
				+ home.resolve("work") + "\",\"sources\":[\"" + home.resolve("src") + "\",\"" + home.resolve("missing") + "\"]," + set + "}]}");
		ProjectInfo pi = new ProjectInfo(home.toString(), user.toString());
		new BackupSetJob(pi, pi.getUserProfile().getBackupSet("s1"), null)
		{
			@Override
			protected void onLog(String line)
			{
				lines.add(line);
			}
		}.runBackup(new AbstractSchedule.StartStop("Manual", System.currentTimeMillis(), 0));
		// Only the first file of log/s1 is read, which assumes one log file per job; each call
		// gets its own home, so an earlier run adds nothing to this folder.
		return Files.readString(user.resolve("log/s1").toFile().listFiles()[0].toPath());
	}

	@Test
	void missingSourceAndRefusedDestinationAreInTheJobLog(@TempDir Path home) throws Exception
	{
		Files.writeString(Files.createDirectories(home.resolve("src")).resolve("a.txt"), "a");
		List<String> lines = new CopyOnWriteArrayList<>();
		String log = job(home, "\"type\":\"Cloud File\",\"destinations\":[{\"id\":\"d1\",\"name\":\"Pool\",\"type\":\"POOLED\"},{\"id\":\"d2\",\"name\":\"Local\",\"topDir\":\""
				+ home.resolve("dest") + "\"}]", lines);
		assertTrue(log.contains("[error] Destination type 'POOLED' is not supported by a file backup"), log);
		assertTrue(log.contains("[warn] Source '" + home.resolve("missing") + "' does not exist"), log);
		assertTrue(lines.stream().anyMatch(l -> l.contains("does not exist")), lines.toString());

		// A new home below the first keeps the second job's profile and log apart from the first
		// job's.
		Path file = Files.createDirectories(home.resolve("file"));
		Files.writeString(Files.createDirectories(file.resolve("src")).resolve("a.txt"), "a");
		log = job(file, "\"type\":\"FILE\",\"destinations\":[{\"id\":\"d2\",\"name\":\"Local\",\"topDir\":\"" + file.resolve("dest") + "\"}]", lines);
		assertTrue(log.contains("Cannot store '" + file.resolve("missing") + "'"), log);
		assertTrue(log.contains("Backup ended: COMPLETED_WITH_ERROR"), log);
	}
}
