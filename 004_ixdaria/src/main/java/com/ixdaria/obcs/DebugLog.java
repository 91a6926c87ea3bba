package com.ixdaria.obcs;

/**
 * Debug switch of the scheduler, turned on by the "debug" file in the application home.
 */
public class DebugLog
{
	public static boolean enabled = false;

	/**
	 * Example: format("IpcThread", "run()", "msg") gives "[IpcThread.run()] msg".
	 */
	public static String format(String tag, String method, String message)
	{
		return "[" + tag + "." + method + "] " + message;
	}
}
