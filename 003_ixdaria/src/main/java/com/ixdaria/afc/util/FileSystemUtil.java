package com.ixdaria.afc.util;

import java.io.File;
import java.util.ArrayList;

/** File-system wide helpers. */
public class FileSystemUtil
{
	/** The paths of this machine's file-system roots ("/" on Unix, each drive on Windows). */
	public static ArrayList getRoots()
	{
		ArrayList list = new ArrayList();
		File[] roots = File.listRoots();
		for (int i = 0; roots != null && i < roots.length; i++)
			list.add(roots[i].getPath());
		return list;
	}

	public static boolean mkdirs(File dir, boolean windowsErrorFormat)
	{
		return FileUtil.mkdirs(dir, windowsErrorFormat);
	}
}
