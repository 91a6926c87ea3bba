/*
 * Removes one whole backup set from local storage for a DeleteLocalBackupFile and records the
 * result for the owner to poll. The constructor resolves the set id. run opens the set read-write
 * through the owner's event dispatcher and removes it. It adds a single item to either the deleted
 * or the failed list, then sets the finished flag that the owner's polling loop waits for.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class BackupSetDeleteTask implements Runnable
{

	private final DeleteLocalBackupFile owner;
	private String dirPath;
	private String backupSetName;
	private String backupSetTitle;
	private ArrayList deletedSets;
	private ArrayList failedSets;
	private boolean finished;

	public BackupSetDeleteTask(DeleteLocalBackupFile owner, AppConfig appConfig, String backupSetFile, String backupSetName, RestoreContext callback)
	{
		this.owner = owner;
		
		deletedSets = new ArrayList();
		failedSets = new ArrayList();
		finished = false;
		
		// The set is opened from the directory that holds the given file, not from the file path
		// itself.
		this.dirPath = new File(backupSetFile).getParent();
		this.backupSetName = backupSetName;		
		
		BackupSetEntry bse = DecryptListCmd.findBackupSet(appConfig, backupSetFile, backupSetName);
		this.backupSetTitle = bse.getId();
	}
	
	public ArrayList getDeletedItems()
	{
		return deletedSets;
	}
	
	public ArrayList getFailedItems()
	{
		return failedSets;
	}	

	public boolean isFinished()
	{
		return finished;
	}	

  /* 
	* Implementation of Runnable.run
	*/
	public void run()
	{
		BackupSetBasic backupSet = null;

		owner.getEventDispatcher(owner).addListener(owner.getEventListener(owner));		
		
		try
		{	
			backupSet = AppConfig.fileStorage.openBackupSet(dirPath, backupSetName, null, "rw", owner.getEventDispatcher(owner));
			backupSet.removeBackupSet();
			
			deletedSets.add(new IdentifiedBackupItem(0L, backupSetTitle, "", "", "BSET"));
		}
		catch(Exception e)
		{
			failedSets.add(new IdentifiedBackupItem(0L, backupSetTitle, "", "", "BSET"));								
			if (owner.isDebug()) e.printStackTrace();
		}		
		finally
		{
			try
			{
				if (backupSet != null) AppConfig.fileStorage.releaseBackupSet(backupSet);
			}
			catch(Exception e)
			{
				if (owner.isDebug()) e.printStackTrace();
			}
			// Set only after the release attempt, whether or not it succeeded, so the owner's last
			// poll comes after that attempt.
			finished = true;
			
			owner.getEventDispatcher(owner).removeListener(owner.getEventListener(owner));
		}		
		
	}
}
