/*
 * Signals a file header error as a BackupException, with a placeholder message when none is given.
 */
package com.ixdaria.obc;

/**
 * Exception for file header errors.
 */

public class FileHeaderException extends BackupException
{
    public FileHeaderException()
    {
        super( "Unspecified [FileHeader.Expt]" );
    }
	
	public FileHeaderException(String message)
	{
		super(message);
	}	
}
