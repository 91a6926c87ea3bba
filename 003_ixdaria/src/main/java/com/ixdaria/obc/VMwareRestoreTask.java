package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.vmware.vddk.VddkDeltaEntry;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkRestoreSession;
import com.ixdaria.afc.vmware.vddk.VddkSettings;
import com.ixdaria.obc.ui.LanguageChooserListener;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.NoHost;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A class handling VMWare VM restore
 *
 */
public class VMwareRestoreTask implements StateCollector, ErrorHandler
{
	/**
	 * A pointer to the Backup Factory object
	 */
	private RestoreVMwareCmd factory;

	/**
	 * the user choice for VM disk file restore overwrite
	 */
	private int fileConflictChoice;

	/**
	 * the user choice for VM reconfigure
	 */
	private int reconfigChoice;

	/**
	 * the user choice when a duplicated entity is found
	 */
	private int duplicateChoice;

	/**
	 * the user choice for VM renaming during restore
	 */
	private int renameChoice;

	/**
	 * the user choice for handling UUID conflict
	 */
	private int uuidChoice;

	/**
	 * The connection to VMware
	 */
	private VMHostVCenter session;

	/**
	 * The object that started this restore
	 */
	private final RestoreVMwareCmd owner;

	/**
	 * user confirmation flag
	 */
	private boolean proceedFlag;

	/**
	 * a flag indicating wether cleanup temporary folder is needed
	 */
	private boolean cleanupNeeded;

	private boolean overwriteOk;

	/**
	 * A object for storing last error happened in inventory tree
	 */
	private Exception lastError = null;

	/**
	 * A string to hold the path separator of the entity tree
	 */
	private String pathSeparator;

	/**
	 * List to store restored path
	 */
	private ArrayList restoredPaths;

	/**
	 * The folder the files of this restore are downloaded to before they are uploaded
	 */
	private String tempPath;


	static RestoreVMwareCmd getOwner(VMwareRestoreTask task)
	{
		return task.owner;
	}

    public VMwareRestoreTask(RestoreVMwareCmd owner, RestoreVMwareCmd factory)
	{
		this.owner = owner;
		// -1 means no answer yet, so the first conflict of each kind always prompts. In every
		// choice field, 3 and 5 are remembered answers that stop further prompts. 2 and 3 accept,
		// 4 and 5 decline, and some callers treat 0 as abort.
		this.fileConflictChoice = -1;
		this.reconfigChoice = -1;
		this.duplicateChoice = -1;
		this.renameChoice = -1;
		this.uuidChoice = -1;
		this.proceedFlag = true;
		this.cleanupNeeded = true;
		this.overwriteOk = true;
		this.pathSeparator = "/";
		// restoredPaths is filled by restoreDiskFile and read, then cleared, by restoreVddkDisks.
		// Disk files must pass through restoreVmFiles before the VM's VDDK disks are restored, or
		// no disk is picked.
		this.restoredPaths = new ArrayList();

		this.factory = factory;
	}

    /**
	 * Build the entry used to connect to VMware. If a restore destination is given, the alternate version of the
	 * entry is used.
	 *
	 * @param defaultDest   The restore destination, or null.
	 * @return BackupSetEntry
	 */
	protected BackupSetEntry resolveRestoreTarget(RestoreDestination defaultDest)
	{
		BackupSetEntry bse = factory.cleanup();
		if (defaultDest != null)
		{
			return VMwareUtil.applyAltVersion(bse);
		}
		else
		{
			return bse;
		}
	}

	/**
	 * restore VMware VM(s)
	 *
	 * @param remoteFS a DownloadFileSetTree that represents the remote file system
	 * @param outputPath the local path that the traget files would be downloaded to
	 * @param files a Collection of RestoreFile(s) that need to be uploaded to VMware server
	 * @throws AbortException if the restore is interrupted by the user
	 */
	protected void restore(DownloadFileSetTree remoteFS, String outputPath, Collection files) throws AbortException
	{
		proceedFlag = true;
		cleanupNeeded = true;

		// Prepare encryption
		CryptoSettings crypto = owner.restoreContext.backupSet.getStorage();
		// The key is set before any download so the data can be decrypted. Without encryption
		// settings the decryptor is left as it is.
		if (crypto != null)
		{
			String encKey = crypto.getKey();
			owner.restoreContext.decryptor.setKey(encKey);
		}

		owner.restoreContext.backupType = 3;
		if (owner.restoreContext.interrupted)
		{
			throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
		}

		remoteFS.setSeparator('/');
		tempPath = owner.restoreContext.backupSet.getTempDir().getAbsolutePath();

		// Connect to VMware by building the restore destination object and act as if it is a target for backup
		RestoreDestination restoreDest = null;
		// With no destination, or with the original location, restoreDest stays null and
		// processVmTree restores into the inventory. Otherwise restoreToLocation is used.
		if (owner.destination != null && !owner.destination.isUsingDefault())
		{
			if (owner.destination.getPath() != null && !"".equals(owner.destination.getPath()))
			{
				return;
			}

			restoreDest = owner.destination;
		}
		session = (VMHostVCenter) factory.openConnection(resolveRestoreTarget(restoreDest));
		if (session == null)
		{
			// This returns before the try, so the temp folder is not removed and nothing is
			// disconnected on this path.
			return;
		}

		try
		{
			session.initVddk();
		}
		catch (Exception e)
		{
			// A failed prepare only warns; the restore goes on.
			logWarning(e.getMessage());
		}

		try
		{
			// This must be set before collecting, so ErrorDetail callbacks raised during the
			// restore reach this task.
			session.setErrorHandler(this);

			pathSeparator = session.getPathSeparator();

			// Restore VM and files accordingly
			ArrayList restoreFiles = new ArrayList();
			// collect files to be restored from the server
			collectRestoreNodes(remoteFS, restoreFiles);
			if (restoreDest != null)
			{
				restoreToLocation(restoreFiles, restoreDest);
			}
			else
			{
				processVmTree(restoreFiles);
			}
		}
		catch (Exception e)
		{
			// Any exception ends the restore quietly, including an AbortException raised while
			// collecting. Only the check before connecting lets an interruption propagate.
			return;
		}
		finally
		{
			// cleanup download folder
			if (cleanupNeeded)
			{
				// Once connected, the temp folder is removed before disconnecting in every
				// outcome.
				FileUtil.deleteDir(new File(tempPath));
			}

			session.disconnect();
		}
	}

	/**
	 * ask user what to do when a same name VM is found
	 * @return the chosen dialog button
	 */
	private int askReplaceVm(String vmName)
	{
		return owner.restoreContext.showConfirmDialog(
							   2,
							   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_REPLACE_VM_TITLE"),
							   "",
							   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_VM_EXIST", vmName),
							   owner.restoreContext.res.getMessage("VMWARE_REPLACE_VM")
							   );
	}



