/*
 * Drives one backup set on a periodic timer: each doAction call picks a ScheduledRun, which is a
 * one-off server-initiated run, the set's initial run on the first call, or its current run, and
 * hands it to the subclass's runStartStop to launch. The constructor finds the bundled java
 * launchers and the bin directory that the classpath and library path are built from. A
 * BackupIpcThread over the set's IPC directory tells whether a backup is running and who started
 * it, and stop() uses it to ask a scheduler-started backup to end. The stoppers map is shared with
 * BackupSetListener and BackupStopperThread, which enforce the end time of runs that have one.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import com.ixdaria.afc.util.PeriodicTask;

/**
 * Base class for all backup set scheduler implementations.
 * Defines the skeleton code for preparing and running a backup set.
 * 
 * Subclasses should implement the runStartStop method.
 * 
 * @see BasicBackupSetScheduler
 */
public abstract class AbstractBackupSetScheduler extends PeriodicTask {
	/**
	 * Read once at class load; only the text true, in any case, turns on the extra console and log
	 * tracing.
	 */
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.sch.GenericScheduler.debug"));
	
	public static final String javaVendor = System.getProperty("java.vendor");
	
	public static final String javaVersion = System.getProperty("java.version");
	/**
	 * Plain prefix tests, so version 1.4.2 sets isJava14 and 1.3.1 sets isJava13; the legacy
	 * launch branch picks its heap option from isJava14.
	 */
	public static final boolean isJava13 = javaVersion.startsWith("1.3");
	public static final boolean isJava14 = javaVersion.startsWith("1.4");
	
	/**
	 * Fills one slot in the child JVM options; when Settings.disableXrs is set, a dummy system
	 * property takes the place of -Xrs so the argument array keeps the same shape.
	 */
	public static final String rsOption = Settings.disableXrs ? "-DdummyXrs=dummyXrs" : "-Xrs";

	/**
	 * Paths relative to appDir, or null when no launcher was found; a null jvmPath sends the
	 * subclass to the launch branches that call plain java.
	 */
	protected String jvmPath;
	protected String jrePath;
	
	protected AppEnvironment env;
	
	protected Logger logger;
	
	protected String appDir;
	/** Application data directory */
	protected String dataDir;
	protected File binDir;
	
	/** ms since 1970 */
	protected long lastStartTime = 0;

	protected Job backupSet;
	protected BackupIpcThread ipc;
	protected String ipcId = Settings.getIpcId();

	/**
	 * firstRun makes the first doAction use the set's initial run; lastStartStop holds the
	 * startTime of the last launched run so a fixed-interval slot is not launched twice.
	 */
	protected boolean firstRun = true;
	protected long lastStartStop = 0;
	
	/** Map of Sleeper objects keyed by the listener of the backup job. */
	protected HashMap stoppers = new HashMap();
	
	/**
	 * The previous iteration was skipped due to an existing, currently running
	 * backup set job. This will prevent the scheduler from spewing the skip
	 * message every minute. Instead, the scheduler will spew the message once,
	 * and continue to be quiet unless the backup set is no longer running.
	 */
	protected boolean skipLogged = false;

	/**
	 * Picks the directory searched for the secondary launcher that sets jrePath.
	 */
	public static String jvmDir = Settings.useJvm32 ? "jvm32" : "jre32";
	
