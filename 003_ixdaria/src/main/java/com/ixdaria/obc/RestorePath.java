package com.ixdaria.obc;

/**
 * A Hyper-V restore entry that the native restore reports: the uploaded path of a VM file and the
 * local path to write it to. isFile is false for a whole folder ("*" entries).
 */
public class RestorePath extends RestoreItem
{
	private final boolean isFile;

	public RestorePath(String uploadPath, String localPath, boolean isFile)
	{
		super(uploadPath, localPath);
		this.isFile = isFile;
	}
}
