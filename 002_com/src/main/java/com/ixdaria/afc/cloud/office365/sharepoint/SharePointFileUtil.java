package com.ixdaria.afc.cloud.office365.sharepoint;

import com.ixdaria.afc.bfs.CloudFileEntry;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.office365.sharepoint.element.SharePointElement;

/**
 * Helpers over the SharePoint items of a Microsoft 365 backup.
 */
public class SharePointFileUtil
{
	/** The path of the item in the tree: its virtual path if it has one, else its full path. */
	public static String getSharePointPath(RestoreFile rf)
	{
		String path = rf.getVirtualPath();
		return path != null && !path.isEmpty() ? path : rf.getFullPath();
	}

	public static SharePointElement getElement(RestoreFile rf)
	{
		return new SharePointElement(getSharePointPath(rf), rf.getExtType(), rf.isDir());
	}

	public static boolean isFolder(CloudFileEntry entry)
	{
		return entry.isDir() && Constant.FolderType.FOLDER.name().equals(entry.getExtType());
	}

	public static boolean isList(CloudFileEntry entry)
	{
		return entry.isDir() && Constant.FolderType.LIST.name().equals(entry.getExtType());
	}
}
