/*
 * Holds one string per weekday, with 0 for Sunday through 6 for Saturday. clone makes a copy and
 * equals compares by value.
 */
package com.ixdaria.obc;

public class WeeklyDeltaSettings extends DeltaSettingsBase
{
	/**
	 * Always holds seven items. The no-argument constructor fills them with empty strings.
	 */
	private String[] values = new String[7];

	public WeeklyDeltaSettings()
	{
		this("", "", "", "", "", "", "");
	}

	public WeeklyDeltaSettings(String sunday, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday)
	{
		values[0] = sunday;
		values[1] = monday;
		values[2] = tuesday;
		values[3] = wednesday;
		values[4] = thursday;
		values[5] = friday;
		values[6] = saturday;
	}

	public void setValue(int weekday, String value)
	{
		// No range check is done here, so a weekday outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		values[weekday] = value;
	}

	public String getValue(int weekday)
	{
		// Out-of-range days, such as 7 or -1, read as the empty string instead of throwing.
		if (weekday < values.length && weekday >= 0)
			return values[weekday];
		else
			return "";
	}
	
	public String[] getValues()
	{
		// Returns the internal array itself, so writing through it changes this object.
		return values;
	}

	public String toString()
	{
		return "Delta Weekly";
	}

	public Object clone()
	{
		return new WeeklyDeltaSettings(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
	}

	public boolean equals(Object other)
	{
		if ((other == null) || !(other instanceof WeeklyDeltaSettings))
			return false;

		WeeklyDeltaSettings z = (WeeklyDeltaSettings) other;
		// Compares all seven days, each with String.equals against the other object's getValue.
		return (values[0].equals(z.getValue(0))) && (values[1].equals(z.getValue(1))) && (values[2].equals(z.getValue(2)))
				&& (values[3].equals(z.getValue(3))) && (values[4].equals(z.getValue(4)))
				&& (values[5].equals(z.getValue(5))) && values[6].equals(z.getValue(6));
	}
}
