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

	/** The shared drive a shared-drive path is in: "Sales" for "Google Workspace/Shared Drives/Sales/a.txt". */
	public static String getSharedDriveId(String path)
	{
		String rest = path.substring(SHARED_DRIVES.length() + 1);
		return rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/'));
	}

	private static boolean isUnder(String path, String root)
	{
		return path != null && path.startsWith(root + "/") && path.length() > root.length() + 1;
	}
}
