package com.ixdaria.obcs;

import com.ixdaria.afc.bfs.RestoreFile;

/**
 * The key that one backed-up item keeps over all its versions: its full path.
 */
public class RestoreFileKey
{
	public static String getUniqueKey(RestoreFile file)
	{
		return file == null ? null : file.getFullPath();
	}
}
