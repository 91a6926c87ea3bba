package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/**
 * The scheduler's daily period: due in its start minute, with its window end, and not before; at
 * start-up, a window open past midnight and a run without end (daily or weekly) in its start
 * minute; an interval mark past the hour.
 */
class DailyScheduleTest
{
	@Test
	void dueInItsStartMinuteWithWindowEnd()
	{
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.SECOND) > 55)
			try { Thread.sleep(6000); } catch (InterruptedException e) { }
		now = Calendar.getInstance();
		DailySchedule due = new DailySchedule("1", "Daily", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 2, true);
		ScheduledPeriod run = due.getCurrentRun();
		assertNotNull(run);
		assertEquals("FILE", run.type);
		long hours = Math.round((run.endTime - System.currentTimeMillis()) / 3600000.0);
		assertEquals(2, hours);

		now.add(Calendar.HOUR_OF_DAY, 3);
		DailySchedule later = new DailySchedule("2", "Later", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 1, true);
		assertNull(later.getCurrentRun());
	}

	/** Runs the check with the local clock a few seconds past hour:minute, through the default time zone. */
	private static void at(int hour, int minute, Runnable check)
	{
		TimeZone saved = TimeZone.getDefault();
		long day = 24 * 3600000L, offset = Math.floorMod((hour * 60 + minute) * 60000L + 5000 - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "at"));
		try
		{
			check.run();
		}
		finally
		{
			TimeZone.setDefault(saved);
		}
	}

	@Test
	void openWindowFoundAtStartUp()
	{
		at(1, 30, () -> {
			ScheduledPeriod run = new DailySchedule().getNextRun(); // 21:00 for 11 hours
			assertNotNull(run);
			assertEquals(6.5, (run.endTime - System.currentTimeMillis()) / 3600000.0, 0.01);
			assertNotNull(new DailySchedule("1", "No end", 1, 30, -1, true).getNextRun());
			assertNotNull(new WeeklySchedule("No end", true, true, true, true, true, true, true, "1", "30", "-1", true).getNextRun());
		});
	}

	@Test
	void intervalMarkPastTheHourMovesToNextHour()
	{
		at(10, 55, () -> {
			DailySchedule every25 = new DailySchedule("1", "Every 25 min", 0, 0, 2, "FILE", 25, true, true);
			assertEquals(11, every25.getTimeSetting().getHour());
			assertEquals(0, every25.getTimeSetting().getMinute());
		});
	}
}
