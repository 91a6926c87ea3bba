package com.ixdaria.obx.core.backup.file;

/**
 * A backup job could not set up what it needs before it starts.
 */
public class BackupInitException extends Exception
{
	public BackupInitException(String message)
	{
		super(message);
	}
}
