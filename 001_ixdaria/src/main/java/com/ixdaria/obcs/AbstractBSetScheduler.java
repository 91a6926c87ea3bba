/*
 * Base for the schedulers of one backup set. The constructor finds which bundled Java executables
 * exist under the base directory, and doAction picks the period to run and passes it to the
 * subclass's runBackup. The activeStoppers map is shared with stopper threads and backup
 * listeners, keyed by a listener's string form. shutdown asks the IPC client to stop and then
 * opens every gate still in that map. The static fields build the command-line pieces (class path,
 * library path, xrs flag) that subclasses pass to the child JVM.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import com.ixdaria.afc.util.Gate;
import com.ixdaria.afc.util.PeriodicTask;

/**
 * Base class of the backup set schedulers. Locates the bundled JVM executables
 * and keeps track of the scheduled backup jobs of one backup set.
 */
public abstract class AbstractBSetScheduler extends PeriodicTask
{

	/**
	 * The flag is true only when this property equals "true" in any letter case; a missing
	 * property gives null, which equalsIgnoreCase treats as false.
	 */
	private final static String debugProperty = System.getProperty("com.ixdaria.obcs.sch.GenericScheduler.debug");
	final public static boolean debugEnabled = "true".equalsIgnoreCase(
		debugProperty);

	final public static String javaVendor = System.getProperty("java.vendor");
	final public static String javaVersion = System.getProperty("java.version");
	final public static boolean isJava13 = javaVersion.startsWith("1.3");
	final public static boolean isJava14 = javaVersion.startsWith("1.4");

	/**
	 * When GlobalConfig.skipXrsOption is set, a dummy system property definition takes the slot in
	 * the launch arguments instead of -Xrs.
	 */
	final public static String xrsOption =
		GlobalConfig.skipXrsOption
			? "-DdummyXrs=dummyXrs"
			: "-Xrs";

	final public static String binDirPath = "bin"
		+ File.separator;
	/**
	 * Gives -Djava.library.path=bin;lib on Windows and bin:lib elsewhere; both entries are
	 * relative paths, so they resolve against the child's working directory.
	 */
	final public static String libraryPathOption = "-Djava.library.path=bin"
		+ File.pathSeparator
		+ "lib";
	final public static String obcJarPath = binDirPath
		+ "obc.jar";
	final public static String obcLibJarPath = binDirPath
		+ "obc-lib.jar";
	/**
	 * Holds the bin directory itself plus the two jars in it, for example
	 * "bin/:bin/obc.jar:bin/obc-lib.jar" on Unix.
	 */
	final public static String classPath = binDirPath
		+ File.pathSeparator
		+ obcJarPath
		+ File.pathSeparator
		+ obcLibJarPath;
	final public static String configSysPath = "config"
		+ File.separator
		+ "config.sys";
	/**
	 * Assigned once by the static block below; it is not final, so it could still be reassigned.
	 */
	static public String jvmDirName;

	static {
		// The choice between jvm32 and jre32 decides which directory the constructor searches for
		// jreExecutable.
		if (GlobalConfig.useJvmDir) {
			jvmDirName = "jvm32";
		} else {
			jvmDirName = "jre32";
		}
	}

	/**
	 * Both are paths relative to baseDir and stay null when no candidate is found;
	 * BasicBSetScheduler launches plain "java" when jvmExecutable is null.
	 */
	protected String jvmExecutable, jreExecutable;
	protected AppEnvironment environment;
	protected OutputListener outputListener;

	protected File baseDir, workDir;
	/**
	 * runBackup compares against lastRunTime and lastScheduledTime to drop repeated launches.
	 */
	protected long lastRunTime = 0;

	protected BackupSet2 backupSet;
	protected BackupIpcThread ipcClient;
	protected String productName = GlobalConfig.getProductName();

	/**
	 * The first doAction uses getInitialPeriod; every later one uses getNextPeriod.
	 */
	protected boolean firstRun = true;

	protected long lastScheduledTime = 0;
	/**
	 * Maps a BackupEventListener2's toString() to the Gate that bounds that run; it is read and
	 * changed from both the scheduler and the stopper threads.
	 */
	protected HashMap activeStoppers = new HashMap();

