package com.ixdaria.obx.core.restore;

import com.ixdaria.afc.bfs.RestoreFile;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Helpers over the entries listed from a folder of a backup for a restore.
 */
public class RestoreFileUtil
{
	/** Links each entry to the folder it was listed from. */
	public static void assignParent(List<RestoreFile> list, RestoreFile parent)
	{
		for (RestoreFile f : list)
		{
			f.setParentRestoreFile(parent);
		}
	}

	/** Folders first, then by the label shown (display name, else name), ignoring case. */
	public static void sortFiles(List<RestoreFile> list, RestoreFile parent)
	{
		list.sort(Comparator.comparing((RestoreFile f) -> !f.isDir()).thenComparing(f -> label(f).toLowerCase(Locale.ROOT)));
	}

	private static String label(RestoreFile f)
	{
		String s = f.getDisplayName();
		return s == null || s.isEmpty() ? f.getName() : s;
	}
}