	/**
	 * ask user what to do when a VM needs to be reconfigured
	 * @param title dialog title
	 * @param msg error message
	 * @return the chosen dialog button
	 */
	private int askReconfigure(String title, String msg)
	{
		return owner.restoreContext.showConfirmDialog(2,
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_TITLE", title),
								   "",
								   " ",
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_RECONFIG", msg));
	}

	/**
	 * Ask user weather to overwrite an existing file.
	 *
	 * @param title  dialog title
	 * @param msg    error message
	 * @return       the chosen dialog button
	 */
	private int askOverwrite(String title, String msg)
	{
		return owner.restoreContext.showConfirmDialog(2,
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_TITLE", title),
								   "",
								   " ",
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_OVERWRITE", msg));
	}

	private int askRename(String title, String oldName, String newName)
	{
		return owner.restoreContext.showConfirmDialog(2,
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_TITLE", title),
								   "",
								   " ",
								   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_RENAME", oldName, newName));
	}

	/**
	 * ask user what to do when a VM UUID conflict is found
	 * @return the chosen dialog button
	 */
	private int askUuidConflict(String oldName, String newName)
	{
		// The detail line shows both names, as "vm1" , "vm2".
		return owner.restoreContext.showConfirmDialog(2,
								   owner.restoreContext.res.getMessage("VMWARE_ERROR_VM_UUID"),
								   "",
								   new StringBuffer().append("\"").append(oldName).append("\" , \"").append(newName).append("\"").toString(),
			 					   owner.restoreContext.res.getMessage("VMWARE_CONFIRM_VM_UUID_CONFLICT", oldName));
	}

	/**
	 * update reconfigChoice variable to tell whether to reconfigure given VM
	 * return true to reconfig, false to skip restore of this VM.
	 * @return boolean
	 */
	private boolean confirmReconfigure(String vmName, String details)
	{
		if (5 != reconfigChoice &&
			3 != reconfigChoice)
		{
			reconfigChoice = askReconfigure(vmName, details);
		}

		return (2 == reconfigChoice || 3 == reconfigChoice);
	}

	public void reportError(ErrorDetail error)
	{
		if (error == null)
		{
			return;
		}

		String shortName = error.getName3();
		String name = VMHostVCenter.escapeName(error.getInstanceName());
		String oldName = VMHostVCenter.escapeName(error.getNodeName());
		String newName = VMHostVCenter.escapeName(error.getResult());

		if ("rename".equals(shortName))
		{
			logWarning(owner.restoreContext.res.getMessage("VMWARE_RENAME", name, oldName, newName));
		}
		else if ("create".equals(shortName))
		{
			logWarning(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
				owner.restoreContext.res.getMessage("VMWARE_CREATE", name)));
		}
		else if ("accessFail".equals(shortName))
		{
			logError(owner.restoreContext.res.getMessage("VMWARE_ACCESS_FAILED", name));
			// The shared interrupt flag is polled by every waiting loop in this class, so an
			// access failure stops the restore.
			owner.restoreContext.interrupted = true;
		}
		else if ("vmNotReady".equals(shortName))
		{
			String msg = owner.restoreContext.res.getMessage("VMWARE_VM_NOT_READY", name);

			String[] params = error.getMethods();
			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (i == 0)
					{
						// Reasons {"a", "b"} become the message followed by the localized REASON
						// text, then = "a b".
						msg = new StringBuffer().append(msg).append(" ").append(
							owner.restoreContext.res.getMessage("REASON")).append(" = ").append(
							"\"").append(params[i]).toString();
					}
					else
					{
						msg = new StringBuffer().append(msg).append(" ").append(params[i]).toString();
					}
				}
				msg = new StringBuffer().append(msg).append("\"").toString();
			}

			logError(msg);
		}
		else
		{
			// Unclassified message
			logInfo(new StringBuffer().append(owner.restoreContext.res.getMessage("UNCLASSIFIED_MSG")).append(": ").
					append(VMHostVCenter.escapeName(error.toString())).toString());
		}
	}

	/**
	 * Notify the user with proper message denpending on operation result.
	 */
	public void clearError(ErrorDetail error)
	{
		if (error == null)
		{
			return;
		}

		Exception details = error.getException();
		String name = VMHostVCenter.escapeName(error.getInstanceName());
		if (details instanceof InvalidLogin)
		{
			logWarning(owner.restoreContext.res.getMessage("VMWARE_LOGIN_FAILED", name));
		}
		else if (details instanceof NoHost) // if we restore VM without target server
		{
			logInfo(owner.restoreContext.res.getMessage("VMWARE_RESTORE_NOHOST", name));
		}
		else
		{
			String msg = new StringBuffer().append(owner.restoreContext.res.getMessage("UNCLASSIFIED_MSG")).append(": ").
					append(VMHostVCenter.escapeName(error.toString())).toString();
			// Only instanceFault errors are merely logged. Any other unclassified error stops the
			// restore.
			if ("instanceFault".equals(error.getName3()))
			{
				logInfo(msg);
			}
			else
			{
				owner.restoreContext.interrupted = true;
				logError(msg);
			}
		}
	}

	/**
	 * Notify the user with proper message and return user options denpending on operation result.
	 * These options include:<br>
	 * 1. A choice asked by a dialog<br>
	 * 2. Found duplicated entity. Ask user to rename/overwrite/skip<br>
	 * @return user option
	 */
	public String formatError(ErrorDetail error)
	{
		// Returns "overwrite", "rename" or "skip", or the action of the shown dialog option; null
		// when nothing applies.
		if (error == null)
		{
			return null;
		}

		String oldName = VMHostVCenter.escapeName(error.getNodeName());
		String name = VMHostVCenter.escapeName(error.getInstanceName());

		if ("choice".equals(error.getName3()))
		{
			LanguageChooserListener dialog = RestoreVMwareCmd.getDialogOption(owner);
			if (dialog != null)
			{
				dialog.onLanguageSelected((error.isQueryFlag() ? 2 : 3),
											   error.getQuery(),
											   VMwareUtil.buildErrorMessage(oldName, name, error.getQueryDetail()),
											   error.getDetails(), error.getDetailCount());
				BackupSkipResult answer = dialog.getLanguages();
				if (answer != null)
				{
					return answer.getValue();
				}
			}
		}
		else if ("duplicated".equals(error.getName3()))
		{
			String newName = VMHostVCenter.escapeName(error.getResult());
			// isSuccessful carries the flag passed to setResult. Renaming is offered only when it
			// is true, so with needConfirm false resolveNameConflict never gets "rename".
			boolean isVM = error.isSuccessful();

			// overwrite
			if (5 != duplicateChoice &&
				3 != duplicateChoice)
			{
				duplicateChoice = askOverwrite(name, oldName);
			}

			if (2 == duplicateChoice || 3 == duplicateChoice)
			{
				return "overwrite";
			}

			// skip
			if (4 == duplicateChoice || 5 == duplicateChoice)
			{
				if (isVM)
				{
					if (5 != renameChoice &&
						3 != renameChoice)
					{
						renameChoice = askRename(name, oldName, newName);
					}
					if (2 == renameChoice || 3 == renameChoice)
					{
						return "rename";
					}
					else if (4 == duplicateChoice || 5 == duplicateChoice)
					{
						logWarning(owner.restoreContext.res.getMessage("VMWARE_RESTORE_SKIP", name));

						return "skip";
					}
				}
				else
				{
					logWarning(owner.restoreContext.res.getMessage("VMWARE_RESTORE_SKIP", name));

					return "skip";
				}
			}

			// Reached when the duplicate answer is neither overwrite nor skip. The whole restore
			// is flagged to stop and null is returned.
			owner.restoreContext.interrupted = true;
		}

		return null;
	}

