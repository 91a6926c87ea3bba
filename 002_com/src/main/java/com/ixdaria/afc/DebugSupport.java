package com.ixdaria.afc;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug helpers shared by the debug logs.
 */
public class DebugSupport
{
	/**
	 * The stack trace of a throwable as text, or only its class and message when
	 * <code>bFull</code> is false.
	 */
	public static String getStackTraceString(Throwable t, boolean bFull)
	{
		if (t == null)
		{
			return "";
		}
		if (!bFull)
		{
			return t.toString();
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
