package com.ixdaria.obx.core.backup.file;

/**
 * A file of the backup could not be read or stored.
 */
public class BackupFileException extends Exception
{
	public BackupFileException(String message)
	{
		super(message);
	}

	public BackupFileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
