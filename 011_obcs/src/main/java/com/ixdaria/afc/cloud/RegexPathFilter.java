package com.ixdaria.afc.cloud;

import java.util.regex.Pattern;

/**
 * Picks the paths of a transfer by a regular expression, matched against each file's path, and
 * against folders' paths too when includeFolders is set.
 */
public class RegexPathFilter
{
	private final boolean includeFolders;

	private final Pattern pattern;

	public RegexPathFilter(boolean includeFolders, boolean caseSensitive, String regex)
	{
		this.includeFolders = includeFolders;
		this.pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
	}

	public boolean accept(String path, boolean isFolder)
	{
		if (isFolder && !includeFolders)
			return true;
		return pattern.matcher(path).matches();
	}
}
