/*
 * Builds the per-entry filter and the sort order for a restore listing of a profile.
 * createFileFilter wraps the default search-value filter: folders always pass, while files pass
 * only when folderOnly is off, the filter set, if any, accepts them and the name holds the search
 * value. combine chains two such filters entry by entry, and sort puts folders first, then orders
 * by a date picked through the sort key, or by name.
 */
package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup;
import com.ixdaria.obx.core.BackupSetModel;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The filter of a restore listing of a profile: folders only or all entries, the files further
 * narrowed by a filter set, and the order of the entries.
 */
public class ProfileFilter extends BaseProfileFilter
{
	/**
	 * Optional extra condition on files; null means no such condition.
	 */
	private final FilterGroup filterSet;

	private final boolean folderOnly;

	private final boolean clusterDest;

	private final RestoreProfile<? extends BackupSetModel> profile;

	public ProfileFilter(boolean folderOnly, boolean clusterDest, RestoreProfile<? extends BackupSetModel> profile)
	{
		this("", "", "", null, folderOnly, clusterDest, profile);
	}

	public ProfileFilter(String name, String mode, String sortBy, FilterGroup filterSet, boolean folderOnly, boolean clusterDest, RestoreProfile<? extends BackupSetModel> profile)
	{
		super(name, mode, sortBy);
		this.filterSet = filterSet;
		this.folderOnly = folderOnly;
		this.clusterDest = clusterDest;
		this.profile = profile;
	}

	@Override
	public ProfileFileFilter createFileFilter(boolean userSelectFilterFile, Locale locale, String profileName, String restoreFilter, String searchValue, String listName)
	{
		return new ProfileFileFilter(userSelectFilterFile, getName(), getMode(), getSortBy(), locale, profileName, restoreFilter, searchValue, listName)
		{
			@Override
			public boolean accept(FileEntry entry)
			{
				if (entry.isDir())
				{
					// Folders are kept whatever the search value or filter set, so a folder-only
					// listing still shows them.
					return true;
				}
				return !folderOnly && (filterSet == null || filterSet.accept(entry)) && super.accept(entry);
			}
		};
	}

	/** A filter that keeps what both filters keep, in the order of the first. */
	public static ProfileFilter combine(final ProfileFilter first, final BaseProfileFilter second)
	{
		// The combined filter copies the first filter's name, mode, sort key and settings, so its
		// sort follows the first; the second only narrows which entries pass.
		return new ProfileFilter(first.getName(), first.getMode(), first.getSortBy(), first.filterSet, first.folderOnly, first.clusterDest, first.profile)
		{
			@Override
			public ProfileFileFilter createFileFilter(boolean userSelectFilterFile, Locale locale, String profileName, String restoreFilter, String searchValue, String listName)
			{
				final ProfileFileFilter a = first.createFileFilter(userSelectFilterFile, locale, profileName, restoreFilter, searchValue, listName);
				final ProfileFileFilter b = second.createFileFilter(userSelectFilterFile, locale, profileName, restoreFilter, searchValue, listName);
				return new ProfileFileFilter(userSelectFilterFile, getName(), getMode(), getSortBy(), locale, profileName, restoreFilter, searchValue, listName)
				{
					@Override
					public boolean accept(FileEntry entry)
					{
						return a.accept(entry) && b.accept(entry);
					}
				};
			}
		};
	}

	/**
	 * Sorts the entries: folders first; then by the date that the sort key names, newest first,
	 * or by name when there is no sort key.
	 */
	public void sort(List<? extends BackupFile> list)
	{
		Comparator<BackupFile> byName = Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT));
		// Only the time comparison is reversed: with key toMailReceivedDate, mails dated 200 and
		// 100 order 200 then 100, and equal times fall back to name ascending.
		Comparator<BackupFile> order = getSortBy().isEmpty() ? byName : Comparator.comparingLong((BackupFile f) -> sortTime(f)).reversed().thenComparing(byName);
		list.sort(Comparator.comparing((BackupFile f) -> !f.isDir()).thenComparing(order));
	}

	private long sortTime(BackupFile f)
	{
		// Mail dates are parsed as numbers; a missing or non-numeric date counts as 0.
		long received = SqlFieldFilter.toLong(f.getExMailReceivedDate());
		long sent = SqlFieldFilter.toLong(f.getExMailSentDate());
		long modified = f.getLongLastModified();
		switch (getSortBy())
		{
			case "toMailSentDate": return sent;
			case "toMailReceivedDate": return received;
			// firstSet takes the first value above zero: received 0 and sent 500 give 500; with
			// both 0 this case gives 0, unlike the next one, which falls back to modified.
			case "toMailReceivedSentDate": return firstSet(received, sent, 0);
			case "toMailReceivedSentModifiedDate": return firstSet(received, sent, modified);
			case "toMailReceivedSentModifiedDateSortBySentDate": return firstSet(sent, received, modified);
			default: return modified;
		}
	}

	private static long firstSet(long a, long b, long c)
	{
		return a > 0 ? a : b > 0 ? b : c;
	}
}
