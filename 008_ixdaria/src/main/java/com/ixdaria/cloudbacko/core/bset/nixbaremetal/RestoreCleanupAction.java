package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import java.io.File;

/** Deletes the files restored into the working dir once they are written to the devices. */
public class RestoreCleanupAction extends RestoreStep
{
	private final File workingDir;

	public RestoreCleanupAction(File workingDir)
	{
		super("cleanup");
		this.workingDir = workingDir;
	}

	@Override
	public void execute()
	{
		File[] files = workingDir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}
}
