package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.util.TaskExecutor;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obx.core.profile.FileEntry;
import com.ixdaria.obx.ui.AdvancedConfirmController;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.LocalDestination;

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

		default void report(String message, String feature, int type)
		{
			info(message, feature, type);
		}

		default void info(String message)
		{
			log(message);
		}

		default void warn(String message)
		{
			log("[warn] " + message);
		}

		default void error(String message)
		{
			log("[error] " + message);
		}

		/** Stops the restore, logging why. */
		default void setInterrupt(String reason)
		{
			debug(reason);
		}
	}

	public final Options options;
	public final Settings settings;
	public final Log logger;
	/** The temporary block database of the restore, when it keeps one. */
	public BlockDB tempDb = null;
	private RestoreLocation restoreLocation = null;
	private UserProfile profile = null;
	public final RestoreProgressManager progress = new RestoreProgressManager();
	public boolean skipProgressCount = false;
	/** Runs the restore's downloads, as many at once as the options allow. */
	public final TaskExecutor downloadExecutor;
	/** The key to decrypt the backed-up data with; null when it is not encrypted. */
	public KeySource encryption = null;
	/** False when the restore must not read backed-up data (only its index). */
	public boolean readFromSource = true;
	private volatile boolean running = true;

	public FileRestoreSession(RestoreJob restoreJob, AbstractDestination destination, Locale locale, ConfirmHandler confirmHandler, Options options, Settings settings, Log logger)
	{
		super(restoreJob, destination, locale, confirmHandler);
		this.options = options;
		this.settings = settings;
		this.downloadExecutor = new TaskExecutor(options.getRequestCount());
		this.logger = new Log()
		{
			public void debug(String message)
			{
				logger.debug(message);
			}

			public void info(String message, String feature, int type)
			{
				logger.info(message, feature, type);
			}

			public void log(String message)
			{
				logger.log(message);
			}

			public void report(String message, String feature, int type)
			{
				logger.report(message, feature, type);
			}

			public void info(String message)
			{
				logger.info(message);
			}

			public void warn(String message)
			{
				logger.warn(message);
			}

			public void error(String message)
			{
				logger.error(message);
			}

			public void setInterrupt(String reason)
			{
				logger.setInterrupt(reason);
				stop();
			}
		};
	}

	public RestoreLocation getRestoreLocation()
	{
		return restoreLocation;
	}

	public void setRestoreLocation(RestoreLocation restoreLocation)
	{
		this.restoreLocation = restoreLocation;
	}

	public UserProfile getProfile()
	{
		return profile;
	}

	public void setProfile(UserProfile profile)
	{
		this.profile = profile;
	}

	/** Asks the user with the given answer mask; a yes is YES, anything else NO. */
	public AdvancedConfirmController.OPTION confirm(int mask, int type, String[] messages)
	{
		return requestConfirmation(String.valueOf(mask), type, messages) ? AdvancedConfirmController.OPTION.YES : AdvancedConfirmController.OPTION.NO;
	}

	/** Whether the backed-up data is read from a cloud storage rather than a local folder. */
	public boolean isCloudRestore()
	{
		return destination != null && !(destination instanceof LocalDestination);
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
