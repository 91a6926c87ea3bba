package com.ixdaria.obx.core.restore.ws;

import com.ixdaria.afc.cloud.obs.ObsManager;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.bset.ws.IJobManager;
import com.ixdaria.obx.core.restore.file.RestoreSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list-and-restore utility that the backup server starts over the job channel: it runs on a
 * thread named <code>[ListRestoreUtility][RunRestore][BSetId=..][DestId=..]</code> (so the job
 * channel lists it as a restore job) and serves the server's listing and restore requests for one
 * backup set and destination until it is stopped. The listing and restore engine it hands the
 * requests to is not part of this program; the utility keeps its place, its thread and its error
 * handling.
 */
public abstract class ListRestoreUtility
{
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
			synchronized (this)
			{
				while (!markedStop)
				{
					wait(1000L);
				}
			}
		}
		catch (Throwable t)
		{
			exitCode = 1;
			error = t;
			printLogger.error(t);
		}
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
