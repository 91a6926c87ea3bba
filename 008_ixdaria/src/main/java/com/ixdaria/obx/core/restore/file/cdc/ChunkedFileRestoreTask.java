package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.RestoreFile;

/** Restores one file from the source of all its chunks, without the restore cache; a file not kept in chunks goes its own way. */
class ChunkedFileRestoreTask implements Runnable
{
	private final ChunkedFileRestorer restorer;
	private final RestoreFile file;

	ChunkedFileRestoreTask(ChunkedFileRestorer restorer, RestoreFile file)
	{
		this.restorer = restorer;
		this.file = file;
	}

	@Override
	public void run()
	{
		if (!restorer.isActive())
			return;
		try
		{
			if (!file.isIFDv3())
				restorer.restorePureV2File(file);
			else
				restorer.restoreChunk(restorer.getFullSource(file), null);
		}
		catch (Throwable t)
		{
			restorer.logError(t);
		}
	}
}
