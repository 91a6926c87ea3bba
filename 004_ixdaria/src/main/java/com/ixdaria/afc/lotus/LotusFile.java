/*
 * Holds one file-listing entry (relative path, type tag, info text, timestamp and full path) and
 * derives the name, extension, file/directory flag and user description by slicing those strings.
 */
package com.ixdaria.afc.lotus;

import java.io.File;

public class LotusFile
{
	private String relativeFilePath;
	private String fileType;
	private String info;
	private long lastModified;
	private String fullPath;

	public LotusFile(String filePath, String fileType, String info, long lastModified, String fullPath)
	{
		this.relativeFilePath = filePath;
		this.fileType = fileType;
		this.info = info;
		this.lastModified = lastModified;
		this.fullPath = fullPath;
	}

	public String getRelativeFilePath()
	{
		return relativeFilePath;
	}

	public String getFileName()
	{
		// Splits on the platform separator, so with "/" the path "dir/x.txt" gives "x.txt" and a
		// path without a separator is returned unchanged.
		int lastIndex = relativeFilePath.lastIndexOf(File.separator);
		if (lastIndex == -1)
		{
			return relativeFilePath;
		}

		return relativeFilePath.substring(lastIndex + 1);
	}

	public long getLastModified()
	{
		return lastModified;
	}

	public String getFileExtension()
	{
		// Takes the text after the last dot: "x.tar.gz" gives "gz" and a path with no dot gives
		// "".
		int lastIndex = relativeFilePath.lastIndexOf(".");
		if (lastIndex == -1)
		{
			return "";
		}

		return relativeFilePath.substring(lastIndex + 1);
	}

	public boolean isFile()
	{
		// Any type other than exactly "$DIR", including null, counts as a file, so isFile and
		// isDir are always opposite.
		return !"$DIR".equals(fileType);
	}

	public boolean isDir()
	{
		return "$DIR".equals(fileType);
	}

	public String getFullPath()
	{
		return fullPath;
	}

	public String getInfo()
	{
		return info;
	}

	public String getUserDescription()
	{
		// Returns the info text after the last '#', so "a#b#c" gives "c". Text with no '#' is
		// returned whole, and a null info throws.
		int index = info.lastIndexOf("#");
		if (index == -1)
		{
			return info;
		}

		return info.substring(index + 1);
	}

	@Override
	public String toString()
	{
		// Uses the last name component of the full path, not the relative path.
		return new File(fullPath).getName();
	}
}