	/**
	 * Report the progress of an operation.
	 *
	 * @param name of the node where the event comes from
	 * @param percent, of the operation
	 */
	public void logEvent(String name, int percent)
	{
		logEntry(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", owner.restoreContext.res.getMessage(owner.restoreContext.progressMsgKey)), name, percent);
	}

	/**
	 * return owner cancel flag
	 *
	 * @return boolean
	 */
	public boolean isEnabled()
	{
		return owner.restoreContext.interrupted;
	}

	private void logInfo(String msg)
	{
		owner.restoreContext.eventSink.logInfo(msg);
	}

	private void logError(String msg)
	{
		owner.restoreContext.eventSink.logError(msg);
	}

	protected void logErrorWithReason(String msg, String reason)
	{
		if (reason != null && reason.length() > 0)
		{
			// With reason "disk full", the localized ERROR text and = "disk full" are appended. A
			// null or empty reason leaves msg unchanged.
			msg = new StringBuffer().append(msg).append(" ").append(owner.restoreContext.res.getMessage("ERROR")).append(
					" = ").append("\"").append(reason).append("\"").toString();
		}

		logError(msg);
	}

	private void logWarning(String msg)
	{
		// Warnings go to the logger and also become a log entry with an empty path and percent -1.
		owner.restoreContext.eventSink.logWarning(msg);

		logMessage(msg, "");
	}

	private void logMessage(String msg, String outputPath)
	{
		logEntry(msg, outputPath, -1);
	}

	private void logEntry(String msg, String outputPath, int percent)
	{
		owner.restoreContext.eventSink.updateProgress(msg, outputPath, percent);
	}

	/**
	 * collect the VM and host profile nodes to be restored, together with the files under them.
	 */
	protected void collectRestoreNodes(DownloadFileSetTree remoteFS, ArrayList restoreFiles) throws AbortException
	{
		RestoreNodeState hostProfileFile = null;
		HashMap vmInfo = new HashMap();
		// The tree is filled while this runs. Polling continues every 500 ms while it is
		// incomplete, holds entries, or tasks are still pending.
		while (!remoteFS.isFinished() || !remoteFS.isEmpty() || owner.restoreContext.taskRunner.getActiveCount() > 0)
		{
    		if (owner.restoreContext.interrupted)
			{
            	throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
			}

			if (remoteFS.isEmpty())
			{
				new SleepTimer().sleep(500);
				continue;
			}

		    RestoreFile2 rFile = remoteFS.removeFirst();

			String propName;
			if (DownloadFileSetTree.debug)
			{
				System.out.println(new StringBuffer().append("[RestoreFilesCmd.restoreFiles]").append(rFile.getPath()).toString());
			}

			boolean found = true;
			if (rFile.isFolder())
			{
				for (Iterator itr = restoreFiles.iterator(); itr.hasNext();)
				{
					RestoreNodeState tRNS = (RestoreNodeState) itr.next();
					if (rFile.getPath().equals(tRNS.getName()))
					{
						// found is false when a node with this path already exists, so duplicate
						// directories are dropped.
						found = false;
						break;
					}
				}
				if (!found)
				{
					continue;
				}

				propName = rFile.getFilePermission();
				if (propName == null || propName.length() == 0)
				{
					continue;
				}

				RestoreNodeState rns = new RestoreNodeState(this, propName, rFile.getPath());
				String vmName = Snapshot.getVmName(rFile.getPath());
				if (vmName != null && !"".equals(vmName)) // file under SubClientNode
				{
					// Only the directory named after the VM becomes its node. Deeper directories
					// under it are ignored.
					if (!rFile.getPath().endsWith(vmName))
					{
						continue;
					}

					// Only one node is kept per VM name; a later directory with the same name is
					// logged and ignored.
					if (vmInfo.get(vmName) != null)
					{
						logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", rFile.getPath()), "VM node (" + vmName +
							") already exists");
						continue;
					}

					vmInfo.put(vmName, rns);
				}
				// file under HostprofileNode
				else if (VSphereObjectKind.VCenterHostProfiles.toString().equals(rFile.getType()))
				{
					if (hostProfileFile != null)
					{
						logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", rFile.getPath()), "Host Profile node already exists");
						continue;
					}

					// Only one host profile node is kept.
					hostProfileFile = rns;
				}

				// Directories with a property name that are neither a VM nor a host profile are
				// still added as nodes.
				rns.setSelected(true);
				restoreFiles.add(rns);
			}
			else
			{
				propName = rFile.getFilePermission();
				if (!rFile.isFile() || propName == null || propName.length() == 0)
				{
					continue;
				}

				RestoreNodeState rns = null;
				String vmName = Snapshot.getVmName(rFile.getPath());
				if (vmName != null && !"".equals(vmName)) // file under SubClientNode
				{
					rns = (RestoreNodeState) vmInfo.get(vmName);
				}
				// file under HostprofileNode
				else if (hostProfileFile != null)
				{
					rns = hostProfileFile;
				}

				// Files only attach to a node created earlier. A file that arrives before its
				// directory is logged as fileWithoutOwner.
				if (rns != null)
				{
					rns.setSelected(true);
					rns.addEntry(new ItemPath(this, rFile, propName, session));
				}
				else
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", rFile.getPath()), "fileWithoutOwner");
				}
			}
    	}
	}

