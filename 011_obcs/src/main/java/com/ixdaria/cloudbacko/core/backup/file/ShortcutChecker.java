package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.obx.cxp.cloud.FileSettings;

/**
 * Tells whether a file set selects Windows shortcuts (".lnk" files) as sources.
 */
public class ShortcutChecker
{
	public static boolean isShortcut(String path)
	{
		return path.toLowerCase().endsWith(".lnk");
	}

	public static boolean hasShortcutSource(FileSettings fs)
	{
		for (String s : fs.getSelectedSourceList())
		{
			if (isShortcut(s))
			{
				return true;
			}
		}
		return false;
	}
}
