package com.ixdaria.obc;

/** What a restored item's permissions are applied from: its backed-up path, where it was restored and its permission text. */
public class RestoreMetadata
{
	private final String originalPath;
	private final String restorePath;
	private final String permissionInfo;

	public RestoreMetadata(String originalPath, String restorePath, String permissionInfo)
	{
		this.originalPath = originalPath;
		this.restorePath = restorePath;
		this.permissionInfo = permissionInfo;
	}

	public String getOriginalPath() { return originalPath; }
	public String getRestorePath() { return restorePath; }
	public String getPermissionInfo() { return permissionInfo; }
}
