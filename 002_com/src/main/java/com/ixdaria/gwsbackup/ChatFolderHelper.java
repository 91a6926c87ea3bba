package com.ixdaria.gwsbackup;

import com.ixdaria.afc.bfs.RestoreFile;

/**
 * Points a Teams chat room or channel entry at one of its sub-folders.
 */
public class ChatFolderHelper
{
	/** Sets the entry's virtual path to its sub-folder of that name, so that listings read that folder. */
	public static void selectSubFolder(RestoreFile room, String name)
	{
		room.setVirtualPath(room.getFullPath() + "/" + name);
	}
}
