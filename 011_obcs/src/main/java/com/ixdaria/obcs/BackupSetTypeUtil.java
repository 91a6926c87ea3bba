package com.ixdaria.obcs;

import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The names of backup set types as messages show them.
 */
public class BackupSetTypeUtil
{
	public static String getTypeName(BackupSet backupSet)
	{
		return backupSet.getType();
	}

	/** The module of the set's type; with OpenDirect, the OpenDirect module of that type. */
	public static String getModuleName(BackupSet backupSet, boolean openDirect)
	{
		return openDirect ? getTypeName(backupSet) + " OpenDirect" : getTypeName(backupSet);
	}
}
