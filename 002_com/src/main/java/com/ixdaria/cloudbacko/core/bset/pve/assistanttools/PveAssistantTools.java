package com.ixdaria.cloudbacko.core.bset.pve.assistanttools;

import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obx.core.bset.pve.ws.entity.json.PveRunBackupJob;
import com.ixdaria.obx.core.bset.pve.ws.entity.json.PveRunCustomJob;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program run as the Proxmox VE assistant tools: it is ready once the Proxmox VE tools
 * (<code>pvesh</code>) are installed on this node, takes job requests dropped as JSON files in
 * <code>APP_HOME/pve/jobs</code> (<code>{"Type":"Backup"|"Custom","BSetID":...}</code>), and
 * blocks scheduled jobs of a set while one of its requested jobs runs. The Proxmox VE host is not
 * part of this program.
 */
public abstract class PveAssistantTools implements Runnable
{
	private static final long POLL = 5000L;

	private final PveAssistantToolsSettings settings;

	private final File jobsDir;

	private final Map<String, String> runningJobs = new ConcurrentHashMap<String, String>();

	private volatile boolean stopped = false;

	public PveAssistantTools(PveAssistantToolsSettings settings, File fAppHome)
	{
		this.settings = settings;
		this.jobsDir = new File(new File(fAppHome, "pve"), "jobs");
	}

	protected abstract void onStopRequested();

	protected abstract void onWakeUpRequested();

	protected abstract void runBackupJob(String sBackupSetId, PveRunBackupJob request) throws Exception;

	protected abstract void runCustomJob(String sBackupSetId, PveRunCustomJob request) throws Exception;

	/**
	 * Throws if this node cannot run the tools.
	 */
	public void checkReady() throws Exception
	{
		if (!new File("/usr/bin/pvesh").exists())
		{
			throw new Exception("Proxmox VE tools not found on " + (settings.getHost().isEmpty() ? "this node" : settings.getHost()));
		}
	}

	@Override
	public void run()
	{
		jobsDir.mkdirs();
		while (!stopped)
		{
			File[] files = jobsDir.listFiles((d, n) -> n.endsWith(".json"));
			if (files != null)
			{
				for (File f : files)
				{
					handle(f);
				}
			}
			synchronized (this)
			{
				try
				{
					wait(POLL);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	private void handle(File f)
	{
		try
		{
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			f.delete();
			String type = o.optString("Type", "");
			String setId = o.optString("BSetID", "");
			if ("Stop".equals(type))
			{
				onStopRequested();
			}
			else if ("WakeUp".equals(type))
			{
				onWakeUpRequested();
			}
			else if ("Custom".equals(type))
			{
				runCustomJob(setId, new PveRunCustomJob(o));
			}
			else
			{
				runBackupJob(setId, new PveRunBackupJob(o));
			}
		}
		catch (Exception e)
		{
			System.out.println("[PveAssistantTools] " + f.getName() + ": " + e.getMessage());
			f.delete();
		}
	}

	/**
	 * A scheduled job of a set is blocked while a requested job of the set runs.
	 */
	public boolean isJobBlocked(BackupSet backupSet, String sLocalTimeQuickLookup)
	{
		return backupSet != null && runningJobs.containsValue(backupSet.getID());
	}

	public void onJobStarted(String sJobId, String sBackupSetId, Object jobObject, List<String> listSelectedSet, JobContext context)
	{
		if (sJobId != null && sBackupSetId != null)
		{
			runningJobs.put(sJobId, sBackupSetId);
		}
	}

	/**
	 * A job event; an "ended" event frees the set.
	 */
	public void onJobEvent(String sBackupSetId, String sMessage)
	{
		if (sMessage != null && sMessage.contains("ended"))
		{
			runningJobs.values().removeIf(v -> v.equals(sBackupSetId));
		}
	}

	public void stop()
	{
		stopped = true;
		synchronized (this)
		{
			notifyAll();
		}
	}

	public void cleanup()
	{
		runningJobs.clear();
	}
}
