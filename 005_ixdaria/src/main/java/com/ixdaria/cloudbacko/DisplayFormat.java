package com.ixdaria.cloudbacko;

import java.util.TimeZone;

/**
 * How times are shown: a date pattern and the zone they are shown in.
 */
public class DisplayFormat
{
	private final String format;

	private final TimeZone zone;

	public DisplayFormat(String format, TimeZone zone)
	{
		this.format = format;
		this.zone = zone;
	}

	public String getFormat()
	{
		return format;
	}

	public TimeZone getZone()
	{
		return zone;
	}
}