	public AbstractBackupSetScheduler(AppEnvironment env, Job backupSet, Logger logger) {
		// The period handed to PeriodicTask is 60000 ms, one minute.
		super(60000);
		
		this.env = env;
		
		this.backupSet = backupSet;
		
		this.logger = logger;
		
		this.ipc = new BackupIpcThread(backupSet.getIpcDir(), true, logger);
		
		this.appDir = env.getAppHome().getAbsolutePath();
		this.dataDir = env.getDataHome().getAbsolutePath();
		
		this.binDir = new File(this.appDir, "bin");
		
		// Search order is the first file ending in JW.EXE in any case, then java, javaw.exe and
		// java.exe; listFiles returns null for a missing directory, which falls through to the
		// existence checks, and if all fail jvmPath stays null.
		File jvmBinDir = new File(this.appDir + File.separator + "jvm" + File.separator + "bin");
		File[] files = jvmBinDir.listFiles(new JvmLauncherFilter(this));
		if (files != null && files.length > 0) {
			this.jvmPath = "jvm" + File.separator + "bin" + File.separator + files[0].getName();
		}
		else if ((new File(jvmBinDir, "java")).exists()) {
			this.jvmPath = "jvm" + File.separator + "bin" + File.separator + "java";
		}
		else if ((new File(jvmBinDir, "javaw.exe")).exists()) {
			this.jvmPath = "jvm" + File.separator + "bin" + File.separator + "javaw.exe";
		}
		else if ((new File(jvmBinDir, "java.exe")).exists()) {
			this.jvmPath = "jvm" + File.separator + "bin" + File.separator + "java.exe";
		}
		
		// Same search under jvmDir, filling jrePath.
		File jreDir = new File(this.appDir + File.separator + jvmDir + File.separator + "bin");
		File[] files2 = jreDir.listFiles(new JreLauncherFilter(this));
		if (files2 != null && files2.length > 0) {
			this.jrePath = jvmDir + File.separator + "bin" + File.separator + files2[0].getName();
		}
		else if ((new File(jreDir, "java")).exists()) {
			this.jrePath = jvmDir + File.separator + "bin" + File.separator + "java";
		}
		else if ((new File(jreDir, "javaw.exe")).exists()) {
			this.jrePath = jvmDir + File.separator + "bin" + File.separator + "javaw.exe";
		}
		else if ((new File(jreDir, "java.exe")).exists()) {
			this.jrePath = jvmDir + File.separator + "bin" + File.separator + "java.exe";
		}
	}
	
	/**
	 * Joins bin, bin/obc.jar and bin/obc-lib.jar with the platform path separator; with bin at
	 * /opt/app/bin on Unix this gives /opt/app/bin:/opt/app/bin/obc.jar:/opt/app/bin/obc-lib.jar.
	 */
	protected String getClassPath() {
		String binPath = this.binDir.getAbsolutePath();
		StringBuffer sb = new StringBuffer(binPath)
			.append(File.pathSeparator)
			.append(binPath)
			.append(File.separator)
			.append("obc.jar")
			.append(File.pathSeparator)
			.append(binPath)
			.append(File.separator)
			.append("obc-lib.jar");
		return sb.toString();
	}
	
	/**
	 * The second entry is the relative path lib, so it resolves against the child process's
	 * working directory, not appDir.
	 */
	protected String getLibraryPathOption() {
		String binPath = this.binDir.getAbsolutePath();
		StringBuffer sb = new StringBuffer("-Djava.library.path=")
			.append(binPath)
			.append(File.pathSeparator)
			.append("lib");
		return sb.toString();
	}
	
	public void refreshNextBackupTime() {
		showNextBackupTime();
	}

	/**
	 * Runs on each timer tick. The initiate flag wins over everything and is cleared once
	 * consumed, so a server-initiated run fires once; otherwise the first call uses the initial
	 * run and later calls the current run. A null run means nothing is due, and runStartStop is
	 * not called.
	 */
	public void doAction() {
		String me = "AbstractBSetScheduler.doAction";
		ScheduledRun startStop;
		String timestamp = null;
		
		if (debug) {
			logInfo("", me, this.backupSet.getName());
		}
		
		if (this.backupSet.isInitiateBackup()) {
			if (debug) {
				logInfo("Initiate backup", me, "");
			}
			
			long now = System.currentTimeMillis();
			// A single-host run uses the current time formatted by DateFormatter as its timestamp.
			timestamp = DateFormatter.format(now);

			// A multiple host backup set takes the timestamp of its generated job
			if (this.backupSet.isMultipleHostBackupSet()) {
				if (debug) {
					logInfo("is MultipleHostBackupSet", me, this.backupSet.getJobTag());
				}
				
				timestamp = this.backupSet.getGeneratedJob().getTimestamp(); 
				
				// A generated timestamp that is empty or does not parse as yyyy-MM-dd-HH-mm-ss is
				// taken as no generated job; the flag is cleared so the request is dropped rather
				// than retried on every tick.
				if ("".equals(timestamp) || !isValidTimestamp(timestamp)) {
					logger.info("Unable to run Initiate Backup because no backup job are generated");		
					this.backupSet.setInitiateBackup(false);
					return;
				}
			}

			if (debug) {
				logInfo("BackupJob", me, timestamp);
			}
			
			// runStartStop matches the name Initiate Backup to apply its already-running skip; the
			// start time is now, so the run is due at once.
			startStop = new ScheduledRun(
					Long.toString(now),
					"Initiate Backup",
					now,
					-1,
					timestamp,
					getBackupSetName(),
					false,
					false
				);
			
			this.backupSet.setInitiateBackup(false);
		}
		else if (this.firstRun) {
			startStop = this.backupSet.getInitialStartStop();
						
			this.firstRun = false;
		}
		else {
			startStop = this.backupSet.getCurrentStartStop();
		}
		
		if (debug) {
		logInfo(new StringBuffer("startstop ")
				.append((startStop == null) ? "null" : startStop.name)
				.toString(), me, this.backupSet.getJobTag());
		}
		if (startStop != null) {
			runStartStop(startStop);
		}
	}
	
