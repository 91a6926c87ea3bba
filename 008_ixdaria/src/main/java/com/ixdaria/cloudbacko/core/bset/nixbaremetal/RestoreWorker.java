package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** Runs the restore file actions of a bare-metal restore in the background. */
public abstract class RestoreWorker
{
	public abstract void restoreFile(Logger logger, RestoreFileAction restoreFileAction) throws Exception;

	public abstract void cleanUp(Logger logger);

	public abstract boolean isIdle();

	public void interrupt()
	{
	}
}
