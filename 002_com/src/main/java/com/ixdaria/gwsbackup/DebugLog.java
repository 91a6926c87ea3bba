package com.ixdaria.gwsbackup;

import com.ixdaria.afc.DebugSupport;
import com.ixdaria.afc.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;

public class DebugLog extends DebugSupport
{
	/**
	 * Set only when the "debug" system property equals "true", in any letter case.
	 */
	public static boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("debug"));

	public static ArrayList<String> debugTags = new ArrayList();

	private static FileLogger debugLogger = null;

	// Enable debugging and start writing the debug file log <debugLog>.log in the current directory
	public static void enableFileLog (String debugLog, long debugLogSize, int maxDebugLog)
	{
		try
		{
			// This is set before the logger is built, so debugging stays on even if creating the
			// file fails.
			debugEnabled = true;

			String curDir = new File (".").getCanonicalPath ();

			// The log is written in the working directory, for example "trace" becomes
			// "trace.log".
			debugLogger = new FileLogger (new File (curDir, debugLog + ".log"), debugLogSize, maxDebugLog, 5000);

			Thread t = new Thread (debugLogger, "[Thread][Logger]");

			// As a daemon, the logger thread does not keep the JVM running.
			t.setDaemon(true);

			t.start ();
 
		}
		catch (Exception e)
		{
		}
	}

	public static String getThreadTag()
	{
		Thread t = Thread.currentThread();

		// For example "main@1": the thread name and its ID.
		return t.getName() + "@" + t.threadId();
	}

	public static void printDebug(String msg)
	{
		System.out.println(TimeUtil.getLogTime()
				+ Thread.currentThread().getName()
				+ msg);
	}

	/**
	 * Print formatted debug message
	 * @param tag Message tag name
	 * @param method Method name (can be null)
	 * @param msg Debug message
	 */
	public static void printDebugMessage (String tag, String method, String msg)
	{
		System.out.println(formatDebugMessage(tag, method, msg));
	}

	/**
	 * @param tag Message tag name
	 * @param method Method name (can be null)
	 * @param msg Debug message
	 */
	public static String formatDebugMessage (String tag, String method, String msg)
	{
		// For example tag "Net", method "run" and message "x" give "Debug: [Net] method [run] x".
		// With a null method the result is "Debug: [Net] x".
		return "Debug: [" + tag + "] "
		         + (method != null?"method [" + method + "] ":"")
				 + msg;
	}

	/**
	 * Print debug message <CODE>msg</CODE> to <CODE>System.out</CODE> if debugging is enabled. Otherwise, do nothing.
	 *
	 * @param tag Message tag name
	 * @param msg Debug message
	 */
	public static void logDebug(String tag, String msg)
	{
		DebugLog.logDebugMethod (tag, null, msg);
	}

	/**
	 * Print debug message <CODE>msg</CODE> to <CODE>System.out</CODE> if debugging is enabled and the tag is not filtered out. Otherwise, do nothing.
	 *
	 * @param tag Message tag name
	 * @param method Method name (can be null)
	 * @param msg Debug message
	 */
	public static void logDebugMethod (String tag, String method, String msg)
	{
		if (debugEnabled)
		{
			// An empty tag list prints every tag; otherwise only exact, case-sensitive matches are
			// printed.
			boolean tagFilterActive;
			if (DebugLog.debugTags.size() == 0)
			{
				tagFilterActive = true;
			}
			else
			{
				tagFilterActive = DebugLog.isTagEnabled (tag);
			}

			if (tagFilterActive)
			{
				DebugLog.printDebugMessage (tag, method, msg);
			}
		}
	}

	/**
	 * Write debug message <CODE>msg</CODE> to the debug file log, creating "Debug.log" in the current directory if needed.
	 *
	 * @param msg Debug message
	 */
	public static void writeDebugLog(String msg)
	{
		if (debugEnabled)
		{
			// The logger is created on first use, in Debug.log in the working directory.
			FileLogger logger;
			synchronized (DebugLog.class)
			{
				if (debugLogger == null)
				{
					try
					{
						String curDir = new File (".").getCanonicalPath ();

						debugLogger = new FileLogger (new File (curDir, "Debug.log"), 256 * 1024, 10, 5000);

						Thread t = new Thread (debugLogger, "[Thread][Logger]");

						t.setDaemon(true);

						t.start ();
					}
					catch (Exception e)
					{
					}
				}
				logger = debugLogger;
			}
			if (logger != null)
			{
				logger.log(msg);
			}
		}
	}

	private static boolean isTagEnabled(String tag)
	{
		for (int i = 0; i < debugTags.size(); i++)
		{
			if (debugTags.get(i).equals(tag))
			{
				return true;
			}
		}

		return false;
	}

	public static String formatThrowable(Throwable t)
	{
		return getStackTraceString(t, debugEnabled);
	}

	/** The message followed by the throwable's stack trace. */
	public static String format(Throwable t, String message)
	{
		return message + ": " + formatThrowable(t);
	}
}
