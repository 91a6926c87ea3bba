/*
 * Holds an hour, a minute and a duration in hours, all 0 by default, with field-wise equality and
 * a copying clone.
 */
package com.ixdaria.obcs;

public class TimeOfDay
{
	private int hour;
	private int minute;
	/**
	 * WeeklySchedule stores -1 here for no end, which its computeRun turns into an endTime of -1.
	 */
	private int durationHours;
	
	public TimeOfDay()
	{
	}
	
	public TimeOfDay(int hour, int minute, int durationHours)
	{
		this.hour = hour;
		this.minute = minute;
		this.durationHours = durationHours;
	}
	
	public void setHour(int hour)
	{
		this.hour = hour;
	}
	
	public int getHour()
	{
		return hour;
	}
	
	public void setMinute(int minute)
	{
		this.minute = minute;
	}
	
	public int getMinute()
	{
		return minute;
	}

	public void setDurationHours(int durationHours)
	{
		this.durationHours = durationHours;
	}
	
	public int getDurationHours()
	{
		return durationHours;
	}

	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof TimeOfDay))
		{
			return false;
		}
		TimeOfDay time = (TimeOfDay)o;
		return (hour == time.getHour() &&
				minute == time.getMinute() &&
				durationHours == time.getDurationHours());
	}

	public Object clone()
	{
		return new TimeOfDay(hour, minute, durationHours);
	}
}
