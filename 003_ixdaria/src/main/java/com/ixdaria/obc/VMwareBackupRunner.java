/*
 * Walks a tree of BackupTreeNodes from a root item and feeds each selected VMware entry into a
 * BackupSetChangeFile, so the change file records new or changed files. runUpload attaches the
 * inherited listener to the backup-set event for the length of the walk, then starts backupNode at
 * rootItem. backupNode recurses down into children and up into parents. For each node it logs a
 * start-read event, compares the file against the stored copy or adds it as new, and hands each
 * file listed for the entry to removeBackupFile. Cancellation is checked before each child.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;

import java.util.ArrayList;

public class VMwareBackupRunner extends OnShallUploadWatcher
{
    /**
     * Set only when the upload environment passed in is a FileSourceScanner; every selection and
     * file lookup in backupNode goes through this field.
     */
    private FileSourceScanner vmwareBackupSet;
	private BackupTreeNode rootItem;
	private boolean useLocalPath;

	public VMwareBackupRunner(BackupSetChangeFile changeFile, UploadEnvironment vmwareBackupSet, BackupSetEvent backupSetEvent, boolean isLocalBackup, BackupTreeNode rootItem, boolean useLocalPath)
	{
		super(changeFile, vmwareBackupSet, backupSetEvent, isLocalBackup);

		if (vmwareBackupSet instanceof FileSourceScanner)
			this.vmwareBackupSet = (FileSourceScanner) vmwareBackupSet;

		this.rootItem = rootItem;
		this.useLocalPath = useLocalPath;
	}

	public void runUpload(HotUploader uploader, boolean isLocalBackup) throws BfsAccessException
	{
    	// The listener is removed in the finally block, so it does not outlive this call even when
    	// backupNode throws.
    	backupSetEvent.addListener( listener );

    	try
    	{
			// The root starts with isVisited and checkVisited both true. Its selection and read
			// block is skipped, its children are walked, and the walk then climbs to its parent.
			backupNode(fileIndex, uploader, isLocalBackup, rootItem, true, true);
		}
		finally
		{
			backupSetEvent.removeListener( listener );
		}
	}
	
	protected void backupNode(BackupSetChangeFile changeFile, HotUploader uploader, boolean isLocalBackup, BackupTreeNode currentItem, boolean isVisited, boolean checkVisited ) throws BfsAccessException
	{
		// A null change file or a null node ends this branch of the walk.
		if (changeFile == null || currentItem == null)
			return;
        
		BackupEntry selectedEntry = currentItem.getEntry();
		boolean readStarted = false;
        
		// Only nodes reached as a child or a parent (isVisited false) that have an entry are
		// checked for selection, visit state and exclusion. A failed check returns before any
		// child or parent of that node is walked.
		if (!isVisited && selectedEntry != null)
        {
			if (!vmwareBackupSet.isEntrySelected(currentItem))
				return;

			if (checkVisited && currentItem.isVisited() )
				return;

            if (currentItem.isExcluded())
            {
                logError (messages.getMessage("VMWARE_BACKUP_SKIP", selectedEntry.getPath()));

                return;
            }

			// Both lookups take useLocalPath. vmwareFile decides whether anything is read at all,
			// and localStoreBackupFile decides between comparing and adding.
			BackupFile3 localStoreBackupFile = selectedEntry.getEntry(useLocalPath);
			BackupFile3 vmwareFile = vmwareBackupSet.entryFile(currentItem, useLocalPath);

			if (vmwareFile != null)
			{
				// The start-read message gets the local-copy prefix when localCopy is set. The
				// event is sent with position -1.
				String message = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(messages.getMessage( "BS_START_READ_LOCAL_FILES" )));
				
				if (localCopy)
					message = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message);					

				FileStatusEvent fileEvent =  new FileStatusEvent();
				fileEvent.message = message;
				fileEvent.path = localStore.getItemPath(vmwareFile);
				fileEvent.position = -1;	
				backupSetEvent.fireLogBackupEvent(fileEvent);
				
				readStarted = true;

				// Local backups only log the event. Remote ones record the change: with a stored
				// copy, the two files are compared using the force flag from hasEntry. Without
				// one, the file is added as new, and any pending fsoTargets entry under the same
				// full path is processed once and then removed.
				if (!isLocalBackup)
				{
					if (localStoreBackupFile != null)
						changeFile.compareWithForce( vmwareFile, localStoreBackupFile, selectedEntry.hasEntry(useLocalPath) );
					else
					{
						changeFile.addNew(vmwareFile);
						if (fsoTargets.containsKey(vmwareFile.getFullPath()))
						{
							changeFile.processFile((BackupFile3) fsoTargets.get(vmwareFile.getFullPath()));
							fsoTargets.remove(vmwareFile.getFullPath());
						}
					}
				}
			}
        }
		
		// Runs for every node that reaches this point, the root included. Any file returned here
		// is added as new, and a matching fsoTargets entry is handled the same way.
		BackupFile3 vmwareFile = vmwareBackupSet.entryFileWithOptions(currentItem, useLocalPath, readStarted);       

		if (vmwareFile != null && !isLocalBackup)
		{
			changeFile.addNew( vmwareFile );
			if (fsoTargets.containsKey(vmwareFile.getFullPath()))
			{
				changeFile.processFile((BackupFile3) fsoTargets.get(vmwareFile.getFullPath()));
				fsoTargets.remove(vmwareFile.getFullPath());
			}
		}
        
		if (selectedEntry != null)
        {
			// Every file the entry lists for this path mode is passed to removeBackupFile with the
			// uploader, whether or not anything was read above.
			ArrayList files = selectedEntry.getEntries( useLocalPath );
			
			for (int i = 0; i < files.size(); i++)
				removeBackupFile( uploader, (BackupFile3)files.get(i) );
        }
        
        // handle 'children' node
		BackupTreeNode[] children = currentItem.getChildren();
		
		// Children are walked only while checkVisited is true, so the upward walk never descends.
		// cancelled is checked before each child; once set, it also skips this node's parent step.
		for(int i = 0; checkVisited && children != null && i < children.length; i++)
        {
            if (cancelled)
                return;
                
			backupNode( changeFile, uploader, isLocalBackup, children[i], false, checkVisited );
		}
               
        // handle parent node
		BackupTreeNode parentNode = currentItem.getParent();
        // Children are called with isVisited false and checkVisited true, so they never climb.
        // Each parent call climbs again, so the chain runs up to the top node.
        if ( parentNode != null && (isVisited || !checkVisited) )
        {
        	// Only the root and the upward walk go up. Walks up to the parent with checkVisited
        	// false, so a parent already marked visited is not skipped for that reason.
        	backupNode( changeFile, uploader, isLocalBackup, parentNode, false, false );
        }
	}

    /**
     * Looks up errMsg as a message key, wraps it in the general-with-symbol format, and adds the
     * local-copy prefix when localCopy is set. The same text then goes to both the error log and
     * the local-error log.
     */
    public void logError(String errMsg)
    {
        String message = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(errMsg));
        
        if (localCopy)
        {
            message = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message);                    
        }
        
        backupSetEvent.fireLogErrorEvent(message);
        backupSetEvent.fireLogLocalErrorEvent(message);
    }
    
}
