/*
 * Runs a restore drill job manager end to end with a temporary home and an SMTP sink. A system
 * property points the drill at RecordedRestore instead of a real restore program. The profile's
 * email report goes to the sink. With a huge log-size offset, two flushes send one alert mail and
 * leave the job PENDING. Once the offset is reset, a further flush runs the drill, and the test
 * polls the scheduler database until the job shows COMPLETED with SUCCESS.
 */
package com.ixdaria.obcs.sch.restoredrill;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.FileLogger;
import com.ixdaria.gwsbackup.ScheduleJobController;
import com.ixdaria.gwsbackup.SchedulerDatabase;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.AbstractRestoreDrillJobManager;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.mail.SmtpSink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class RestoreDrillJobManagerTest
{
	static
	{
		// The property is set in a static initializer, so it is in place before the test builds
		// the manager.
		System.setProperty("cbs.restore.mainClass", RecordedRestore.class.getName());
	}

	/** The restore program the drill launches here: it restores one file into its -to= folder. */
	public static class RecordedRestore
	{
		public static void main(String[] args) throws Exception
		{
			// Takes the folder after "-to=" (substring(4) drops those four characters) and writes
			// restored.txt there, holding the full argument line.
			for (String a : args)
				if (a.startsWith("-to="))
					Files.writeString(Path.of(a.substring(4), "restored.txt"), String.join(" ", args));
		}
	}

	@Test
	void alertsOnceWhenSpaceIsShortThenRunsTheDrill(@TempDir Path home) throws Exception
	{
		try (SmtpSink sink = new SmtpSink(home.resolve("mail").toFile(), 0))
		{
			Path user = home.resolve("alice");
			Files.createDirectories(user.resolve("config"));
			Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"password\":\"pw\","
					+ "\"emailReport\":{\"smtpHost\":\"127.0.0.1\",\"smtpPort\":" + sink.getPort() + ",\"recipients\":[\"alice@example.com\"]},"
					+ "\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"workingDir\":\"" + home.resolve("work") + "\","
					+ "\"destinations\":[{\"id\":\"d1\",\"name\":\"Disk\",\"type\":\"LOCAL\",\"topDir\":\"" + home.resolve("dest") + "\"}]}]}");
			SchedulerDatabase db = new SchedulerDatabase(home.toString());
			ScheduleJobController controller = new ScheduleJobController();
			controller.setSchedulers(List.of());
			RestoreDrillJobManager manager = new RestoreDrillJobManager(db, new FileLogger(home.resolve("rd.log").toFile(), 0, 0, 1000), controller);
			manager.addProfile("u1", new ProjectInfo(home.toString(), user.toString(), false, false, false, true));

			// LOG_FILE_SIZE_OFFSET is static, so the value set here stays in force until 106
			// resets it. The test expects this offset to make space short, so the job waits and an
			// alert goes out.
			AbstractRestoreDrillJobManager.LOG_FILE_SIZE_OFFSET = Long.MAX_VALUE / 2;
			manager.addRestoreDrillJob("u1", "", "s1", "d1");
			manager.flush();
			// The second flush must not repeat the alert: the assertion below demands exactly one
			// message in the sink.
			manager.flush();
			assertEquals(1, sink.getMessages().size());
			assertTrue(Files.readString(sink.getMessages().get(0).toPath()).contains("alice@example.com"));
			assertEquals(RestoreDrillMode.PENDING, db.getJob("u1", "s1", "d1").getMode());

			AbstractRestoreDrillJobManager.LOG_FILE_SIZE_OFFSET = 0;
			manager.flush();
			RestoreDrillJob.Row row = null;
			// Polls up to 300 times at 100 ms, about 30 s. The row stays null until the job is in
			// the database.
			for (int i = 0; i < 300 && (row == null || row.getMode() != RestoreDrillMode.COMPLETED); i++)
			{
				Thread.sleep(100);
				row = db.getJob("u1", "s1", "d1");
			}
			assertEquals(RestoreDrillMode.COMPLETED, row.getMode());
			assertEquals(EndStatus.SUCCESS, row.getEndStatus());
		}
	}
}
