/*
 * Loads a two-set profile XML into the scheduler's UserProfile and checks the user fields, the IPC
 * key path and the periods each set is due in. Set 1 repeats every 5 minutes for a 2-hour window
 * from midnight, so its next period must start on a 5-minute mark close to now. Set 2 is a weekly
 * schedule at the current hour and minute but on another weekday, so it has no next period.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Backup sets read from the profile XML, and their due periods: a set repeating every few minutes
 * moves on to its next mark; a weekly schedule on another day is not due.
 */
class BackupSet2Test
{
	@Test
	void profileSetsAndTheirPeriods() throws Exception
	{
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so taking it modulo 7 as an index gives the next
		// day's name: Monday is 2 and maps to TUE, Saturday is 7 and maps to 0, SUN.
		String otherDay = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" }[now.get(Calendar.DAY_OF_WEEK) % 7];
		String xml = "<ROOT><USER ID=\"7\" LOGIN_NAME=\"bob\"/>"
			+ "<BACKUP_SET ID=\"1\" NAME=\"Docs\" TYPE=\"FILE\">"
			+ "<DAILY_SCHEDULE ID=\"d\" NAME=\"Every 5 min\" HOUR=\"0\" MINUTE=\"0\" DURATION=\"2\" BACKUP_TYPE=\"FILE\" BACKUP_INTERVAL=\"5\"/>"
			+ "</BACKUP_SET><BACKUP_SET ID=\"2\" NAME=\"Weekly\" TYPE=\"FILE\">"
			+ "<WEEKLY_SCHEDULE ID=\"w\" NAME=\"Other day\" " + otherDay + "=\"Y\" HOUR=\"" + now.get(Calendar.HOUR_OF_DAY)
			+ "\" MINUTE=\"" + now.get(Calendar.MINUTE) + "\" DURATION=\"-1\" BACKUP_TYPE=\"FILE\"/>"
			+ "</BACKUP_SET></ROOT>";
		// Relative app and home folders are enough because nothing is written; the home only
		// shapes the IPC key.
		UserProfile profile = new UserProfile(new AppEnvironment(new File("app"), new File("home")));
		profile.load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("7", profile.getUserId());
		assertEquals("bob", profile.getUserName());
		List sets = profile.getBackupSets();
		assertEquals(2, sets.size());

		BackupSet2 docs = profile.getBackupSet("1");
		assertEquals(new File("home", "ipc/BackupSet/1").getPath(), docs.getIpcKey());
		ScheduledPeriod next = (ScheduledPeriod) docs.getScheduledPeriods().get(0);
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(next.startTime);
		// With BACKUP_INTERVAL 5, the start must be on a minute divisible by 5.
		assertEquals(0, start.get(Calendar.MINUTE) % 5);
		// The start may lie up to a minute in the past or up to one interval ahead of now.
		assertTrue(next.startTime > System.currentTimeMillis() - 60000);
		assertTrue(next.startTime <= System.currentTimeMillis() + 5 * 60000);
		assertTrue(next.hasInterval);
		// The window end is the start plus DURATION of 2 hours, that is 7,200,000 ms later.
		assertEquals(next.startTime + 2 * 3600000L, next.endTime);

		assertNull(profile.getBackupSet("2").getNextPeriod());
	}
}
