import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scheduler daemon: one user home from home.txt, a file set and a MySQL set due now; the file
 * set's RunBackupSet child and the MySQL set's spool then upload children are launched; a stop
 * file ends the daemon.
 */
class ObcsTest
{
	@TempDir
	Path dir;

	@Test
	void launchesDueChildrenAndStopsOnStopFile() throws Exception
	{
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.SECOND) > 50)
			Thread.sleep(11000);
		now = Calendar.getInstance();
		File app = dir.resolve("app").toFile();
		File home = dir.resolve("home").toFile();
		File childLog = new File(app, "child.log");
		new File(app, "jvm/bin").mkdirs();
		new File(home, "config").mkdirs();
		File java = new File(app, "jvm/bin/java");
		Files.writeString(java.toPath(), "#!/bin/sh\necho \"$*\" >> " + childLog.getAbsolutePath() + "\n");
		java.setExecutable(true);
		Files.writeString(new File(app, "home.txt").toPath(), home.getAbsolutePath() + "\n");
		Files.writeString(new File(home, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nHOST=localhost:1\n");
		String sched = "<DAILY_SCHEDULE ID=\"s\" NAME=\"Now\" HOUR=\"" + now.get(Calendar.HOUR_OF_DAY) + "\" MINUTE=\""
			+ now.get(Calendar.MINUTE) + "\" DURATION=\"1\" BACKUP_TYPE=\"FILE\"/>";
		Files.writeString(new File(home, "config/Profile.sys").toPath(), "<ROOT><USER ID=\"u\" LOGIN_NAME=\"alice\"/>"
			+ "<BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\">" + sched + "</BACKUP_SET>"
			+ "<BACKUP_SET ID=\"1002\" NAME=\"Shop\" TYPE=\"MySQL\">" + sched + "</BACKUP_SET></ROOT>");

		Thread daemon = new Thread(() -> {
			try
			{
				new obcs(app.getAbsolutePath(), null).runScheduler();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		daemon.start();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end
			&& !(childLog.exists() && Files.readString(childLog.toPath()).contains("UploadMySQLData")))
			Thread.sleep(200);

		List<String> lines = Files.readAllLines(childLog.toPath());
		String homePath = home.getCanonicalPath();
		assertTrue(lines.stream().anyMatch(l -> l.contains("RunBackupSet " + app.getAbsolutePath() + " 1001 FILE "
			+ homePath)), lines.toString());
		int spool = indexOf(lines, "SpoolMySQLData " + app.getAbsolutePath() + " 1002 ");
		int upload = indexOf(lines, "UploadMySQLData " + app.getAbsolutePath() + " 1002 ");
		assertTrue(spool >= 0 && upload > spool, lines.toString());

		File stop = new File(app, "ipc/Scheduler/stop");
		stop.createNewFile();
		daemon.join(15000);
		assertFalse(daemon.isAlive());
		assertFalse(stop.exists());
		assertFalse(new File(app, "ipc/Scheduler/running").exists());
	}

	private static int indexOf(List<String> lines, String text)
	{
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).contains(text))
				return i;
		return -1;
	}
}
