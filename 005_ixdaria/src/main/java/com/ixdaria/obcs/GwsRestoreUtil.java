package com.ixdaria.obcs;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.google.workspace.GwsExtTypes;
import com.ixdaria.afc.util.SizeFormatter;
import com.ixdaria.cloudbacko.DisplayFormats;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * How Google Workspace entries show and may be picked in the restore trees.
 */
public class GwsRestoreUtil
{
	/** Folders first, then by shown name, ignoring case. */
	public static final Comparator<RestoreFile> FILE_COMPARATOR = Comparator.comparing((RestoreFile f) -> !f.isDir()).thenComparing(f -> getDisplayName(f), String.CASE_INSENSITIVE_ORDER);

	/** The folders of all users and of all shared drives are browsed, not restored as a whole. */
	public static boolean isRestorable(RestoreFile f)
	{
		return f == null || !(GwsExtTypes.USERS.equals(f.getExtType()) || GwsExtTypes.SHARED_DRIVES.equals(f.getExtType()));
	}

	public static boolean isSelectable(RestoreFile f)
	{
		return f != null && isRestorable(f);
	}

	/** Index rows without a name cannot be shown. */
	public static boolean isSkipped(RestoreFile f)
	{
		return f == null || f.getName() == null || f.getName().isEmpty();
	}

	public static String getDisplayName(Object o)
	{
		if (!(o instanceof RestoreFile))
			return o == null ? "" : o.toString();
		RestoreFile f = (RestoreFile) o;
		return f.getDisplayName() == null || f.getDisplayName().isEmpty() ? f.getName() : f.getDisplayName();
	}

	public static String getTooltipText(Object o)
	{
		return o instanceof RestoreFile ? ((RestoreFile) o).getFullPath() : null;
	}

	public static String getSizeText(Object o)
	{
		return o instanceof RestoreFile && !((RestoreFile) o).isDir() ? SizeFormatter.format(((RestoreFile) o).getOriginalFileSize()) : "";
	}

	public static String getNodeSize(Object o)
	{
		return getSizeText(o);
	}

	public static String getDateText(Object o)
	{
		return formatDateInZone(o, DisplayFormats.PATTERN, TimeZone.getDefault());
	}

	/** The name in the remote format and zone (names that are times are shown as times). */
	public static String getDisplayNameInZone(Object o, String localFormat, String remoteFormat, TimeZone remoteZone)
	{
		return formatNameInZone(o, remoteFormat, remoteZone);
	}

	public static String getDateTextInZone(Object o, String localFormat, String remoteFormat, TimeZone remoteZone)
	{
		return formatDateInZone(o, remoteFormat, remoteZone);
	}

	/** Entries named by a time in milliseconds (chat messages) show that time; others their name. */
	public static String formatNameInZone(Object o, String format, TimeZone zone)
	{
		String name = getDisplayName(o);
		return name.matches("\\d{10,}") ? format(Long.parseLong(name), format, zone) : name;
	}

	public static String formatDateInZone(Object o, String format, TimeZone zone)
	{
		if (!(o instanceof RestoreFile) || ((RestoreFile) o).getLongLastModified() <= 0)
			return "";
		return format(((RestoreFile) o).getLongLastModified(), format, zone);
	}

	private static String format(long time, String format, TimeZone zone)
	{
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(zone);
		return df.format(new Date(time));
	}
}
