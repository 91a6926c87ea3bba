package com.ixdaria.mapi;

import java.util.List;

/**
 * A shared step that counts only the tasks already handed to the pool (their ids in ipcIds).
 */
public class IpcRunState extends RunState
{
	private final List ipcIds;

	public IpcRunState(List destinationIds, List ipcIds)
	{
		super(destinationIds);
		this.ipcIds = ipcIds;
	}

	protected int getExpectedCount()
	{
		synchronized (ipcIds)
		{
			return ipcIds.size();
		}
	}
}
