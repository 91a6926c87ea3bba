package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch;
import com.ixdaria.afc.microsoft.MSExchangeExpt.UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.LanguageChooserListener;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public  class RestoreVMwareCmd extends RestoreFilesCmd
{
	/**
	 * Per hypervisor type: whether its VM files are restored under the restore root first and
	 * uploaded from there (the remote types), rather than written straight to the VM folder.
	 */
	static final boolean[] relativePathTypes = DebugFlags.HOST_REQUIRED;

	/**
	 * List of items to be restored
	 */
	private List items;

	/**
	 * The executor which manages the restore task
	 */
	protected VMwareRestoreTask restoreTask;

	protected PathKeyResolver nameResolver;

	private LanguageChooserListener dialogOption = null;

	// the events the hypervisor connection reports to
	private final com.ixdaria.afc.event.BackupSetEvent vmOptions = new com.ixdaria.afc.event.BackupSetEvent();
	
	/**
	 * Default constructor
	 * @param appConfig - the global application configuration instance.
	 * @param preloadedRestoreSet - the preloaded selected restore set.
	 * @param source - the source tree to be restored to destination
	 * @param destination - the destination tree to restore the source to
	 * @param options - used to store different backup options
	 * @param restoreContext - used to store objects used in restore process
	 * @param dialogOption
	 * @throws MSExMessageExpt
	 * @throws ExchangeFailLoadNativeDll
	 * @throws ExchangeNotInstalled
	 * @throws ExchangeVersionMismatch
	 * @throws UnableToLoadLibrary
	 */
	public RestoreVMwareCmd(
			AppConfig appConfig,
			RestoreSet preloadedRestoreSet,
			String source,
			RestoreDestination destination,
			FileBackupOptions options,
			RestoreContext restoreContext,
			LanguageChooserListener dialogOption)
	throws MSExMessageExpt, ExchangeFailLoadNativeDll, ExchangeNotInstalled, ExchangeVersionMismatch, UnableToLoadLibrary
	{
		super(appConfig, preloadedRestoreSet, source, destination, options, restoreContext);

		items = Collections.synchronizedList(new ArrayList(512));
		restoreTask = null; // created when needed
		nameResolver = null;// created when needed
		this.dialogOption = dialogOption;
	}

	/**
	 * Opens the connection to the hypervisor of the given backup set entry.
	 * Asks the user for new login credentials as long as the login fails.
	 * @param bsInfo
	 * @return the connected host, or null if the entry has no extra info
	 * @throws AbortException
	 */
	protected VMHost openConnection(BackupSetEntry bsInfo)
	throws AbortException
	{
		VMHost host = null;

		BackupSetExtra extra = bsInfo.getExtra();
		if (extra == null) { return null; }

		String hypervisorUrl = extra.getHypervisorUrl();
		String dataCenter = extra.getDataCenter();
		String hypervisorName = extra.getHypervisorName();
		String loginUser = extra.getLoginUser();
		String loginPassword = extra.getLoginPassword();
		String hypervisorType = bsInfo.getNote();
		try
		{
			host = VMHost.connect(hypervisorUrl,
					loginUser,
					loginPassword,
					dataCenter,
					hypervisorName,
					vmOptions,
					HypervisorType.fromName(hypervisorType));
		}
		catch(ConfigException e)
		{
			do
			{
				String[] loginCredential = isSkipped(restoreContext.res.getMessage("VMWARE_LOGIN_FAILED_TITLE"));

				if (loginCredential.length == 0)
				{
					//user cancel the login
					restoreContext.eventSink.logInfo(restoreContext
							.res
							.getMessage("RESTORE_STOP_BY_USER"));

					restoreContext.eventSink.updateProgress(restoreContext
							.res
							.getMessage("RESTORE_STOP_BY_USER"), "", -1);
					throw new AbortException(restoreContext
							.res
							.getMessage("USER_INTERRUPTED"));
				}

				//has new login credential
				loginUser = loginCredential[0];
				loginPassword = loginCredential[1];
				try
				{
					host = VMHost.connect(hypervisorUrl,
							loginUser,
							loginPassword,
							dataCenter,
							hypervisorName,
							vmOptions,
							HypervisorType.fromName(hypervisorType));
					break;
				}
				catch(ConfigException ex)
				{
					//still can not login
					continue;
				}
			}
			while(true);
		}

		return host;
	}

	static LanguageChooserListener getDialogOption(RestoreVMwareCmd cmd)
	{
		return cmd.dialogOption;
	}

	static String[] promptLogin(RestoreVMwareCmd cmd, String message)
	{
		return cmd.isSkipped(message);
	}

	/**
	 * This method attempts to query the user for new login credential
	 * @param message the title of the login dialog
	 * @return array of string containing new login name and password.
	 *         if user aborts new login, an empty array will be returned.
	 */
	private String[] isSkipped(String message)
	{
		if (restoreContext.VMWARE_LOGIN_DIALOG == null)
		{
			// no login dialog available
			return new String[0];
		}

		if (restoreContext.VMWARE_LOGIN_DIALOG.promptChoice(message,
				restoreContext.res.getMessage("VMWARE_LOGIN_INFO_REQUEST"),
				restoreContext.res.getMessage("VMWARE_LOGIN_ABORT_OPTIONS"),
				restoreContext.res.getMessage("VMWARE_USERNAME"),
				restoreContext.res.getMessage("VMWARE_PASSWORD")) == 0)
		{
			return new String[0];
		}
		return new String[] {
				restoreContext.VMWARE_LOGIN_DIALOG.getFirstInput(),
				restoreContext.VMWARE_LOGIN_DIALOG.getSecondInput() };
	}

	/**
	 * Determines whether the hypervisor specific restore is used.
	 *
	 * @return true if the hypervisor specific restore is used
	 */
	protected boolean getPermissionLogPath()
	{
		return (destination instanceof ManagedEntityLocator)
			? ((destination.isUsingDefault())
				|| destination.getPath() == null
				|| "".equals(destination.getPath()))
			: (destination == null || destination.isUsingDefault());
	}

	/**
	 * Restore files from the file set tree
	 * @param fileSetTree - the files to be restored
	 * @param parentDir - the name of the parent
	 * @param errorMsgList - list containing the error messages for reporting from listener
	 * @throws MSExchangeExpt
	 * @throws MSVMExpt
	 * @throws ConfigException
	 * @throws AbortException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@SneakyThrows
	protected void restoreFiles(
			DownloadFileSetTree fileSetTree,
			String parentDir,
			Collection errorMsgList)
	throws MSExchangeExpt, MSVMExpt, ConfigException, IOException, InterruptedException
	{
		if (!getPermissionLogPath())
		{
			super.restoreFiles(fileSetTree, parentDir, errorMsgList);

			List fileDelTree = new LinkedList();

			for (int i = 0; i < items.size(); i++)
			{
				RestoreFile2 fileItem = (RestoreFile2)items.get(i);
				if (fileItem == null) continue;

				String restoreType = fileItem.getExtType();
				if ("HYPERVISOR_NODE".equals(restoreType)
				|| "VMFOLDER_NODE".equals(restoreType))
				{
					File restoreFile = RestoreFileSet.resolveRestoreFile(
							fileItem.getCanonicalPath(),
							restoreContext.restoreRoot,
							restoreContext.restoreRoot);
					fileDelTree.add(restoreFile);
				}
				else if ("VMFILE_NODE".equals(restoreType))
				{
					Map params = Snapshot.parsePermission(fileItem.getFilePermission());
					File restoreFile = RestoreFileSet.resolveRestoreFile(
							fileItem.getCanonicalPath(),
							restoreContext.restoreRoot,
							restoreContext.restoreRoot);
					String vmFolder = (String)params.get("itemFolderPhysical");
					String vmFileName = null;
					if (params.containsKey("itemFilenameOriginal"))
					{
						vmFileName = (String)params.get("itemFilenameOriginal");
					}
					else
					{
						vmFileName = restoreFile.getName();
					}

					File destFolder = new File(restoreContext.restoreRoot, vmFolder);
					File destFile = new File(destFolder, vmFileName);
					checkUnderRestoreRoot(destFile);
					FileUtil.makeDirs(destFolder);
					FileUtil.moveFile(restoreFile, destFile);
				}
			}

			//delete the collected files in reverse order
			List toDelete = new LinkedList();
			for (int i = fileDelTree.size() - 1; i >= 0; i--)
			{
				toDelete.add(fileDelTree.get(i));
			}
			fileDelTree = toDelete;
			for (int i = 0; i < fileDelTree.size(); i++)
			{
				((File)fileDelTree.get(i)).delete();
			}

			return;
		}

		if (VMwareUtil.isVMwareType(
				restoreContext.restoreSet.getProductName(),
				restoreContext.restoreSet.getJobType()))
		{
			restoreTask = new VMwareRestoreTask(this, this);
			restoreTask.restore(fileSetTree, parentDir, errorMsgList);
			return;
		}

		//apply the key of the restore set storage
		CryptoSettings profileStorage = restoreContext.restoreSet.getStorage();
		if (profileStorage != null)
		{
			String profileKey = profileStorage.getKey();
			restoreContext.decryptor.setKey(profileKey);
		}

		String hypervisorName;
		String hypervisorType;
		Map permission;
		VMHost host;

		restoreContext.backupType = 3;

		if (restoreContext.interrupted)
		{
			throw new AbortException(
					restoreContext.res.getMessage("USER_INTERRUPTED"));
		}

		fileSetTree.setSeparator('/');

		restoreContext.restoreRoot = restoreContext.restoreSet.getRestoreSetRoot().getAbsolutePath();

		host = openConnection(cleanup());

		try
		{
			RestoreFile2 vmBackup = null;
			Snapshot snapshot = null;
			boolean skipRestore = false;

			Collection stagingInfo = null;
			while ((!fileSetTree.isFinished()
					|| !fileSetTree.hasMore()
					|| restoreContext.taskRunner.getActiveCount() > 0)
					&& !restoreContext.interrupted)
			{
				RestoreFile2 rf = fileSetTree.removeFirst();
				// wait and check in a bit later
				if (rf == null)
				{
					//sleep half a sec and check if more download files are ready
					SleepTimer timer = new SleepTimer();
					timer.sleep(500L);
					continue;
				}

				String restoreType = rf.getExtType();
				if ("VMFOLDER_NODE".equals(restoreType))
				{
					// check if this entry belongs to the vm info preceeding
					// this vm items
					if (vmBackup != null && vmBackup.getPath().equals(rf.getPath()))
					{
						if (!skipRestore)
						{
							registerVM(host, vmBackup, stagingInfo == null ? new ArrayList() : new ArrayList(stagingInfo));
						}
					}
					else
					{
						// start of a new vm

						vmBackup = (RestoreFile2)rf.clone();

						skipRestore = false;

						permission = Snapshot.parsePermission(rf.getFilePermission());

						try
						{
							checkDatastores(permission, host);
						}
						catch (ConfigException e)
						{
							String errorMsg = restoreContext.res.getMessage(
									restoreContext.errorKey,
									restoreContext.restoreSet.getJobName(),
									"Hypervisor error: " + host.getHostName() + " : " + e.getMessage());

							//Cannot continue to process further
							restoreContext.eventSink.logError(errorMsg);
							restoreContext.eventSink.updateProgress(errorMsg, "", -1);

							return;
						}

						String vmName = (String)permission.get("vmName");
						String vmUuid = (String)permission.get("uuid");

						// inform user of what vm is under restore process
						restoreContext.eventSink.logInfo(restoreContext.res.getMessage(restoreContext.progressMsgKey, vmName, new Integer(-1)));
						restoreContext.eventSink.updateProgress(restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", restoreContext.res.getMessage(restoreContext.actionMsgKey)), vmName, -1);

						if (restoreContext.interrupted)
						{
							return;
						}

						snapshot = host.findSnapshot(vmUuid);
						if (snapshot != null)
						{
							boolean ready = false;
							try
							{
								host.onSnapshot(snapshot);
								ready = true;
							}
							catch (Exception e)
							{
								String statusNotReady = null;

								String vmPath = snapshot.getName();
								statusNotReady = restoreContext.res.getMessage("VMWARE_VM_NOT_READY", vmPath);
								statusNotReady += " " + restoreContext.res.getMessage("REASON") + " = \"" + e.getMessage() + "\""; //get the reason
								restoreContext.eventSink.logError(statusNotReady);
								restoreContext.eventSink.updateProgress(statusNotReady, "", -1);
							}

							if (ready)
							{
								if (5 != restoreContext.replaceAction
								&&  3 !=  restoreContext.replaceAction)
								{
									restoreContext.replaceAction = confirmReplaceVM(vmName);
								}

								if (4 ==  restoreContext.replaceAction
								||  5 ==  restoreContext.replaceAction)
								{
									restoreContext.eventSink.updateProgress(restoreContext.skippedLabel,
											vmName,
											-1);
									skipRestore = true;
									continue;
								}
								else if (0 ==  restoreContext.replaceAction)
								{
									//user cancel the restore task
									throw new AbortException(restoreContext
											.res
											.getMessage("USER_INTERRUPTED"));
								}
								else
								{
									// powerOff
									if (host.hasSnapshot(snapshot))
									{
										try
										{
											hypervisorName = restoreContext.res.getMessage("VM_POWERING_OFF_VM", vmName);
											String msg = restoreContext.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", hypervisorName);
											restoreContext.eventSink.logInfo(msg);
											restoreContext.eventSink.updateProgress(msg, "", -1);
											host.createSnapshot(snapshot);
										}
										catch (Exception e)
										{
											hypervisorType = restoreContext.res.getMessage(
													"VMWARE_VM_AUTO_SHUTDOWN_GUEST_FAILED",
													vmName);
											hypervisorName = e.getMessage();
											String errorMsg = restoreContext.res.getMessage("MSG_WITH_REASON", hypervisorType, hypervisorName);
											restoreContext.eventSink.logError(errorMsg);
											restoreContext.eventSink.updateProgress(errorMsg, "", -1);
											errorMsg = restoreContext.res.getMessage("BS_GENERAL_MSG", restoreContext.skippedLabel, vmName);
											restoreContext.eventSink.logWarning(errorMsg);
											restoreContext.eventSink.updateProgress(restoreContext.skippedLabel,
													vmName,
													-1);
											skipRestore = true;
											continue;
										}
									}

									try
									{
										if (host.getVmType().needsUnregister())
										{
											// remove the vm from hypervisor registry before restore
											String reregisterMsg = restoreContext
													.res
													.getMessage("VM_REMOVE_FROM_INVENTORY", vmName);
											restoreContext.eventSink.logInfo(reregisterMsg);
											restoreContext.eventSink.updateProgress(reregisterMsg, "", -1);
											host.removeSnapshot(snapshot);
										}
									}
									catch (ConfigException e)
									{
										hypervisorType = restoreContext.res.getMessage(restoreContext.errorKey,
												vmName,
												"(error: " + e.getMessage() + ")");
										restoreContext.eventSink.logError(hypervisorType);
										hypervisorName = restoreContext
												.res
												.getMessage("VMWARE_REREGIST_VM_AGAINST_HYPERVISOR_FAILED");
										restoreContext.eventSink.updateProgress(hypervisorName,
												"",
												-1);
										return;
									}

								}
							}
							else
							{
								skipRestore = true;
								continue;
							}
						}
					}
				}
				else if (!skipRestore
						&& vmBackup != null
						&& rf.getPath().startsWith(vmBackup.getPath()))
				{
					if (restoreContext.interrupted)
					{
						return;
					}

					// item under a vm
					permission = Snapshot.parsePermission(rf.getFilePermission());

					String targetFolder = (String)permission.get("itemFolderPhysical");
					String nDestSeparator = FileUtil.getSeparator(targetFolder);

					host.isDirectoryPath(targetFolder);

					File file = new File(rf.getCanonicalPath());
					String vmFileName = null;
					if (permission.containsKey("itemFilenameOriginal"))
					{
						vmFileName = (String)permission.get("itemFilenameOriginal");
					}
					else
					{
						vmFileName = file.getName();
					}

					boolean fileExists = false;
					File rfDest = null;
					if (relativePathTypes[host.getVmType().ordinal()])
					{
						rfDest = resolveTargetFile(FileUtil.toRelativePath(targetFolder), vmFileName);
						checkUnderRestoreRoot(rfDest);
					}
					else
					{
						rfDest = new File(targetFolder, vmFileName);
					}

					if (!targetFolder.endsWith(nDestSeparator))
					{
						targetFolder = targetFolder + nDestSeparator;
					}
					targetFolder = targetFolder + vmFileName;

					Date originalModTime = RestoreFileSet.parseDate(rf);

					// if the file exists, check whether size and time are the same
					if (fileExists)
					{
						long fileSizeOnDisk = host.getFileSizeOnDisk(targetFolder);
						long fileModTime = host.getFileSize(targetFolder);
						if (fileSizeOnDisk == rf.getOrgFileSize()
						&&  originalModTime.getTime() == fileModTime)
						{
							// no need to restore
							String itemExistMsg = restoreContext
									.res
									.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", vmFileName);
							restoreContext.eventSink.logInfo(itemExistMsg);
							restoreContext.eventSink.updateProgress(itemExistMsg, "", -1);
							continue;
						}
					}

					RestoreFileSet task = createRestoreTask(rf,
							rfDest,
							targetFolder,
							originalModTime.getTime(),
							host);

					task.restore();
				}
			}
		}
		finally
		{
			host.cleanup();
		}

		return;
	}

	/**
	 * Gets the name of the item for the specified node.
	 *
	 * @param item The node to return item name
	 *
	 * @return Item name for the node
	 */
	protected String getItemName(RestoreFile2 item)
	{
		if (VMwareUtil.isVMwareType(
				restoreContext.restoreSet.getProductName(),
				restoreContext.restoreSet.getJobType()))
		{
			// the resolver is created once, for the first item
			if (nameResolver == null)
			{
				nameResolver = new PathKeyResolver(this);
			}

			return nameResolver.resolveKey(item);
		}
		else
		{
			return super.getItemName(item);
		}
	}

	/**
	 * This method generates a properly populated BackupSetEntry instance to be
	 * passed into the VMHost generator method. The instance is constructed based on the
	 * current restore set and profile.
	 *
	 * @return BackupSetEntry
	 */
	protected BackupSetEntry cleanup()
	{
		RestoreSet restoreSet = restoreContext.restoreSet;
		BackupSet profile = restoreContext.core.getBackupSetList().getBackupSetById(restoreSet.getBackupSetId());
		return new BackupSetEntry(profile, null);
	}

	/**
	 * This method checks that each datastore recorded in the target item parameter map
	 * exists in the given host.
	 *
	 * @param permission Map
	 * @param local VMHost
	 * @throws ConfigException if a datastore does not exist
	 */
	private void checkDatastores(Map permission, VMHost local)
	throws ConfigException
	{
		String datastore, key;
		Iterator i = permission.keySet().iterator();
		while (i.hasNext())
		{
			key = (String)i.next();
			if (key.startsWith("datastore"))
			{
				datastore = (String)permission.get(key);
				if (!local.isInstalled(datastore))
				{
					throw new ConfigException(datastore + " does not exist");
				}
			}
		}
		return;
	}

	private int confirmReplaceVM(String vmName)
	{
		return restoreContext.showConfirmDialog(2, restoreContext.res.getMessage("VMWARE_CONFIRM_REPLACE_VM_TITLE"), "", restoreContext.res.getMessage("VMWARE_CONFIRM_VM_EXIST", vmName), restoreContext.res.getMessage("VMWARE_REPLACE_VM"));
	}

	/**
	 * Queues the post-restore task for the given VM.
	 *
	 * @param host VMHost
	 * @param rf RestoreFile2
	 * @param list ArrayList<RestoreFile2>
	 * @exception IOException
	 */
	@SneakyThrows
	protected void registerVM(final VMHost host, final RestoreFile2 rf, final ArrayList list)
	{
		try
		{
			if (restoreContext.interrupted)
			{
				return;
			}

			String vmDestRoot;
			vmDestRoot = (String)(Snapshot.parsePermission(rf.getFilePermission())).get("vmFolderPhysical");
			PostRestoreVMTask task = new PostRestoreVMTask(restoreContext,
					rf,
					list,
					vmDestRoot,
					host);
			restoreContext.taskRunner.addTask(task, "[PostRestoreVMwareTask] " + rf.getPath());
		}
		catch (final Throwable ex)
		{
			final String msg = "[RestoreVMwareCmd.registerVM] Unexpected error. " + ex.getMessage();
			final IOException ioe = new IOException(msg);
			ioe.initCause(ex);
			throw ioe;
		}
		return;
	}

	/**
	 * The factory method for the RestoreFileSet instance.
	 * @param rf RestoreFile2
	 * @param rfDest File
	 * @param targetFolder String
	 * @param originalModTime long
	 * @param host VMHost
	 * @return RestoreFileSet
	 */
	protected RestoreFileSet createRestoreTask(final RestoreFile2 rf,
			final File rfDest,
			final String targetFolder,
			final long originalModTime,
			final VMHost host)
	{
		return new RestoreFileSetTask(restoreContext, rf, rfDest, targetFolder, originalModTime, host);
	}

	public File resolveTargetFile(final String targetFolder, final String vmFileName)
	{
		return new File(new File(restoreContext.restoreRoot,targetFolder),vmFileName);
	}

	private void checkUnderRestoreRoot(final File target) throws IOException
	{
		String basePath = new File(restoreContext.restoreRoot, "").getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new IOException("Restore path is outside the restore location: " + target.getPath());
		}
	}
}
