package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.FileEntry;

import java.util.Locale;

/**
 * The filter applied to each entry of a restore listing: by default it keeps the entries whose
 * name holds the search value (all of them when there is none).
 */
public class ProfileFileFilter
{
	private final String searchValue;

	public ProfileFileFilter(boolean userSelectFilterFile, String name, String mode, String sortBy, Locale locale, String profileName, String restoreFilter, String searchValue, String listName)
	{
		this.searchValue = searchValue == null ? "" : searchValue.toLowerCase(Locale.ROOT);
	}

	public boolean accept(FileEntry entry)
	{
		return searchValue.isEmpty() || entry.getName().toLowerCase(Locale.ROOT).contains(searchValue);
	}
}