	public void processVmTree(ArrayList restoreFiles)
	{
		PathTreeNode tree = new PathTreeNode(this);
		tree.build(restoreFiles);

		try
		{
			PathTreeNode[] vmArray = tree.getChildren();
			if (vmArray == null)
			{
				return;
			}

			for (PathTreeNode pathTreeNode : vmArray)
			{
				// restore nodes under this tree
				restoreNode(pathTreeNode);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void renameObject(InventoryObject entity, String newName)
	{
		// The old name is read before renaming so the log can show both names.
		String oldName = entity.getDisplayName();
		session.renameEntry(entity, newName);
		logWarning(owner.restoreContext.res.getMessage("VMWARE_RENAME", entity.getEntityKey(),
			VMHostVCenter.escapeName(oldName), VMHostVCenter.escapeName(newName)));
	}

	/**
	 * a wrapper function to run PostRestoreVMwareWsTask
	 *
	 * @param restorePath the path of the folder to be processed
	 * @return boolean
	 */
	private boolean runPostRestoreTask(String restorePath)
	{
		// Blocks until the task queue has finished the post restore task and returns its result.
		PostRestoreWaitTask postTask = new PostRestoreWaitTask(owner.restoreContext, restorePath);

		owner.restoreContext.taskRunner.submit(postTask, new StringBuffer("[PostRestoreVMwareWsTask] ").append(restorePath).toString());

		return postTask.waitUntilDone();
	}

	/**
	 * wait until current upload task is done
	 *
	 * @throws AbortException
	 */
	private void waitForTransfers() throws AbortException
	{
		// Returns as soon as the session reports all uploads done, or when no handle remains.
		// Progress is logged once a second.
		while (session.findFirstFailed() >= 0)
		{
			int handle = session.findFirstFailed();
			if (handle < 0)
			{
				break;
			}

			String path = session.getPath(handle);
			while (true)
			{
				if (owner.restoreContext.interrupted)
				{
					throw new AbortException(
						owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
				}

				int percent = session.getProgress(handle);
                logEvent(path, percent);

				if (session.findFirstFailed() < 0)
				{
					break;
				}

				SleepTimer st = new SleepTimer();
				st.sleep(1000);
			}
		}
	}

	/**
	 * wait until upload job is done
	 *
	 * @throws AbortException
	 */
	private void waitForProgress() throws AbortException
	{
		// Drains every upload handle until each reports 100 percent, then clears the upload list.
		// Apart from reaching 100, only the interrupt flag ends a wait.
		while (true)
		{
			int handle = session.findFirstFailed();
			if (handle < 0)
			{
				session.resetConnections();
				return;
			}

			String path = session.getPath(handle);
			while (true)
			{
				if (owner.restoreContext.interrupted)
				{
					throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
				}

				int percent = session.getProgress(handle);
				logEntry(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
					owner.restoreContext.res.getMessage(owner.restoreContext.progressMsgKey)), path, percent);

				if (percent >= 100)
				{
					break;
				}

				SleepTimer st = new SleepTimer();
				st.sleep(1000);
			}
		}
	}

	/**
	 * restore a file from server to given folder
	 *
	 * @param path the local folder where the file is restored to
	 * @param name the file name to use, or null to keep the original name
	 * @param file the file to be restored
	 * @return the restored file, or null if the restore failed
	 */
	private File restoreFileToDir(String path, String name, RestoreFile2 file)
	{
		// The downloaded copy is moved out of the temp folder into path. The method returns null
		// on any exception or when the post restore task fails.
		try
		{
			// return the downloaded file
			File origFile = RestoreFileSet.resolveRestoreFile(file.getPath(), owner.restoreContext.selectedRestorePath, tempPath);
			File downloadFile = null;
			if (name != null)
			{
				name = name;
			}
			else
			{
				name = origFile.getName();
			}
			File dstPath = new File(path, "");
			downloadFile = new File(dstPath, name);

			// create target folder if not exists
			FileUtil.mkdirs(dstPath);

			// move file to local folder
			FileUtil.move(origFile, downloadFile);

			// restore config file
			String targetPath = dstPath.getAbsolutePath();
			RestoreFileSet rfs = factory.createRestorer(file, downloadFile, targetPath, null, null);
			rfs.setOverrideTarget((String) null);
			rfs.restore();

			// run prewsthread
			if (!runPostRestoreTask(targetPath))
			{
				return null;
			}

			return downloadFile;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * check file on remote side and determine if we should overwrite it.
	 */
	private boolean handleFileConflict(String outputPath, String title, String msg) throws AbortException
	{
		boolean isExists = false;
		try
		{
			// If the existence check fails, the file is treated as absent and written without a
			// prompt.
			isExists = session.exists(outputPath);
		}
		catch (Exception e)
		{
		}

		if (isExists)
		{
			if (5 != fileConflictChoice &&
				3 != fileConflictChoice)
			{
				fileConflictChoice = askOverwrite(title, msg);
			}

			// 4 and 5 skip the file and 0 aborts. Any other answer overwrites it.
			if (4 == fileConflictChoice || 5 == fileConflictChoice)
			{
				return false;
			}
			else if (0 == fileConflictChoice)
			{
				throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
			}
		}

		return true;
	}

	/**
	 * restore the files in files Collection to given folder on VMware server
	 *
	 * @param files the Collection of RestoreFile2 object to be restored
	 * @param rootPath  the VM name
	 * @throws AbortException
	 */
	private boolean restoreVmFiles(ArrayList files, VmConfig entity,
		boolean needMerge, boolean needChangeCid, ArrayList srcFileList, ArrayList dstFileList, String rootPath,
		boolean needCheckFile) throws AbortException
	{
		boolean bRet = true;

		if (files == null)
		{
			return bRet;
		}

		for (Iterator itr = files.iterator(); itr.hasNext(); )
		{
			ItemPath itemPath = (ItemPath) itr.next();

			if (owner.restoreContext.interrupted)
			{
				throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
			}

			// Ignore VDDK delta file
			if (isDeltaFile(itemPath))
			{
				continue;
			}
			// rebuild disk files
			else if (isDiskFile(itemPath))
			{
				// In restoreDiskFile the parameter that turns on path replacement receives
				// needChangeCid, not needMerge. Disk paths are therefore rewritten only when the
				// restore carries mapping lists, as restoreToLocation does. restoreVirtualMachine
				// passes false here.
				restoreDiskFile(entity, itemPath, needChangeCid, srcFileList, dstFileList, needCheckFile);
				continue;
			}
			else if (!uploadFile(itemPath.getRemotePath(), itemPath.getLocalPath(), itemPath.getItemAlias(), itemPath.getSource(),
				entity, needMerge, needChangeCid, srcFileList, dstFileList, (needCheckFile && !(entity instanceof VddkVm))))
			{
				bRet = false;
				logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", rootPath), "upLoadFileFail");
				// The loop stops at the first failed upload, but uploads already started are still
				// waited for below.
				break;
			}

			waitForTransfers();
		}

		waitForProgress();

		return bRet;
	}

	/**
	 * upload a file to the given path on the server.
	 * this method will be used to restore vm, DS and VMFS files
	 *
	 * @param uploadPath the path to be restored to
	 * @param file the entity representing the node
	 * @return boolean indicating whether restore has been performed successfully
	 */
	private boolean uploadFile(String uploadPath, String outputPath, String propName, RestoreFile2 file,
		VmConfig entity, boolean needMerge, boolean needChangeCid, ArrayList srcFileList, ArrayList dstFileList, boolean needCheckFile)
	{
		boolean ret = true;
		boolean isVmFile = entity.isVmx(propName);

		if (!entity.isVmFile(propName)) // VM option file
		{
			needMerge = false;
		}

		// A CID change needs paired mapping lists: both present, equal in size and non-empty.
		// Otherwise it is turned off.
		if (srcFileList == null || dstFileList == null || srcFileList.size() != dstFileList.size() ||
			srcFileList.size() == 0)
		{
			needChangeCid = false;
		}

		// A merged file is rebuilt from the backup anyway, so the overwrite prompt is skipped.
		if (needMerge)
		{
			needCheckFile = false;
		}

		try
		{
			String parentPath = uploadPath;
			// build upload folder
			String pathSep = FileUtil.getSeparator(parentPath);
			// The trailing separator is removed for createFolder and added back for remotePath.
			// With "/" as separator, folder "a/b/" and file "x.vmx" give folder "a/b" and remote
			// path "a/b/x.vmx".
			if (parentPath.endsWith(pathSep))
			{
				parentPath = parentPath.substring(0, parentPath.length() - 1);
			}

			// upload files
			session.createFolder(parentPath);

			String remotePath = null;
			File path = new File(file.getPath());
			// get the filename of the VM option
			String vmxFileName;
			if (propName != null)
			{
				vmxFileName = propName;
			}
			else
			{
				vmxFileName = path.getName();
			}

			File uploadFile;
			// resolve the target file depending on the server type
			if (RestoreVMwareCmd.relativePathTypes[session.getVmType().ordinal()])
			{
				uploadFile = factory.resolveTargetFile(FileUtil.normalize(parentPath), vmxFileName);
			}
			else
			{
				uploadFile = new File(parentPath, vmxFileName);
			}

			if (!parentPath.endsWith(pathSep))
			{
				parentPath = new StringBuffer().append(parentPath).append(pathSep).toString();
			}

			remotePath = new StringBuffer().append(parentPath).append(vmxFileName).toString();

			// check if file with same path exists
			if (needCheckFile)
			{
				if (!handleFileConflict(remotePath, remotePath, vmxFileName))
				{
					// A declined overwrite counts as success, so the remaining files of the VM
					// still restore.
					return true;
				}
			}

			// check if enough free space on server
			if ((session.getFreeSpace2(entity.getDatastore(), true) + session.getFileSize(remotePath)) < file.getOrgFileSize())
			{
				logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", remotePath), "insufficient space");
				return false;
			}

			// VM option files that need merging or path rewriting, and every option file of a
			// VddkVm, are first restored locally. Each is rewritten into "<name>.bak" and streamed
			// to the server in 4096-byte blocks. All other files go through an upload set.
			if (isVmFile && (needMerge || needChangeCid || (entity instanceof VddkVm))) // merge vm option from differential file
			{
				File localFile = restoreFileToDir(outputPath, vmxFileName, file);
				if (localFile == null)
				{
					ret = false;
				}
				else
				{
					String newPath = localFile.getAbsolutePath();
					String updatedPath = new StringBuffer().append(newPath).append(".bak").toString();

					// update vm option using srcFileList and dstFileList
					entity.rewriteFile(newPath, updatedPath, needMerge, needChangeCid, srcFileList, dstFileList);

					InputStream is = new FileInputStream(updatedPath);
					localFile = new File(updatedPath);
					OutputStream os = session.openOutputStream(remotePath, localFile.length());

					try
					{
						byte buf[] = new byte[4096];
						int len;
						while ((len = is.read(buf)) > 0)
						{
							os.write(buf, 0, len);
						}
					}
					catch (Exception e)
					{
						ret = false;
					}
					finally
					{
						try
						{
							if (os != null)
							{
								os.close();
							}
							if (is != null)
							{
								is.close();
							}
						}
						catch (IOException e)
						{
							ret = false;
						}
					}
				}
			}
			else
			{
				// get the last restore time.
				Date lastUpdateTime = RestoreFileSet.parseDate(file);

				// upload file
				factory.createRestoreTask(file, uploadFile, remotePath, lastUpdateTime.getTime(), session).restore();

				ret = runPostRestoreTask(remotePath);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a broken stream or upload, is logged at info level and
			// reported as false.
			logInfo(owner.restoreContext.res.getMessage("VMWARE_ACCESS_FAILED", VMHostVCenter.escapeName(propName)));
			ret = false;
		}

		return ret;
	}

	/**
	 * restore the text files of a host profile group and update the profile with their content
	 *
	 * @param vdo the host profile group
	 * @param files a Collection of RestoreFile(s) that need to be restored
	 * @return boolean indicating whether restore has been performed successfully
	 */
	private boolean restoreTextFiles(HostProfileGroup vdo, ArrayList files) throws AbortException
	{
		if (vdo == null)
		{
			return false;
		}

		if (files == null || files.size() == 0)
		{
			return true;
		}

		for (Iterator itr = files.iterator(); itr.hasNext(); )
		{
			ItemPath itemPath = (ItemPath) itr.next();
			if (owner.restoreContext.interrupted)
			{
				throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
			}

			// Errors are ignored per file. The method returns true whenever vdo is not null.
			try
			{
				String vmxFileName = itemPath.getItemAlias();

				File localFile = restoreFileToDir(itemPath.getLocalPath(), vmxFileName, itemPath.getSource());
				if (localFile != null)
				{
					String temp = "";
					DataInputStream in = new DataInputStream(new FileInputStream(localFile.getCanonicalPath()));
					BufferedReader br = new BufferedReader(new InputStreamReader(in));

					String strLine;
					// readLine drops line ends, so the lines are joined without separators: "a",
					// "b" becomes "ab".
					while ((strLine = br.readLine()) != null)
					{
						temp = new StringBuffer().append(temp).append(strLine).toString();
					}
					in.close();

					// An empty file leaves the profile unchanged.
					if (temp.length() > 0)
					{
						vdo.updateProfileConfig(vmxFileName, temp);
					}
				}
			}
			catch (Exception e)
			{

			}
		}

		return true;
	}

	/**
	 * restore a virtual machine to its original location
	 *
	 * @param file the VM to be restored
	 * @param restoreFiles the files of the VM
	 * @throws AbortException
	 */
	private boolean restoreVirtualMachine(VmConfig file, ArrayList restoreFiles) throws AbortException
	{
		if (file == null)
		{
			return false;
		}

		VirtualMachine tVM = null;
		// -1 means no clash. 0 means the VM exists in the inventory, 1 that the entity reports a
		// conflict, and 2 that the vmx file exists on the datastore without a VM in the inventory.
		// An exception while checking keeps the value reached so far.
		int errType = -1;
		try
		{
			// check if this machine exists
			ManagedEntity me = file.findEntity();
			if (me != null)
			{
				tVM = (VirtualMachine) me;
				if (session.isVmUnsupported(tVM, file.getEntityKey(), file.getDisplayName()))
				{
					return false;
				}

				errType = 0;
			}
			else	// check from other side that the VM file may be created on server side recently
			{
				if (file.hasUnclaimed())
				{
					errType = 1;
				}
				else if (session.exists(file.getVmPath()))
				{
					errType = 2;
				}
			}
		}
		catch (Exception me)
		{
		}

		String vmName = file.getEntityKey();
		String details = VMHostVCenter.escapeName(file.getDisplayName());
		if (errType >= 0)
		{
			// The replace answer is kept on owner.restoreContext rather than in this task. A "to all" answer
			// (3 or 5) therefore also applies to later VMs of the same command.
			if (5 != owner.restoreContext.replaceAction &&
				3 != owner.restoreContext.replaceAction)
			{
				owner.restoreContext.replaceAction = askReplaceVm(vmName);
			}

			if (4 == owner.restoreContext.replaceAction || 5 == owner.restoreContext.replaceAction)
			{
				logMessage(owner.restoreContext.skippedLabel, vmName);

				if (errType == 1)
				{
					// A conflicting entity that the user keeps is never reconfigured.
					return false;
				}

				// When the existing VM is kept but its settings differ, a yes to reconfigure
				// returns true. restoreNode then applies the stored config to the existing VM
				// without restoring any files.
				if (file.getAddressIfChanged() != null || (tVM != null && !file.checkEntity(tVM)))
				{
					return confirmReconfigure(vmName, details);
				}

				return false;
			}
			else if (0 == owner.restoreContext.replaceAction)
			{
				throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
			}
		}

		// handle UUID conflict
		if (!handleUuidConflict(file))
		{
			return false;
		}

		// remove VM on host
		if (errType >= 0)
		{
			// Conflicts are removed only after the UUID check passes, so a VM skipped for its UUID
			// leaves the existing one in place.
			if (errType == 1)
			{
				if (!file.removeConflicts())
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", file.getEntityKey()), "removeConflictFail");
					return false;
				}
			}
			else if (tVM != null)
			{
				// check if the having VM is powered on. Power off VM if it is powered on
				if (session.isPoweredOn(tVM))
				{
					// A running VM is powered off before removal. If that fails, the whole VM is
					// skipped.
					try
					{
						String pwrOffMsg = owner.restoreContext.res.getMessage("VM_POWERING_OFF_VM", vmName);
						logWarning(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", pwrOffMsg));
						session.powerOff(tVM, null, null);
					}
					catch (Exception e)
					{
						// auto shutdown the VM failed
						String pwrOffFailed = owner.restoreContext.res.getMessage("VMWARE_VM_AUTO_SHUTDOWN_GUEST_FAILED", vmName);
						String reason = e.getMessage();
						pwrOffFailed = owner.restoreContext.res.getMessage("MSG_WITH_REASON", pwrOffFailed, reason);
						logError(pwrOffFailed);
						logMessage(pwrOffFailed, "");

						logInfo(owner.restoreContext.res.getMessage("BS_GENERAL_MSG", owner.restoreContext.skippedLabel, vmName));
						logMessage(owner.restoreContext.skippedLabel, vmName);
						return false;
					}
				}

				try
				{
					// Only server types that allow it remove the VM from the inventory before its
					// files are uploaded.
					if (session.getVmType().canRemoveFromInventory())
					{
						logWarning(owner.restoreContext.res.getMessage("VM_REMOVE_FROM_INVENTORY", vmName));
						session.removeFromInventory(tVM);
					}
				}
				catch (ConfigException e)
				{
					logError(owner.restoreContext.res.getMessage(owner.restoreContext.errorKey, vmName, "(error: " + e.getMessage() + ")"));
					logMessage(owner.restoreContext.res.getMessage("VMWARE_REREGIST_VM_AGAINST_HYPERVISOR_FAILED"), "");
					return false;
				}
			}
		}

		// Restore VM files
		return restoreVmFiles(restoreFiles, file, overwriteOk, false, null, null, vmName, true);
	}

	/**
	 * handle UUID conflict by ask user
	 */
	private boolean handleUuidConflict(VmConfig entity)
	{
		// overwriteOk is reset on every call and set only when the user accepts a new UUID.
		// Callers pass it as needMerge, so option files are merged only in that case.
		overwriteOk = false;

		String title = entity.getEntityKey();
		String uuid = entity.getUuid();

		if (uuid != null && !"".equals(uuid))
		{
			try
			{
				String existName = session.findVmByUuid(uuid, entity.getVmPath());
				if (existName != null && !"".equals(existName))
				{
					if (5 != uuidChoice &&
						3 != uuidChoice)
					{
						uuidChoice = askUuidConflict(title, existName);
					}

					if (2 == uuidChoice || 3 == uuidChoice)
					{
						logWarning(owner.restoreContext.res.getMessage("VMWARE_VM_NEW_UUID", title));
						overwriteOk = true;
						return true;
					}
					else if (4 == uuidChoice || 5 == uuidChoice)
					{
						return false;
					}

					// abort
					owner.restoreContext.interrupted = true;
					// Any other answer, including 0, sets the interrupt flag for the whole
					// restore.
					return false;
				}
			}
			catch (Exception e)
			{
				// A failed lookup is treated like a missing UUID: the error is logged and the VM
				// is skipped.
				uuid = null;
			}
		}

		if (uuid == null || "".equals(uuid))
		{
			logError(new StringBuffer().append(owner.restoreContext.res.getMessage("VMWARE_ACCESS_FAILED", title)).append(" ").
					append(owner.restoreContext.res.getMessage("VIRTUAL_MACHINE")).append(" ").append("UUID").toString());
			return false;
		}

		return true;
	}

	/**
	 * check if given entity exists, ask user for action if exists one.
	 */
	private boolean resolveNameConflict(InventoryObject entity, boolean needConfirm)
	{
		String oldName = entity.getDisplayName();
		// build new name
		String newName = session.appendVmSuffix(oldName);

		ErrorDetail detail = new ErrorDetail("duplicated", null,
				entity.getEntityKey(), oldName, null);
		detail.setResult(newName, needConfirm);
		String ret = formatError(detail);
		if ("rename".equals(ret))
		{
			if (needConfirm)
			{
				renameObject(entity, newName);
			}
		}
		else if ("overwrite".equals(ret))
		{
			// remove from host first
			if (!entity.removeConflicts())
			{
				logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", entity.getEntityKey()), "removeConflictFail");
				return false;
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	private boolean restoreWithCredentials(HostEntity entity)
	{
		do
		{
			String[] loginCredential = RestoreVMwareCmd.promptLogin(factory, entity.getEntityKey());
			// An empty array means the user cancelled. Otherwise at least two values are expected.
			if (loginCredential.length == 0)
			{
				logWarning(owner.restoreContext.res.getMessage("RESTORE_STOP_BY_USER"));
				return false;
			}

			// set new credential
			entity.setCredentials(loginCredential[0], loginCredential[1]);

			// valid the new credential
			if (entity.isReady())
			{
				// login to vCenter
				try
				{
					session.reconnect();
				}
				catch (ConfigException e)
				{
					lastError = e;
					continue;
				}
				// The session reconnects after create, so it picks up the new login.
				return true;
			}
		}
		while (lastError == null || lastError instanceof InvalidLogin);

		lastError = null;
		return false;
	}

	/**
	 * Process an tree node and restore it, all children will be processed at the same time. Note: if there is error
	 * in restore a node, it is aborted and all operation under it is stopped.
	 *
	 * @param newNode the {@link PathTreeNode} object to restore
	 *
	 * @throws AbortException
	 */
	private void restoreNode(PathTreeNode newNode) throws AbortException
	{
		if (newNode == null)
		{
			return;
		}

		if (owner.restoreContext.interrupted)
		{
			throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
		}

		InventoryObject newEntry = null;
		// Invalid nodes create no entry, but their children are still processed.
		if (newNode.isValid())
		{
			newEntry = newNode.createItem(session);
		}

		ManagedEntity existEntity = null;
		boolean bProceed = true;
		// renameFlag records that a status line was already written for this node. If it is still
		// false at the end, a skip is logged.
		boolean renameFlag = false;
		VMwareBackupWatchdog watchDog = null;
		try
		{
			if (newEntry != null)
			{
				if (newEntry instanceof HostProfileGroup)
				{
					bProceed = restoreTextFiles((HostProfileGroup) newEntry, newNode.getEntryList());
				}
				else
				{
					if (newEntry instanceof VmConfig)
					{
						VmConfig vmInfo = (VmConfig) newEntry;
						ManagedEntityLink datacenterLoc = vmInfo.getDatacenterRef();
						ManagedEntityLink hostSystemLoc = vmInfo.getHostRef();

						// An unresolved datacenter or host ends this node, including all its
						// children.
						if (datacenterLoc.checksum() == null)
						{
							String result = owner.restoreContext.res.getMessage("OBJECT_NOT_FOUND",
								new StringBuffer().append("\"").append(datacenterLoc.getName()).append("\"").toString());
							logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmInfo.getEntityKey()), result);
							return;
						}

						if (hostSystemLoc.checksum() == null)
						{
							String result = owner.restoreContext.res.getMessage("VMWARE_RESTORE_VM_NOHOST",
								session.getPathFor(hostSystemLoc.getName(), datacenterLoc.checksum()));
							logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmInfo.getEntityKey()), result);
							return;
						}

						watchDog = VMwareBackupWatchdog.create(vmInfo, vmInfo.getUuid());
						// Waits until the watchdog can start for this VM. It checks once a second
						// and is stopped in finally, even on an early return.
						while (true)
						{
							if (owner.restoreContext.interrupted)
							{
								return;
							}

							if (watchDog.isTimedOut())
							{
								logError(owner.restoreContext.res.getMessage(
									"VMWARE_VM_NOT_READY", vmInfo.getEntityKey()));
								return;
							}

							if (watchDog.isExpired())
							{
								if (watchDog.start(owner.restoreContext.core, owner.restoreContext.backupSet.getBackupSetId(), null))
								{
									break;
								}

								// After a failed start, the timeout and retry interval are reset.
								// The message shows the retry interval in seconds: 30000 ms would
								// read 30.
								watchDog.setTimeoutAfter(VMwareBackupWatchdog.longTimeoutMs);
								watchDog.setExpireAfter(VMwareBackupWatchdog.shortTimeoutMs);

								logWarning(
									new StringBuffer().append(
										owner.restoreContext.res.getMessage(
												"VMWARE_VM_NOT_READY", vmInfo.getEntityKey())).append(" ").append(
										owner.restoreContext.res.getMessage("RETRY", new Long(VMwareBackupWatchdog.shortTimeoutMs / 1000L))).toString());
							}

							SleepTimer st = new SleepTimer();
							st.sleep(1000L);
						}

						bProceed = restoreVirtualMachine(vmInfo, newNode.getEntryList());
					}
					else if (newEntry instanceof VCenterFolder && ((VCenterFolder) newEntry).isInDatacenter())
					{
						// Folders inside a datacenter are neither checked nor created. renameFlag
						// is set so no skip message appears.
						bProceed = false;
						renameFlag = true;
					}
				}

				String ret = "";
				// Renaming is offered only for entries that are unlocked and creatable.
				boolean renamable = !newEntry.isLocked() && newEntry.isSupported();

				if (bProceed)
				{
					existEntity = newEntry.findEntity();
					if (existEntity != null && !(newEntry instanceof VmConfig))
					{
						// check if they are the same entity
						if (newEntry.checkEntity(existEntity))
						{
							if (!session.updateExisting(existEntity))
							{
								// The entity matches but could not be updated. It is reported as
								// existing and counted as handled, so no skip message follows.
								renameFlag = true;
								logWarning(owner.restoreContext.res.getMessage("OBJECT_ALREADY_EXISTS",
									new StringBuffer().append("\"").append(newEntry.getEntityKey()).append("\"").toString()));
							}
						}
						else
						{
							if (!newEntry.isSupported())
							{
								if (newEntry.hasUnclaimed())
								{
									if (!resolveNameConflict(newEntry, false))
									{
										logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()),
											"removeConflictFail");
										return;
									}
								}
								else
								{
									if (newEntry.getAddressIfChanged() != null)
									{
										if (!confirmReconfigure(newEntry.getEntityKey(), newEntry.getDisplayName()))
										{
											bProceed = false;
										}
									}
								}
							}
							else
							{
								String oldName = newEntry.getDisplayName();
								// build new name
								String newName = session.appendVmSuffix(oldName);

								ErrorDetail detail = new ErrorDetail("duplicated", null,
										newEntry.getEntityKey(), oldName, null);
								detail.setResult(newName, renamable);
								ret = formatError(detail);
								if ("rename".equals(ret))
								{
									renameObject(newEntry, newName);
									// existEntity is cleared after the rename, so a fresh entity
									// is created under the original name.
									existEntity = null;
								}
								else if (!"overwrite".equals(ret))
								{
									bProceed = false;
									renameFlag = true;
								}
							}
						}
					}
				}

				// create the node
				if (bProceed && existEntity == null)
				{
					// A missing entry that cannot be created ends here; its children are not
					// restored.
					if (!newEntry.isSupported())
					{
						logError(owner.restoreContext.res.getMessage("OBJECT_NOT_FOUND",
							new StringBuffer().append("\"").append(newEntry.getEntityKey()).append("\"").toString()));
						return;
					}

					logWarning(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
						new StringBuffer().append(owner.restoreContext.res.getMessage("BS_RESTORE_FILE")).append(" (").
							append(newEntry.getEntityKey()).append(")").toString()));
					renameFlag = true;

					// remove VM on host
					if (newEntry.hasUnclaimed())
					{
						if (!resolveNameConflict(newEntry, renamable))
						{
							logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()),
								"removeConflictFail");
							return;
						}
					}

					// create new node
					if (newEntry instanceof HostEntity)
					{
						if (!restoreWithCredentials((HostEntity) newEntry))
						{
							logError(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()));
							return;
						}
					}
					else
					{
						boolean created = newEntry.isReady();
						// VddkVm disks are restored right after creation. A disk failure counts as
						// a creation failure.
						if (created && isVmObject(newEntry))
						{
							created = restoreVddkDisks((VddkVm) newEntry, newNode.getEntryList(),
								newEntry.getEntityKey());
						}

						if (!created)
						{
							logError(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()));
							return;
						}
					}
				}
			}

