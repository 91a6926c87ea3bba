package com.ixdaria.cloudbacko;

import java.util.TimeZone;

/**
 * The time formats of this computer and of the backup server; the client knows no other zone for
 * the server, so both show times in this computer's zone.
 */
public class DisplayFormats
{
	public static final String PATTERN = "yyyy-MM-dd HH:mm";

	public static DisplayFormat getLocal()
	{
		return new DisplayFormat(PATTERN, TimeZone.getDefault());
	}

	public static DisplayFormat getRemote()
	{
		return getLocal();
	}
}
