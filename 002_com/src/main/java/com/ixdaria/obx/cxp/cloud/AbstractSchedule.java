package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A schedule of a backup set: the computer it runs on and the windows in which a job runs.
 * A periodic schedule starts a job every <code>interval</code> minutes; a job may run for at most
 * <code>duration</code> minutes (0 = until it ends).
 */
public abstract class AbstractSchedule
{
	protected String computerName = "";

	protected boolean enabled = false;

	protected long interval = 0;

	protected long duration = 0;

	public String getComputerName()
	{
		return computerName;
	}

	public void setComputerName(String computerName)
	{
		this.computerName = computerName == null ? "" : computerName;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public long getInterval()
	{
		return interval;
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	/**
	 * Returns the next window that starts after <code>lastStart</code>, or null if this schedule
	 * never runs.
	 */
	public StartStop next(long lastStart, long now)
	{
		if (!enabled || interval <= 0)
		{
			return null;
		}

		long step = interval * 60 * 1000L;
		long start = lastStart <= 0 ? now : lastStart + step;
		if (start < now - step)
		{
			// missed windows are not run again; the next one is due now
			start = now;
		}
		long stop = duration > 0 ? start + duration * 60 * 1000L : 0;
		return new StartStop(getType(), start, stop);
	}

	public abstract String getType();

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("computerName", computerName);
		o.put("enabled", enabled);
		o.put("interval", interval);
		o.put("duration", duration);
		return o;
	}

	public void fromJSON(JSONObject o)
	{
		if (o == null)
		{
			return;
		}
		setComputerName(o.optString("computerName", ""));
		enabled = o.optBoolean("enabled", false);
		interval = o.optLong("interval", 0);
		duration = o.optLong("duration", 0);
	}

	/**
	 * One run window: the schedule type that started it, its start time and its stop time (0 = no
	 * stop time).
	 */
	public static class StartStop
	{
		public final String type;

		public final long start;

		public final long stop;

		public StartStop(String type, long start, long stop)
		{
			this.type = type;
			this.start = start;
			this.stop = stop;
		}

		public boolean isExpired(long now)
		{
			return stop > 0 && now >= stop;
		}

		@Override
		public String toString()
		{
			return type + "[" + start + (stop > 0 ? "-" + stop : "") + "]";
		}
	}

	/**
	 * The periodic schedule of a backup set.
	 */
	public static class Periodic extends AbstractSchedule
	{
		@Override
		public String getType()
		{
			return "Periodic";
		}
	}

	/**
	 * The continuous (CDP) settings of a backup set.
	 */
	public static class Continuous extends AbstractSchedule
	{
		@Override
		public String getType()
		{
			return "CDP";
		}
	}
}
