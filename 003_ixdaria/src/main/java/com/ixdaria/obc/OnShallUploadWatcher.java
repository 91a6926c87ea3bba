package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * <b>OnShallUploadWatcher</b> scans the local file list and updates the backup file index with new, changed and removed entries.
 */
public class OnShallUploadWatcher implements ByteSerializable
{
	/**
	 * Each of the two narrower debug flags below is also on whenever this one is on.
	 */
	public static final boolean debugEnabled = BackupLogger.debug || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.hotUpload.debug"));
	public static final boolean moveDebugEnabled = debugEnabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.hotUpload.move.debug"));
	public static final boolean genDeltaDebugEnabled = debugEnabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.hotUpload.genDelta.debug"));

	protected BackupSetEvent backupSetEvent;
	protected BackupSet backupOptions;
	protected BackupSetChangeFile fileIndex;
	/**
	 * The listener keeps a reference to this watcher. It is registered only for the length of
	 * runUpload, and a stop, cancel, interrupt or abort request sets cancelled and resets
	 * localStore.
	 */
	protected BackupSetListener listener = new ShallUploadStopListener(this);
	protected static ObcRes messages = AppConfig.getObcRes();
		
	protected static String rootKey = "";
	protected boolean cancelled = false;

	protected UploadEnvironment localStore = null;
	protected boolean indexReady = false;
	// only for local copy
	protected boolean localCopy = false;

	protected Random random = new Random();

	protected HashMap fsoTargets = new HashMap();

	/**
	 * Filled from VMFOLDER_NODE entries during the scan and in removeBackupFile. Used to replace
	 * the first path segment of a VMFILE_NODE path with its uuid.
	 */
	protected HashMap vmUuids = new HashMap();		// Map <vmName, uuid>
		
	public OnShallUploadWatcher(BackupSetChangeFile fileIndex, UploadEnvironment localStore, BackupSetEvent eventHandler)
	{
	   this(fileIndex, localStore, eventHandler, false);
	}

	public OnShallUploadWatcher(BackupSetChangeFile fileIndex, UploadEnvironment localStore, BackupSetEvent eventHandler, boolean localCopy)
	{
		this.fileIndex = fileIndex;
		this.backupSetEvent = eventHandler;
		this.localStore = localStore;
            // An index that is already complete gets finishUpdates here, and runUpload then skips
            // flushChanges for it.
            indexReady = this.fileIndex.isComplete();
            if(indexReady)
            {
                this.fileIndex.finishUpdates();
            }
		// only for local copy
		this.localCopy = localCopy;
	}

	/**
	 * Upload Backup File List
	 */
	public void uploadFileList(BackupSet backupOptions, ArrayList path2uploadSelectedFlag)
		throws IOException
	{
	        uploadFileList(backupOptions, path2uploadSelectedFlag, false);
	}

	/**
	 * Upload Backup File List
	 * 
	 * @par Params:
	 * 	  backupOptions: Backup Options for the current backup
	 * 	  path2uploadSelectedFlag: Backup Path with Selected Flag
	 *       dryRunOnly: whether the scan runs without logging and without updating the file index
	 */
	public void uploadFileList(BackupSet backupOptions, ArrayList path2uploadSelectedFlag, boolean dryRunOnly)
		throws IOException
	{
		this.backupOptions = backupOptions;
		HotUploader uploader = new HotUploader(path2uploadSelectedFlag, backupOptions.getSelectedPaths(), localStore, backupOptions.isFollowLink());
		runUpload(uploader, dryRunOnly);
	}

	/**
	 * Start the scan
	 * 
	 * @par Params:
	 * 		uploader: Selection of the backup paths
	 * 		dryRunOnly: whether the scan runs without logging and without updating the file index
	 * 
	 * @throws IOException
	 */
    public void runUpload(HotUploader uploader, boolean dryRunOnly) throws IOException
	{
        // The finally block removes the listener again, so stop events only cancel this run.
        backupSetEvent.addListener(listener);

        // A dry run fires no log events at either start or completion.
        if ( ! dryRunOnly )
        {
            // add a prefix for messages in local copy
            String message1 = messages.getMessage("BS_START_READ_LOCAL_FILES");
            String message2 = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", message1);
            if(localCopy)
            {
                message2 = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message2);
            }

            FileStatusEvent ev = new FileStatusEvent();
            ev.message = message2;
            ev.path = "";
            ev.progress = -1;
            backupSetEvent.fireLogBackupEvent(ev);
            backupSetEvent.fireLogInfoEvent(message2);		
        }	

