package com.ixdaria.afc.cloud.office365.sharepoint.element;

import com.ixdaria.afc.cloud.office365.sharepoint.Constant;

/**
 * A SharePoint item of a backup (site, folder, list, list item or file), by its type.
 */
public class SharePointElement
{
	private final String path;

	private final String type;

	private final boolean dir;

	public SharePointElement(String path, String type, boolean dir)
	{
		this.path = path;
		this.type = type;
		this.dir = dir;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Whether the item can hold children in the index: folders of every kind (sites, folders,
	 * lists, folder list items) can; files and metadata cannot.
	 */
	public boolean hasChildren(IndexedInfo.Mode mode)
	{
		return dir && !Constant.FileType.METADATA.name().equals(type);
	}

	/** How the index is read for an item. */
	public static class IndexedInfo
	{
		/** The path read, whether files and deleted items are included, the destination kind and the caller. */
		public static class Mode
		{
			private final String path;

			private final boolean includeFiles;

			private final boolean includeDeleted;

			private final boolean clusterDest;

			private final String caller;

			public Mode(String path, boolean includeFiles, boolean includeDeleted, boolean clusterDest, String caller)
			{
				this.path = path;
				this.includeFiles = includeFiles;
				this.includeDeleted = includeDeleted;
				this.clusterDest = clusterDest;
				this.caller = caller;
			}
		}
	}
}
