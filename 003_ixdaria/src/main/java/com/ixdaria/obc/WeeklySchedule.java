package com.ixdaria.obc;

/**
 * This class contains the description information for a weekly schedule.
 * 
 */
public class WeeklySchedule extends Schedule
{

	//--- Private class variables ---------------------------------------------

	private String id;
	private String name;
	/**
	 * Index 0 is Sunday through 6 for Saturday.
	 */
	private boolean[] days;

	//--- Public constructor --------------------------------------------------

	public WeeklySchedule()
	{
		// The default has every day on, hour 8, minute 0 and second -1. It has no type and no
		// interval, and it is enabled.
		this("WEEKLY-SCHEDULE", true, true, true, true, true, true, true, "8", "0", "-1", true);
	}

	/**
	 * Constructs a <code>WeeklySchedule</code> with an ID taken from the current time.
	 * 
	 * @param name the name of the schedule
	 * @param startHour the start hour
	 * @param startMinute the start minute
	 * @param startSecond the start second
	 * @param bEnabled whether the schedule is enabled
	 */
	public WeeklySchedule(String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String startHour, String startMinute, String startSecond, boolean bEnabled)
	{
		// The id is the current time in milliseconds, so schedules made in the same millisecond
		// share an id.
		this(Long.toString(System.currentTimeMillis()), name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, startHour, startMinute, startSecond, bEnabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String startHour, String startMinute, String startSecond, boolean bEnabled)
	{
		this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, startHour, startMinute, startSecond, "", bEnabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String startHour, String startMinute, String startSecond, String type, boolean bEnabled)
	{
		this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, startHour, startMinute, startSecond, type, -1, bEnabled);
	}

	public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String startHour, String startMinute, String startSecond, String type, int interval, boolean bEnabled)
	{
		super(type, interval);
		this.id = id;
		this.name = name;
		days = new boolean[7];
		days[0] = sunday;
		days[1] = monday;
		days[2] = tuesday;
		days[3] = wednesday;
		days[4] = thursday;
		days[5] = friday;
		days[6] = saturday;

		startTime = new Time();
		// With an interval given, hour and minute stay 0. Only the second is always parsed, so
		// startSecond must be numeric even then, or NumberFormatException is thrown.
		if (!intervalSet)
			{
			startTime.setHour(Integer.parseInt(startHour));
			startTime.setMinute(Integer.parseInt(startMinute));
		}
		startTime.setSecond(Integer.parseInt(startSecond));
		setEnabled(bEnabled);
	}

	//--- Public instance methods ---------------------------------------------

	/**
	 * Enable a day on the weekly schedule.
	 * 
	 * @param day the day to be enabled
	 */
	public void enableDay(int day)
	{
		// Days of 7 or more are ignored. A negative day throws ArrayIndexOutOfBoundsException.
		if (day >= days.length)
			return;

		days[day] = true;
	}

	/**
	 * Disable a day from the weekly schedule.
	 * 
	 * @param day the day to be disabled
	 */
	public void disableDay(int day)
	{
		if (day >= days.length)
			return;

		days[day] = false;
	}

	/**
	 * Checks a day to see if it is enabled.
	 * 
	 * @param day the day to be checked
	 * @return true if day is enabled, false otherwise
	 */
	public boolean isDayEnabled(int day)
	{
		if (day >= days.length)
			return false;

		return days[day];
	}

	/**
	 * Sets the start time for this schedule.
	 * 
	 * @param time the schedule start time
	 */
	public void setStartTime(Time time)
	{
		// Stores the given Time itself, so later changes to it show in this schedule.
		startTime = time;
	}

	/**
	 * Retrieves the schedule start time.
	 * 
	 * @return the schedule start time
	 */
	public Time getStartTime()
	{
		return startTime;
	}

	/**
	 * Sets the ID of this schedule.
	 * 
	 * @param id the new schedule ID
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Sets the name of this schedule.
	 * 
	 * @param name the new schedule name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the name of this schedule.
	 * 
	 * @return The name of the schedule.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns an array of switches indicating which days are enabled.
	 * 
	 * @return The schedule days array.
	 */
	public boolean[] getDays()
	{
		// Returns the live array, so writes to it change this schedule.
		return days;
	}

	/**
	 * Returns the schedule name.
	 * 
	 * @return The schedule name.
	 */
	public String toString()
	{
		return name;
	}
	
	public Object clone()
	{
		// Starts from the default schedule and then overwrites each field. The start time is
		// cloned, so the two schedules do not share it.
		WeeklySchedule weekly = new WeeklySchedule();
		weekly.id = id;
		weekly.name = name;
		weekly.days[0] = days[0];
		weekly.days[1] = days[1];
		weekly.days[2] = days[2];
		weekly.days[3] = days[3];
		weekly.days[4] = days[4];
		weekly.days[5] = days[5];
		weekly.days[6] = days[6];
		weekly.type = type;
		weekly.startTime = (Time)startTime.clone();
		weekly.interval = interval;
		weekly.enabled = enabled;
		
		return weekly;
	}		
	
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof WeeklySchedule)
			{
			WeeklySchedule sched = (WeeklySchedule) obj;
			// Compares every field, id included, so two schedules that differ only in id are not
			// equal.
			return id.equals(sched.getId()) && name.equals(sched.getName()) && days[0] == sched.days[0] && days[1] == sched.days[1] && days[2] == sched.days[2] && days[3] == sched.days[3] && days[4] == sched.days[4] && days[5] == sched.days[5] && days[6] == sched.days[6] && startTime.equals(sched.getStartTime()) && getType().equals(sched.getType()) && interval == sched.interval && isEnabled() == sched.isEnabled();

		}
		else
		{
			return false;
		}
	}

}
