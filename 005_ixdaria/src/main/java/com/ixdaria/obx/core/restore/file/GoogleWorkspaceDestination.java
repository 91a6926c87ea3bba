package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A restore to another Google Workspace domain: the domain and the users or shared drives chosen
 * there (their paths).
 */
public class GoogleWorkspaceDestination implements RestoreDestination
{
	private GoogleWorkspaceSource source;

	private List<String> selectedItems = new ArrayList<String>();

	public GoogleWorkspaceSource getSource()
	{
		return source;
	}

	public void setSource(GoogleWorkspaceSource source)
	{
		this.source = source;
	}

	public List<String> getSelectedItems()
	{
		return selectedItems;
	}

	public void setSelectedItems(List<String> selectedItems)
	{
		this.selectedItems = selectedItems;
	}
}
