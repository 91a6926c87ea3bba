package com.ixdaria.obx.core.backup.office365;

import com.ixdaria.afc.bfs.RestoreFile;

/**
 * The paths of a Microsoft 365 backup: <code>Office 365/&lt;Users|Groups&gt;/&lt;owner&gt;/&lt;service&gt;/...</code>
 * (services Outlook, Archive, OneDrive, Teams Chat; for groups also Group Site, Team Site,
 * Channels), <code>Office 365/Site Collections/&lt;site&gt;/...</code> and
 * <code>Office 365/Public Folders/...</code>.
 */
public class Office365PathUtil
{
	public static final String ROOT = "Office 365";

	/** Backslashes become slashes; doubled and trailing slashes go. */
	public static String normalize(String path)
	{
		String p = path.replace('\\', '/').replaceAll("/{2,}", "/");
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	public static void normalize(RestoreFile rf)
	{
		rf.setFullPath(normalize(rf.getFullPath()));
	}

	/** The path's name at a depth below the root (0: category, 1: owner, 2: service, 3: first folder); "" if none. */
	private static String part(String path, int depth)
	{
		String[] s = path == null ? new String[0] : normalize(path).split("/");
		return s.length > depth + 1 && ROOT.equals(s[0]) ? s[depth + 1] : "";
	}

	private static boolean isService(String path, String service)
	{
		String c = part(path, 0);
		return ("Users".equals(c) || "Groups".equals(c)) && service.equals(part(path, 2));
	}

	public static boolean isUserPath(String path)
	{
		return "Users".equals(part(path, 0));
	}

	public static boolean isGroupPath(String path)
	{
		return "Groups".equals(part(path, 0));
	}

	public static boolean isMailItemPath(String path)
	{
		return isService(path, "Outlook");
	}

	public static boolean isArchiveMailPath(String path)
	{
		return isService(path, "Archive");
	}

	public static boolean isExchangeMailPath(String path)
	{
		return isMailItemPath(path) || isArchiveMailPath(path);
	}

	public static boolean isOutboxPath(String path)
	{
		return isMailItemPath(path) && "Outbox".equals(part(path, 3));
	}

	public static boolean isOneDrivePath(String path)
	{
		return isUserPath(path) && "OneDrive".equals(part(path, 2));
	}

	public static boolean isTeamsChatPath(String path)
	{
		return isService(path, "Teams Chat") || isService(path, "Channels");
	}

	public static boolean isPublicFolderPath(String path)
	{
		return "Public Folders".equals(part(path, 0));
	}

	public static boolean isSitePath(String path)
	{
		return "Site Collections".equals(part(path, 0));
	}

	public static boolean isGroupSitePath(String path)
	{
		return isGroupPath(path) && "Group Site".equals(part(path, 2));
	}

	public static boolean isTeamSitePath(String path)
	{
		return isGroupPath(path) && "Team Site".equals(part(path, 2));
	}

	/** A path in a SharePoint list: a "Lists" folder of a site. */
	public static boolean isSharePointListPath(String path)
	{
		int depth = isSitePath(path) ? 2 : 3;
		return (isSitePath(path) || isGroupSitePath(path) || isTeamSitePath(path)) && "Lists".equals(part(path, depth));
	}
}
