package com.ixdaria.afc.cloud.office365.sharepoint;

/**
 * Constants of SharePoint Online items in a backup.
 */
public class Constant
{
	/** The types of SharePoint folders. */
	public enum FolderType
	{
		SITE,
		FOLDER,
		LIST,
		LIST_FOLDER_ITEM
	}

	/** The types of SharePoint files. */
	public enum FileType
	{
		FILE,
		METADATA
	}
}
