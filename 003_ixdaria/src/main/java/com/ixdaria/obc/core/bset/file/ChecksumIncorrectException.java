/*
 * Signals a checksum mismatch as a file exception; the no-argument form uses a fixed default
 * message.
 */
package com.ixdaria.obc.core.bset.file;

public class ChecksumIncorrectException extends FileExpt
{
	public ChecksumIncorrectException()
	{
		this("ChecksumIncorrectExpt");
	}
	
	public ChecksumIncorrectException(String msg)
	{
		super(msg);
	}

	public ChecksumIncorrectException(String msg, Throwable cause)
	{
		super(msg, cause);
	}	
}
