package com.ixdaria.obc;

import java.util.HashSet;
import java.util.List;

/**
 * Counts the Exchange DAG servers that scheduled backup sets cover, for the DAG server quota.
 */
public class DagServerCounter
{
	/**
	 * The distinct servers (first part of each selected path) of the scheduled Exchange DAG sets
	 * in the list, leaving out the set given as exclude (may be null).
	 */
	public static int countDagServers(List sets, BackupSet exclude)
	{
		HashSet servers = new HashSet();
		for (int i = 0; sets != null && i < sets.size(); i++)
		{
			BackupSet set = (BackupSet) sets.get(i);
			if (set == exclude || !set.isScheduleEnabled() || !"Microsoft Exchange Server".equals(set.getProduct())
				|| !com.ixdaria.afc.microsoft.MSExchangeBackupManager.isDAGVersion(set.getVersion()))
				continue;
			List paths = set.getSelectedPaths();
			for (int j = 0; paths != null && j < paths.size(); j++)
			{
				String path = String.valueOf(paths.get(j)).replace('\\', '/');
				while (path.startsWith("/"))
					path = path.substring(1);
				int end = path.indexOf('/');
				servers.add((end < 0 ? path : path.substring(0, end)).toUpperCase());
			}
		}
		return servers.size();
	}
}
