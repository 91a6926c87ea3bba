package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import com.ixdaria.cloudbacko.BareMetalRestoreSteps;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs a Linux bare-metal restore on the recovery host: keeps its state in a temp dir, builds the
 * restore steps from the backup's info files (BareMetalRestoreSteps) and offers the reboot step.
 */
public class RestoreWizard
{
	/** The work area of the restore, and whether the restore creates it. */
	public static class WorkTemp
	{
		private final String device;
		private final boolean isNew;

		WorkTemp(String device, boolean isNew)
		{
			this.device = device;
			this.isNew = isNew;
		}

		public String getDevice()
		{
			return device;
		}

		public boolean isNew()
		{
			return isNew;
		}
	}

	private final File tmpDir;
	private Logger logger;
	private WorkTemp workTemp;
	private final Map<Integer, List<RestoreTask>> tasks = new TreeMap<>();
	private final RestoreStep rebootStep = new RestoreStep("reboot")
	{
		@Override
		public void execute() throws Exception
		{
			DeviceWriter.reboot();
		}
	};

	private RestoreWizard(File tmpDir)
	{
		this.tmpDir = tmpDir;
	}

	public static RestoreWizard create(File tmpDir)
	{
		return new RestoreWizard(tmpDir);
	}

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public void prepare() throws IOException
	{
		boolean isNew = !tmpDir.isDirectory();
		if (!tmpDir.mkdirs() && !tmpDir.isDirectory())
		{
			throw new IOException("Cannot create " + tmpDir);
		}
		workTemp = new WorkTemp(tmpDir.getPath(), isNew);
	}

	public RestoreStep getRebootStep()
	{
		return rebootStep;
	}

	public WorkTemp getWorkTemp()
	{
		return workTemp;
	}

	/**
	 * Plans the backup's disks onto this machine's and returns the steps by key, in run order. With
	 * enabled off, the images are only restored to the working dir.
	 */
	public Map<String, RestoreStep> createRestoreSteps(Map<String, Object> infoSet, boolean enabled, boolean alternate, File workingDir, Object tempDb, ConfirmUi confirmUi, long workSpace, List<String> warnings) throws Exception
	{
		if (logger != null)
		{
			logger.debug("[RestoreWizard] " + (alternate ? "alternate" : "original") + " restore, devices " + (enabled ? "rewritten" : "kept"));
		}
		workingDir.mkdirs();
		BareMetalRestoreSteps built = new BareMetalRestoreSteps(infoSet, enabled, workingDir, confirmUi, workSpace, logger, warnings);
		workTemp = new WorkTemp(built.getWorkArea(), built.isWorkAreaNew());
		Map<String, RestoreStep> steps = new LinkedHashMap<>(built.getSteps());
		tasks.put(0, new ArrayList<>(steps.values()));
		tasks.put(1, new ArrayList<>(List.of(rebootStep)));
		return steps;
	}

	/** The tasks by phase; with copy, a copy the caller may change. */
	public Map<Integer, List<RestoreTask>> getTasks(boolean copy)
	{
		if (!copy)
		{
			return tasks;
		}
		Map<Integer, List<RestoreTask>> m = new TreeMap<>();
		for (Map.Entry<Integer, List<RestoreTask>> e : tasks.entrySet())
		{
			m.put(e.getKey(), new ArrayList<>(e.getValue()));
		}
		return m;
	}

	public void close()
	{
		tasks.clear();
	}
}
