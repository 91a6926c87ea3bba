/*
 * Runs DbBackupSetScheduler on its own thread for a MySQL set with initiate-backup on, using a
 * fake java executable that logs its arguments. The test waits until the upload child has been
 * logged, then checks that the spool child ran first, that both got the app path, host and set
 * name, and that the upload line ends with the home path. Shutdown must then end the scheduler
 * thread within 5 seconds.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A database set scheduled from an account: an initiated backup runs the spool child, then the
 * upload child once spooling has ended; shutdown ends the scheduler and its workers.
 */
class DbBackupSetSchedulerTest
{
	@TempDir
	Path dir;

	@Test
	void spoolsThenUploadsAndShutsDown() throws Exception
	{
		File app = dir.resolve("app").toFile();
		File home = dir.resolve("home").toFile();
		File childLog = new File(app, "child.log");
		new File(app, "jvm/bin").mkdirs();
		home.mkdirs();
		File java = new File(app, "jvm/bin/java");
		// The fake java sleeps one second and then appends its whole argument list as one line, so
		// each child process adds exactly one line to child.log.
		Files.writeString(java.toPath(), "#!/bin/sh\nsleep 1\necho \"$*\" >> " + childLog.getAbsolutePath() + "\n");
		java.setExecutable(true);

		BackupContext context = new BackupContext(app, home);
		BackupOptions options = new BackupOptions(context, "1002", "Shop", "MySQL", "backup.example");
		options.setInitiateBackup(true);
		// The anonymous subclass supplies the spool and upload mode names that appear in the child
		// argument lines.
		DbBackupSetScheduler s = new DbBackupSetScheduler(context, new BackupSet("", "", "", "", 0), options)
		{
			public String getSpoolMode() { return "SpoolMySQLData"; }

			public String getUploadMode() { return "UploadMySQLData"; }
		};
		Thread t = new Thread(s);
		t.start();
		// Polls every 200 ms for up to 30 seconds until the upload line appears; if it never does,
		// the line count assertion below fails.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end
			&& !(childLog.exists() && Files.readString(childLog.toPath()).contains("UploadMySQLData")))
			Thread.sleep(200);

		List<String> lines = Files.readAllLines(childLog.toPath());
		assertEquals(2, lines.size(), lines.toString());
		// Each mode name must be followed by the app path, the host and the set name, in that
		// order.
		String args = " " + app.getAbsolutePath() + " backup.example Shop";
		assertTrue(lines.get(0).contains("SpoolMySQLData" + args), lines.toString());
		assertTrue(lines.get(1).contains("UploadMySQLData" + args), lines.toString());
		assertTrue(lines.get(1).endsWith(home.getAbsolutePath()), lines.toString());

		// The thread is joined with a timeout so a scheduler that ignores shutdown fails the test
		// instead of hanging it.
		s.shutdown();
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
