package com.ixdaria.obx.core.profile;

/**
 * The options of a restore listing filter: folders only, and the sort key ("" sorts by name).
 */
public class ProfileFilterOption
{
	private boolean folderOnly = false;

	private String sortBy = "";

	public boolean isFolderOnly()
	{
		return folderOnly;
	}

	public String getSortBy()
	{
		return sortBy;
	}
}
