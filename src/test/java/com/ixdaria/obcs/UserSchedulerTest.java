/*
 * Starts a user's scheduler in its own thread against a temporary home that holds a config file
 * and a profile with two backup sets, then stops it once it reports ready. The test reads the
 * scheduler's info log to check that set 1001 started its scheduler and set 1002 did not.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A user's scheduler starts one scheduler per set, except for sets not scheduled on this computer. */
class UserSchedulerTest
{
	@TempDir
	File dir;

	@Test
	void skipsSetsNotScheduledOnThisComputer() throws Exception
	{
		File home = new File(dir, "home");
		new File(home, "config").mkdirs();
		// The RUN-SCHEDULE-1002=N entry is the setting the test expects to keep set 1002 from
		// starting a scheduler.
		Files.writeString(new File(home, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nHOST=127.0.0.1:1\nRUN-SCHEDULE-1002=N\n");
		// The schedule hour is the current hour plus 12, wrapped at 24, so it is always half a day
		// away: at 15 h it gives 3.
		String later = "<DAILY_SCHEDULE ID=\"s\" NAME=\"Later\" HOUR=\"" + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24
			+ "\" MINUTE=\"0\" DURATION=\"1\"/>";
		Files.writeString(new File(home, "config/Profile.sys").toPath(), "<ROOT><USER LOGIN_NAME=\"alice\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\">"
			+ later + "</BACKUP_SET><BACKUP_SET ID=\"1002\" NAME=\"Mail\" TYPE=\"FILE\">" + later + "</BACKUP_SET></ROOT>");
		UserScheduler s = new UserScheduler(new SettingHomeInfo(new File(dir, "app"), home));
		Thread t = new Thread(s);
		t.start();
		// This polls at most 100 times, 100 ms apart, so it waits about 10 s before stopping
		// anyway.
		for (int i = 0; i < 100 && !s.isReady(); i++)
			Thread.sleep(100);
		s.stop();
		t.join(10000);
		String log = Files.readString(new File(home, "log/Scheduler/info.log").toPath());
		assertTrue(log.contains("[Docs (1001)] Scheduler started."), log);
		assertFalse(log.contains("(1002)] Scheduler started."), log);
	}
}
