package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import org.junit.jupiter.api.Test;

/** The scheduler's daily period: due in its start minute, with its window end, and not before. */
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
}
