package com.ixdaria.afc.microsoft;

import com.ixdaria.obc.RestoreFile;

/** A restore entry that is a resource of a failover cluster group (see MSClusterManager.isClusterResource). */
public class BackupFileClusterResource extends RestoreFile
{
	public BackupFileClusterResource(RestoreFile file)
	{
		super(file);
	}
}
