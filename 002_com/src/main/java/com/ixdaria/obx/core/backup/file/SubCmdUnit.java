package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd;

/**
 * One unit of a sub-command group: a pending slot, and the sub-command made from it once it runs.
 */
public class SubCmdUnit
{
	private final PendingSlot slot;

	private AbstractBackupSubCmd cmd = null;

	public SubCmdUnit(PendingSlot slot)
	{
		this.slot = slot;
	}

	public PendingSlot getSlot()
	{
		return slot;
	}

	public AbstractBackupSubCmd getCmd()
	{
		return cmd;
	}

	void setCmd(AbstractBackupSubCmd cmd)
	{
		this.cmd = cmd;
	}

	@Override
	public String toString()
	{
		return cmd != null ? String.valueOf(cmd) : String.valueOf(slot);
	}
}