	/**
	 * Set once the user has been told that an initiated backup was skipped
	 * because a backup is still running, so that the message is logged only
	 * once. Cleared when an initiated backup starts.
	 */
	protected boolean skipWarned = false;

	public AbstractBSetScheduler(AppEnvironment env, BackupSet2 bs, OutputListener p)
	{
		// 60 * 1000 = 60000, one minute in milliseconds, handed to PeriodicTask.
		super(60 * 1000);

		environment = env;
		backupSet = bs;
		outputListener = p;

		ipcClient = new BackupIpcThread(bs.getIpcKey(), true, p);

		baseDir = env.getBaseDir();
		workDir = env.getWorkDir();

		File file, files[];

		file = new File(baseDir, "jvm" + File.separator + "bin");
		// Lookup order is any name ending in JW.EXE, then java, javaw.exe and java.exe, and the
		// first match wins. listFiles gives null for a missing directory, and the exists() checks
		// then fail too, leaving the field null. listFiles has no defined order, so with several
		// JW.EXE files the pick is arbitrary.
		files = file.listFiles(new JwExeFilter(this));

		if (files != null && files.length > 0) {
			jvmExecutable = "jvm" + File.separator + "bin" + File.separator
				+ files[0].getName();

		} else if ((new File(file, "java")).exists()) {
			jvmExecutable = "jvm" + File.separator + "bin" + File.separator
				+ "java";

		} else if ((new File(file, "javaw.exe")).exists()) {
			jvmExecutable = "jvm" + File.separator + "bin" + File.separator
				+ "javaw.exe";

		} else if ((new File(file, "java.exe")).exists()) {
			jvmExecutable = "jvm" + File.separator + "bin" + File.separator
				+ "java.exe";
		}

		// Repeats the same lookup in jvm32 or jre32 to fill jreExecutable.
		file = new File(baseDir, jvmDirName + File.separator + "bin");
		files = file.listFiles(new JwExeLookupFilter(this));

		if (files != null && files.length > 0) {
			jreExecutable = jvmDirName + File.separator + "bin" + File.separator
				+ files[0].getName();

		} else if ((new File(file, "java")).exists()) {
			jreExecutable = jvmDirName + File.separator + "bin" + File.separator
				+ "java";

		} else if ((new File(file, "javaw.exe")).exists()) {
			jreExecutable = jvmDirName + File.separator + "bin" + File.separator
				+ "javaw.exe";

		} else if ((new File(file, "java.exe")).exists()) {
			jreExecutable = jvmDirName + File.separator + "bin" + File.separator
				+ "java.exe";
		}

	}

	public void refreshNextBackupTime()
	{
		showNextBackupTime();
	}

	public void doAction()
	{

		ScheduledPeriod period = null;

		// A server-initiated request takes priority over the schedule and becomes a period named
		// "Initiate Backup" stamped with the current time.
		if (backupSet.isInitiateBackup()) {

			long now = System.currentTimeMillis();
			period = new ScheduledPeriod(
				Long.toString(now),
				"Initiate Backup",
				now,
				-1,
				getBackupName(),
				false,
				false);

			// The flag is cleared before runBackup, so the request is used up even when runBackup
			// returns early because a backup is still running.
			backupSet.setInitiateBackup(false);

		} else if (firstRun) {

			period = backupSet.getInitialPeriod();
			firstRun = false;

		} else {

			period = backupSet.getNextPeriod();
		}

		// A null period means there is nothing to run on this tick.
		if (period != null) {
			runBackup(period);
		}
	}

	public void shutdown()
	{

		// Sends up to 10 stop requests, one second apart. An exception resets the client and
		// retries without raising the count.
		int i = 0;
		while (ipcClient.isRunning() && i < 10) {
			try {
				if (debugEnabled) System.out.println("bsIpc setStop");
				ipcClient.setStop("SCHEDULER");
				Thread.sleep(1000);
				i++;
			} catch (Exception e) {
				// this is to force ipcClient to
				// reset the status
				ipcClient.reset();
			}
		}

		// open all stoppers to force next time start
		for (Iterator it = activeStoppers.values().iterator(); it.hasNext();)
			((Gate) it.next()).open();

		super.shutdown();
	}

	protected String getBackupName()
	{
		return (backupSet != null)
			? backupSet.getBackupName()
			: "";
	}

	protected abstract void runBackup(ScheduledPeriod period);

