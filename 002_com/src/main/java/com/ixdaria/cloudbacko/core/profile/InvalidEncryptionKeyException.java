/*
 * Checked exception that BackupSet.setPlainTextEncryptionKey throws when the key's hash differs
 * from the profile's key hash, so the key stays unset.
 */
package com.ixdaria.cloudbacko.core.profile;

public class InvalidEncryptionKeyException extends Exception
{
	public InvalidEncryptionKeyException()
	{
		super();
	}

	public InvalidEncryptionKeyException(String message)
	{
		super(message);
	}

	public InvalidEncryptionKeyException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InvalidEncryptionKeyException(Throwable cause)
	{
		super(cause);
	}
}
