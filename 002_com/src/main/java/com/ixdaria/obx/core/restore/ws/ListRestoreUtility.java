package com.ixdaria.obx.core.restore.ws;

import com.ixdaria.afc.bfs.cloud.CloudDestinations;
import com.ixdaria.afc.cloud.obs.ObsManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obcs.sch.restoredrill.ClientRestoreDrillTask;
import com.ixdaria.obx.core.bset.ws.IJobManager;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreSource;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The list-and-restore utility that the backup server starts over the job channel: on a thread named
 * <code>[ListRestoreUtility][RunRestore][BSetId=..][DestId=..]</code> (so the job channel lists it as a
 * restore job) it restores the backup set from the destination (none: the set's first) into the work
 * folder through the restore engine of the restore drill, lists the backed-up paths it restored in
 * {@link #LIST_FILE} there, and stops.
 */
public abstract class ListRestoreUtility
{
	/**
	 * The file in the work folder that lists the paths restored, one a line.
	 */
	public static final String LIST_FILE = "restored.txt";

	protected final ObsManager obsManager;

	protected final IJobManager jobManager;

	protected final ProjectInfo projectInfo;

	protected final RestoreSource source;

	protected final String bSetId;

	protected final String destId;

	protected final String gwsDocCopyDestId;

	protected final String mode;

	protected final String workDir;

	protected final String host;

	protected final String port;

	protected final boolean secure;

	/**
	 * Errors of the last run, as handleError kept them.
	 */
	protected final List<Throwable> readOnlyErrors = Collections.synchronizedList(new ArrayList<Throwable>());

	private final DebugLogger printLogger = new DebugLogger();

	private volatile boolean markedStop = false;

	private Thread thread = null;

	public ListRestoreUtility(ObsManager obsManager, IJobManager jobManager, ProjectInfo projectInfo, RestoreSource source, String bSetId,
			String destId, String gwsDocCopyDestId, String mode, String workDir, String host, String port, boolean secure)
	{
		this.obsManager = obsManager;
		this.jobManager = jobManager;
		this.projectInfo = projectInfo;
		this.source = source;
		this.bSetId = bSetId;
		this.destId = destId;
		this.gwsDocCopyDestId = gwsDocCopyDestId;
		this.mode = mode;
		this.workDir = workDir;
		this.host = host;
		this.port = port;
		this.secure = secure;
	}

	public String getUtilName()
	{
		return "ListRestoreUtility[" + mode + "][" + bSetId + "/" + destId + "]";
	}

	public DebugLogger getPrintLogger()
	{
		return printLogger;
	}

	public List<Throwable> getErrors()
	{
		return readOnlyErrors;
	}

	public synchronized void start()
	{
		if (thread != null)
		{
			return;
		}
		thread = new Thread(this::runRestore, "[ListRestoreUtility][RunRestore][BSetId=" + bSetId + "][DestId=" + destId + "]");
		thread.setDaemon(true);
		thread.start();
	}

	private void runRestore()
	{
		long exitCode = 0;
		Throwable error = null;
		try
		{
			BackupSet set = source.getBackupSet();
			File to = new File(workDir);
			File work = Files.createTempDirectory(Files.createDirectories(to.toPath()), ".restore").toFile();
			try
			{
				File index = new File(work, "index.db");
				try (InputStream in = new CloudDestinations(set).getStorage(destId).getInputStream(bSetId + "/index/index.db"))
				{
					Files.copy(in, index.toPath());
				}
				FileRestoreSession.Log log = new FileRestoreSession.Log()
				{
					public void debug(String m) { }
					public void info(String m, String f, int t) { }
					public void log(String m) { }
					public void error(String m) { printLogger.error(new IOException(m)); }
				};
				// a path once, though the engine may make a file's task again after its cache let it go
				Set<String> restored = new LinkedHashSet<String>();
				for (RestoreFileSetTask t : ClientRestoreDrillTask.restoreFromIndex(set, index, to, work, log, this::isMarkedStop))
				{
					if (t.getError() != null)
						printLogger.error(t.getError());
					else if (t.getRestoreFile().isFile())
						restored.add(t.getBackupFile().getFullPath());
				}
				Files.write(new File(to, LIST_FILE).toPath(), restored);
			}
			finally
			{
				FileUtil.deleteTree(work);
			}
			exitCode = printLogger.hasErrors() ? 1 : 0;
		}
		catch (Throwable t)
		{
			exitCode = 1;
			error = t;
			printLogger.error(t);
		}
		markStop();
		handleError(exitCode, error);
		if (forceClearErrorAfterHandleError())
		{
			readOnlyErrors.clear();
		}
	}

	public void markStop()
	{
		markedStop = true;
		synchronized (this)
		{
			notifyAll();
		}
	}

	public boolean isMarkedStop()
	{
		return markedStop;
	}

	/**
	 * Stops the utility and waits (at most 10 s) for its thread to end.
	 */
	public void stop()
	{
		markStop();
		Thread t;
		synchronized (this)
		{
			t = thread;
		}
		if (t != null && t != Thread.currentThread())
		{
			try
			{
				t.join(10000L);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Called when the run ends, with its exit code and the error that ended it (or null).
	 */
	protected void handleError(long exitCode, Throwable e)
	{
		if (e != null)
		{
			readOnlyErrors.add(e);
		}
	}

	/**
	 * Whether the errors are dropped after handleError.
	 */
	protected boolean forceClearErrorAfterHandleError()
	{
		return true;
	}

	/**
	 * Keeps the errors a run logs.
	 */
	public static class DebugLogger
	{
		private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

		public void error(Throwable t)
		{
			errors.add(t);
		}

		public boolean hasErrors()
		{
			return !errors.isEmpty();
		}

		public List<Throwable> errors()
		{
			synchronized (errors)
			{
				return new ArrayList<Throwable>(errors);
			}
		}
	}
}
