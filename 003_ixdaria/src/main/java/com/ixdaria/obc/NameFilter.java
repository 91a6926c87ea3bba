package com.ixdaria.obc;

/**
 * This class represents a name selection filter.
 * 
 */
public class NameFilter
{

	//--- Private class variables ---------------------------------------------

	private String filterId;
	private String filterName;
	private String filterGroup;
	private int depth;
	private String directory;
	private String matchText;
	private String matchMode; // exact, contains, startWith or endWith, optionally MatchCase
	private String target;
	private int limit;

	//--- Public constructor --------------------------------------------------

	public NameFilter(String filterId, String filterName, String filterGroup)
	{
		// Defaults: depth 1, empty directory and match text, exact mode, target toFileDir, limit
		// -1.
		this(filterId, filterName, filterGroup, 1, "", "", "exact", "toFileDir", -1);
	}

	public NameFilter(String filterId, String filterName, String filterGroup, int depth, String directory, String matchText, String matchMode, String target, int limit)
	{
		this.filterId = filterId;
		this.filterName = filterName;
		this.filterGroup = filterGroup;
		this.depth = depth;
		this.matchText = matchText;
		this.directory = directory;
		this.matchMode = matchMode;
		this.target = target;
		this.limit = limit;
	}

	//--- Public instance methods ---------------------------------------------

	public String getFilterId()
	{
		return filterId;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public String getFilterGroup()
	{
		return filterGroup;
	}

	public int getDepth()
	{
		return depth;
	}

	public String getMatchText()
	{
		return matchText;
	}

	public String getDirectory()
	{
		return directory;
	}

	public String getMatchMode()
	{
		return matchMode;
	}

	public String getTarget()
	{
		return target;
	}

	public int getLimit()
	{
		return limit;
	}

	/**
	 * Tests the directory as a prefix of the full path first, then the file name alone. An empty
	 * directory lets every path through.
	 */
	public boolean matches(BackupFile file)
	{
		// TODO - filter traversal depth

		if (!file.getFullPath().startsWith(directory))
			return false;

		return matchesName(file.getName());

	}

	//--- Private methods ---------------------------------------------------
	private boolean matchesName(String fileName)
	{
		// Modes without MatchCase lower-case both sides before comparing, so contains with "Log"
		// matches "mylog.txt".
		if ("exact".equals(matchMode))
		{ // Exact
			if (fileName.toLowerCase().equals(matchText.toLowerCase()))
				return true;
			else
				return false;
		}

		else if ("exactMatchCase".equals(matchMode))
		{ // Exact
			if (fileName.equals(matchText))
				return true;
			else
				return false;
		}

		else if ("contains".equals(matchMode))
		{ // If the text is contained in
			// An index above -1 means the text occurs anywhere in the name, including at its
			// start.
			if (fileName.toLowerCase().indexOf(matchText.toLowerCase()) > -1)
				return true;
			else
				return false;
		}
		else if ("containsMatchCase".equals(matchMode))
		{ // If the text is contained in
			if (fileName.indexOf(matchText) > -1)
				return true;
			else
				return false;
		}
		else if ("startWith".equals(matchMode))
		{ // If the filename starts with the text
			if (fileName.toLowerCase().startsWith(matchText.toLowerCase()))
				return true;
			else
				return false;
		}
		else if ("startWithMatchCase".equals(matchMode))
		{ // If the filename starts with the text
			if (fileName.startsWith(matchText))
				return true;
			else
				return false;
		}
		else if ("endWith".equals(matchMode))
		{ // If the filename ends with the text
			if (fileName.toLowerCase().endsWith(matchText.toLowerCase()))
				return true;
			else
				return false;
		}
		else if ("endWithMatchCase".equals(matchMode))
		{ // If the filename ends with the text
			if (fileName.endsWith(matchText))
				return true;
			else
				return false;
		}
		else
		{ // Default
			// An unknown or null match mode matches nothing.
			return false;
		}
	}
}
