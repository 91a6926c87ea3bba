/*
 * Keeps one manager per backup set ID and runs Hyper-V PowerShell commands that remove, start and
 * checkpoint VMs and remove their checkpoints. Each command runs in a new powershell process
 * through CommandRunner. check turns a non-zero exit code, or any error-stream line, into an
 * IOException that names the step. After removeSnapshot, completeSnapshotRemoval polls the VM
 * status until the merge ends.
 */
package com.ixdaria.obcs;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * The Hyper-V manager of a Run Direct restore: besides the cluster calls of {@link MSHyperVMgr},
 * it removes, starts and snapshots VMs through the Hyper-V PowerShell module.
 */
public class RunDirectVmManager extends MSHyperVMgr
{
	/**
	 * Keyed by backup set ID. Nothing in this class removes entries.
	 */
	private static final Map<String, RunDirectVmManager> instances = new HashMap<String, RunDirectVmManager>();

	private final RestoreJobControl jobControl;

	protected RunDirectVmManager(GeneralEvent event, String backupSetName, RestoreJobControl jobControl)
		throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, MSVMExpt.hyperVNotInstalled
	{
		super(event, backupSetName);
		this.jobControl = jobControl;
	}

	/** The manager of the backup set's restore. */
	public static synchronized RunDirectVmManager getInstance(BackupSet profile, RestoreJobControl obxJobCtrl)
		throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, MSVMExpt.hyperVNotInstalled
	{
		// A later call with the same ID returns the existing manager and ignores the obxJobCtrl
		// passed in.
		RunDirectVmManager m = instances.get(profile.getID());
		if (m == null)
		{
			m = new RunDirectVmManager(new GeneralEvent(), profile.getName(), obxJobCtrl);
			instances.put(profile.getID(), m);
		}
		return m;
	}

	public RestoreJobControl getJobControl()
	{
		return jobControl;
	}

	/** Whether this host is a node of a failover cluster (its cluster service runs). */
	public boolean isCluster() throws IOException, InterruptedException
	{
		HandleProcess hp = powershell("(Get-Service -Name ClusSvc -ErrorAction SilentlyContinue).Status");
		// Output lines are compared whole, so the status must print exactly "Running". A stopped
		// service, or a missing one whose error is silenced, gives false.
		return hp.getOutput().contains("Running");
	}

	public long openCluster(String machineName)
	{
		// Passes a new GeneralEvent to the inherited two-argument openCluster.
		return openCluster(machineName, new GeneralEvent());
	}

	public void removeVm(String vmId) throws IOException, InterruptedException
	{
		check(powershell("Get-VM -Id '" + vmId + "' | Remove-VM -Force"), "remove VM " + vmId);
	}

	public void createSnapshot(String host, String vmId, String name) throws IOException, InterruptedException
	{
		check(powershell(vm(host, vmId) + " | Checkpoint-VM -SnapshotName '" + name + "'"), "snapshot VM " + vmId);
	}

	public void startVm(String host, String vmId) throws IOException, InterruptedException
	{
		check(powershell(vm(host, vmId) + " | Start-VM"), "start VM " + vmId);
	}

	public void removeSnapshot(String host, String vmId, String name) throws IOException, InterruptedException
	{
		check(powershell(vm(host, vmId) + " | Remove-VMSnapshot -Name '" + name + "'"), "remove snapshot of VM " + vmId);
	}

	/** Waits (up to an hour) until Hyper-V has merged the removed snapshot into the disks. */
	public void completeSnapshotRemoval(String host, String vmId) throws IOException, InterruptedException
	{
		// The deadline is 60 * 60 * 1000 = 3,600,000 ms. With a 5-second sleep between polls, that
		// allows at most about 720 checks.
		long end = System.currentTimeMillis() + 60 * 60 * 1000L;
		while (System.currentTimeMillis() < end)
		{
			HandleProcess hp = powershell("(" + vm(host, vmId) + ").Status");
			// The lines are joined, so "Merging" is found anywhere in the printed status. Any
			// other status, or empty output, ends the wait.
			if (!String.join(" ", hp.getOutput()).contains("Merging"))
				return;
			Thread.sleep(5000L);
		}
		throw new IOException("Snapshot of VM " + vmId + " is still being merged");
	}

	private static String vm(String host, String vmId)
	{
		// Builds the VM selector shared by the snapshot, start and status commands. removeVm
		// instead looks up the VM by ID on the local host.
		return "Get-VM -ComputerName '" + host + "' -Id '" + vmId + "'";
	}

	private static HandleProcess powershell(String script) throws IOException, InterruptedException
	{
		// Double quotes are backslash-escaped so the script stays one -Command argument inside the
		// outer quotes. With null env and dir, the environment and working folder are this
		// process's own.
		return CommandRunner.execute("powershell -NoProfile -NonInteractive -Command \"" + script.replace("\"", "\\\"") + "\"",
			null, null);
	}

	private static void check(HandleProcess hp, String what) throws IOException
	{
		Collection<String> err = hp.getErrorOutput();
		// Any error-stream line fails the step even with exit code 0. CommandRunner has already
		// dropped blank lines.
		if (hp.getExitCode() != 0 || !err.isEmpty())
			throw new IOException("Failed to " + what + ". Error = " + String.join(" ", err));
	}
}
