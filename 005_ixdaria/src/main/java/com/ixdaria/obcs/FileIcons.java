package com.ixdaria.obcs;

import javax.swing.Icon;

/** Icons of files and folders in the explorers. */
public class FileIcons
{
	public static final Icon folderIcon = IconLoader.getIcon("/images/fs16_dir.gif");
}
