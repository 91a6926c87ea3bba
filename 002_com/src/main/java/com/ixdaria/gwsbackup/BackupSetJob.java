package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.IBackupSetEventListener;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.cloudbacko.core.action.BackupActionFactory;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.mapi.BackupCommand;
import com.ixdaria.mapi.BackupJobLog;
import com.ixdaria.mapi.BackupProfile;
import com.ixdaria.mapi.BackupSetTask;
import com.ixdaria.obcs.FileBackupHandler;
import com.ixdaria.obx.core.action.ActionException;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The scheduler of a backup set that runs its jobs: a backup is a child process
 * <code>RunBackupSet APP_HOME SET TYPE SETTING_HOME</code> on this JVM's class path. A job with a
 * stop time is asked to stop (a <code>stop</code> file in the set folder) when its window ends.
 * Manual jobs (server job channel, PVE tools) run the same way, in their own thread. A set of a
 * type that BackupSetTask runs ("Cloud File", ...) is backed up in this JVM to all its destinations,
 * as is a set of a type the backup task dispatcher (BackupActionFactory) has a task for ("FILE", ...):
 * the file backup engine backs up a "FILE" set and refuses the other types; only a set of a type
 * without a task goes to the child. The stop file and the stop time stop a job in this JVM too. A
 * job in this JVM writes what its destinations' events are told to its log
 * (<code>log/SET_ID/JOB.log</code> in the user's settings home), and its thread is named for the
 * server's job channel to list it ({@link #THREAD_TAG}).
 */
public class BackupSetJob extends BackupSetSchedule
{
	/** The start of the name of a thread that runs a backup in this JVM; "[BSetId=ID]" follows. */
	public static final String THREAD_TAG = "[BackupSetJob][RunBackup]";

	/** Writes what the events of a job in this JVM are told to the job's log, and hands it on as the lines of a child job are. */
	private final EventListenerAdapter toJobLog = new EventListenerAdapter()
	{
		public void onEvent2(ObjectEvent e)
		{
			BackupJobLog log = jobLog;
			if (log != null)
			{
				log.info(e.toString());
			}
			log(e.toString());
		}

		public void onEvent3(ObjectEvent e)
		{
			BackupJobLog log = jobLog;
			if (log != null)
			{
				log.warn(e.toString());
			}
			log(e.toString());
		}

		public void onEvent4(ObjectEvent e)
		{
			BackupJobLog log = jobLog;
			if (log != null)
			{
				log.error(e.toString());
			}
			log(e.toString());
		}
	};

	public BackupSetJob(ProjectInfo projectInfo, BackupSet backupSet, BackupSetEvent backupSetEvent)
	{
		super(projectInfo, backupSet, backupSetEvent);
	}

	/**
	 * Takes a manual job of this backup set.
	 *
	 * @return false if the job is for another backup set
	 */
	public boolean runManualJob(JobRequest request)
	{
		String setId = request.getBackupSetID();
		if (setId == null || !setId.equals(getBackupSet().getID()))
		{
			return false;
		}
		String type = (request instanceof CustomJobRequest) ? "Custom" : "Manual";
		AbstractSchedule.StartStop control = new AbstractSchedule.StartStop(type, System.currentTimeMillis(), 0);
		Thread t = new Thread(() -> runBackup(control), "[ManualJob]" + getBackupSet().getName());
		t.setDaemon(true);
		t.start();
		return true;
	}

	@Override
	public synchronized void runBackup(AbstractSchedule.StartStop control)
	{
		BackupSet set = getBackupSet();
		File setFolder = projectInfo.getBSetFolder(set.getID());
		setFolder.mkdirs();
		new File(setFolder, "stop").delete(); // a stale request, removed before the job is listed so that a new one is kept
		// while the job runs in this JVM its thread names it, so the server's job channel lists it (JobManager)
		String threadName = Thread.currentThread().getName();
		Thread.currentThread().setName(THREAD_TAG + "[BSetId=" + set.getID() + "]");
		List<BackupSetEvent> events = new ArrayList<BackupSetEvent>();
		for (AbstractDestination d : set.getDestinationList())
		{
			BackupSetEvent event = new BackupSetEvent(d.getID());
			event.addListener(toJobLog);
			events.add(event);
		}
		try
		{
			if (BackupCommand.handles(set))
			{
				BackupCommand command = new BackupCommand(projectInfo.getUserSettingsHome(), new BackupProfile(false), projectInfo.getLocale());
				BackupSetTask task = command.createTask(set, "FILE", !"Manual".equals(control.type) && !"Custom".equals(control.type), events);
				jobLog = task.getLogger();
				logMessage("Start backup to " + set.getDestinationList().size() + " destination(s)", "runBackup", control.type);
				command.backup(task, new File(setFolder, "stop"), control.stop);
				return;
			}
			jobLog = new BackupJobLog(new File(projectInfo.getUserSettingsHome(), "log" + File.separator + set.getID() + File.separator
				+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log"));
			Thread watcher = BackupCommand.watchStop(new File(setFolder, "stop"), control.stop, set.getName(), () -> events);
			try
			{
				// one destination after another; once the stop request was sent (the watcher ended) the rest are skipped
				for (int i = 0; i < events.size() && watcher.isAlive(); i++)
				{
					for (ActionTask task : new BackupActionFactory(new FileBackupHandler(), set, events.get(i).getDestinationID(), control.type, events, null, null).run())
					{
						logMessage("Backup ended: " + task.getStatus() + (task.getMessage() != null ? " " + task.getMessage() : ""), "runBackup", control.type);
					}
				}
				return;
			}
			catch (ActionException e)
			{
				// no task for the set's type: the child below runs it
			}
			catch (Exception e)
			{
				logMessage("Backup failed: " + e, "runBackup", control.type);
				return;
			}
			finally
			{
				watcher.interrupt();
			}
		}
		finally
		{
			jobLog = null;
			Thread.currentThread().setName(threadName);
		}

		List<String> cmd = new ArrayList<String>();
		cmd.add(ProcessHandle.current().info().command().orElse("java"));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(System.getProperty("cbs.backup.mainClass", "RunBackupSet")); // main class of the backup job
		cmd.add(projectInfo.getAppHome().getAbsolutePath());
		cmd.add(set.getID());
		cmd.add("");
		cmd.add(projectInfo.getProfileHome().getAbsolutePath());

		String jobId = UUID.randomUUID().toString();
		logMessage("Start backup job " + jobId, "runBackup", control.type);
		onEvent(jobId, set.getID(), control, cmd, new JobContext(projectInfo, jobId));

		try
		{
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.redirectErrorStream(true);
			pb.directory(projectInfo.getAppHome());
			Process p = pb.start();
			p.getOutputStream().close();

			Thread stopper = null;
			if (control.stop > 0)
			{
				stopper = new Thread(() -> {
					long wait = control.stop - System.currentTimeMillis();
					try
					{
						if (wait > 0 && p.waitFor(wait, java.util.concurrent.TimeUnit.MILLISECONDS))
						{
							return;
						}
						new File(setFolder, "stop").createNewFile();
						logMessage("Backup window ended, stop requested", "runBackup", control.type);
					}
					catch (Exception e)
					{
						// the job ends by itself
					}
				}, "[BackupWindow]" + set.getName());
				stopper.setDaemon(true);
				stopper.start();
			}

			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = r.readLine()) != null)
				{
					log(line);
				}
			}
			int exit = p.waitFor();
			logMessage("Backup job " + jobId + " ended, exit code " + exit, "runBackup", control.type);
		}
		catch (Exception e)
		{
			logMessage("Backup job " + jobId + " failed to start: " + e.getMessage(), "runBackup", control.type);
		}
	}

	private void log(String line)
	{
		onLog(line);
		if (backupSetEvent != null)
		{
			for (Object l : backupSetEvent.getListeners())
			{
				if (l instanceof IBackupSetEventListener)
				{
					((IBackupSetEventListener) l).onEvent(backupSetEvent, line);
				}
			}
		}
	}
}
