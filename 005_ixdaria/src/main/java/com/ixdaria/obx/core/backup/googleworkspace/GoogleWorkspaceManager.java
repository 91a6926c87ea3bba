package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.cloud.google.workspace.GoogleWorkspacePath;
import com.ixdaria.obcs.CloudItem;
import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;

import stubs.gws.GoogleWorkspaceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The users and shared drives of a Google Workspace domain, read from the Google Workspace API
 * (here its stand-in in stubs/).
 */
public class GoogleWorkspaceManager implements SharedDriveLookup
{
	private final GoogleWorkspaceSource source;

	public GoogleWorkspaceManager(GoogleWorkspaceSource source)
	{
		this.source = source;
	}

	/**
	 * The items directly under a path: the domain's users under "Google Workspace/Users", its
	 * shared drives under "Google Workspace/Shared Drives", none elsewhere. The filter and page
	 * token are not used by this listing, which always reads the whole list.
	 */
	public Iterator<CloudItem> listItems(String path, String filter, String pageToken, boolean refresh)
	{
		List<CloudItem> items = new ArrayList<CloudItem>();
		GoogleWorkspaceStore store = GoogleWorkspaceStore.getInstance();
		if (GoogleWorkspacePath.USERS.equals(path))
		{
			for (String user : store.listUsers())
			{
				if (user.toLowerCase().endsWith("@" + source.getDomain().toLowerCase()))
				{
					items.add(new CloudItem(path + "/" + user, user.substring(0, user.indexOf('@')), user, true));
				}
			}
		}
		else if (GoogleWorkspacePath.SHARED_DRIVES.equals(path))
		{
			for (String drive : store.listSharedDrives())
			{
				items.add(new CloudItem(path + "/" + drive, drive, drive, true));
			}
		}
		return items.iterator();
	}

	/** Whether the domain still has the shared drive. */
	public boolean exists(String driveId)
	{
		for (Iterator<CloudItem> it = listItems(GoogleWorkspacePath.SHARED_DRIVES, null, null, true); it.hasNext();)
		{
			if (it.next().getName().equals(driveId))
				return true;
		}
		return false;
	}
}
