/*
 * Joins a filter built from a ProfileFilterOption with an optional next filter: createFileFilter
 * builds both file filters with the same arguments and wraps them in one that keeps an entry only
 * when both do.
 */
package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.FileEntry;

import java.util.Locale;

/**
 * A restore listing filter by its options, followed by a further filter (none for null): an entry
 * is kept when both keep it.
 */
public class ChainedProfileFilter extends ProfileFilter
{
	private final ProfileFilter next;

	private final boolean debug;

	public ChainedProfileFilter(ProfileFilter next, boolean debug, ProfileFilterOption option)
	{
		// Only the option's sort key and folder-only flag come from the caller; the other
		// arguments are fixed.
		super("", "", option.getSortBy(), null, option.isFolderOnly(), false, null);
		this.next = next;
		this.debug = debug;
	}

	@Override
	public ProfileFileFilter createFileFilter(boolean userSelectFilterFile, Locale locale, String profileName, String restoreFilter, String searchValue, String listName)
	{
		final ProfileFileFilter own = super.createFileFilter(userSelectFilterFile, locale, profileName, restoreFilter, searchValue, listName);
		final ProfileFileFilter then = next == null ? null : next.createFileFilter(userSelectFilterFile, locale, profileName, restoreFilter, searchValue, listName);
		return new ProfileFileFilter(userSelectFilterFile, getName(), getMode(), getSortBy(), locale, profileName, restoreFilter, searchValue, listName)
		{
			@Override
			public boolean accept(FileEntry entry)
			{
				// Short-circuits: the next filter is not asked when the own one rejects, and a
				// null next keeps every entry.
				boolean keep = own.accept(entry) && (then == null || then.accept(entry));
				if (debug)
					System.out.println("[ChainedProfileFilter] " + entry.getName() + ": " + keep);
				return keep;
			}
		};
	}
}
