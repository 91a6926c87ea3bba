package com.ixdaria.obc;

/**
 * A file filter of a backup set (BackupSet.getFilterList): the files matching the pattern under
 * the top folder.
 */
public class PatternFilter
{
	private final String topDirectory;
	private final String pattern;

	public PatternFilter(String topDirectory, String pattern)
	{
		this.topDirectory = topDirectory;
		this.pattern = pattern;
	}

	public String getTopDirectory()
	{
		return topDirectory;
	}

	public String getPattern()
	{
		return pattern;
	}
}