	public void setBackupSet(BackupSet2 bs)
	{
		backupSet = bs;
		showNextBackupTime();
	}

	public BackupSet2 getBackupSet()
	{
		return backupSet;
	}

	protected boolean isRunning()
	{
		return ipcClient.isRunning();
	}

	protected void printOutput(String buffer, OutputListener outputListener)
	{

		// Null buffers are dropped; the tag marks text from the child's output stream.
		if (buffer == null) return;

		final String tag = "[OBM.OutputStream] ";
		buffer = tag + buffer;

		if (outputListener != null) outputListener.onMessage(buffer);
	}

	protected void printError(String buffer, OutputListener outputListener)
	{

		if (buffer == null) return;

		final String tag = "[OBM.ErrorStream] ";
		buffer = tag + buffer;

		if (outputListener != null) outputListener.onError(buffer);
	}

	/**
	 * Finds the backup job of the backup set with the earliest start time. On
	 * a tie, a DATABASE job is kept, a DIFFERENTIAL job is replaced only by a
	 * DATABASE job, and any other job is replaced by the later one.
	 *
	 * @param backupSet backup set to be searched
	 * @return the found backup job, or null if there is none
	 */
	public static ScheduledPeriod findLatestJob(BackupSet2 backupSet)
	{
		ScheduledPeriod result = null;

		Iterator it = backupSet.getScheduledPeriods().iterator();
		while (it.hasNext()) {
			ScheduledPeriod sp = (ScheduledPeriod) it.next();

			if (sp == null) continue;

			// Example: 10:00 FILE then 10:00 DATABASE keeps DATABASE in either order. 10:00
			// DIFFERENTIAL then 10:00 FILE keeps DIFFERENTIAL, and FILE then FILE keeps the
			// second.
			if (result == null || result.startTime > sp.startTime) {
				result = sp;

			} else if (result.startTime == sp.startTime) {
				if (!"DATABASE".equals(result.type)) {
					if ("DATABASE".equals(sp.type)) {
						result = sp;

					} else if (!"DIFFERENTIAL".equals(result.type)) {
						result = sp;
					}
				}
			}

		}

		return result;
	}

	protected void showNextBackupTime()
	{
		String method = "AbstractBSetScheduler.showNextBackupTime";

		ScheduledPeriod nextPeriod = findLatestJob(backupSet);

		// Negative start times are not reported. Example: millis = 5430000 gives 5430 s, shown as
		// 1 hr 30 min 30 sec. A start time already past gives negative parts.
		if (nextPeriod != null && nextPeriod.startTime >= 0) {

			long now = System.currentTimeMillis(), millis = nextPeriod.startTime
				- now;
			StringBuffer buffer = new StringBuffer();

			buffer.append("Next backup will run in ").append(
				Long.toString(millis / 1000 / 60 / 60)).append(" hr ").append(
				Long.toString(millis / 1000 / 60 % 60)).append(" min ").append(
				Long.toString(millis / 1000 % 60)).append(" sec.");

			logMessage(buffer.toString(), method);
		}
	}

	public static String describeBackupSet(BackupSet2 backupSet)
	{
		return "[" + backupSet.getName() + " (" + backupSet.getId() + ")]";
	}

	protected void logMessage(String message, String method)
	{
		// With LogSettings.verbose, the prefix adds the thread name, its hashCode and the method
		// name. Messages are dropped when there is no listener.
		String prefix = "";
		if (LogSettings.verbose) {
			prefix = Thread.currentThread().getName()
				+ "@"
				+ Thread.currentThread().hashCode()
				+ " ["
				+ method
				+ "] ";
		}

		if (outputListener != null)
			outputListener.onMessage(prefix
				+ describeBackupSet(backupSet)
				+ " "
				+ message);
	}

	/**
	 * Same as logMessage, but the text goes to onError.
	 */
	protected void logErrorMessage(String message, String method)
	{
		String prefix = "";
		if (LogSettings.verbose) {
			prefix = Thread.currentThread().getName()
				+ "@"
				+ Thread.currentThread().hashCode()
				+ " ["
				+ method
				+ "] ";
		}

		if (outputListener != null)
			outputListener.onError(prefix
				+ describeBackupSet(backupSet)
				+ " "
				+ message);
	}
}
