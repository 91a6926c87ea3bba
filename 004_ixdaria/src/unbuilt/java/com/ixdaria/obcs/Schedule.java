/*
 * Base for backup schedules: subclasses supply the id, the name and computeRun, which turns the
 * current time into a ScheduledRun. An interval other than -1 turns on fixed-interval mode, where
 * computeOffset picks the next interval slot and writes it into the shared time field that
 * subclasses then read. getNextRunNow and getCurrentRun call computeRun in running-job mode and
 * keep the result only when the current time falls in its window; getNextRun asks for the next run
 * without that mode.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class Schedule
{
	protected String type;
	protected int interval;
	protected boolean fixedInterval = false;
	protected TimeOfDay time;
	protected boolean enabled = false;

	public abstract String getId();

	public abstract String getName();

	public abstract ScheduledRun computeRun(TimeZone tz, long now, boolean enableToCacluateRunningJob);

	public Schedule()
	{
		this(""); //$NON-NLS-1$
	}

	public Schedule(String type)
	{
		this(type, -1);
	}

	public Schedule(String type, int interval)
	{
		this.type = type;
		this.interval = interval;
		// -1 means no fixed interval; any other value sets fixedInterval.
		this.fixedInterval = (interval != -1);
	}

	public String getType()
	{
		return type;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getInterval()
	{
		return interval;
	}

	// Finds the next slot of the fixed interval and stores it in the time of day
	protected long computeOffset(Calendar currentTime, boolean enableToCacluateRunningJob)
	{
		int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
		int currentMinute = currentTime.get(Calendar.MINUTE);

		if (currentHour == 24)
		{
			currentHour = 0;
		}
		if (currentMinute == 60)
		{
			currentMinute = 0;
		}
		int hour = 0;
		int minute = 0;
		// Below 60 minutes the slot is a minute within the current hour; e.g. interval 15 at 10:20
		// gives slots 0, 15, 30, 45 and picks 10:30, and in running-job mode 10:30 itself keeps
		// 10:30.
		if (interval < 60)
		{
			ArrayList minutes = buildMinutes(interval);
			hour = currentHour;
			for (int i = 0; i < minutes.size(); i++)
			{
				Integer val = (Integer)minutes.get(i);
				if (enableToCacluateRunningJob ? (currentMinute <= val.intValue()) : (currentMinute < val.intValue()))
				{
					minute = val.intValue();
					break;
				}
			}
			// With no later slot, minute stays 0 and the hour moves on, e.g. 10:50 with interval
			// 15 gives 11:00; in running-job mode the hour is kept.
			if ((minute == 0) && (!enableToCacluateRunningJob))
			{
				hour += 1;
			}
		}
		else
		{
			// From 60 minutes up the hour step is interval/60, e.g. 180 gives hours 0, 3, ..., 21;
			// minute stays 0, and hour stays 0 when no later slot is found.
			ArrayList hours = buildHours(interval);

			for (int i = 0; i < hours.size(); i++)
			{
				Integer val = (Integer)hours.get(i);
				if (enableToCacluateRunningJob ? (currentHour <= val.intValue()) : (currentHour < val.intValue()))
				{
					hour = val.intValue();
					break;
				}
			}
		}
		// Offset from midnight in milliseconds; e.g. 10:30 gives (600 + 30) * 60000 = 37800000.
		long offset = (60L * hour + minute) * 60L * 1000L;

		// Overwrites the shared time field, so the stored start time changes on every call.
		time.setHour(hour);
		time.setMinute(minute);

		return offset;
	}

	private ArrayList buildMinutes(int interval)
	{
		ArrayList minutes = new ArrayList();

		int minute = 0;
		do
		{
			// e.g. interval 25 gives 0, 25 and 50.
			minutes.add(new Integer(minute));
			minute += interval;
		}
		while (minute <= 59);

		return minutes;
	}

	private ArrayList buildHours(int interval)
	{
		ArrayList hours = new ArrayList();

		int hour = 0;
		// Only whole hours count; e.g. interval 90 gives a step of 1.
		int rep = interval / 60;
		do
		{
			hours.add(new Integer(hour));
			hour += rep;
		}
		while (hour <= 23);

		return hours;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Schedule \"").append(getName()).append("\"").append(" ID = ").append(getId()).append(" Backup Interval = ").append(getInterval())
				.append(" Backup Type = ").append(getType());
		return sb.toString();
	}

	public ScheduledRun getNextRunNow(TimeZone tz, Job job)
	{
		long currentTime = System.currentTimeMillis();
		ScheduledRun nextRun = computeRun(tz, currentTime, true);
		if (nextRun == null)
		{
			return null;
		}
		// Accepts a run starting up to 1000 ms ahead or begun less than 60000 ms ago.
		if (nextRun.startTime - 1000 < currentTime && currentTime < nextRun.startTime + 60 * 1000)
		{
			return nextRun;
		}

		return null;
	}

	public ScheduledRun getCurrentRun(TimeZone tz, Job job)
	{
		job.refresh();
		long currentTime = System.currentTimeMillis();
		ScheduledRun nextRun = computeRun(tz, currentTime, true);
		if (nextRun == null)
		{
			return null;
		}
		// With no end time the window is the first minute after start, as in getNextRunNow; with
		// an end time it lasts until endTime, e.g. start 08:00 with 2 duration hours accepts until
		// just before 10:00.
		if (nextRun.endTime == -1)
		{
			// There is no end time
			if (nextRun.startTime - 1000 < currentTime && currentTime < nextRun.startTime + 60 * 1000)
			{
				return nextRun;
			}
		}
		else
		{
			// we have an end time
			if (nextRun.startTime - 1000 <= currentTime && currentTime < nextRun.endTime)
			{
				return nextRun;
			}
		}

		return null;
	}

	public ScheduledRun getNextRun(TimeZone tz)
	{
		long currentTime = System.currentTimeMillis();
		// Passes false, so computeRun skips the one-minute look-back and fixed-interval slots must
		// be strictly later than now.
		return computeRun(tz, currentTime, false);
	}
}
