package com.ixdaria.obx.util.restoredrill;

import com.ixdaria.afc.cloud.IConstant;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.PooledDestination;

/**
 * Rules and notices shared by restore drill managers.
 */
public class RestoreDrillUtil
{
	/**
	 * A client runs drills of destinations it can read directly: local folders, and pools made
	 * only of them.
	 */
	public static boolean isDestinationSupported(BackupSet bset, AbstractDestination dest)
	{
		if (bset == null || dest == null)
		{
			return false;
		}
		if (dest instanceof PooledDestination)
		{
			for (AbstractDestination d : ((PooledDestination) dest).getDestinationList())
			{
				if (!isDestinationSupported(bset, d))
				{
					return false;
				}
			}
			return !((PooledDestination) dest).getDestinationList().isEmpty();
		}
		return IConstant.Cloud.parse(dest.getType()) == IConstant.Cloud.Local;
	}

	/**
	 * Tells (on standard output, which the services log) that a drill ended.
	 */
	public static void notifyJobEnded(String sProfileName, String sBackupSetID, String sDestID, String sStartTime, EndStatus eStatus)
	{
		System.out.println("[RestoreDrill] profile=" + sProfileName + " backupSet=" + sBackupSetID + " destination=" + sDestID + " start=" + sStartTime
				+ " status=" + eStatus);
	}
}
