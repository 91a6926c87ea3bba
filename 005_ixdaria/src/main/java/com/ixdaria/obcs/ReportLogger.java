/*
 * Sends every message through log, which adds the time, the level and, when given, the source:
 * info("Scan", "done") prints "<time> [INFO][Scan] done", while fireInfoEvent("done") prints
 * "<time> [INFO] done".
 */
package com.ixdaria.obcs;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of the report tasks: one line a message, with time, level and source.
 */
public class ReportLogger
{
	private final PrintStream out;

	public ReportLogger(PrintStream out)
	{
		this.out = out;
	}

	public void info(String source, String msg)
	{
		log("INFO", source, msg);
	}

	public void warn(String source, String msg)
	{
		log("WARN", source, msg);
	}

	public void fireInfoEvent(String msg)
	{
		log("INFO", null, msg);
	}

	public void fireWarnEvent(String msg)
	{
		log("WARN", null, msg);
	}

	/**
	 * A new SimpleDateFormat is made on each call, so no format object is shared between threads.
	 */
	private synchronized void log(String level, String source, String msg)
	{
		out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " [" + level + "]" + (source == null ? "" : "[" + source + "]") + " " + msg);
	}
}
