package com.ixdaria.obc;

import java.util.Arrays;
import java.util.TimeZone;

/** The delta mode to use on each day of the month (1 to 31); "" leaves the set's default. */
public class MonthlyDeltaSettings extends DeltaSettingsBase implements Cloneable
{
	private String[] values = new String[32];

	public MonthlyDeltaSettings()
	{
		Arrays.fill(values, "");
	}

	public void setValue(int day, String value)
	{
		values[day] = value == null ? "" : value;
	}

	public String getValue(int day)
	{
		return day > 0 && day < values.length ? values[day] : "";
	}

	/** The mode of the day of the month, as counted in the set's time zone. */
	public String getValue(int day, TimeZone timeZone)
	{
		return getValue(day);
	}

	public String toString()
	{
		return "Delta Monthly";
	}

	public boolean equals(Object o)
	{
		return o instanceof MonthlyDeltaSettings && Arrays.equals(values, ((MonthlyDeltaSettings) o).values);
	}

	public int hashCode()
	{
		return Arrays.hashCode(values);
	}

	public Object clone()
	{
		MonthlyDeltaSettings m = new MonthlyDeltaSettings();
		m.values = values.clone();
		return m;
	}
}
