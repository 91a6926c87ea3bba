package com.ixdaria.obx.cxp.obs;

/**
 * Backup user facts as the backup server keeps them.
 */
public class User
{
	/**
	 * Separates the original ID of a destination from the suffix the server adds when it takes a
	 * destination over (preempts it) for a user.
	 */
	public static final String PREEMPTED_SEPARATOR = "#";

	/**
	 * The ID of the destination a preempted destination was made from; other IDs are returned as
	 * they are.
	 */
	public static String getPreemptedDestinationOriginalID(String sID)
	{
		if (sID == null)
		{
			return null;
		}
		int i = sID.indexOf(PREEMPTED_SEPARATOR);
		return i < 0 ? sID : sID.substring(0, i);
	}
}
