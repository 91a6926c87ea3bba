package com.ixdaria.mapi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Backs up a backup set to all its destinations: one {@link BackupSetTask} per run, named by its
 * job (the start time, yyyy-MM-dd-HH-mm-ss). Keeps what the tasks share: the user's profile, the
 * locale of the messages, the job statistics and the activity log in the work folder.
 */
public class BackupCommand
{
	private final File workDir;
	private final BackupProfile profile;
	private final Locale locale;
	private final BackupStatsStore statsStore;
	private final ActivityLog activityLog;
	private volatile String currentStep = "";

	public BackupCommand(File workDir, BackupProfile profile, Locale locale)
	{
		this.workDir = workDir;
		this.profile = profile;
		this.locale = locale;
		this.statsStore = new BackupStatsStore(new File(workDir, "stats"));
		this.activityLog = new ActivityLog(new File(workDir, "log" + File.separator + "activity.log"));
	}

	/** Whether the set is of a type that {@link BackupSetTask} backs up to its destinations. */
	public static boolean handles(BackupSet backupSet)
	{
		return "Cloud File".equals(backupSet.getType()) || "Office 365 Exchange Online".equals(backupSet.getType());
	}

	/**
	 * Runs the backup of a task ({@link #createTask}) to the set's destinations and returns when
	 * every destination is done. A stop request ({@link #watchStop}) is sent to the first
	 * destination; the task passes it on to the others.
	 */
	public BackupSetTask backup(BackupSetTask task, File stopFile, long stopTime)
	{
		Thread watcher = watchStop(stopFile, stopTime, task.getBackupSet().getName(), () -> {
			List targets = task.getDestinationEvents();
			return targets.isEmpty() ? List.<BackupSetEvent>of() : List.of(((DestinationTarget) targets.get(0)).getEvent());
		});
		try
		{
			task.run();
		}
		finally
		{
			watcher.interrupt();
		}
		return task;
	}

	/**
	 * Watches for the stop file (the caller removes a stale one before the job is listed): when it appears (by the user) or the stop time
	 * passes (by the scheduler; 0 for none), one interrupt is sent to each of the events. When a
	 * <code>diagnostic</code> file appears beside it, the first event is told the job's status (how
	 * many files the events named so far, the last of them, and the stack of the calling thread, the
	 * job's), which the job's listeners write to its log, and the file is removed.
	 */
	public static Thread watchStop(File stopFile, long stopTime, String name, Supplier<List<BackupSetEvent>> events)
	{
		File diagnostic = new File(stopFile.getParentFile(), "diagnostic");
		Thread job = Thread.currentThread();
		AtomicInteger files = new AtomicInteger();
		AtomicReference<Object> file = new AtomicReference<Object>();
		EventListenerAdapter progress = new EventListenerAdapter()
		{
			public void onSetCurrentFilename(ObjectEvent e)
			{
				files.incrementAndGet();
				file.set(e);
			}
		};
		events.get().forEach(e -> e.addListener(progress));
		Thread watcher = new Thread(() -> {
			try
			{
				do
				{
					Thread.sleep(500);
					if (diagnostic.exists())
					{
						StringBuilder status = new StringBuilder("Status of backup '" + name + "': " + (file.get() != null ? "at file " + files.get()
							+ " (" + file.get() + "), " : "") + "thread '" + job.getName() + "' (" + job.threadId() + ")");
						for (StackTraceElement at : job.getStackTrace())
							status.append("\n\tat ").append(at);
						events.get().stream().limit(1).forEach(e -> e.fireLogInfoEvent(status.toString(), true));
						diagnostic.delete();
					}
				}
				while (!stopFile.exists() && (stopTime <= 0 || System.currentTimeMillis() < stopTime));
			}
			catch (InterruptedException e)
			{
				return;
			}
			for (BackupSetEvent event : events.get())
			{
				if (stopFile.exists())
					event.fireInterruptedByUserEvent("USER");
				else
					event.fireInterruptedBySchedulerEvent("SCHEDULER");
			}
		}, "[BackupStop]" + name);
		watcher.setDaemon(true);
		watcher.start();
		return watcher;
	}

	/**
	 * The task of one run of the set; the events (one per destination, by its ID) tell the job's
	 * listeners what the run does; null: events without listeners.
	 */
	public BackupSetTask createTask(BackupSet backupSet, String backupType, boolean scheduled, List<BackupSetEvent> events)
	{
		long now = System.currentTimeMillis();
		String sessionId = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(now));
		BackupTask.isScheduledBackup = scheduled;
		FileCache cache = new FileCache(new File(workDir, "temp"));
		return new BackupSetTask(this, cache, backupSet, sessionId, backupType, events, "", scheduled, now, new BackupOptions());
	}

	public File getWorkDir() { return workDir; }

	public BackupProfile getProfile() { return profile; }

	public Locale getLocale() { return locale; }

	public BackupStatsStore getStatsStore() { return statsStore; }

	public ActivityLog getActivityLog() { return activityLog; }

	public void setCurrentStep(String step) { this.currentStep = step; }

	public String getCurrentStep() { return currentStep; }

	/** A client edition; the server edition checks other agent versions. */
	public boolean isServerEdition() { return false; }

	/** Whether the user's account allows in-file delta backups. */
	public boolean isDeltaAllowed(BackupSet backupSet) { return true; }
}
