package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.profile.ProfileFileFilter;
import com.ixdaria.obx.core.profile.ProfileFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What a restore reads from: a backup set and the path (inside the backup data) to start at, and
 * the backed-up entries it holds, listed by folder, filtered, sorted and paged. A folder is read
 * at its virtual path when it has one.
 */
public class RestoreSource
{
	private final BackupSet backupSet;

	private final String path;

	public RestoreSource(BackupSet backupSet, String path)
	{
		this.backupSet = backupSet;
		this.path = path == null ? "" : path;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public String getPath()
	{
		return path;
	}

	/** The entries directly in a folder of a backup job ("Current": the latest); a source that reads no entries has none. */
	protected List<RestoreFile> list(String backupJob, String path)
	{
		return new ArrayList<RestoreFile>();
	}

	/** The entry at a path in a backup job, or null. */
	public RestoreFile find(String backupJob, String path)
	{
		return null;
	}

	/**
	 * The entries of a folder of the types asked ("DIR", "FILE" or "ALL") that the filter and the
	 * search value keep, in the filter's order.
	 */
	public List<RestoreFile> listFiles(String backupJob, String path, String virtualPath, String type, ProfileFilter filter, String displayPath, String searchValue)
	{
		String folder = virtualPath != null && !virtualPath.isEmpty() ? virtualPath : path;
		ProfileFileFilter ff = filter.createFileFilter(false, Locale.getDefault(), "", "", searchValue, displayPath);
		List<RestoreFile> result = new ArrayList<RestoreFile>();
		for (RestoreFile f : list(backupJob == null ? "Current" : backupJob, folder))
		{
			if (("DIR".equals(type) && !f.isDir()) || ("FILE".equals(type) && f.isDir()) || !ff.accept(f))
			{
				continue;
			}
			result.add(f);
		}
		filter.sort(result);
		return result;
	}

	/**
	 * Adds one page (1-based, perPage entries) of {@link #listFiles} to the list and gives the
	 * number of entries on all pages.
	 */
	public int listPage(String backupJob, List<BackupFile> page, String path, String virtualPath, int pageNo, int perPage, String type, ProfileFilter filter, String displayPath, String searchValue)
	{
		List<RestoreFile> all = listFiles(backupJob, path, virtualPath, type, filter, displayPath, searchValue);
		int from = Math.min((pageNo - 1) * perPage, all.size());
		page.addAll(all.subList(from, Math.min(from + perPage, all.size())));
		return all.size();
	}
}
