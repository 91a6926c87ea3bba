package com.ixdaria.obc;

/**
 * This class contains the description information for an individual backup
 * schedule.
 * 
 */
public abstract class Schedule
{

	protected String type;
	protected int interval;
	protected Time startTime;

	protected boolean intervalSet = false;
	protected boolean enabled = false;

	//--- Constructors --------------------------------------------------------

	public Schedule()
	{
		this("");
	}

	public Schedule(String type)
	{
		// An interval of -1 means none was given.
		this(type, -1);
	}

	public Schedule(String type, int interval)
	{
		this.type = type;
		this.interval = interval;

		// intervalSet records only whether the constructor got an interval other than -1.
		// setInterval leaves it unchanged.
		intervalSet = interval != -1;
	}

	//--- Public instance methods ---------------------------------------------

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets the interval for the schedule.
	 * 
	 * @param interval the backup interval
	 */
	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	/**
	 * Returns the backup interval, -1 if none was given.
	 */
	public int getInterval()
	{
		return interval;
	}

	public abstract String getName();

	public abstract String getId();

	/**
	 * Built from getName and getId, so every subclass must answer both before this is called.
	 */
	public String toString() 
	{
	    StringBuffer buf = new StringBuffer();
	    buf.append("Schedule \"");
	    buf.append(getName());
	    buf.append("\"");
	    buf.append(" ID = ");
	    buf.append(getId());
	    buf.append(" Backup Interval = ");
	    buf.append(getInterval());
	    buf.append(" Backup Type = ");
	    buf.append(getType());
	    return buf.toString();
	}
	
}
