package com.ixdaria.obx.core.backup.office365;

import com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder;

/**
 * A folder that the Microsoft 365 tree adds itself (a group, a chat room...), not one of the service.
 */
public class Office365Folder
{
	private final String fullPath;
	private final String name;
	private final String displayName;
	private final Office365DummyFolder type;
	private final boolean expandable;

	public Office365Folder(String fullPath, String name, String displayName, Office365DummyFolder type, boolean expandable)
	{
		this.fullPath = fullPath;
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		this.expandable = expandable;
	}

	public String getFullPath()
	{
		return fullPath;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Office365DummyFolder getType()
	{
		return type;
	}

	public boolean isExpandable()
	{
		return expandable;
	}
}
