package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd;

/**
 * Work waiting in a sub-command group: it becomes a sub-command when the group has room and the
 * slot can be claimed (acquireCmd returns null while it can't).
 */
public abstract class PendingSlot
{
	protected PendingSlot()
	{
	}

	protected abstract AbstractBackupSubCmd acquireCmd() throws Exception;
}
