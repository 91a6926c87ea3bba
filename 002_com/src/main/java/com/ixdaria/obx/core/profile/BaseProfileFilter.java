package com.ixdaria.obx.core.profile;

import java.util.Locale;

/**
 * A named filter of a restore listing, with its mode and sort order, that makes the filter
 * applied to each entry.
 */
public abstract class BaseProfileFilter
{
	private final String name;

	private final String mode;

	private final String sortBy;

	public BaseProfileFilter(String name, String mode, String sortBy)
	{
		this.name = name;
		this.mode = mode;
		this.sortBy = sortBy == null ? "" : sortBy;
	}

	public String getName()
	{
		return name;
	}

	public String getMode()
	{
		return mode;
	}

	public String getSortBy()
	{
		return sortBy;
	}

	public abstract ProfileFileFilter createFileFilter(boolean userSelectFilterFile, Locale locale, String profileName, String restoreFilter, String searchValue, String listName);
}
