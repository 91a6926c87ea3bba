/*
 * Builds a file system path from a root, an optional folder and an optional tag, where a label
 * after the tag is parsed from a "tag#label" string.
 */
package com.ixdaria.obcs;

import java.io.File;

class ResourcePath
{
	protected String root;
	protected String folder;
	protected String label;
	protected String tag = null;

	public ResourcePath(String root, String folder, String tag, String sResourcePath)
	{
		this.root = root;
		this.folder = folder;
		this.tag = tag;
		// The label is set only when the string starts with the tag followed by "#"; e.g. tag "T"
		// with "T#x" gives label "x", while "U#x" leaves it null.
		if ((sResourcePath != null) && sResourcePath.startsWith(tag + "#")) //$NON-NLS-1$
		{
			this.label = sResourcePath.substring((tag + "#").length()); //$NON-NLS-1$
		}
	}

	public String getRoot()
	{
		return root;
	}

	public String getFolder()
	{
		return folder;
	}

	public String getLabel()
	{
		return label;
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * Returns null without a root; e.g. root "r", folder "f", tag "T" and label "x" give r/f/T#x
	 * with the platform separator.
	 */
	public String toPath()
	{
		String rootPath = getRoot();
		if (rootPath == null)
		{
			return null;
		}

		String folderPath = getFolder();
		if (folderPath != null)
		{
			rootPath += File.separator + folderPath;
		}

		String tagLabel = getTag();
		if (tagLabel != null)
		{
			String label = getLabel();
			if (label != null)
			{
				tagLabel += "#" + label;
			}
			rootPath += File.separator + tagLabel;
		}

		return rootPath;
	}
}
