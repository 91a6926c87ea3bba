package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The account's VMware quota (VMWARE_QUOTA of the profile) for a VMware set: how many VMs a job
 * may back up, to the backup server and to the local copy alike.
 */
public class FileSystemQuotaCalculator
{
	private final int quota;

	public FileSystemQuotaCalculator(AppConfig appConfig, BackupSet backupSet)
	{
		quota = appConfig.getBackupSetList().getProfileSetting2();
	}

	/**
	 * The VMs the set selects, by the last segment of each selected path (the VM's uuid), once
	 * each, in the set's order.
	 */
	public ArrayList listVmNames(BackupSet backupSet)
	{
		ArrayList names = new ArrayList();
		for (Iterator it = backupSet.getSelectedPaths().iterator(); it.hasNext();)
		{
			String name = Snapshot.getBaseName(it.next().toString());
			if (name.length() > 0 && !names.contains(name)) names.add(name);
		}
		return names;
	}

	public int getRemainingQuota()
	{
		return quota;
	}

	public int getLocalLimit()
	{
		return quota;
	}

	public int getRemoteLimit()
	{
		return quota;
	}
}
