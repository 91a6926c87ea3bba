/*
 * Schedules a job on chosen days of the week, either at one set hour and minute or, with an
 * interval, at the next interval slot. computeRun places the start time on each chosen weekday of
 * the current week, moves a date already past a week forward, and keeps the earliest start within
 * one week ahead. The end time comes from the duration hours, where -1 means none. In
 * fixed-interval mode adjustDays first writes the slot into the shared time through computeOffset,
 * so every computeRun call updates the stored time.
 */
package com.ixdaria.obcs;

import java.util.Calendar;
import java.util.TimeZone;

public class WeeklySchedule extends Schedule
{
	private String id;
	private String name;
	/**
	 * Index 0 is Sunday through 6 Saturday, matching Calendar.DAY_OF_WEEK minus one.
	 */
	private boolean dayOfWeek[] = new boolean[7];

	public WeeklySchedule()
	{
		// Every day at 08:00, no end time, enabled.
		this("WEEKLY-SCHEDULE", true, true, true, true, true, true, true, "8", "0", "-1", true);
	}

	public WeeklySchedule(String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String starthour, String startminute, String cancelstopaftertime, boolean enabled)
	{
		// The id is the creation time in milliseconds, so two schedules made in the same
		// millisecond share an id.
		this(Long.toString(System.currentTimeMillis()), name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, starthour, startminute, cancelstopaftertime, enabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String starthour, String startminute, String cancelstopaftertime, boolean enabled)
	{
		this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, starthour, startminute, cancelstopaftertime, "", enabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String starthour, String startminute, String cancelstopaftertime, String type, boolean enabled)
	{
		this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, starthour, startminute, cancelstopaftertime, type, -1, enabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String starthour, String startminute, String cancelstopaftertime, String type, int interval, boolean enabled)
	{
		super(type, interval);
		this.id = id;
		this.name = name;
		this.dayOfWeek[0] = sunday;
		this.dayOfWeek[1] = monday;
		this.dayOfWeek[2] = tuesday;
		this.dayOfWeek[3] = wednesday;
		this.dayOfWeek[4] = thursday;
		this.dayOfWeek[5] = friday;
		this.dayOfWeek[6] = saturday;

		this.time = new TimeOfDay();
		// Start hour and minute are parsed only without a fixed interval, but the duration is
		// always parsed, so a non-numeric string there throws NumberFormatException.
		if (!fixedInterval)
		{
			this.time.setHour(Integer.parseInt(starthour));
			this.time.setMinute(Integer.parseInt(startminute));
		}
		this.time.setDurationHours(Integer.parseInt(cancelstopaftertime));

		setEnabled(enabled);
	}

	public TimeOfDay getTime()
	{
		return time;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public boolean[] getDays()
	{
		return dayOfWeek;
	}

	public String toString()
	{
		return name;
	}

	// This method compute the start and stop time from (option) current time,
	// and get the smallest utc value

	public ScheduledRun computeRun(TimeZone tz, long utcTime, boolean enableToCacluateRunningJob)
	{
		if (enableToCacluateRunningJob)
		{
			// Running-job mode looks back one minute so a run that started within the last 60 s is
			// still returned.
			utcTime = utcTime - 60 * 1000;
		}

		// Starts at the real current time rather than utcTime; its date fixes which week the
		// weekday settings below land in.
		Calendar minCal = Calendar.getInstance(tz);

		if (fixedInterval)
		{
			adjustDays(minCal, enableToCacluateRunningJob);
		}

		int hour = time.getHour();
		int minute = time.getMinute();
		int durationHours = time.getDurationHours();
		// a time one week ahead, used as the upper bound
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(utcTime);
		cal.add(Calendar.DAY_OF_MONTH, 7);
		long minTime = cal.getTimeInMillis();

		minCal.set(Calendar.HOUR_OF_DAY, hour);
		minCal.set(Calendar.MINUTE, minute);
		minCal.set(Calendar.SECOND, 0);
		minCal.set(Calendar.MILLISECOND, 0);
		Calendar minExecution = null;

		for (int i = 0; i < dayOfWeek.length; i++)
		{
			Calendar tmpCal = (Calendar)minCal.clone();
			if (dayOfWeek[i])
			{
				// Setting DAY_OF_WEEK keeps the week of minCal, so the date can land before today;
				// e.g. on a Wednesday, Monday lands two days back and the check below moves it a
				// week on.
				tmpCal.set(Calendar.DAY_OF_WEEK, i + 1);
				if (!fixedInterval)
				{
					if (hour < tmpCal.get(Calendar.HOUR_OF_DAY))
					{
						tmpCal.add(Calendar.DAY_OF_MONTH, 7);
						minCal.set(Calendar.HOUR_OF_DAY, hour);
					}
				}

				long execTime = tmpCal.getTimeInMillis();
				// A slot already before utcTime moves one week on; e.g. Monday 08:00 checked on
				// Monday at 09:00 becomes the next Monday.
				if (execTime < utcTime)
				{
					tmpCal.add(Calendar.DAY_OF_MONTH, 7);
					execTime = tmpCal.getTimeInMillis();
				}

				// Strict less-than keeps the earliest start; on a tie the first day in
				// Sunday-first order wins.
				if (execTime < minTime)
				{
					minTime = execTime;
					minExecution = (Calendar)tmpCal.clone();

				}
			}

		}

		// no day of the week selected
		if (minExecution == null)
		{
			return null;
		}

		long startTime = minExecution.getTimeInMillis();
		long endTime;

		// e.g. a start of 08:00 with durationHours 3 ends 3 * 3600000 ms later, at 11:00.
		if (durationHours == -1)
		{
			endTime = -1;
		}
		else
		{
			endTime = startTime + 3600 * 1000L * durationHours;
		}
		// ScheduledRun.equals compares only this text.
		String timeText = DateFormatter.format(minExecution);

		ScheduledRun sr = new ScheduledRun(getId(), getName(), startTime, endTime, timeText, getType(), fixedInterval, enabled);

		return sr;
	}

	public void adjustDays(Calendar cal, boolean enableToCacluateRunningJob)
	{
		// computeOffset writes the slot into time; when today is not a chosen day the time is
		// reset to 00:00, so later chosen days start at midnight.
		computeOffset(cal, enableToCacluateRunningJob);
		// DAY_OF_WEEK runs 1 to 7 from Sunday, giving indexes 0 to 6 into the day array.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

		boolean withinDay = false;
		for (int i = 0; i < this.dayOfWeek.length; i++)
		{
			if (this.dayOfWeek[i] && i == dayOfWeek)
			{
				withinDay = true;
			}
		}

		if (! withinDay)
		{
			time.setHour(0);
			time.setMinute(0);
		}

	}

	public Object clone()
	{
		// Starts from the default schedule and copies every field over, with a cloned TimeOfDay
		// and the days copied into the copy's own array, so the two share no mutable state.
		WeeklySchedule ws = new WeeklySchedule();

		ws.id = id;
		ws.name = name;
		ws.dayOfWeek[0] = dayOfWeek[0];
		ws.dayOfWeek[1] = dayOfWeek[1];
		ws.dayOfWeek[2] = dayOfWeek[2];
		ws.dayOfWeek[3] = dayOfWeek[3];
		ws.dayOfWeek[4] = dayOfWeek[4];
		ws.dayOfWeek[5] = dayOfWeek[5];
		ws.dayOfWeek[6] = dayOfWeek[6];
		ws.type = type;
		ws.time = (TimeOfDay)time.clone();
		ws.interval = interval;
		ws.fixedInterval = fixedInterval;
		ws.enabled = enabled;

		return ws;
	}

	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof WeeklySchedule))
		{
			return false;
		}
		WeeklySchedule ws = (WeeklySchedule)o;

		// Compares id, name, each day, time, type, interval and enabled; fixedInterval is not
		// compared, as the constructors derive it from interval.
		return (id.equals(ws.getId()) && name.equals(ws.getName()) && dayOfWeek[0] == ws.dayOfWeek[0] && dayOfWeek[1] == ws.dayOfWeek[1] && dayOfWeek[2] == ws.dayOfWeek[2] && dayOfWeek[3] == ws.dayOfWeek[3] && dayOfWeek[4] == ws.dayOfWeek[4] && dayOfWeek[5] == ws.dayOfWeek[5] && dayOfWeek[6] == ws.dayOfWeek[6] && time.equals(ws.getTime()) && getType().equals(ws.getType()) && interval == ws.interval && isEnabled() == ws.isEnabled());
	}

}
