/*
 * Holds the VMs started together from one backup set and performs per-VM teardown. The VM list is
 * a copy of the constructor argument, and the redirector drops a group once that list is empty.
 * removeVm takes the VM out of Hyper-V, destroys its cluster group on a cluster, then closes and
 * cleans up each RedirectFile and returns their paths. resumeVm delegates to the VmInstance. Both
 * methods obtain their manager from RunDirectVmManager.getInstance for the group's backup set.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

import java.io.IOException;
import java.util.ArrayList;

public class RunDirectVmGroup
{
	private BackupSet profile;
	
	private ArrayList<VmInstance> vms;

	public RunDirectVmGroup(BackupSet profile, ArrayList<VmInstance> vms)
	{
		this.profile = profile;
		// Copied so later changes to the caller's list do not affect the group.
		this.vms = new ArrayList<VmInstance>(vms);
	}

	public ArrayList<VmInstance> getVms()
	{
		// Returns the live list; RunDirectRedirector removes VMs from it directly.
		return vms;
	}

	public BackupSet getProfile()
	{
		return profile;
	}

	public ArrayList<String> removeVm(VmInstance vm, RestoreJobControl obxJobCtrl) throws MSVMExpt, IOException, InterruptedException
	{
		ArrayList<String> paths = new ArrayList<String>();
		RunDirectVmManager vmManager = RunDirectVmManager.getInstance(profile, obxJobCtrl);

		// With a null obxJobCtrl the messages are skipped but the removal still runs.
		if (obxJobCtrl != null)
		{
			String msg = ObcRes.messages.getMessage("HYPERV_REMOVE_VM", vm.getDisplayName());
			obxJobCtrl.listener.logInfo(msg);
			obxJobCtrl.listener.postMessage(msg, "", 0);
		}

		vmManager.removeVm(vm.getVmId());

		boolean bDestroyClusterGroup = vmManager.isCluster();
		if (bDestroyClusterGroup)
		{
			long connection = vmManager.openCluster(SystemInfo.getLocalhostName());

			try
			{
				MSClusterManager$ClusterGroup g = vmManager.getClusterGroup(vm.getVmId());
				
				if (obxJobCtrl != null)
				{
					obxJobCtrl.listener.logInfo(ObcRes.messages.getMessage("DESTROY_CLUSTER_GROUP", g.getName()));
					obxJobCtrl.listener.postMessage(ObcRes.messages.getMessage("DESTROY_CLUSTER_GROUP", g.getName()), "", 0);
				}
				
				vmManager.destroyClusterGroup(connection, g);
			}
			finally
			{
				// The cluster connection is closed even if destroying the group fails.
				vmManager.closeCluster(connection);
			}
		}

		// Each file is closed before cleanup, and its path is collected for the caller to
		// unregister and delete.
		for (RedirectFile rf : vm.getRedirectFiles())
		{
			rf.close();
			rf.cleanup();
			paths.add(rf.getPath());
		}

		return paths;
	}

	public boolean resumeVm(VmInstance instance, RestoreJobControl obxJobCtrl, ArrayList<RedirectFile> files, String vmNameOrGUID) throws MSVMExpt
	{
		RunDirectVmManager vmManager = RunDirectVmManager.getInstance(profile, obxJobCtrl);
		boolean resumed = instance.resume(vmManager, obxJobCtrl, files, vmNameOrGUID);
		// Removed whether or not the resume succeeded; on failure the caller goes on to remove the
		// VM.
		vms.remove(instance);
		return resumed;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Groups are equal when their backup sets are equal and their VM lists hold equal VMs in
		// the same order; vmGroups.remove relies on this.
		if (!(obj instanceof RunDirectVmGroup))
			return false;
		
		return profile.equals(((RunDirectVmGroup) obj).getProfile()) &&
				vms.equals(((RunDirectVmGroup) obj).getVms());
	}
}
