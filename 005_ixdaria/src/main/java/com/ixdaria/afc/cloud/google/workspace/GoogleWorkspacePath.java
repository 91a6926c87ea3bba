package com.ixdaria.afc.cloud.google.workspace;

/**
 * The paths of a Google Workspace tree: <code>Google Workspace/Users/&lt;user&gt;/...</code> and
 * <code>Google Workspace/Shared Drives/&lt;drive&gt;/...</code>.
 */
public class GoogleWorkspacePath
{
	public static final String ROOT = "Google Workspace";

	public static final String USERS = ROOT + "/Users";

	public static final String SHARED_DRIVES = ROOT + "/Shared Drives";

	/** A user or a path below one. */
	public static boolean isUserPath(String path)
	{
		return isUnder(path, USERS);
	}

	/** A shared drive or a path below one. */
	public static boolean isSharedDrivePath(String path)
	{
		return isUnder(path, SHARED_DRIVES);
	}

	private static boolean isUnder(String path, String root)
	{
		return path != null && path.startsWith(root + "/") && path.length() > root.length() + 1;
	}
}
