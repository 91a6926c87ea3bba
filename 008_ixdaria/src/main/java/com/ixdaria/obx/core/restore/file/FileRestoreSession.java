package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.core.profile.FileEntry;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A running restore of files: the source set, with the restore's options, its settings (backup
 * job, selected paths, temporary folder), its log and its progress.
 */
public class FileRestoreSession extends RestoreFileSourceSet
{
	/** How the restore runs. */
	public static class Options
	{
		private final int requestCount;

		public Options(int requestCount)
		{
			this.requestCount = requestCount;
		}

		/** How many files are restored at the same time. */
		public int getRequestCount()
		{
			return requestCount;
		}
	}

	/** What is restored: the backup job and the selected paths (a folder selects all under it). */
	public static class Settings
	{
		private final String backupJob;
		private final File tempWorkingDir;
		private final List<String> selected = new ArrayList<String>();

		public Settings(String backupJob, File tempWorkingDir, List<String> selected)
		{
			this.backupJob = backupJob;
			this.tempWorkingDir = tempWorkingDir;
			this.selected.addAll(selected);
		}

		public String getBackupJob()
		{
			return backupJob;
		}

		public File getTempWorkingDir()
		{
			return tempWorkingDir;
		}

		public boolean isSelected(FileEntry entry)
		{
			for (String s : selected)
			{
				if (RestoreJob.isUnder(entry.getFilePath(), s))
					return true;
			}
			return false;
		}
	}

	/** The restore's log. */
	public interface Log
	{
		void debug(String message);

		void info(String message, String feature, int type);

		void log(String message);
	}

	public final Options options;
	public final Settings settings;
	public final Log logger;
	public final RestoreProgressManager progress = new RestoreProgressManager();
	public boolean skipProgressCount = false;
	private volatile boolean running = true;

	public FileRestoreSession(RestoreJob restoreJob, AbstractDestination destination, Locale locale, ConfirmHandler confirmHandler, Options options, Settings settings, Log logger)
	{
		super(restoreJob, destination, locale, confirmHandler);
		this.options = options;
		this.settings = settings;
		this.logger = logger;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void stop()
	{
		running = false;
	}
}