        try
        {
            // Explicit entries are scanned first at level 1 with formRootChild false. The root
            // pass then runs with formRootChild true, and isCovered lets it skip what it reports
            // as already handled.
            handleEntries(uploader, dryRunOnly);
            // On cancel this returns at once, but the finally block still logs completion and
            // removes the listener.
            if (cancelled) {
                return;
            }

            handleRoot(uploader, dryRunOnly);
            if (cancelled) {
                return;
            }

            // Flushes only when the index was incomplete at construction and the backup set asks
            // for it.
            if (!indexReady && backupOptions.isFlushIndex()) {
                fileIndex.flush();
            }
        }
        finally
        {
            if ( ! dryRunOnly )
            {
                // add a prefix for messages in local copy
                String message = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage("BS_START_READ_LOCAL_FILES"));
                message = messages.getMessage("BS_GENERAL_MSG", message, messages.getMessage("BS_COMPLETE"));
                if(localCopy)
                {
                    message = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message);
                }
                backupSetEvent.fireLogInfoEvent(message);
                backupSetEvent.fireLogLocalInfoEvent(message);

                FileStatusEvent ev = new FileStatusEvent();
                ev.message = message;
                ev.path = "";
                ev.progress = -1;  
                backupSetEvent.fireLogBackupEvent(ev);
            }          

            backupSetEvent.removeListener(listener);
        }
	}
	
	/**
	 * Mark the entry, and the content of a directory, for deletion from the file index unless it has to be kept.
	 * 
	 * @return whether the entry was marked for deletion
	 */
	protected boolean removeBackupFile(HotUploader uploader, BackupFile3 entry) throws BfsAccessException
	{
		// A null entry counts as removed, so a parent directory still counts as empty.
		if(entry == null)
		{
			return true;
		}
		
		String fullPath = entry.getFullPath();
		// Entries on a skipped drive are kept, and returning false also keeps their parent
		// directory.
		if(fileIndex.isSkippedDrive(entry))
		{
			if(debugEnabled)
			{
				BackupLogger.log("OnShallUpload_Watcher", "removeBackupFile", "Skip deleting network drive when it is not available " + fullPath);
			}
			return false;
		}

		//
		// If the backup source is not selected, whether skip deleting the file in this entry.
		//
		if(uploader != null && fullPath != null)
		{
			if ("VMware Virtualization".equals(backupOptions.getType()))
			{
				if ("VMFOLDER_NODE".equals(entry.getExtType()))
				{
					Map params = Snapshot.parseProperties(entry.getFilePermission());

					String vmName = (String) params.get("vmName");
					String uuid = (String) params.get("uuid");
					String vmFolderPhysical = (String) params.get("vmFolderPhysical");

					// each root folder in the backup source will have a backup file with the vm name, need to check the uuid for each of the backup file
					boolean contained = vmUuids.containsValue(uuid);
					if (!contained)
					{
						vmUuids.put(vmName, uuid);
						char isParentFolderSelected = uploader.getSelectedFlag(uuid);
			        	if ('T' == isParentFolderSelected)
			        	{
			        		return false;
			        	}
					}

		        	uuid = null;
		        }
				else if ("VMFILE_NODE".equals(entry.getExtType()))
				{
					String uuid = "";
					// Rebuilds the path with the uuid as first segment and the physical name as
					// last. For example, "vm1/a/disk.vmdk" becomes "<uuid of vm1>/a/<physical name
					// of disk.vmdk>". Only .vmdk paths found in the link source list are kept.
					String[] fullPath_arr = com.ixdaria.afc.util.StringUtil.split(fullPath.trim(), "/");
					if(vmUuids.containsKey(fullPath_arr[0]))
					{
						fullPath_arr[0] = (String) vmUuids.get(fullPath_arr[0]);

						int lastIndexOfVmFileNode = fullPath_arr.length - 1;
						fullPath_arr[lastIndexOfVmFileNode] = Snapshot.getPhysicalName(fullPath_arr[lastIndexOfVmFileNode]);

						for (int i=0; i<fullPath_arr.length; i++)
						{
							if (i > 0)
							{
								uuid = uuid + "/";
							}
							uuid = uuid + fullPath_arr[i];
						}

						if (uuid.endsWith(".vmdk"))
						{
							if (uploader.isInLinkSrcList(uuid))
							{
								return false;
							}
						}
					}
				}
			}
			else
			{
				//
				// In case the file is selected
				//
				char isDirSelected = uploader.getRelatedFlag(fullPath, false);
				// A related path whose backup source has no 'T' link-source flag is kept.
				if('T' == isDirSelected)
				{
					char isBackupSourceSelected = uploader.getLinkSrcFlag(fullPath, false);
					if ('T' != isBackupSourceSelected)
					{
						// No backup source is selected, should return false and skip deleting this file
						return false;
					}
				}
			}
		}

		boolean isDirEmpty = true;
		
		//Also delete the content in it!!
		if (entry.isDir())
		{
			// Only directories that are not file system objects have their indexed children
			// removed. One kept child keeps the directory as well.
			if(!entry.isFileSystemObject())
			{
				BackupFile bf;				
				ValidatedIterator iter = fileIndex.listFiles(fullPath);

				while(iter.hasNext())
				{
					if (cancelled)
					{
						return false;
					}

					bf = (BackupFile) iter.next();
					// Children are removed with a null uploader, so the selection checks above do
					// not apply to them.
					if (!removeBackupFile(null, new BackupFile3(bf)))
					{						
						isDirEmpty = false;
					}
				}
			}
		}
		
		if (cancelled)
		{
			return false;
		}
		
		// Remove the node if no subfile is kept under this directory
		if (isDirEmpty)
		{			
			// The result of addToDelete becomes the return value.
			isDirEmpty = fileIndex.addToDelete(entry);
		}
		
		return isDirEmpty;
	}

	/**
	 * Remove remaining files of the file index
	 * 
	 * @par Params:
	 * 		uploader: Selection of the backup paths
	 * 		backupFileIter: remaining entries of the file index
	 * 
	 * @throws BfsAccessException 
	 */
	private void removeRemainFiles(HotUploader uploader, ValidatedIterator backupFileIter) throws BfsAccessException
	{
		while(backupFileIter.hasNext())
		{
			if (cancelled)
			{
				// A cancel returns without resetting the iterator.
				return;
			}

			BackupFile tmpFile = (BackupFile)backupFileIter.next();
			if (tmpFile != null)
			{
				BackupFile3 bf = new BackupFile3(tmpFile);

				// Process this file
				if (debugEnabled)
					BackupLogger.log("OnShallUpload_Watcher", "removeRemainFiles", "Remove Remain: " + bf.getFullPath());
				removeBackupFile(uploader, bf);
			}
		}
		// Rewinds the iterator once all remaining entries have been processed.
		backupFileIter.reset();
	}

	/**
	 * Callers pass the local file first and the index entry second. The index entry is deleted and
	 * the local file is re-added as new.
	 */
	private void updateTypeChangedBackupFile(BackupFile3 entry, BackupFile3 newEntry)
	{
		if (entry == null || newEntry == null)
		{
			return;
		}

		if (cancelled)
		{
			return;
		}

		// Process this file
		if (debugEnabled)
			BackupLogger.log("OnShallUpload_Watcher", "updateTypeChangedBackupFile", "DELETE + NEW: " + newEntry.getFullPath());
		fileIndex.addToDelete(newEntry);
		fileIndex.addNew(entry);
	}

	/**
	 * Handle entries
	 * 
	 * @throws IOException 
	 */
	private void handleEntries(HotUploader uploader, boolean dryRunOnly) throws IOException
	{
		// Null decisions are skipped, and each entry is handled as a level-1 subtree.
		while (uploader.hasNext())
		{
			UploadDecision entry = uploader.next();
			if (entry == null)
			{
				continue;
			}

			// Process this file
			handleEntryRecursively(1, uploader, entry, dryRunOnly, false);
		}
	}

	private void handleRoot(HotUploader uploader, boolean dryRunOnly) throws IOException
	{
		// Process the root node
		handleEntryRecursively(0, uploader, null, dryRunOnly, true);
	}
	
	/**
	 * Compare the local file list of an entry (or of the root at level 0) with the file index
	 * 		recursive method
	 * 
	 * @par Params:
	 * 		level: recursive level
	 * 		uploader: Selection of the backup paths
	 * 		entry: local file to handle
	 * 		dryRunOnly: whether the file index is left unchanged
	 * 		formRootChild: whether the entries are handled from the root
	 * 
	 * @return whether the file index was changed
	 * 
	 * @throws IOException
	 */
	public boolean handleEntryRecursively(int level, HotUploader uploader,
			UploadDecision entry, boolean dryRunOnly, boolean formRootChild)
	throws IOException
	{
		boolean dataChanged = false;

		if (level == 0)
		{
			if (debugEnabled)
				BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "Handle ROOT; recursion level: " + level);
		}
		else
		{		
			if (entry == null)
			{		
				if (debugEnabled)
					BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "Return (entry = null); recursion level: " + level);
				return dataChanged;
			}

			BackupFile3 bf = entry.file;
			if (bf == null)
			{
				if (debugEnabled)
					BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "Return (entry.bfLocal = null); recursion level: " + level);
				return dataChanged;
			}

			String fullPath = bf.getFullPath();
			if (uploader.isCovered(fullPath, formRootChild))
			{
				if (debugEnabled)
					BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "Skip " + fullPath + " (already handled); recursion level: " + level);
				return false;
			}
			if (debugEnabled)
				BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "Handle " + fullPath + "; recursion level: " + level);

		}
		UploadState state = null;
		ValidatedIterator backupFileIter = null;
		BlockDB fileList = null;
		// The level and a random number give each call its own temporary file list name.
		String name = "local-file-list-level" + level + random.nextInt();
		
		if (cancelled)
		{
			// User cancelled the backup job, need to stop scanning immediately
			return dataChanged;
		}

		try
		{

			if (level == 0)
			{				
				File rootPath = localStore.getRootDirectory();
				File tree = new File(rootPath, name + ".bdb");
				// A leftover root list with the same name is deleted before the new one is
				// created.
				if (tree.exists()) {
					tree.delete();
				}
			    
				// Create the local file list for the root
				fileList = localStore.getFileInfo(name);
			    
				state = localStore.createTask(uploader, fileList);
                
				// Get the first file from the file index
				if (fileIndex != null) {
					backupFileIter = fileIndex.listFiles(rootKey);
				}
			}
			else if (entry.upload)
			{
				BackupFile3 bfLocal = entry.file;
				String localPath = localStore.getItemPath(bfLocal);
				String itemName = localStore.getItemName(bfLocal);
				
                if (!localStore.isIncluded(bfLocal))
                {
                    // Returns before any file list is opened, so the finally block has nothing to
                    // commit.
                    return false;
                }
                
				// find the first file for the current directory
				if (fileIndex != null) {
					backupFileIter = fileIndex.listFiles(localPath);
				}

				// add a prefix for messages in local copy
				String message1 = messages.getMessage("BS_START_READ_LOCAL_FILES");
				String message2 = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", message1);
				if(localCopy)
				{
					message2 = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message2);
				}

				FileStatusEvent ev = new FileStatusEvent();
				ev.message = message2;
				ev.path = itemName;
				ev.progress = -1;
				backupSetEvent.fireLogBackupEvent(ev);
															
				// Create the local file list for this directory
				fileList = localStore.getFileInfo(name);
				state = localStore.createItem(uploader, entry.file, fileList);
			}
			
			// If any of the file lists is missing or no need to upload their files,
			//   exit this method.
			if (state == null)
			{
				return dataChanged;
			}

			BackupFile3 prevFile = null;
			BackupFile3 nextFile = null;
			
			// Loops while a local file is still waiting for comparison or the local list has more
			// items.
			while((prevFile != null || localStore.isStateSet(state)))
			{
				if (cancelled)
				{
					// User cancelled the backup job, need to stop scanning immediately
					return dataChanged;
				}

				// Get the current files
				if (prevFile == null)
				{
					prevFile = (BackupFile3) localStore.getStateValue(state);
					// With spoolPermission on, a .perms debug file with the path, permission and
					// type is written under the debug path for every local file.
					if(AppConfig.spoolPermission){
						String pp = RestoreFileSet.resolveRestorePath(prevFile.getFullPath(), "", getDebugPath()); 
						String ppd = FileUtil.getParentPath(pp);
						FileUtil.createDirectories(new File(ppd));
						if(prevFile.isDir()) FileUtil.createDirectory(new File(pp), false);
						pp+=".perms";
						File debugFile=new File(pp);
						System.out.println("Create debug file \"" + debugFile.getAbsolutePath() + "\"");
						if (debugFile.exists() == true)
							debugFile.delete();
						BufferedWriter bufferedWriter=null;
						try {
							bufferedWriter = new BufferedWriter(new FileWriter(debugFile));
							bufferedWriter.write("Path ="+prevFile.getFullPath()+" Permission ="+prevFile.getFilePermission()+" Type ="+prevFile.getType());
							} catch (IOException e) {
								System.out.println("Cannot create debug file \"" + debugFile.getAbsolutePath() + "\"");
							} finally {
								if (bufferedWriter != null)
									bufferedWriter.close();
							}
					}
					
					if(prevFile.isFileSystemObject())
					{
						// A clone of each link is stored under its target's canonical path. When
						// the target is later added or updated, the stored link is processed and
						// removed.
						fsoTargets.put(prevFile.getFileSystemObjectTargetCanonicalPath(), (BackupFile3)prevFile.clone());
					}
					
					if("VMware Virtualization".equals(backupOptions.getType()) && "VMFOLDER_NODE".equals(prevFile.getExtType()))
					{					
						Map params = Snapshot.parseProperties(prevFile.getFilePermission());					
						String vmName = (String) params.get("vmName");
						String uuid = (String) params.get("uuid");
						String vmFolderPhysical = (String) params.get("vmFolderPhysical");

						vmUuids.put(vmName, uuid);
					}				

					String message1 = messages.getMessage("BS_START_READ_LOCAL_FILES");
					String message2 = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", message1);
					if(localCopy)
					{
						message2 = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), message2);
					}

					String localPath = localStore.getItemName(prevFile);
					FileStatusEvent ev = new FileStatusEvent();
					ev.message = message2;
					ev.path = localPath;
					ev.progress = -1;			

					backupSetEvent.fireLogBackupEvent(ev);
					
					if(debugEnabled)
					{
						BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "sLocalPath='" + localPath + "'");
					}
				}
				
				String localChildPath = prevFile.getFullPath();
				//
				// If the item if not the root path and the flag is not null, check whether the item is related
				//
				if(debugEnabled)
				{
					BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "sLocalChildPath='" + localChildPath + "'");
				}
				
				// Unrelated paths are skipped, but the pending index entry stays for the next
				// local file.
				if (!formRootChild && (uploader.getSelectedFlag(localChildPath) == 'F'))
				{//skip handling the file further if it is not related
					if(debugEnabled)
					{
						BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "sLocalChildPath='" + localChildPath + "' not related");
					}
					prevFile = null;
					continue;
				}
				
				//Set the shall upload
				UploadDecision tmpEntry = new UploadDecision(prevFile, true);

				// With filesOnly on, directories are skipped and not descended into.
				if( Platform.filesOnly ) // exclude folder
				{
					if(!prevFile.isFile())
					{
						prevFile = null;
						continue;
					}
				}	
				
				// Get the next file from the file index
				if (nextFile == null && backupFileIter != null
						&& backupFileIter.hasNext())
				{
					BackupFile tmpFile = (BackupFile)backupFileIter.next();
					// Each continue below keeps prevFile, so the same local file is then compared
					// with the following index entry.
					if ( (tmpFile.isFullBackupFile()) && (tmpFile.getCheckSum() == -2) )
					{// Exclude full backup file with checksum -2
						continue;
					} else if (tmpFile.isChecksumPairFile())
					{// Exclude checksum pair file
						continue;
					} else if (tmpFile.isCompleted())
					{				
		               	nextFile = new BackupFile3(tmpFile);
		               	
						if (debugEnabled)
							BackupLogger.log("OnShallUpload_Watcher", "handleEntryRecursively", "bfRemote='" + tmpFile.getFullPath() + "'");
					}
					else
					{// Exclude incomplete file
						continue;
					}
				}

				
				// If no more next file in this directory, treat it as new file
				// Otherwise, check whether the current file and the next file are pointing to the same file
				BackupFileKey currentKey = (BackupFileKey) prevFile.getKey();
				// Same rule as the key comparison described for this method.
				if ((nextFile != null) && (currentKey.compareKeys((BackupFileKey) nextFile.getKey()) >= 0))
				{
					if (currentKey.compareKeys((BackupFileKey) nextFile.getKey()) > 0)
					{//backup file's key is smaller, so it's a file deleted
						removeBackupFile(uploader, nextFile);
						nextFile = null;
						// prevFile is kept so it is compared with the next index entry.
						continue;
					}
					else
					{
						// Found the same file
						try
						{
							if (!dryRunOnly)
							{
				                // Only FILE backup sets check for a type change. Directories on
				                // either side are always updated in place.
				                if("FILE".equals(backupOptions.getType()))
				                {
				                	//If the type has been changed (file ->symboliclink), which will be treated as new file !
					                if (this.isTypeChange(prevFile, nextFile) && !BackupFile3.isDirectoryType(prevFile.getFileSystemObjectType()) && !BackupFile3.isDirectoryType(nextFile.getFileSystemObjectType()))
					                {
											    this.updateTypeChangedBackupFile(prevFile, nextFile);
					                }
					                else
					                {
							            fileIndex.compareWith(prevFile, nextFile);
					                }
								
									if (prevFile.isFileSystemObject())
									{
										fsoTargets.remove(prevFile.getFileSystemObjectTargetCanonicalPath());
									}
									else if(fsoTargets.containsKey(prevFile.getFullPath()))
									{
										fileIndex.processFile((BackupFile3)fsoTargets.get(prevFile.getFullPath()));
										fsoTargets.remove(prevFile.getFullPath());
									}
			                    }
								else
								{
									fileIndex.compareWith(prevFile, nextFile);
								}
							}
							// Backup sub items for this directory
							if (!prevFile.isFile())
							{
								// In a dry run, the recursion still runs on directories, but
								// nothing is written.
								if (handleEntryRecursively(level + 1, uploader, tmpEntry, dryRunOnly, formRootChild))
								{
									dataChanged = true;
								}						
							}
							
							// Runs for matched entries outside dry runs only.
							if (!dryRunOnly)
								flushSpecialEntry(prevFile);
							
						}
						finally
						{
							// Both sides are consumed, even if updating throws.
							prevFile = null;
							nextFile = null;
						}
					}
				}
				else//next file is null or after the current file
				{
					try
					{
					    try {
						if (prevFile.isFile())
						{
							if (!dryRunOnly)
							{
								fileIndex.addNew(prevFile);

								if (prevFile.isFileSystemObject())
								{
									fsoTargets.remove(prevFile.getFileSystemObjectTargetCanonicalPath());
								}
								else if(fsoTargets.containsKey(prevFile.getFullPath()))
								{
									fileIndex.processFile((BackupFile3)fsoTargets.get(prevFile.getFullPath()));
									fsoTargets.remove(prevFile.getFullPath());
								}

								dataChanged = true;
							}
			            }
						else
						{
							// A new directory is added at once when it comes from the root or its
							// deselect flag is 'T'. Otherwise it is added only after the recursion
							// reports changes below it.
							boolean isSrcSelected = uploader.getDeselectFlag(localChildPath) == 'T' ? true : false;
							boolean addDirFlag=((formRootChild || isSrcSelected) ? true : false);
							
							if (!dryRunOnly)
							{
								if(formRootChild || isSrcSelected)
								{
									fileIndex.addNew(prevFile);
	
									if (prevFile.isFileSystemObject())
									{
										fsoTargets.remove(prevFile.getFileSystemObjectTargetCanonicalPath());
									}
									else if(fsoTargets.containsKey(prevFile.getFullPath()))
									{
										fileIndex.processFile((BackupFile3)fsoTargets.get(prevFile.getFullPath()));
										fsoTargets.remove(prevFile.getFullPath());
									}
					
									dataChanged = true;
								}
							}
							
							if (handleEntryRecursively(level + 1, uploader, tmpEntry, dryRunOnly, formRootChild))
							{
								// the directory itself is added only when something under it was added
								if (!dryRunOnly && !addDirFlag)
								{
									if (prevFile.isFileSystemObject())
									{
										fsoTargets.remove(prevFile.getFileSystemObjectTargetCanonicalPath());
									}
									else if(fsoTargets.containsKey(prevFile.getFullPath()))
									{
										fileIndex.processFile((BackupFile3)fsoTargets.get(prevFile.getFullPath()));
										fsoTargets.remove(prevFile.getFullPath());
									}
									fileIndex.addNew(prevFile);
									dataChanged = true;
								}
							}
						}
						
						if (!dryRunOnly)
							flushSpecialEntry(prevFile);
				   		    
					    }
					    catch (ProfileException ex)
					    {
							backupSetEvent.fireLogWarnEvent(ex.getMessage());
							// The finally block clears prevFile, so the file that failed is
							// dropped from this pass and not retried.
							continue;
					    }
					}
					finally
					{
						prevFile = null;
					}
                }
            }

			// Remove the entries of the file index that are left over
			removeBackupFile(uploader, nextFile);
			removeRemainFiles(uploader, backupFileIter);
        }
        finally {
            if (fileList != null) {
                // Committed even after an early return or an exception.
                fileList.commit();
            }
        }

        return dataChanged;
	}

	/**
	 * Returns true when the type or link target differs. For a remote type of -1, only a remote
	 * directory with local type 0 or a remote file with local type 2 counts as unchanged.
	 */
	private boolean isTypeChange(BackupFile3 bf, BackupFile3 bfRemote)
	{
		if (debugEnabled)
			BackupLogger.log("OnShallUpload_Watcher", "isTypeChange", "bfLocal FileSystemObject Type = " + bf.getFileSystemObjectType() + ", bfRemote FileSystemObject Type= " + bfRemote.getFileSystemObjectType());
		if (bfRemote.getFileSystemObjectType() != -1)
		{
			if (bf.getFileSystemObjectType() != bfRemote.getFileSystemObjectType())
				return true;
			
			if (bf.isFileSystemObject() && bfRemote.isFileSystemObject())
			{
				//check target has been changed or not
				if ((!bf.getFileSystemObjectTargetPath().equals(bfRemote.getFileSystemObjectTargetPath()))
						|| (bf.getFileSystemObjectTargetType() != bfRemote.getFileSystemObjectTargetType()))
					return true;
			}
			return false;
		}
		else
		{
			if (bfRemote.isDir() && bf.getFileSystemObjectType() == 0)
				return false;
			if (bfRemote.isFile() && bf.getFileSystemObjectType() == 2)
				return false;
		}
		return true;
	}
	
    private String getDebugPath()
    {
        return localStore.getBasePath() + File.separator + "debug-backupPermission";
    }	
    
    /**
     * Mark Hyper-V VM entries, Exchange database entries and MAPI public folders as finished in the file index.
     */
    private void flushSpecialEntry(  BackupFile3 prevFile )
    {
		// Applies only when the backup set enables flushing finished entries.
		if(backupOptions.isFlushFinishedEntry())
		{				
		if ( ("Microsoft Windows Virtualization".equals(backupOptions.getType()) && "VM_TYPE".equals(prevFile.getExtType())) || 
				 (("Microsoft Exchange Server".equals(backupOptions.getType()) || "Microsoft Exchange Mail (MAPI)".equals(backupOptions.getType()))
					&& MSExchangeBackupManager.isDatabaseType(prevFile.getExtType()))||
				 ("Microsoft Exchange Mail (MAPI)".equals(backupOptions.getType()) && MAPIExMessageBackupManager.isPublicFolder(prevFile.getFullPath(), prevFile.isDir())) )
               {
        		fileIndex.addFinished(prevFile);
		}     			
		}
    }    
}
