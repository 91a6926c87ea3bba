/*
 * Carries one computed schedule occurrence: the schedule id and name, start and end in epoch
 * milliseconds, a formatted time text, the type and two flags.
 */
package com.ixdaria.obcs;

public class ScheduledRun
{
	public String id = ""; //$NON-NLS-1$
	public String name = ""; //$NON-NLS-1$
	public long startTime = -1;
	/**
	 * -1 means the run has no end; Schedule.getCurrentRun then accepts it only within one minute
	 * of the start.
	 */
	public long endTime = -1;
	public String timeText = ""; //$NON-NLS-1$
	public String type = ""; //$NON-NLS-1$
	public boolean fixedInterval = false;
	public boolean enabled = false;

	public ScheduledRun(String id, String name, long startTime, long endTime, String timeText, String type, boolean fixedInterval, boolean enabled)
	{
		this.id = id;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeText = timeText;
		// A null type keeps the empty default so the field is never null.
		if (type != null)
		{
			this.type = type;
		}
		this.fixedInterval = fixedInterval;
		this.enabled = enabled;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Start Stop \"").append(name).append("\"").append(" ID= ").append(id).append(" Start Time= ").append(startTime).append(" End Time= ").append(endTime);
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof ScheduledRun))
		{
			return false;
		}
		ScheduledRun sr = (ScheduledRun)o;
		// Two runs are equal when their time text matches, whatever their ids, names or times.
		return timeText.equals(sr.timeText);
	}
}
