package com.ixdaria.obc;

/** Registered by a file backup while its files are uploaded; names the backup it belongs to. */
public class UploadHook
{
	private final BackupSetCmd owner;

	public UploadHook(BackupSetCmd owner)
	{
		this.owner = owner;
	}

	public BackupSetCmd getOwner()
	{
		return owner;
	}
}