			// Children are restored before this node's configuration is applied.
			PathTreeNode[] children = newNode.getChildren();
			if (children != null)
			{
				for (PathTreeNode pathTreeNode : children)
				{
					restoreNode(pathTreeNode);
				}
			}

			boolean writeProgress;
			if (bProceed && newEntry != null)
			{
				if (newEntry.existsInInventory())
				{
					if (!renameFlag)
					{
						logWarning(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
							new StringBuffer().append(owner.restoreContext.res.getMessage("BS_RESTORE_FILE")).append(" (").
								append(newEntry.getEntityKey()).append(")").toString()));
						renameFlag = true;
					}

					writeProgress = true;
					if (existEntity != null)
					{
						// An existing entity is reconfigured only when it differs from the stored
						// one.
						if (!newEntry.checkEntity(existEntity))
						{
							writeProgress = newEntry.applyToEntity(existEntity, true, proceedFlag);
						}
					}
					else
					{
						writeProgress = newEntry.applyToEntity(newEntry.resolveEntityRef(), newEntry.isRecursive(), proceedFlag);
					}

					if (!writeProgress)
					{
						logError(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()));
					}
				}
				else
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()),
						"referenced object is missing");
				}
			}

			if (!renameFlag && newEntry != null)
			{
				logWarning(owner.restoreContext.res.getMessage("VMWARE_RESTORE_SKIP", newEntry.getEntityKey()));
			}
		}
		catch (Exception e)
		{
			// Errors, including an AbortException from a child, are logged against this node and
			// stop its remaining children. Sibling nodes then meet the interrupt flag on their
			// own.
			logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", newEntry.getEntityKey()), e.getMessage());
		}
		finally
		{
			if (watchDog != null)
			{
				watchDog.stop();
			}
		}
	}

	/**
	 * restore list of VM given in RestoreFilesCmd to specified location
	 */
	private void restoreToLocation(ArrayList restoreFiles, RestoreDestination altLoc)
	{
		String vmName = "";
		try
		{
			ManagedEntityLocator vdl = null;
			if (altLoc instanceof ManagedEntityLocator)
			{
				vdl = (ManagedEntityLocator) altLoc;
			}

			// iterate through each node and restore it
			for (Iterator itr = restoreFiles.iterator(); itr.hasNext();)
			{
				RestoreNodeState tRNS = (RestoreNodeState) itr.next();
				if (owner.restoreContext.interrupted)
				{
					throw new AbortException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
				}

				InventoryObject entity = tRNS.resolveRestoreInfo(session);
				// Only VM nodes are restored to another location; other nodes, such as host
				// profiles, are passed over.
				if (!(entity instanceof VmConfig))
				{
                    continue;
				}

				VmConfig vmInfo = (VmConfig) entity;
				String vmKey = vmInfo.getEntityKey();
				ArrayList vmFiles = tRNS.getEntries();
				if (vmFiles == null || vmFiles.size() == 0)
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmKey), "noFiles");
					continue;
				}

				if (vdl == null)
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmKey), "noRestoreLocation");
					continue;
				}

				// get location of VM
				ManagedEntity Datacenter = vdl.resolvePrimary(session);
				ManagedEntity Cluster = vdl.resolveSecondary(session);
				ManagedEntity HostSystem = vdl.resolveTertiary(session);
				ManagedEntity Datastore = vdl.resolveQuaternary(session);

				// check if entity is correct and ready for create object
				PlacementStatus result = session.validateVmPlacement(
						vdl.getName(), Datacenter, Cluster, HostSystem, Datastore, false);
				if (result != PlacementStatus.Valid)
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmKey), result.toString());
					continue;
				}

				String srcRoot = VMHostVCenter.cleanName(vdl.getName());

				String vmPath = vmInfo.getVmPath();
				// With "/" as separator, "[ds1] vm1/vm1.vmx" gives the home folder "[ds1] vm1".
				String vmHome = vmPath.substring(0, vmPath.lastIndexOf(pathSeparator));

				String homeValue = session.resolveVolumePath(vmHome);
				if (!homeValue.endsWith(pathSeparator))
				{
					homeValue = new StringBuffer().append(homeValue).append(pathSeparator).toString();
				}

				vmName = vmInfo.relocate(srcRoot, Datacenter, Cluster, HostSystem, Datastore);
				vmName = VMHostVCenter.escapeName(vmName);

				// invalid restore destination, skip restore current VM
				if (vmName == null)
				{
					logErrorWithReason(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmKey), "invalidRestoreLocation");
					continue;
				}

				// handle VM UUID conflict, previous UUID will be reset if no conflict found
				if (!handleUuidConflict(vmInfo))
				{
					logWarning(owner.restoreContext.res.getMessage("VMWARE_RESTORE_SKIP", vmName));
					continue;
				}

				// get the home folder
				String newhome = session.getDatastorePath(srcRoot, (Datastore) Datastore);
				newhome = session.resolveVolumePath(newhome);
				if (!newhome.endsWith(pathSeparator))
				{
					newhome = new StringBuffer().append(newhome).append(pathSeparator).toString();
				}

				// restore each option
				ArrayList srcFileList = new ArrayList();
				ArrayList dstFileList = new ArrayList();
				// The first pair maps the old home to the new one. Every file under the home
				// folder is covered by this single prefix.
				srcFileList.add(session.normalizePath(homeValue));
				dstFileList.add(session.normalizePath(newhome));

				for (Iterator tItr = vmFiles.iterator(); tItr.hasNext(); )
				{
					ItemPath path = (ItemPath) tItr.next();
					String catalog = path.getItemPath();
					String propName = path.getItemAlias();

					// Each file outside the home folder gets its own pair. When another file
					// shares its name but not its folder, the alt catalog keeps them apart.
					// Otherwise the destination is the bare name under the new home.
					if (!catalog.startsWith(homeValue)) // the catalog is out of home folder
					{
						boolean conflict = false;
						// check whether have conflict file with its propName
						for (Iterator fItr = vmFiles.iterator(); fItr.hasNext(); )
						{
							ItemPath fImp = (ItemPath) fItr.next();
							if (fImp.getItemAlias().equals(propName) && !fImp.getItemPath().equals(catalog))
							{
								conflict = true; // have conflict file, need rename the catalog
								break;
							}
						}

						String dstCatalog = "";
						// modify restoreFile's output path
						if (conflict)
						{
							dstCatalog = path.getAltCatalog();
							if (!dstCatalog.endsWith(pathSeparator))
							{
								dstCatalog = new StringBuffer().append(dstCatalog).append(pathSeparator).toString();
							}

							path.setAltCatalog(dstCatalog);
						}

						if (!catalog.endsWith(pathSeparator))
						{
							catalog = new StringBuffer().append(catalog).append(pathSeparator).toString();
						}

						srcFileList.add(session.normalizePath(new StringBuffer().append(catalog).append(propName).toString()));
						dstFileList.add(new StringBuffer().append(dstCatalog).append(propName).toString());
					}

					// modify remote root
					path.setRemotePath(new StringBuffer().append(newhome).append(path.getRemotePath()).toString());
				}

				// restore files
				if (restoreVmFiles(vmFiles, vmInfo, overwriteOk, true, srcFileList, dstFileList, vmName, true))
				{
					// Files are uploaded before the VM is created from them. Creation, VDDK disks
					// and configuration follow only when every upload succeeded.
					logWarning(owner.restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
						new StringBuffer().append(owner.restoreContext.res.getMessage("BS_RESTORE_FILE")).append(" (").
							append(vmName).append(")").toString()));

					boolean intResult = entity.isReady();
					if (intResult && isVmObject(entity))
					{
						 intResult = restoreVddkDisks((VddkVm) entity, tRNS.getEntries(), vmName);
					}

					if (intResult)
					{
						intResult = vmInfo.applyToEntity(vmInfo.resolveEntityRef(), vmInfo.isRecursive(), proceedFlag);
					}

					if (!intResult)
					{
						logError(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmName));
					}
				}
			}
		}
		catch (Throwable e)
		{
			// A Throwable ends the loop for all remaining VMs. The message names the last VM name
			// assigned, which may be "".
			logError(owner.restoreContext.res.getMessage("VMWARE_RESTORE_ERROR", vmName));
			e.printStackTrace();
		}
	}

	private boolean isVmObject(InventoryObject entity)
	{
		return (entity instanceof VddkVm);
	}

	private boolean isDiskFile(ItemPath itemPath)
	{
		return itemPath.getItem() instanceof FileVmVddkDiskConfig;
	}

	private boolean isDeltaFile(ItemPath itemPath)
	{
		return itemPath.getItem() instanceof FileVmVddkDeltaConfig;
	}

	private void restoreDiskFile(VmConfig entity, ItemPath itemPath, boolean needMerge,
		ArrayList srcFileList, ArrayList dstFileList, boolean needCheckFile) throws AbortException
	{
		FileVmVddkDiskConfig diskFileConfig = (FileVmVddkDiskConfig) itemPath.getItem();

		// The target folder is the parent of the vmx path, resolved, normalized and ending in a
		// separator.
		String newPath = entity.getVmPath();
		newPath = FileUtil.getParent(newPath);
		newPath = session.resolveVolumePath(newPath);
		newPath = session.normalizePath(newPath);

		if (!newPath.endsWith(pathSeparator))
		{
			newPath = new StringBuffer().append(newPath).append(pathSeparator).toString();
		}

		if (needMerge)
		{
			// replace root path
			diskFileConfig.replacePaths(newPath, srcFileList, dstFileList);
		}

		// check if the file exists
		if (needCheckFile && diskFileConfig.needsCheck())
		{
			if (!handleFileConflict(diskFileConfig.getDiskPath(), owner.restoreContext.res.getMessage("VMWARE_VDDK_VDISK"), diskFileConfig.getDiskPath()))
			{
				logWarning(owner.restoreContext.res.getMessage("VMWARE_RESTORE_SKIP",
					new StringBuffer().append(owner.restoreContext.res.getMessage("VMWARE_VDDK_VDISK")).append(" - ").append(
						diskFileConfig.getDiskPath()).toString()));
				// A declined disk is not recorded in restoredPaths, so restoreVddkDisks leaves it
				// alone.
				return;
			}
		}

		// add the disk to restore list
		restoredPaths.add(diskFileConfig.getDiskPath());

		// restore file
		diskFileConfig.restoreTo(entity.getDatacenterRef(), entity.getHostRef());
	}

	/**
	 * restore VDDK disks according to given disk drives list and restore list
	 *
	 * @param vddkVm the VM whose disks are restored
	 * @param restoreFiles the restored files of the VM
	 * @param vdiskName the VM name used in messages
	 * @return false if the VDDK restore failed, true otherwise
	 */
	private boolean restoreVddkDisks(VddkVm vddkVm, ArrayList restoreFiles, String vdiskName)
	{
		// Nothing to restore counts as success.
		if (vddkVm == null || restoreFiles == null || restoreFiles.size() == 0)
		{
			return true;
		}

		// check pre-requisite for VDDK restore
		String result = null;
		if (!session.isVddkEnabled())
		{
			result = owner.restoreContext.res.getMessage("VMWARE_VDDK_NOT_ENABLE");
		}
		else if (!session.isVddkCompatible() || !session.isVddkAvailable())
		{
			result = owner.restoreContext.res.getMessage("VMWARE_VDDK_NOT_SUPPORT");
		}

		if (result != null && !"".equals(result))
		{
			logError(new StringBuffer().append(owner.restoreContext.res.getMessage("VMWARE_VDDK_RESTORE_FAILED")).append(" ").
					 append(owner.restoreContext.res.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vddkVm.getEntityKey()).append("\"").
					 append(" ").append(owner.restoreContext.res.getMessage("REASON")).append(" = \"").append(result).append("\"").
					 toString());
			return false;
		}
		else
		{
			logWarning(new StringBuffer().append(owner.restoreContext.res.getMessage("VMWARE_VDDK_RESTORE_START")).append(" ").
					   append(owner.restoreContext.res.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vddkVm.getEntityKey()).append("\"").
					   toString());
		}

		try
		{
			// Begin and open are paired with close and end in finally blocks, which run in reverse
			// order.
			session.registerVm(vddkVm);
			try
			{
				session.prepareBackup(vddkVm);
				try
				{
					// pick out restore disks
					Collection disks = vddkVm.getSortedChildren();
					for (Iterator itr = disks.iterator(); itr.hasNext(); )
					{
						InventoryObject entity = (InventoryObject) itr.next();
						// Only disks whose file name restoreDiskFile recorded are restored. Other
						// disks of the VM are left untouched.
						if (!(entity instanceof VmDiskDrive) || !restoredPaths.contains(((VmDiskDrive) entity).getRefId()))
						{
							continue;
						}

						ArrayList deltaImps = new ArrayList();
						// pick out corresponding delta files of the disk
						for (Iterator fItr = restoreFiles.iterator(); fItr.hasNext(); )
						{
							ItemPath itemPath = (ItemPath) fItr.next();
							// check if the delta belongs to this disk
							if (itemPath.isDirectory() &&
								VMwareDeltaUtil.getDiskKey(itemPath.getSource()) == ((VmDiskDrive) entity).getVddkDiskKey())
							{
								deltaImps.add(itemPath);
							}
						}

						// skip the disk if it has no delta files
						if (deltaImps.size() == 0)
						{
                            // Disks without delta files are skipped.
                            continue;
						}

						ItemPath[] deltaImportants = prepareVddkDeltas(deltaImps);
						// restore VDDK delta files
						for (ItemPath itemPath : deltaImportants)
						{
							if (owner.restoreContext.interrupted)
							{
								throw new VddkException(owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
							}

							// restore VDDK delta configuration file
							if (!VddkSettings.useLocalDelta)
							{
								// create VDDK user session
								String diskName = itemPath.getLocalPath();
								VddkRestoreSession vddkSession = new VddkRestoreSession(
									session.getVddkHost(), session.getVddkSnapshotRef(), (VmDiskDrive) entity, diskName);
								session.startVddkSession(vddkSession);

								// get the last restore time.
								Date lastUpdateTime = RestoreFileSet.parseDate(itemPath.getSource());

								// upload file
								factory.createRestoreTask(itemPath.getSource(), new File(diskName), diskName,
									lastUpdateTime.getTime(), session).restore();

								// run the post restore task
								runPostRestoreTask(diskName);

								while (true)
								{
									if (owner.restoreContext.interrupted)
									{
										throw new VddkException(
											owner.restoreContext.res.getMessage("USER_INTERRUPTED"));
									}

									if (!session.isVddkSessionDone())
									{
										SleepTimer st = new SleepTimer();
										st.sleep(500);
										continue;
									}

									break;
								}
							}
							// restore VDDK differential restore file
							else
							{
								// restore disk file
								File dstFile = restoreFileToDir(
									itemPath.getLocalPath(), itemPath.getItemAlias(), itemPath.getSource());
								if (dstFile == null)
								{
									throw new VddkException(owner.restoreContext.res.getMessage("BROKEN_LINK_DELTA_TPLATE"));
								}

								// write disk path into session and delta file
								FileVmVddkDeltaConfig.writeDelta(
									session, session.getVddkHost(), session.getVddkSnapshotRef(), (VmDiskDrive) entity,
									dstFile.getCanonicalPath());

								// remove useless delta file
								dstFile.delete();
								// restoreFiles is the caller's entry list, so a local delta is
								// removed from it once written.
								restoreFiles.remove(itemPath);
							}
						}
					}
				}
				finally
				{
					// finalize VDDK action
					session.releaseVddkDisk();
				}
			}
			finally
			{
				session.unregisterVm(vddkVm);
			}

			// reset VDDK support option
			vddkVm.enableChangeTracking(false);
			// The VDDK mode is turned off and on again only after a successful restore.
			vddkVm.enableChangeTracking(true);
		}
		catch (Exception e)
		{
			logError(new StringBuffer().append(owner.restoreContext.res.getMessage("VMWARE_VDDK_RESTORE_FAILED")).append(" ").
					 append(owner.restoreContext.res.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vddkVm.getEntityKey()).append("\"").
					 append(" ").append(owner.restoreContext.res.getMessage("REASON")).append(" = \"").append(e.getMessage()).append("\"").
					 toString());

			return false;
		}
		finally
		{
			logWarning(owner.restoreContext.res.getMessage("VMWARE_VDDK_RESTORE_COMPLETED"));
			// The recorded disk paths are cleared on success and on failure, so each VM starts
			// with an empty list. The completion message is logged in both cases too.
			restoredPaths.clear();
		}

		return true;
	}

	/**
	 * pick out useful delta files from given list.
	 *
	 * @param itemPaths the delta files of a disk
	 * @return the delta files in restore order
	 * @throws VddkException if the delta chain is broken
	 */
	private ItemPath[] prepareVddkDeltas(ArrayList itemPaths) throws VddkException
	{
		if (itemPaths.size() == 0)
		{
			throw new VddkException("VDDK delta is broken");
		}

		ArrayList deltaConfigs = new ArrayList();

		for (Iterator itr = itemPaths.iterator(); itr.hasNext(); )
		{
			ItemPath itemPath = (ItemPath) itr.next();
			VddkDeltaEntry delta = VddkDeltaEntry.create(VMwareDeltaUtil.
											   getDiskName(itemPath.getSource()), itemPath);
			// Entries that VddkDeltaEntry.create rejects are dropped. If none remain, the chain counts
			// as broken.
			if (delta != null)
			{
				deltaConfigs.add(delta);
			}
		}

		// build delta relationships structure
		Object deltaStruct[] = VMwareDeltaUtil.buildDeltaArray(deltaConfigs);
		if (deltaStruct == null || deltaStruct.length == 0)
		{
			throw new VddkException("VDDK delta is broken");
		}

		// build restore array
		ItemPath[] deltaImportants = new ItemPath[deltaStruct.length];
		// The order from buildDeltaArray is the restore order. Each disk name is registered with
		// the session in that order.
		for (int i = 0; i < deltaImportants.length; ++i)
		{
			deltaImportants[i] = (ItemPath) deltaStruct[i];
			// register the disk name with the session
			session.registerDelta(VMwareDeltaUtil.getDiskName(deltaImportants[i].getSource()));
		}

		return deltaImportants;
	}

}