	/**
	 * Only a backup whose IPC runner is SCHEDULER is asked to stop; waking every sleeper lets
	 * pending stopper threads finish now instead of waiting out their timeouts.
	 */
	public void stop() {
		if (isBackupRunning()) {
			requestStop();
		}
		for (Iterator itr = this.stoppers.values().iterator(); itr.hasNext();) {
			((Sleeper) itr.next()).wakeUp();
		}
		
		super.stop();
	}
	
	/**
	 * Writes the stop request up to 10 times, sleeping 2 seconds after each, so it gives up after
	 * about 20 seconds if the IPC still reports running; an exception resets the IPC state and
	 * does not count as an attempt.
	 */
	protected void requestStop() {
		int i = 0;
		while (ipc.isRunning() && i < 10) {
			try {
				if (debug) {
					System.out.println("bsIpc setStop");
				}
				ipc.setStop("SCHEDULER");
				Thread.sleep(2000);
				i++;
			}
			catch (Exception e) {
				ipc.reset();
			}
		}
	}
	
	/**
	 * True only when a backup is running and its recorded runner is SCHEDULER, so backups started
	 * another way are left alone; a failure reading the runner is logged and reported as not
	 * running.
	 */
	protected boolean isBackupRunning() {
		if (!ipc.isRunning()) {
			return false;
		}
		
		try {
			return "SCHEDULER"
				.equals(ipc.getRunner());
		}
		catch (IOException ioex) {
			logError(
				new StringBuffer("Failed to get running IPC status.")
					.append(" Path = \"")
					.append(ipc.getFile().getAbsolutePath())
					.append("\".")
					.append(" Reason = \"")
					.append(ioex.getMessage())
					.append("\".")
					.toString(),
				"AbstractBSetScheduler.isScheduleBackupJobRunning",
				""
			);
			
			return false;
		}
	}
	
	protected String getBackupSetName() {
		return (this.backupSet != null) ? this.backupSet.getBackupSetName() : "";
	}
	
	protected abstract void runStartStop(ScheduledRun startStop);
	
	public void setBackupSet(Job backupSet) {
		this.backupSet = backupSet;
		showNextBackupTime();
	}
	
	public Job getBackupSet() {
		return this.backupSet;
	}
	
	protected boolean isIpcRunning() {
		return ipc.isRunning();
	}
	
	protected void writeOutput(String output, Logger logger) {
		if (output == null) {
			return;
		}
		
		String out = "[OBM.OutputStream] " + output;
		if (logger != null) {
			logger.info(out);
		}
	}
	
	protected void writeError(String error, Logger logger) {
		if (error == null) {
			return;
		}
		
		String err = "[OBM.ErrorStream] " + error;
		if (logger != null) {
			logger.error(err);
		}
	}
	
