/*
 * Collects the backup files of one operation into separate lists. It keeps current-job entries and
 * files apart from earlier ones, and also holds deleted files, errors, and the items, updated and
 * header-updated files that a set operation records. The two sort methods reorder the current
 * entries in place, and getCurrentEntries returns that same live list, so callers see later
 * changes.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.List;

public class BackupItemList
{
	private ArrayList currentFiles = new ArrayList(64);
	private ArrayList currentEntries = new ArrayList(64);
	private ArrayList previousFiles = new ArrayList(64);
	private ArrayList previousEntries = new ArrayList(64);
	private String sourcePath = "";
	private String targetPath = "";
	private ArrayList deletedFiles = new ArrayList(64);
	private ArrayList errors = new ArrayList(64);
	
	public BackupItemList()
	{
	}
	
	public void addFile(BackupFile file)
	{
		// Only the exact, case-sensitive label Current counts as current; any other label,
		// including null, goes to the previous list.
		if( "Current".equals(file.getInBackupJob()) )
			currentFiles.add(file);
		else
			previousFiles.add(file);
	}
	
	public void addEntry(BackupFile file)
	{
		if( "Current".equals(file.getInBackupJob()) )
			currentEntries.add(file);
		else
			previousEntries.add(file);
	}
	
	public void addCurrentFile(BackupFile file)
	{
		currentFiles.add(file);
	}
	
	public void addCurrentEntry(BackupFile file)
	{
		currentEntries.add(file);
	}
	
	public void addPreviousFile(BackupFile file)
	{
		previousFiles.add(file);
	}
	
	public void addDeletedFile(BackupFile file)
	{
		deletedFiles.add(file);
	}
	
	public void addPreviousEntry(BackupFile file)
	{
		previousEntries.add(file);
	}
	
	public List getCurrentEntries()
	{
		return (List)currentEntries;
	}
	
	public void setSourcePath(String path)
	{
		this.sourcePath = path;
	}
	
	public void setTargetPath(String path)
	{
		this.targetPath = path;
	}

	/**
	 * Each full backup or link-to-full entry is swapped into index 0, so when there are several,
	 * the last one ends first: [A, F1, B, F2] becomes [F1, A, B, F2] at i=1 and [F2, A, B, F1] at
	 * i=3.
	 */
	public void sortFullBackupsFirst()
	{
		BackupFile fileX;
		BackupFile fileY;

		for( int i = 0; i < currentEntries.size(); i++ )
		{
			fileX = (BackupFile)currentEntries.get( i );
			if( fileX.isFullBackupFile() || fileX.isLink2Full() )
			{
				if( i > 0 )
				{
					fileY = (BackupFile)currentEntries.get( 0 );
					currentEntries.set( 0, fileX );
					currentEntries.set( i, fileY );
				}
			}
		}
	}

	public void addError(Exception error)
	{
		errors.add(error);
	}

	// What a backup set operation changed (BackupSetBasic): the backup files it wrote, the ones
	// whose index entries or headers it updated, and a permission change.
	private ArrayList items = new ArrayList(16);
	private ArrayList updatedFiles = new ArrayList(16);
	private ArrayList headerUpdatedFiles = new ArrayList(16);
	private String oldPermission = null;
	private String newPermission = null;
	private boolean completed = false;

	public void addItem(BackupFile file)
	{
		items.add(file);
	}

	/**
	 * Removal relies on BackupFile equality and drops only the first matching item.
	 */
	public void removeItem(BackupFile file)
	{
		items.remove(file);
	}

	public List getItems()
	{
		return items;
	}

	public void clearItems()
	{
		items.clear();
	}

	public void addUpdated(BackupFile file)
	{
		updatedFiles.add(file);
	}

	public void addHeaderUpdated(BackupFile file)
	{
		headerUpdatedFiles.add(file);
	}

	public void setOldPermission(String permission)
	{
		oldPermission = permission;
	}

	public void setNewPermission(String permission)
	{
		newPermission = permission;
	}

	/** The operation has ended; nothing more is added. */
	public void complete()
	{
		completed = true;
	}

	// Swaps each non-checksum entry with the entry before it when both belong to the same backup job
	public void sortChecksumPairs()
	{
		BackupFile fileX;
		BackupFile fileY;
		// Index 0 is never moved. The loop keeps going forward after a swap, so the entry shifted
		// to i becomes the left neighbour checked for i+1: [C, N] in one job becomes [N, C].
		for (int i = 0; i < currentEntries.size(); i ++)
		{
			fileX = (BackupFile)currentEntries.get(i);
			if (!fileX.isChecksumPairFile()
			&& !fileX.isDeltaChecksumFile()
			&& !fileX.isLinkChecksumFile()
			&& i - 1 >= 0)
			{
				fileY = (BackupFile)currentEntries.get(i-1);
				if (fileX.getBackupJob().equals(fileY.getBackupJob()))
				{
					currentEntries.set(i, fileY);
					currentEntries.set(i-1, fileX);
				}
			}
		}
	}
}
