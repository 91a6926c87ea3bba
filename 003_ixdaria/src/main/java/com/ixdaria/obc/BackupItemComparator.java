/*
 * Orders BackupItemEntry objects for listing. Directories come before files, and items of the same
 * kind sort by name. Ties fall back to deletion state and job labels, with later labels first, and
 * then to the hashed path.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class BackupItemComparator implements Comparator
{
	public BackupItemComparator()
	{
	}
	
	public int compare(Object o1, Object o2)
	{
		BackupItemEntry entry1 = (BackupItemEntry)o1;
		BackupItemEntry entry2 = (BackupItemEntry)o2;
		
		BackupFile item1 = entry1.getBackupItem();
		BackupFile item2 = entry2.getBackupItem();
		if( (item1.isDir() && item2.isDir()) || (item1.isFile() && item2.isFile()) )
		{
			// The appended + changes prefix ties: "a b" sorts before "a" because a space precedes
			// +. An empty name falls back to the full path.
			String name1 = item1.getName()+"+";
			if(item1.getName().length() == 0)
				name1 = item1.getFullPath()+"+";
			String name2 = item2.getName()+"+";
			if(item2.getName().length() == 0)
				name2 = item2.getFullPath()+"+";
			
			int rc = name1.compareTo(name2);
			if( rc != 0 )
				return rc;
			else if( item1.isDir() )
			{
				if ((item1.isDeleted() && !item2.isDeleted()))
					return 1;
				else if (!item1.isDeleted() && item2.isDeleted())
					return -1;
				else if( !item1.getInBackupJob().equals(item2.getInBackupJob()) )
				{
					return item2.getInBackupJob().compareTo(item1.getInBackupJob());
				}
			}
			
			int backupJobComparator = item2.getBackupJob().compareTo(item1.getBackupJob());
			if( backupJobComparator == 0 && item1.getHashedPath()!=null && item2.getHashedPath()!=null )
				return item2.getHashedPath().compareTo(item1.getHashedPath());
			else
				return backupJobComparator;
				
		}
		else if( item1.isDir() )
		{
			// When the kinds differ, the first item sorts ahead only if it is a directory.
			return -1;
		}
		else
		{
			return 1;
		}
	}
}