	/**
	 * Returns the run with the smallest startTime, skipping null entries, or null when there are
	 * none. On a tie a DATABASE run is kept, a DIFFERENTIAL run gives way only to DATABASE, and
	 * any other type gives way to the later entry. For example FILE, DIFFERENTIAL, DATABASE at the
	 * same time ends with DATABASE, while DATABASE then FILE keeps DATABASE.
	 */
	public ScheduledRun getNextStartStop(Job backupSet) {
		String me = "AbstractBSetScheduler.getNextStartStop";
		ScheduledRun closestStartStop = null;
		for (Iterator itr = backupSet.getStartStops().iterator(); itr.hasNext();) {
			ScheduledRun thisStartStop = (ScheduledRun) itr.next();
			if (thisStartStop == null) {
				continue;
			}
			if (debug) {
			logInfo(new StringBuffer("closestStartStop Start: ")
					.append((closestStartStop == null) ? "Null" : closestStartStop.timeText)
					.toString(), me, backupSet.getJobTag());
			logInfo(new StringBuffer("thisStartStop Start: ")
					.append((thisStartStop == null) ? "Null" : thisStartStop.timeText)
					.toString(), me, backupSet.getJobTag());
			}
			if (closestStartStop == null || closestStartStop.startTime > thisStartStop.startTime) {
				if (debug) {
				logInfo("closestStartStop.lStart > thisStartStop.lStart", me, backupSet.getJobTag());
				}
				if (debug) {
				logInfo(new StringBuffer("closestStartStop change to: ")
						.append(thisStartStop.timeText)
						.toString(), me, backupSet.getJobTag());
				}
				closestStartStop = thisStartStop;
			}
			else if (closestStartStop.startTime == thisStartStop.startTime) {
				if ("DATABASE".equals(closestStartStop.type)) {
					// The current closest object is a database backup.
					// It should have the highest priority.
					continue;
				}
				else if ("DIFFERENTIAL".equals(closestStartStop.type)) {
					if ("DATABASE".equals(thisStartStop.type)) {
						// Database backup should have highest priority.
						closestStartStop = thisStartStop;
					}
				}
				else {
					closestStartStop = thisStartStop;
				}
			}
		}
		
		return closestStartStop;
		
	}
	
	protected void showNextBackupTime() {
		String me = "AbstractBSetScheduler.showNextBackupTime";
		ScheduledRun closestStartStop = getNextStartStop(this.backupSet);
		// A negative startTime marks a run with no next time, so nothing is logged.
		if (closestStartStop == null || closestStartStop.startTime < 0) {
			return;
		}
		long now = System.currentTimeMillis();
		// Splits the wait into hours, minutes and seconds: 5,430,000 ms is 5430 s, logged as 1 hr
		// 30 min 30 sec. A start time already past gives negative parts.
		long diff = closestStartStop.startTime - now;
		logInfo(
			new StringBuffer("Next backup will run in ")
				.append(Long.toString(diff / 1000 / 60 / 60))
				.append(" hr ")
				.append(Long.toString(diff / 1000 / 60 % 60))
				.append(" min ")
				.append(Long.toString(diff / 1000 % 60))
				.append(" sec.")
				.toString(),
			me,
			""
		);
	}
	
	/**
	 * Produces [name (id)], the prefix on every log line from this scheduler.
	 */
	public static String describeBackupSet(Job backupSet) {
		return new StringBuffer("[")
			.append(backupSet.getName())
			.append(" (")
			.append(backupSet.getId())
			.append(")")
			.append("]")
			.toString();
	}
	
	/**
	 * The line holds an optional thread name@hash [method] prefix when DebugLog.enabled, then the
	 * set description, then [job] unless job is empty, then the message.
	 */
	protected void logInfo(String msg, String me, String job) {
		String _me = "";
		job = "".equals(job) ? "" : "[" + job + "]";
		if (DebugLog.enabled) {
			_me = Thread.currentThread().getName() + "@" + Thread.currentThread().hashCode()
				+ " [" + me + "] ";
		}
		if (this.logger != null) {
			this.logger.info(_me + describeBackupSet(this.backupSet) + " " + job + " " + msg);
		}
	}
	
	/**
	 * Same format as logInfo, written at error level.
	 */
	protected void logError(String msg, String me, String job) {
		String _me = "";
		job = "".equals(job) ? "" : "[" + job + "]";
		if (DebugLog.enabled) {
			_me = Thread.currentThread().getName() + "@" + Thread.currentThread().hashCode()
				+ " [" + me + "] ";
		}
		if (this.logger != null) {
			this.logger.error(_me + describeBackupSet(this.backupSet) + " " + job + " " + msg);
		}
	}
	
	/**
	 * Valid only when DateFormatter.parse accepts the yyyy-MM-dd-HH-mm-ss pattern; a null result
	 * means it did not.
	 */
	private boolean isValidTimestamp(String ts) {
		if( DateFormatter.parse(ts,"yyyy-MM-dd-HH-mm-ss") == null)
			return false;
		
		return true;
			
	}
}
