package com.ixdaria.afc.cloud;

/**
 * A status message of a cloud destination during backup.
 */
public class CloudBackupStatusEvent
{
	private final String message;

	public CloudBackupStatusEvent(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
