package com.ixdaria.gwsbackup;

/**
 * Names of the views of a restore item listing.
 */
public class RestoreViewType
{
	/** SharePoint lists, list items and metadata files. */
	public static final String LIST = "LIST";
}
