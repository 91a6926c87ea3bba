package com.ixdaria.cloudbacko;

import com.ixdaria.afc.ErrorUtil;

/**
 * Error text for restore logs: the error with its stack trace (full) or its class and message.
 */
public class ErrorFormatter
{
	public static String format(Throwable t, boolean full)
	{
		return ErrorUtil.format(t, full);
	}

	public static String format(Throwable t)
	{
		return format(t, false);
	}
}
