/*
 * Holds integrity check scheduling: a schedule string, a keep count and a start hour, which
 * default to WEEKLY, 8 and 0. The name passed in is not stored; only whether it was empty
 * survives, as the unnamed flag.
 */
package com.ixdaria.obc;

public class IntegrityCheckOption
{

	private boolean unnamed;
	private String schedule;
	private int keepCount;
	private int startHour;

	public IntegrityCheckOption()
	{
		this("", "WEEKLY", 8, 0);
	}

	public IntegrityCheckOption(String name, String schedule,
		int keepCount, int startHour)
	{
		// Any non-empty name, even a single space, gives unnamed false.
		unnamed = "".equals(name);
		this.schedule = schedule;
		this.keepCount = keepCount;
		this.startHour = startHour;
	}

	public boolean isUnnamed()
	{
		return unnamed;
	}

	public String getSchedule()
	{
		return schedule;
	}

	public int getKeepCount()
	{
		return keepCount;
	}

	public int getStartHour()
	{
		return startHour;
	}

	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof IntegrityCheckOption)
		{
			IntegrityCheckOption ico = (IntegrityCheckOption)obj;
			return (unnamed == ico.isUnnamed()
				&& keepCount == ico.getKeepCount()
				&& startHour == ico.getStartHour()
				&& schedule.equals(ico.getSchedule()));
		}
		return false;
	}

	public String toString()
	{
		return "Integrity Check";
	}

	public Object clone()
	{
		// For a named original, passes toString()'s non-empty text, so the copy's unnamed flag
		// matches the original's.
		IntegrityCheckOption ico = new IntegrityCheckOption(
			this.unnamed ? "" : toString(), this.schedule, this.keepCount, this.startHour);
		return ico;
	}
}
