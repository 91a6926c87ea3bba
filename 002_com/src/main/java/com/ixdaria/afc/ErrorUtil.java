package com.ixdaria.afc;

/**
 * Turns errors into text for logs and messages.
 */
public class ErrorUtil
{
	/**
	 * The throwable with its stack trace (<code>bFull</code>) or its class and message.
	 */
	public static String format(Throwable t, boolean bFull)
	{
		return DebugSupport.getStackTraceString(t, bFull);
	}

	/**
	 * The same text as format.
	 */
	public static String describe(Throwable t, boolean bFull)
	{
		return format(t, bFull);
	}
}
