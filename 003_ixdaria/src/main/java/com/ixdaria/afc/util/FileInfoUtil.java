package com.ixdaria.afc.util;

import java.io.File;

/** Names and sizes of files and of backup item paths. */
public class FileInfoUtil
{
	public static String getName(String path)
	{
		return FileUtil.getName(path);
	}

	/** The first name of a path: "SERVER\\db\\file" gives "SERVER". */
	public static String getRootName(String path)
	{
		if (path == null)
			return "";
		String p = StringUtil.removeLeading(StringUtil.removeLeading(path, "\\"), "/");
		int idx = FileUtil.getSeparatorChar(p) == '\\' ? p.indexOf('\\') : p.indexOf('/');
		return idx < 0 ? p : p.substring(0, idx);
	}

	/** The size of a file, or of everything in a folder. */
	public static long getSize(File f)
	{
		if (f == null || !f.exists())
			return 0L;
		return f.isDirectory() ? FileUtil.sizeOfDirectory(f.getPath()) : f.length();
	}
}
