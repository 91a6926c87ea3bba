package com.ixdaria.obx.core.backup.file;

/**
 * A backup job may not start (its source or destination refused it).
 */
public class BackupStartException extends Exception
{
	public BackupStartException(String message)
	{
		super(message);
	}
}
