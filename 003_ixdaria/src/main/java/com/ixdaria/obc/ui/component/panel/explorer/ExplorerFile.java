/*
 * A File whose directory flag and path are fixed at construction instead of read from disk, so
 * isDirectory, isFile and getPath answer from the stored values. getName builds a display name and
 * getIcon picks a folder-style or file-type icon from the same flag.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.File;

import javax.swing.Icon;

public class ExplorerFile extends File
{
	private boolean directory = false;
	private String filePath = null;
	
	public ExplorerFile(String f, boolean dir)
	{
		super(f);
		directory = dir;
		filePath = f;
	}
	
	public boolean isDirectory()
	{
		return directory;
	}
	
	public boolean isFile()
	{
		return !directory;
	}
	
	public String getPath()
	{
		return filePath;
	}
	
	public String getName()
	{
		// UNC path: \\host\share\...
		if (filePath.startsWith("\\\\"))
		{
			// For a UNC path with exactly four parts, the name is element 3 followed by " on " and
			// element 2. With more parts it is the last element, and with fewer it is the whole
			// path.
			String []sArray = StringUtil.split(filePath, "\\");
			int l = sArray.length;
			if (l > 4)
			{
				return sArray[l - 1];
			}
			else if (l == 4)
			{
				return new StringBuffer().append(sArray[3]).append(" on ").append(sArray[2]).toString();
			}
			else
			{
				return filePath;
			}
		}
		String name = PathUtil.getFileName(filePath);
		// An empty file name, as for a root path, falls back to the full path.
		if ("".equals(name))
			return getPath();
		else
			return name;
	}
	
	public Icon getIcon()
	{
		Icon fileIcon;
		if (directory)
		{
			fileIcon = SystemFileIcons.getPathIcon(filePath);
		}
		else
		{
			fileIcon = SystemFileIcons.getFileTypeIcon(filePath);
		}
		return fileIcon;
	}
}
