package com.ixdaria.obc.core.bset.file;

/**
 * Thrown by file task constructors, as declared by the task classes.
 */
public class FileTaskException extends FileBackupException
{
	public FileTaskException(String msg)
	{
		super(msg);
	}

	/**
	 * @param msg the error message
	 * @param cause
	 */
	public FileTaskException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
