package com.ixdaria.obc;

/**
 * Hour/minute/second structure
 * 
 */
public class Time
{

	/**
	 * Fields start at 0 and are never range checked, so a value such as 25 hours is kept as given.
	 */
	private int hour;
	private int minute;
	private int second;

	/**
	 * Default constructor
	 */
	public Time()
	{

	}

	/**
	 * Constructs a Time object with the specified initial values.
	 * 
	 * @param hour the start hour
	 * @param minute the start minute
	 * @param second the start second
	 */
	public Time(int hour, int minute, int second)
	{
		this.hour = hour;
		this.minute = minute;
		this.second = second;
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

	public void setSecond(int second)
	{
		this.second = second;
	}

	public int getSecond()
	{
		return second;
	}

	/**
	 * Equal only when hour, minute and second all match.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Time))
			return false;

		Time time = (Time) obj;
		return hour == time.getHour() && minute == time.getMinute() && second == time.getSecond();
	}

	public Object clone()
	{
		return new Time(hour, minute, second);
	}
}
