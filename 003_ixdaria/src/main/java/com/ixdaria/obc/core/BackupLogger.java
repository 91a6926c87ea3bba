package com.ixdaria.obc.core;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.RotatingLogger;

import java.io.File;

/**
 * The engine's debug log. Lines go to standard output, and also to a rotating file once open
 * was called. log, logInfo, logError and logMessage always write; debug, trace, logDebug,
 * logDetail and logProgress only while debug is on.
 */
public class BackupLogger
{
	/** Debug output of the engine: -Dcom.ixdaria.obc.core.BackupLogger.debug=true, or set by a program's --debug. */
	public static boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.BackupLogger.debug"));

	/** The shared logger, for callers that hand a logger on. */
	public static final BackupLogger instance = new BackupLogger();

	private static RotatingLogger file;

	/** "[Class.method] message" */
	public static String formatMessage(String className, String method, String message)
	{
		return "[" + className + "." + method + "] " + message;
	}

	public static String format(String className, String method, String message)
	{
		return formatMessage(className, method, message);
	}

	/**
	 * Also writes to NAME.log in the working folder from now on, kept under maxSize bytes in up
	 * to count files.
	 */
	public static synchronized void open(String name, long maxSize, int count)
	{
		if (file != null)
			return;
		file = new RotatingLogger(new File(name + ".log"), maxSize, count, 1000L);
		Thread t = new Thread(file, "[Thread][BackupLogger]");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void shutdown()
	{
		if (file != null)
		{
			file.close();
			file = null;
		}
	}

	private static void write(String line)
	{
		String s = DebugUtil.getLogPrefix() + " " + line;
		System.out.println(s);
		RotatingLogger f = file;
		if (f != null)
			f.log(line);
	}

	public static void log(String message)
	{
		write(message);
	}

	public static void log(String tag, String message)
	{
		write("[" + tag + "] " + message);
	}

	public static void log(String className, String method, String message)
	{
		write(formatMessage(className, method, message));
	}

	public static void logMessage(String message)
	{
		write(message);
	}

	public static void logMessage(String tag, String message)
	{
		log(tag, message);
	}

	public static void logInfo(String className, String method, String message)
	{
		write("[info]" + formatMessage(className, method, message));
	}

	public static void logWarn(String className, String method, String message)
	{
		write("[warn]" + formatMessage(className, method, message));
	}

	public static void logError(String className, String method, String message)
	{
		write("[error]" + formatMessage(className, method, message));
	}

	public static void debug(String message)
	{
		if (debug)
			write("[debug] " + message);
	}

	public static void debug(String tag, String message)
	{
		if (debug)
			write("[debug][" + tag + "] " + message);
	}

	public static void debug(String className, String method, String message)
	{
		if (debug)
			write("[debug]" + formatMessage(className, method, message));
	}

	public static void logDebug(String className, String method, String message)
	{
		debug(className, method, message);
	}

	public static void logDetail(String className, String method, String message)
	{
		if (debug)
			write("[detail]" + formatMessage(className, method, message));
	}

	public static void logProgress(String className, String method, String message)
	{
		if (debug)
			write("[progress]" + formatMessage(className, method, message));
	}

	public static void trace(String tag, String message)
	{
		if (debug)
			write("[trace][" + tag + "] " + message);
	}

	public static void trace(String className, String method, String message)
	{
		if (debug)
			write("[trace]" + formatMessage(className, method, message));
	}

	public static void traceDetail(String className, String method, String message)
	{
		if (debug)
			write("[trace]" + formatMessage(className, method, message));
	}
}
