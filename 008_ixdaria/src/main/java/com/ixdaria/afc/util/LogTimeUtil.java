package com.ixdaria.afc.util;

/** The time stamp of a log line; see DebugUtil. */
public class LogTimeUtil
{
	public static String getTimestamp()
	{
		return DebugUtil.getTimestamp();
	}
}
