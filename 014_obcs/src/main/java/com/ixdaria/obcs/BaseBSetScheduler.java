package com.ixdaria.obcs;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the database schedulers of a backup set read from an account: the minute-by-minute
 * lookup of AbstractBSetScheduler, each due period handed to runBackup as a BackupJob, the
 * settings of the child JVMs (install dir, bundled JVMs, options, class path) and the log of the
 * setting home.
 */
public abstract class BaseBSetScheduler extends AbstractBSetScheduler
{
	protected final BackupContext context;
	protected final BackupOptions options;
	protected final LogWriter logger;

	/** The application home: the child's working directory and first argument. */
	protected final String installDir;
	protected final File processHandler;
	/** The setting home passed to the child. */
	protected final String configPath;
	/** The bundled JVM and the 32-bit one, relative to installDir; null when absent. */
	protected final String jrePath;
	protected final String jre32Path;
	protected final String jvmOptions = xrsOption;

	protected final BackupIpcThread jobInfo;
	protected final HashMap stoppers;
	protected boolean busyWarned = false;
	protected long lastJobId = 0;

	public BaseBSetScheduler(BackupContext context, BackupSet backupSet, BackupOptions options)
	{
		super(context, options, context.getLogWriter());
		this.context = context;
		this.options = options;
		this.logger = context.getLogWriter();
		this.installDir = baseDir.getAbsolutePath();
		this.processHandler = baseDir.getAbsoluteFile();
		this.configPath = workDir.getAbsolutePath();
		this.jrePath = jvmExecutable;
		this.jre32Path = jreExecutable;
		this.jobInfo = ipcClient;
		this.stoppers = activeStoppers;
	}

	protected abstract void runBackup(BackupJob job);

	protected void runBackup(ScheduledPeriod period)
	{
		runBackup(new BackupJob(period, getBackupName()));
	}

	/**
	 * Ends the lookup loop too: subclasses take stop() for their own workers.
	 */
	public void shutdown()
	{
		super.shutdown();
		super.stop();
	}

	protected boolean isBusy()
	{
		return isRunning();
	}

	/** The class path of the child, absolute under installDir. */
	protected String buildClassPath()
	{
		return installDir + File.separator + binDirPath + File.pathSeparator + installDir + File.separator + obcJarPath
			+ File.pathSeparator + installDir + File.separator + obcLibJarPath;
	}

	protected String buildExtraOptions()
	{
		return libraryPathOption;
	}

	protected void logInfo(String message, String source, String backupSetName)
	{
		logMessage(message, source);
	}

	protected void logError(String message, String source, String backupSetName)
	{
		logErrorMessage(message, source);
	}

	/** A line of a child's output. */
	protected void logInfo(String output, OutputListener listener)
	{
		printOutput(output, listener);
	}

	protected void logError(String error, OutputListener listener)
	{
		printError(error, listener);
	}
}
