package com.ixdaria.obc;

/**
 * A backup block or parameter list is malformed; an I/O error of the block stream.
 */
public class BackupException extends java.io.IOException
{
	public BackupException()
	{
	}

	public BackupException(String message)
	{
		super(message);
	}
}
