/*
 * Writes a FILE set whose only schedule is a custom one a minute from now, starts RunBackupSet in
 * a child JVM as the scheduler would, and passes when the child ends within two minutes, does not
 * report the schedule as disabled and leaves a job for set 1001 on the server.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * A set whose only schedule is a custom one (a date and time): the scheduler's RunBackupSet child
 * takes it as scheduled and backs it up to the backup-server stand-in.
 */
class CustomScheduleTest
{
	@TempDir
	File dir;

	@Test
	void schedulerChildRunsSetWithCustomSchedule() throws Exception
	{
		ObsServer server = new ObsServer(new File(dir, "obs"));
		// Port 0 lets the server pick a free port; the one it returns goes into config.sys as
		// HOST.
		int port = server.start(0);
		try
		{
			File docs = new File(dir, "docs"), app = new File(dir, "app"), home = new File(dir, "home"), log = new File(dir, "child.log");
			docs.mkdirs();
			app.mkdirs();
			new File(home, "config").mkdirs();
			new File(home, "work/temp").mkdirs();
			Files.writeString(new File(docs, "a.txt").toPath(), "hello");
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			Files.writeString(new File(home, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
			// Date, hour and minute all come from this one Calendar, so they stay consistent even
			// when the added minute crosses an hour or midnight.
			Calendar in = Calendar.getInstance();
			in.add(Calendar.MINUTE, 1);
			server.getStore().createUser("alice", "pw", Map.of());
			// The profile is written straight into the store's file for alice, so the set carries
			// the custom schedule as its only schedule.
			Files.writeString(server.getStore().profileFile("alice").toPath(), "<ROOT><USER LOGIN_NAME=\"alice\" LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\""
				+ new File(home, "work") + "\"><SEL-SOURCE>" + docs + "</SEL-SOURCE><CUSTOM_SCHEDULE ID=\"c\" NAME=\"Once\" DATE=\"" + new SimpleDateFormat("yyyy-MM-dd").format(in.getTime())
				+ "\" HOUR=\"" + in.get(Calendar.HOUR_OF_DAY) + "\" MINUTE=\"" + in.get(Calendar.MINUTE) + "\" DURATION=\"-1\" BACKUP_TYPE=\"FILE\"/></BACKUP_SET></ROOT>");
			// started as the scheduler starts it
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp",
				System.getProperty("java.class.path"), "RunBackupSet", app.getPath(), "1001", "FILE", home.getPath()).redirectErrorStream(true).redirectOutput(log).start();
			boolean ended = p.waitFor(120, TimeUnit.SECONDS);
			// Also run after a normal end, so no child JVM outlives the test.
			p.destroyForcibly();
			// Read before asserting, so each failure message shows what the child printed.
			String out = Files.readString(log.toPath());
			assertTrue(ended, out);
			assertFalse(out.contains("Scheduled backup is not enabled"), out);
			assertFalse(server.getStore().jobs("alice", "1001").isEmpty(), out);
		}
		finally
		{
			// In finally, so the server stops even when an assertion fails.
			server.stop();
		}
	}
}
