package com.ixdaria.gwsbackup;

/**
 * Settings of the event-log writer: on or off, and the application and source names it writes
 * under.
 */
public class EventLogInfo
{
	private final boolean enabled;

	private final String applicationName;

	private final String eventSource;

	public EventLogInfo(boolean enabled, String applicationName, String eventSource)
	{
		this.enabled = enabled;
		this.applicationName = applicationName;
		this.eventSource = eventSource;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getEventSource()
	{
		return eventSource;
	}
}
