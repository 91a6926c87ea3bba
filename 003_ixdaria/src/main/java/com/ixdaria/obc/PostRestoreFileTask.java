/*
 * Applies the stored permission data and sync deletions to a restored file or folder. It runs
 * after the restore work for that path. accepts() reports whether another task works on this
 * item's path or, for a folder, on a path beneath it. run() first rewrites Windows, Linux or Mac
 * permission info, but only when it differs from what is on disk. It then walks the names in the
 * file selection and deletes local entries after each is confirmed. The "yes to all" and "no to
 * all" answers are kept on the shared RequestTask, so one answer carries over to later tasks of
 * the same request. Failures are logged and kept in error rather than thrown.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.MacInfoUtil;
import com.ixdaria.afc.util.PathTask;
import com.ixdaria.afc.util.ProtectedFiles;
import com.ixdaria.afc.util.Task;
import com.ixdaria.ani.fsutil.FolderIterator;
import com.ixdaria.ani.util.UtilException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

// task executed after the restored files are in place
public class PostRestoreFileTask implements PathTask, RestoreSettings
{
	/** Prints the permission comparisons ("true" turns it on). */
	private static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.PostRestoreFileTask.debug"));

	/**
	 * Shared request state: the stop flag, logs, message resources, platform permission helpers
	 * and the remembered delete answers that persist across tasks.
	 */
	protected final RequestTask context;
	
	/**
	 * Backup entry whose path, canonical path and permission string drive run().
	 */
	protected RestoreFile2 item;
	/**
	 * Key compared against other tasks' paths in accepts().
	 */
	protected java.lang.String path;

	/**
	 * Restored location on disk; its existence is checked before permissions are applied, and
	 * selection names are resolved beneath it.
	 */
	protected File file;
	/**
	 * Holds the throwable caught by run() instead of rethrowing it.
	 */
	private Throwable error;
	
	/**
	 * Rows whose key text names entries under file that may be deleted for sync; when null the
	 * delete pass is skipped, as it is for the mail subclass, which passes null.
	 */
	private BlockDB fileSelection;

	public PostRestoreFileTask(RequestTask context, RestoreFile2 item, java.lang.String path, File file, BlockDB fileSelection)
	{
	    this.context = context;
	    
		this.item = item;
		this.path = path;

		this.file = file;
		
		this.fileSelection = fileSelection;
	}
	
	/**
	 * Returns false for the mail product named here, for disabled items, for items with no
	 * versions, and for items whose first version the restore set would not restore.
	 */
	public static boolean isRestorable(RequestTask session, RestoreFile2 restoreFile)
	{
		boolean isRestorable = true;
		java.lang.String productName = session.backupSetInfo.getProductName();
		if ("Microsoft Exchange Mail (MAPI)".equals(productName) ||
				!restoreFile.isEnabled())
		{
			isRestorable = false;
		}
		else
		{
	    	// A list status of 1 for the item's path marks it as matched by the excluded paths,
	    	// and no task is needed.
	    	if (FileFilter2.getListStatus(session.restoreSet.getExcludedPaths(), new File(restoreFile.getPath())) == 1)
	    	{
	    		isRestorable = false;
	    	}
	    	else if(("FILE".equals(session.restoreSet.getBackupSetType()) && (!FilterFlags.applyPermission && !session.restorePermission && !session.deleteForSync)))
	    	{
	    		isRestorable = false;
	    	}
			else
			{
	    		ArrayList files = restoreFile.getFiles();
				if (files.isEmpty())
					isRestorable = false;
				else
				{
	    			// Only the first entry of getFiles() is checked against shouldRestore.
	    			RestoreFile firstFile = (RestoreFile)files.get(0);
	    			if (!session.restoreSet.shouldRestore(firstFile))
	    				isRestorable = false;
				}
			}
		}
		
		return isRestorable;
	}
	
	/**
	 * For a file item, only a task on exactly the same path matches. For a folder, the candidate's
	 * parent chain is walked upward. With path "/a" and candidate "/a/b/c", it tests "/a/b" and
	 * then "/a", which matches; with candidate "/x/y" it stops at once. A candidate equal to "/a"
	 * itself does not match, because only its parents are tested.
	 */
	public boolean accepts(Task task)
	{
		if (task instanceof RestoreFileTask2 ||
			task instanceof PostRestoreFileTask || 
			task instanceof DeltaMergeTask)
		{
			java.lang.String pathToResolve = "";
			// The cast relies on every type listed above implementing PathTask.
			pathToResolve = ((PathTask) task).getPath();

			if (item.isFile())
			{
				return path.equals(pathToResolve);
			}
			else
			{
				java.lang.String resolvingPath = FileUtil.getParent(pathToResolve);
	
				while (resolvingPath != null)
				{
					if (resolvingPath.equals(path))
					{
						return true;
					}

					// Once a parent no longer starts with the folder path, no higher ancestor can
					// equal it, so the walk ends.
					if (!resolvingPath.startsWith(path) || resolvingPath.length() < path.length())
					{
						break;
					}
	
					resolvingPath = FileUtil.getParent(resolvingPath);
				}
				
				return false;
			}
		}
		else
			return false;
	}

    public void reset()
    {
    }

    /**
     * The permission step runs before the sync deletion, and a stopped request skips both.
     */
    public void run()
    {
    	if (context.stopped)
			return;
    	
    	try
    	{
    		java.lang.String message = "";

            if (FilterFlags.applyPermission || context.restorePermission)
            {      
            	// Returning here also skips the sync-delete pass below, not only the permission
            	// step.
            	if (item.getFilePermission() == null
            		|| "".equals(item.getFilePermission()))
            		return;
            	
            	// A missing restored file is logged and reported, and run() ends without
            	// attempting any deletions.
            	if (!FileUtil.exists(file))
            	{
    	            message = "[PostRestoreFileTask.run] " + context.res.getMessage("BS_FILE_DOES_NOT_EXIST", file);
    	            context.log.error(message);
    	            context.log.report(message, file.getPath(), -1);
    	            return;
            	}
            	else
            	{
                	// Pairs the backup-side path, the absolute restore location and the stored
                	// permission string for applyPermissions.
                	RestoreMetadata metaData = new RestoreMetadata(item.getPath(), file.getAbsolutePath(), item.getFilePermission());
        	    	applyPermissions(context, metaData, false, true);
            	}
            }
            
            // The deletion pass happens only when a selection was supplied.
            if (fileSelection != null)
            {
            	// Builds this item's backup path for the sync-selection lookup. It adds a
            	// separator to the item path if missing, then appends the last name of its
            	// canonical path; with "/" as the separator, item path "/data" and canonical
            	// "/data/docs" give "/data/docs".
            	File currentFile = new File(item.getCanonicalPath());
            	java.lang.String currentBackupPath = item.getPath();
            	if (!currentBackupPath.endsWith(File.separator))
            		currentBackupPath = currentBackupPath + File.separator;
            	currentBackupPath = currentBackupPath + currentFile.getName();
            	
        		for (Iterator it = fileSelection.iterateAll(); it.hasNext();)
				{
        			// Each row's key text is resolved under file. Names that are now neither a
        			// file nor a folder are passed over.
        			SimpleKey key = (SimpleKey)((SimpleRow)it.next()).getKey();
        			File targetFile = new File(file, key.getText());

                	if (FileUtil.isFile(targetFile))
                		deleteFileForSync(targetFile, currentBackupPath);
                	else if (FileUtil.isDirectory(targetFile))
                		deleteFolderForSync(targetFile, currentBackupPath);
				}
            }
    	}
        catch (Throwable t)
        {
			// Any throwable that reaches here ends the remaining deletions of this task and is
			// kept in error.
			java.lang.String message = "[PostRestoreFileTask.run] Path=" + file + " Throwable= " + t.getMessage();
			context.log.error(message);
        	error = t;
        }
    }
    
    /**
     * Deletes one path only after confirmDeleteForSync agrees. A failed delete becomes an
     * IOException, so it is logged and reported here without stopping the pass.
     */
    private void deleteFileForSync(File file, java.lang.String currentBackupPath) throws DeleteException
    {
    	try
		{
    		if (confirmDeleteForSync(file.getAbsolutePath(), currentBackupPath))
	        {
    			if (!FileUtil.deleteFile(file))
    				throw new IOException("Unable to delete " + file.getAbsolutePath());
	        }
		}
		catch (IOException e)
		{
			context.log.error("fail to delete (for sync) " + e.getMessage());
			context.log.report("fail to delete (for sync)", e.getMessage(), -1);
		}
    }
    
    /**
     * Works depth-first: children are handled before the folder, so the folder is empty when its
     * own delete is tried. A symbolic link is not followed; only the link itself is offered for
     * deletion.
     */
    private void deleteFolderForSync(File folder, java.lang.String currentBackupPath) throws DeleteException
    {
    	if (!FileUtil.isSymbolicLink(folder))
		{
			FolderIterator itr = FolderIterator.open(folder.getAbsolutePath(), context.client.getFolderOption());
			try
			{
				while (itr.hasNext())
				{
					File childFile = new File(folder, (java.lang.String)itr.next());
					
					if (FileUtil.isFile(childFile))
						deleteFileForSync(childFile, currentBackupPath);
					else if (FileUtil.isDirectory(childFile))
						deleteFolderForSync(childFile, currentBackupPath);
				}
			}
			finally
			{
				// Closed in finally so the iterator is released even when a child deletion throws.
				itr.close();
			}
		}
    	
    	deleteFileForSync(folder, currentBackupPath);
    }
    
	/**
	 * Decides, by prompt or by a remembered answer, whether to delete filePath, then logs and
	 * reports the outcome. Selected and unselected paths keep separate remembered answers on the
	 * context, so "yes to all" for one group does not apply to the other.
	 */
	private boolean confirmDeleteForSync(java.lang.String filePath, java.lang.String currentBackupPath) 
		throws DeleteException
    {
        int retVal = -1;
    	boolean isDelete = false;
    	boolean isSelectedForSync = true;
    	
    	// Sync selection is looked up only when restoreRoot is empty; otherwise every path counts
    	// as selected.
    	if ("".equals(context.restoreRoot))
    	{
    		// Only -1 marks a path as not selected; lookup failures such as -9 are treated as
    		// selected.
    		int iSyncState = checkSyncState(currentBackupPath);
    		if (iSyncState == 0)
    		{
    			isSelectedForSync = true;
    		}
    		else if (iSyncState == -1)
    		{
    			isSelectedForSync = false;
    		}
    		else
    		{
    			isSelectedForSync = true;
    		}
    	}
    	
    	// prompt results: 2 = yes, 3 = yes to all, 4 = no, 5 = no to all
    	if (isSelectedForSync)
    	{
    		// With a remembered "no to all", the path is kept without prompting.
    		if (context.selectedDeleteChoice != 5)
	    	{
	    		if (context.selectedDeleteChoice == 3)
	    		{
	    			isDelete = true;
	    		}
	    		else
	    		{
	    			// Show prompt
	    			retVal = askDeleteConfirm(filePath, true);    			    				
	    			if (retVal == 2)
	    			{
	    				isDelete = true;
	    			}
	    			else if (retVal == 3)
	    			{
	    				// Stored on the shared context, so later paths and later tasks of this
	    				// request delete without asking.
	    				context.selectedDeleteChoice = 3;
	        			isDelete = true;
	    			}
	    			else if (retVal == 4)
	    			{
	        			isDelete = false;
	    			}
	    			else if (retVal == 5)
	    			{
	        			isDelete = false;
	        			context.selectedDeleteChoice = 5;
	    			}
	    			else 
	    			{
	        			// Any prompt result outside 2 to 5 aborts the delete pass with
	        			// DeleteException.
	        			throw new DeleteException(context.res.getMessage("USER_INTERRUPTED"));
	    			}
	    		}
	    	}
    	}
    	else
    	{
    		if (context.unselectedDeleteChoice != 5)
	    	{
	    		if (context.unselectedDeleteChoice == 3)
	    		{
	    			isDelete = true;
	    		}
	    		else
	    		{
	    			// Show prompt
	    			retVal = askDeleteConfirm(filePath, false);    			    				
	    			// Same handling as the selected branch, but it reads and writes
	    			// unselectedDeleteChoice.
	    			if (retVal == 2)
	    			{
	    				isDelete = true;
	    			}
	    			else if (retVal == 3)
	    			{
	    				context.unselectedDeleteChoice = 3;
	        			isDelete = true;
	    			}
	    			else if (retVal == 4)
	    			{
	        			isDelete = false;
	    			}
	    			else if (retVal == 5)
	    			{
	        			isDelete = false;
	        			context.unselectedDeleteChoice = 5;
	    			}
	    			else 
	    			{
	        			throw new DeleteException(context.res.getMessage("USER_INTERRUPTED"));
	    			}
	    		}
	    	}
    	}
    	
    	java.lang.String message = "";
    	if (isDelete)
    	{
    		message = context.res.getMessage("DELETE_FOR_SYNC");
    	}
    	else
    	{
    		message = context.res.getMessage("DELETE_FOR_SYNC_SKIP");
    	}
    	
    	// The decision is logged and reported for every path, including skips.
    	java.lang.String newMessage = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", message, "\"" + filePath + "\"");
    	context.log.info(newMessage);
		context.log.report(newMessage, "", -1);
		
        return isDelete;
    }
    
	/**
	 * Shows the delete confirmation with the file path as its title text. For paths not selected
	 * for sync it passes flag 2 and an extra notice; otherwise it passes flag -1 and an empty
	 * message.
	 */
	private int askDeleteConfirm(java.lang.String title, boolean isSelectedForSync)
	{
		int showFlag = -1;
		java.lang.String message = "";
		if (!isSelectedForSync)
		{
			showFlag = 2;
			message = context.res.getMessage("DELETE_FOR_SYNC_NOT_SELECTED");
		}
		
		return context.promptConfirm(showFlag,
									 context.res.getMessage("CONFIRM_DELETE_DIALOG_TITLE"),
									 message,
									 title,
									 context.res.getMessage("CONFIRM_ASK_DELETE"));
	}
	
	// 0 = selected for sync, -1 = not selected, other negative values = lookup failed
	private int checkSyncState(java.lang.String filePath)
	{
		// Each missing piece yields its own code: no client -9, no catalog -8, no backup set id
		// -7, set absent from the catalog -6. Only a found set answers the selection question with
		// 0 or -1.
		int op = 0;
		if (context.client == null)
			op = -9;
		else
		{
			BackupSetCatalog catalog = context.client.getCatalog();
			if (catalog == null)
				op = -8;
			else
			{
				java.lang.String backupSetId = context.backupSetInfo.getBackupSetId();
				if (backupSetId == null)
					op = -7;
				else
				{
					BackupSet backupSet = catalog.getBackupSet(backupSetId);
					if (backupSet == null)
						op = -6;
					else
					{
						boolean isSelectedForSync = backupSet.isSelected(filePath);
						if (isSelectedForSync)
							op = 0;
						else		
							op = -1;
					}
				}
			}
		}
		return op;
	}

    public java.lang.String getPath()
    {
        return path;
    }
    
    /*
     * apply file or folder permission
     */
    private void applyPermissions(RequestTask request, RestoreMetadata metaData, boolean isOnline, boolean isPrintResult)
    {
    	// Always passes option 2, so the Mac branch below calls setResourceInfo rather than the
    	// keep-existing variant.
    	applyPermissionsWithMode(request, metaData, isOnline, isPrintResult, (byte) 2);
    }
    
    /**
     * Finds the sections of the stored permission string (OS=, EFS=, ATTR=, SD=, GID=, UID=, SC=,
     * INFO=, FORK=) with indexOf. It applies the part for the three-letter platform code after
     * "OS=", and only when that part differs from the target's current state. Exceptions inside
     * each platform branch are logged as warnings.
     */
    private void applyPermissionsWithMode(RequestTask request, RestoreMetadata metaData, boolean isOnline, boolean isPrintResult, byte itemExistsOption)
    {	   	 	
    	// Nothing is done unless running on Mac or permission restore was requested.
    	boolean isShowPermissionInfo = (Platform.isMac || request.restorePermission);
    	if (!isShowPermissionInfo)
    	{
    		return;
    	}
    	
    	java.lang.String originalPath = metaData.getOriginalPath();
    	java.lang.String restoreFilePath = metaData.getRestorePath();
		java.lang.String restorePermInfo = metaData.getPermissionInfo();
    	    	
		if (restorePermInfo == null)
		{
			return;
		}
		// Shortest string that can hold "OS=" plus a three-letter code.
		if (restorePermInfo.length() < "OS=".length() + 3)
		{
			// File info is not valid
			return;
		}
		
		// Skips when the two file names differ, so permissions stored for one name are not written
		// onto another.
		if (!isSameFile(request.restoreSet, originalPath, restoreFilePath))
		{
			return;
		}
		
		// platform the permission info was taken on
		int osIndex = restorePermInfo.indexOf("OS=");
		int infoOSStartIndex = osIndex + "OS=".length();
		// The length test above assumed "OS=" at the start; this one uses its actual position.
		if (restorePermInfo.length() < infoOSStartIndex + 3)
		{
			return;
		}
		java.lang.String infoOS = restorePermInfo.substring(infoOSStartIndex, infoOSStartIndex + 3);

		if ("WIN".equals(infoOS))
		{
			if (request.winPermission != null)
			{				
				java.lang.String fileSDInfo = "";
				int fileAttrInt = 0;
				int efsStartIndex = -1;
				
				try
				{				
					java.lang.String strRestoredEFSInfo = "";
					// The EFS section runs from after "EFS=" up to "OS=", so it must come before
					// the OS marker.
					efsStartIndex = restorePermInfo.indexOf("EFS=");
					if (efsStartIndex != -1)
					{
						strRestoredEFSInfo = restorePermInfo.substring(efsStartIndex + "EFS=".length(), osIndex);
						if (!"".equals(strRestoredEFSInfo))
						{
							// store the information into EFS_STREAM	
							byte[] infoBytes = null;
							// The decoded bytes are written to the file's encrypted-file stream
							// opened with true. Write errors are swallowed so the attribute and
							// descriptor steps still run.
							infoBytes = AniUtilBase.decode(strRestoredEFSInfo);					

							OutputStream targetOut = null;
							try
							{
								targetOut = EncryptedFileOutputStream.open(restoreFilePath, true);
								targetOut.write(infoBytes);
							}
							catch (Exception e)
							{								
							}
							finally
							{
								// A failure while closing falls through to the outer catch and is
								// logged as a permission failure.
								if (targetOut != null)
									targetOut.close();
							}
						}
					}
					
					// ATTR holds a decimal attribute value running up to "SD="; everything after
					// "SD=" is the security descriptor text.
					int fileAttrStartIndex = restorePermInfo.indexOf("ATTR=") + "ATTR=".length();		
					int sdStartIndex = restorePermInfo.indexOf("SD=");
					if (fileAttrStartIndex >= 0 && sdStartIndex >= 0)
					{
						java.lang.String fileAttrInfo = restorePermInfo.substring(fileAttrStartIndex, 
								sdStartIndex);
						fileSDInfo = restorePermInfo.substring(sdStartIndex + "SD=".length());
											
						if (fileAttrInfo != null && !"".equals(fileAttrInfo))
						{
							// A non-decimal value throws NumberFormatException, which the catch
							// below reports as a set-permission failure.
							fileAttrInt = Integer.parseInt(fileAttrInfo);
						}
						// get current target/exist file security descriptor 
						java.lang.String exist_fileSD = "";
						if (request.winPermission != null)
						{
							exist_fileSD = request.winPermission.getWinSecurityDescriptor(
								restoreFilePath, request.securityInfoFlags);
						}
					
						// get current target/exist file attr
						int exist_FileAttr = 0;
						if (request.winPermission != null)
						{
							exist_FileAttr = request.winPermission.getFileAttr(restoreFilePath);
						}						
						//
						// set file permission with security descriptor if security descriptor and file attr are not empty
						//
						if (request.winPermission != null && !"".equals(fileSDInfo) && 0 != fileAttrInt)
						{
							// The write is skipped only when both the descriptor and the
							// attributes match the current ones.
							boolean isSamePermission =
							isSameSecurityDescriptor(exist_fileSD, fileSDInfo) && exist_FileAttr == fileAttrInt;
							if (isSamePermission)
							{
								java.lang.String message = request.res.getMessage("BS_SAME_PERMISSION_FOUND", restoreFilePath);
								if (isOnline)
								{
									message = request.res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", restoreFilePath);
								}										
								request.log.info(message);
								request.log.report(message, "", -1);
							}
							else
							{
								java.lang.String message = request.res.getMessage(request.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
										request.res.getMessage("BS_FPERMIT_SET_PERMISSION")));
								request.log.info(request.res.getMessage("BS_GENERAL_MSG", message, restoreFilePath));
								request.log.report(message, restoreFilePath, -1);
								
								// For a path listed by ProtectedFiles, only the descriptor is
								// written and the existing attributes are left untouched.
								if (isProtectedName(restoreFilePath))
									request.winPermission.setSecurityDescriptor(restoreFilePath, fileSDInfo);
								
								else
									request.winPermission.setFileAttrWithSecurityDescriptor(
										restoreFilePath, fileSDInfo, fileAttrInt);
							}
						}
					}
				}
				catch (Exception e)
				{
					java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", restoreFilePath);
					request.log.warn(errorMsg);
					request.log.report(errorMsg, "", -1);
					if (DEBUG)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Without a Windows helper nothing can be applied, so only an error is logged.
				java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", restoreFilePath);
				if (Platform.isMac)
				{
					errorMsg = request.res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", restoreFilePath);
				}
				request.log.error(errorMsg);
			}
		}
		else if ("LIN".equals(infoOS))
		{
			if (request.linuxPermission != null)
			{
				try
				{
					// Linux layout: the GID value runs up to "UID=", the UID value up to "SD=",
					// and the decimal mode up to "SC=" when present, with the security context
					// after it to the end. The markers must appear in that order for the
					// substrings to be valid.
					int gUIDStartIndex = restorePermInfo.indexOf("GID=") + "GID=".length();
					int uIDStartIndex = restorePermInfo.indexOf("UID=") + "UID=".length();
					int mODEStartIndex = restorePermInfo.indexOf("SD=") + "SD=".length();
					if (gUIDStartIndex >= 0 && uIDStartIndex >= 0 && mODEStartIndex >= 0)
					{
						int tempEndIndex = 0;
						tempEndIndex = restorePermInfo.indexOf("UID=");
						java.lang.String gUIDStringinfo = restorePermInfo.substring(gUIDStartIndex, tempEndIndex);
						
						int gUIDInfo = 0;
						if(gUIDStringinfo != null && !"".equals(gUIDStringinfo))
						{
							gUIDInfo = Integer.parseInt(gUIDStringinfo);
						}							
						
						tempEndIndex = 0;
						tempEndIndex = restorePermInfo.indexOf("SD=");
						java.lang.String uIDStringinfo = restorePermInfo.substring(uIDStartIndex, tempEndIndex);
						
						int uIDInfo = 0;
						if(uIDStringinfo != null && !"".equals(uIDStringinfo))
						{
							uIDInfo = Integer.parseInt(uIDStringinfo);
						}
													
						java.lang.String mODEStringinfo = "";
						java.lang.String sCInfo = "";
						tempEndIndex = 0;
						
						// When "SC=" is absent or at index 0, the mode runs to the end of the
						// string and no context is restored.
						tempEndIndex = restorePermInfo.indexOf("SC=");
						if (tempEndIndex > 0)
						{
							tempEndIndex = restorePermInfo.indexOf("SC=");
							mODEStringinfo = restorePermInfo.substring(mODEStartIndex, tempEndIndex);
							sCInfo = restorePermInfo.substring(tempEndIndex + "SC=".length());
						}
						else
						{
							mODEStringinfo = restorePermInfo.substring(mODEStartIndex);
						}
						
						int modeInt = 0;						
						if(mODEStringinfo != null && !"".equals(mODEStringinfo))
						{
							modeInt = Integer.parseInt(mODEStringinfo);
						}
						//
						// restore mode/uid/gid/sc info to target/existing file if they are not equal
						//
						boolean isSetPermission = true;
						java.lang.String existSCInfo = ""; 
						existSCInfo = request.linuxPermission.getSecurityContext(restoreFilePath);
				
						int exist_GUID = 0;
						if (request.linuxPermission != null)
						{
							exist_GUID = request.linuxPermission.getGUID(restoreFilePath);
						}
						
						int exist_UID = 0;
						if (request.linuxPermission != null)
						{
							exist_UID = request.linuxPermission.getUID(restoreFilePath);
						}
						
						int exist_Mode = 0;
						if (request.linuxPermission != null)
						{
							exist_Mode = request.linuxPermission.getMode(restoreFilePath);
						}
												
						boolean isSetSCIinfo = false;
						// An empty stored context never causes a context write.
						if ("".equals(sCInfo))
						{
							isSetSCIinfo = false;
						}
						else
						{
							if (existSCInfo.equals(sCInfo))
							{
								isSetSCIinfo = false;
							}
							else
							{
								isSetSCIinfo = true;
							}				
						}	
						
						// check the same setting
						isSetPermission = gUIDInfo != request.linuxPermission.getGUID(restoreFilePath)
									|| uIDInfo != request.linuxPermission.getUID(restoreFilePath)
									|| modeInt != request.linuxPermission.getMode(restoreFilePath)
									|| isSetSCIinfo;
						if (!isSetPermission)
						{
							java.lang.String message = request.res.getMessage("BS_SAME_PERMISSION_FOUND", restoreFilePath);
							if (isOnline)
							{
								message = request.res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", restoreFilePath);
							}
							request.log.info(message);
							request.log.report(message, "", -1);
							return;
						}
						
						java.lang.String message = request.res.getMessage(request.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
								request.res.getMessage("BS_FPERMIT_SET_PERMISSION")));
						
						request.log.info(request.res.getMessage("BS_GENERAL_MSG", message, restoreFilePath));
						request.log.report(message, restoreFilePath, -1);
						// Owner, group and mode are written together only when one of them
						// differs; the context is written separately.
						if (gUIDInfo != exist_GUID
							|| uIDInfo != exist_UID
							|| modeInt != exist_Mode)
						{														
							request.linuxPermission.setFileModePermission(restoreFilePath, uIDInfo,
																gUIDInfo, modeInt);
						}										
						if (!"".equals(sCInfo)	
							&& !existSCInfo.equals(sCInfo))
						{
							request.linuxPermission.setSecurityContext(restoreFilePath, sCInfo);
						}
					}			
				}
				catch (Exception e)
				{
					java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", restoreFilePath);
					request.log.warn(errorMsg);
					request.log.report(errorMsg, "", -1);
					if (DEBUG)
					{
						e.printStackTrace();
					}
				}					
			}
			else
			{
				java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", restoreFilePath);
				if (Platform.isMac)
				{
					errorMsg = request.res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", restoreFilePath);
				}
				request.log.error(errorMsg);
			}
	
		}
		// process "MAC" from info file
		else if ("MAC".equals(infoOS))
		{			
			if (request.macResource != null)
			{
				try
				{
					boolean isSetPermission = false;
					int iInfoStartIndex = -1;
					int iInfoEndIndex = -1;
					java.lang.String macPermInfo = "";
					// The Mac info is the text between "INFO=" and "FORK=". It is compared with
					// the target's current info through isSameInfo before anything is set.
					iInfoStartIndex = restorePermInfo.indexOf("INFO=") + "INFO=".length();
					iInfoEndIndex = restorePermInfo.indexOf("FORK=");
					if (iInfoStartIndex >= 0 && iInfoEndIndex >= 0)
					{
						macPermInfo = restorePermInfo.substring(iInfoStartIndex, iInfoEndIndex);
						
						java.lang.String currentPermInfo;
						currentPermInfo = request.macResource.getResourceInfo(restoreFilePath);
						isSetPermission = !(isSameInfo(request, currentPermInfo, macPermInfo, isPrintResult));
						// Just check the same setting
						if (!isSetPermission)
						{
							java.lang.String message = request.res.getMessage("BS_SAME_RESOURCE_FOUND", restoreFilePath);
							if (isOnline)
							{
								message = request.res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", restoreFilePath);
							}
							request.log.info(message);
							request.log.report(message, "", -1);
							return;
						}
						
						java.lang.String message = request.res.getMessage("BS_FRESOURCE_SET_RESOURCE");
						request.log.info(request.res.getMessage("BS_GENERAL_MSG", message, restoreFilePath));
						request.log.report(message, restoreFilePath, -1);
						
						// An empty info section ends here, after the set-resource message has
						// already been logged.
						if ("".equals(macPermInfo) || macPermInfo == null)
						{
							return;
						}
						if (itemExistsOption != 49)
						{
							request.macResource.setResourceInfo(restoreFilePath, macPermInfo, request.restorePermission);
						}
						else
						{
							request.macResource.setResourceInfoKeepExisting(restoreFilePath, macPermInfo, request.restorePermission);					
						}
					}
				}
				catch (UtilException e)
				{
					// On Mac only the exception's own message plus the path is logged; elsewhere a
					// generic resource failure is also reported.
					if (Platform.isMac)
					{
						java.lang.String message = e.getMessage() + restoreFilePath;
						request.log.warn(message);
					}
					else
					{
						java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", restoreFilePath);
						request.log.warn(errorMsg);
						request.log.report(errorMsg, "", -1);
					}
				}
				catch (Exception e)
				{
					java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", restoreFilePath);
					request.log.warn(errorMsg);
					request.log.report(errorMsg, "", -1);
					if (DEBUG)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				java.lang.String errorMsg = request.res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", restoreFilePath);
				if (Platform.isMac)
				{
					errorMsg = request.res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", restoreFilePath);
					request.log.error(errorMsg);
				}
				else
				{		    	    	
					request.log.error(errorMsg);
				}
			}
		}
	}
    
    /**
     * Compares only the last name element of both paths; for example "/src/a.txt" and "/dst/a.txt"
     * match.
     */
    private boolean isSameFile(RestoreSet srcRestoreSet, java.lang.String resPath, java.lang.String restoreFilePath)
    {
    	// virtualization sets always count as the same file
    	if ("Microsoft Windows Virtualization".equals(srcRestoreSet.getProductName()))
    	{
    		return true;
    	}
    	
    	File file = new File(resPath);
    	File restoreFile = new File(restoreFilePath);    	
    	return file.getName().equals(restoreFile.getName());
    }
    
    
    /**
     * Plain string equality is tried first. The fallback compares only UTF-8 byte lengths, not
     * content, so descriptors of 60 and 62 bytes match while 60 and 63 do not.
     */
    private boolean isSameSecurityDescriptor(java.lang.String plainSDInfo, java.lang.String encodeSCInfo)
    {
   	
    	if (plainSDInfo.equals(encodeSCInfo))
    	{
    		return true;
    	}
    	
    	// descriptors whose lengths differ only by the length of "AI" are treated as equal
    	try 
    	{
			byte[] plainSDBytes = plainSDInfo.getBytes("UTF8");			
			byte[] encodeSCBytes = encodeSCInfo.getBytes("UTF8");
			byte[] versionSuffix = "AI".getBytes("UTF8");
			int result = Math.abs(plainSDBytes.length - encodeSCBytes.length);
	    	if (result == versionSuffix.length)
			{
	    		return true;
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			return false;
		}
    	return false;
    }
    
    /**
     * Both info strings are decoded and compared by MacInfoUtil, which also receives the print
     * flag and the restorePermission setting. A missing Mac helper, or any decode or compare
     * failure, yields false, which makes the caller write the info.
     */
    private boolean isSameInfo(RequestTask request ,java.lang.String currentInfo, java.lang.String macPermInfo, boolean isPrintResult)
    {
    	if (request.macResource == null)
    	{
    		return false;
    	}
    	try 
    	{
    		byte[] currentInfoBytes = AniUtilBase.decode(currentInfo);
    		byte[] macPermInfoBytes = AniUtilBase.decode(macPermInfo);
			return MacInfoUtil.isInfoEqual(currentInfoBytes, macPermInfoBytes, isPrintResult, request.restorePermission);
		}
		catch (Exception e) 
		{
			return false;
		}
    }
    
    /**
     * Matches the whole restore path exactly against each name from ProtectedFiles, with no prefix
     * or case folding.
     */
    private boolean isProtectedName(java.lang.String fileName)
    {
    	java.lang.String[] protectedNames = ProtectedFiles.getNames();
    	for (int i = 0; i < protectedNames.length; i++)
    		if (fileName.equals(protectedNames[i]))
    			return true;
    	
    	return false;
    }	
}
