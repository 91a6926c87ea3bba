package com.ixdaria.obcs;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * How the system shows files: their icon and display name.
 */
public class SystemFile
{
	public static FileSystemView getFileSystemView()
	{
		return FileSystemView.getFileSystemView();
	}

	public static Icon getSystemIcon(File file)
	{
		return getFileSystemView().getSystemIcon(file);
	}

	/**
	 * The system's display name, or the file's name when the system gives none.
	 */
	public static String getSystemDisplayName(File file)
	{
		String name = getFileSystemView().getSystemDisplayName(file);
		return name == null || name.isEmpty() ? (file.getName().isEmpty() ? file.getPath() : file.getName()) : name;
	}
}
