package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.bfs.RestoreFile;

import java.util.Comparator;
import java.util.List;

/**
 * The order of the entries of a SQL Server backup: server, instance and database folders, then
 * full database backups, then the other (log and differential) files.
 */
public class MSSQLBackupManager
{
	private static final String[] FOLDER_TYPES = { "ROOT_TYPE", "SERVER_TYPE", "INSTANCE_TYPE", "DATABASE_TYPE" };

	/** Lower sorts first. */
	public static int getExtTypePriority(String extType, String name)
	{
		for (int i = 0; i < FOLDER_TYPES.length; i++)
		{
			if (FOLDER_TYPES[i].equals(extType))
				return i;
		}
		return name != null && SQLServerMgr.isFullDataBaseFile(name) ? FOLDER_TYPES.length : FOLDER_TYPES.length + 1;
	}

	/** Sorts a folder's entries by priority, then by name ignoring case. */
	public static void sortDir(List<RestoreFile> files)
	{
		files.sort(Comparator.comparingInt((RestoreFile f) -> getExtTypePriority(f.getExtType(), f.getName())).thenComparing(RestoreFile::getName, String.CASE_INSENSITIVE_ORDER));
	}
}
