/*
 * Runs a file backup job for one backup set and one destination on top of the inherited
 * BackupFileCmd flow, adding pre-run checks, task creation, source collection, upload and logging.
 * checkRunBackup gates the run, and createBackupTask and createHotUploadTask pick their variant
 * depending on whether fileManager is present or is a CloudFileManager. uploadBackupFiles calls
 * collectBackupFiles first, which can clear uploadAllowed, and only then builds the hot upload
 * task that receives that flag. initBackupResources opens the temp database and attaches the cloud
 * progress listener, and releaseBackupResources detaches the listener and closes the database.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.RunBackupProcess;
import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.adt.IRequestConstant;
import com.ixdaria.afc.cloud.CloudBackupProgressEvent;
import com.ixdaria.afc.cloud.CloudBackupStatusEvent;
import com.ixdaria.afc.cloud.CloudListener;
import com.ixdaria.afc.cloud.CloudQuotaExceededException;
import com.ixdaria.afc.cloud.QuotaExceededException;
import com.ixdaria.afc.db.tmp.TmpDbManager;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.ProgressInfo;
import com.ixdaria.afc.event.UploadInfoProgressEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.Platform;
import com.ixdaria.afc.util.UnixPlatform;
import com.ixdaria.afc.vssdatabase.VSSException;
import com.ixdaria.ani.util.FilePath;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.backup.file.ShortcutChecker;
import com.ixdaria.cloudbacko.core.backup.file.ShortcutResolver;
import com.ixdaria.cloudbacko.core.profile.BackupSet;

import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.action.backup.file.BackupCmdListener;
import com.ixdaria.obx.core.action.backup.file.BackupFileCmd;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.core.backup.file.BackupFileTask;
import com.ixdaria.obx.core.backup.file.CloudFileManager;
import com.ixdaria.obx.core.backup.hotUpload.CloudHotUploadTask;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadTask;
import com.ixdaria.obx.core.profile.BackupSourceHelper;
import com.ixdaria.obx.core.res.MessageManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.FileSettings;
import com.ixdaria.obx.cxp.cloud.SelectedSource;
import com.ixdaria.obx.rpt.AbstractReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackupFileCmdBase<AM extends BackupFileManager> extends BackupFileCmd<ProjectInfo, AM>
{
	public BackupFileCmdBase(BackupSet backupSet, String backupDests, String schHour, BackupSetEvent event, String bsetID, BackupConfig batchNum, AbstractDestination dest)
	{
		// backupSet is dereferenced before the superclass constructor runs, so a null backup set
		// fails here with a NullPointerException.
		super(backupSet.getProjectInfo(), backupSet, backupDests, schHour, event, bsetID, batchNum, dest);
	}

	@Override
	protected void onInit()
	{
		// No Operation
	}

    /**
     * The log message is built before backupType is assigned, so it names the old type followed by
     * the new one; with showMessage false the type changes without any log entry.
     */
    protected void setBackupType(String type, boolean showMessage)
    {
        if (showMessage)
        {
            String msg = MessageManager.getMessage("MSG_WITH_REASON", projectInfo.getLocale(),
                new Object[]{MessageManager.getMessage("DB_CHANGE_BACKUP_TYPE", projectInfo.getLocale(), new Object[]{backupType, type}), ObcRes.MESSAGES.getMessage("BD_INVALID", projectInfo.getLocale())});
            backupSetEvent.fireLogInfoEvent(msg);
        }
        backupType = type;
    }

    /**
     * Each failing check logs to every destination and returns false before the inherited checks
     * run; only when all of them pass does the result come from super. The OpenDirect checks apply
     * only when the application supports OpenDirect and the set enables it.
     */
    @Override
    protected boolean checkRunBackup(boolean hour, RunBackupProcess runBackupProcess)
    {
        if (backupSet.isApplicationSupportOpenDirect() && backupSet.isOpenDirectEnabled())
        {
            UserProfile ue = projectInfo.getUserProfile();
            if (ue == null)
            {
                // A missing profile throws instead of returning false, unlike every other check in
                // this method.
                throw new RuntimeException("[BackupFileCmd.checkRunBackup] UserProfile cannot be NULL.");
            }

            if (!ue.isOpenDirectEnabled())
            {
                // OpenDirect is not enabled from the UserProfile of this backup set
                String msg = ObcRes.MESSAGES.getMessage("BS_MODULE_NOT_ENABLED",
                        BackupSetTypeUtil.getModuleName(backupSet, true));
                backupSetEvent.fireLogAllDestinationErrorEvent(msg);
                return false;
            }

            // check role quota
            QuotaInfo sapqInfo = ModuleQuotaUtil.getQuotaInfo(backupSet.getType());
            if (!sapqInfo.isAllowed())
            {
                backupSetEvent.fireLogAllDestinationErrorEvent(sapqInfo.getErrorMessage(true));
                return false;
            }
        }

        // Full disk access is checked only for manual jobs, and any exception from the check stops
        // the run.
        if (IRequestConstant.BackupJobMode.MANUAL == getBackupJobMode())
        {
            try
            {
            	projectInfo.checkFullDiskAccess();
            }
            catch (Exception e)
            {
                backupSetEvent.fireLogAllDestinationErrorEvent(ObcRes.MESSAGES.getMessage("MAC_NO_FULL_DISK_ACCESS_BACKUP_STOP") + " Privilege might lost during upgrade. Please open client application and grant permission again following instructions.");
                return false;
            }
        }

        return super.checkRunBackup(hour, runBackupProcess);
    }
    
	@Override
	protected void createBackupTask()
	{
		// With a file manager the task receives it and a null in the argument after
		// fileFilterList; without one the shorter constructor is used.
		if (fileManager != null)
		{
			backupTask = new BackupFileTask(projectInfo, backupSetEvent, backupSet, destinationIds, scheduleHour, backupJobId, taskOptions, fileManager, progressListener, backupStats, fileFilterList, null, backupManager.getFileIndex(), this);
		}
		else
		{
			backupTask = new BackupFileTask(projectInfo, backupSetEvent, backupSet, destinationIds, scheduleHour, backupJobId, taskOptions, progressListener, backupStats, fileFilterList, backupManager.getFileIndex(), this);
		}
	}
	
	/**
	 * Both add and remove go through getCloudListener, which returns the one cloudListener field,
	 * so the remove matches the instance that was added; other file managers get no listener.
	 */
	protected void addHotUploadListener()
	{
		if (fileManager instanceof CloudFileManager)
		{
			((CloudFileManager) fileManager).getCloud().getListenerSupport().addListener(getCloudListener());
		}
	}
	
	protected void removeHotUploadListener()
	{
		if (fileManager instanceof CloudFileManager)
		{
			((CloudFileManager) fileManager).getCloud().getListenerSupport().removeListener(getCloudListener());
		}
	}
	
	/**
	 * Status events are ignored; each progress event becomes an UploadInfoProgressEvent carrying
	 * the current upload size and percentage and is passed on to the backup set events.
	 */
	private CloudListener cloudListener = new CloudListener()
	{
		public void processStatusEvent(CloudBackupStatusEvent statusEvent) {}
		
		public void processProgressEvent(CloudBackupProgressEvent pe)
		{
			backupSetEvent.fireBackupProgressEvent(new UploadInfoProgressEvent(pe.getCurrentUploadSize(), pe.getPercentage()));
		}
	};
	
	public CloudListener getCloudListener()
	{
		return cloudListener;
	}
	
	/**
	 * A CloudQuotaExceededException from the inherited run becomes a QuotaExceededException whose
	 * message is the quota text followed by the set's type name in parentheses; only that text
	 * carries over, not the original exception.
	 */
	@Override
	protected void runWithQuotaCheck(boolean hour)
	{
		try
		{
			super.runWithQuotaCheck(hour);
		}
		catch (CloudQuotaExceededException e)
		{
			throw new QuotaExceededException(ObcRes.MESSAGES.getMessage("BS_QUOTA_EXCEEDED")  + " ("+ BackupSetTypeUtil.getTypeName(backupSet) + ")");
		}
	}
	
    /**
     * A 100 percent progress event with the report file path is always fired first, then the same
     * path is logged at a level chosen by status: info for COMPLETED, error for the two error
     * statuses, and warning for anything else.
     */
    @Override
    protected void logBackupReport(BackupReport report)
	{
        String targetFile = report.getReportFile();
        ProgressInfo progress = new ProgressInfo();
        progress.message = targetFile;
        progress.remarks = "";
        progress.percent = 100;
        backupSetEvent.fireLogBackupEvent(progress);

        // log report file name
        if (report.status == AbstractReport.Status.COMPLETED)
        {
        	backupSetEvent.fireLogInfoEvent(new LogMessage(targetFile, true, false));
        }
        else if (report.status == AbstractReport.Status.COMPLETED_WITH_ERROR || report.status == AbstractReport.Status.INTERRUPTED_WITH_ERROR)
        {
        	backupSetEvent.fireLogErrorEvent(new LogMessage(targetFile, true, false));
        }
        else
        {
            // For example, a CdpBackupFileCmd whose report reason is BS_STOP_BY_USER logs the path
            // as info here; any other reason or command type falls to a warning.
            if (this instanceof CdpBackupFileCmd && "BS_STOP_BY_USER".equals(report.reason))
            {
            	backupSetEvent.fireLogInfoEvent(new LogMessage(targetFile, true, false));
            }
            else
            {
            	backupSetEvent.fireLogWarnEvent(new LogMessage(targetFile, true, false));
            }
        }
	}
    
    @Override
    protected void logStartBackupMsg()
	{
		String tag = null;
		String msg = null;

		String bsetType = backupSet.getType();
		// Only these five exact type strings count as database sets, and only their messages
		// include backupType.
		boolean isDBBackupSet = 
			"Lotus Domino".equals(bsetType) || 
			"Microsoft Exchange Server".equals(bsetType) ||
			"Microsoft SQL Server".equals(bsetType) ||
            "Oracle Database Server".equals(bsetType) ||
            "Tibero Database Server".equals(bsetType);

		// CDP commands always log their own message under the Services tag, whatever the value of
		// scheduled.
		if (this instanceof CdpBackupFileCmd)
		{
			if (isDBBackupSet)
			{
				msg = MessageManager.getMessage("BACKUP_START_CDP_DB_DEST",
	                    projectInfo.getLocale(), new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID(), backupType});
			}
			else
			{
				msg = MessageManager.getMessage("BACKUP_START_CDP_FILE_DEST",
	                    projectInfo.getLocale(), new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID()});
			}
			
			tag = "Services"; 
		}
		else if (scheduled)
		{
			if (isDBBackupSet)
			{
				msg = MessageManager.getMessage("BACKUP_START_SCHEDULE_DB_DEST",
	                    projectInfo.getLocale(), new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID(), backupType});
			}
			else
			{
				// Non-database sets defer to the inherited message and return before the logger
				// call below, so tag and msg are unused on that path.
				super.logStartBackupMsg();
				return;
			}
			
			tag = "Services"; 
		}
		else
		{
			if (isDBBackupSet)
			{
				// Only the manual database message carries the job id and the retention policy
				// flag rendered as yes or no.
				msg = MessageManager.getMessage("BACKUP_START_MANUAL_DB_DEST", 
					projectInfo.getLocale(), new Object[] {backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID(), backupJobId, DisplayUtil.toYesNo(backupSet.isRetentionPolicyEnabled()), backupType});
			}
			else
			{
				super.logStartBackupMsg();
				return;
			}
			
			tag = "Backup";
		}
		
		// Reached only when msg was set by a CDP or database branch.
		projectInfo.getLogger().logInfo("BackupFileCmd.logStartBackupMsg", tag, msg);
	}
    
    /**
     * Every status branch defers to the inherited message unless this is a CdpBackupFileCmd. Either
     * error status is logged as an error, any other status than COMPLETED as a warning.
     */
    @Override
    protected void logEndBackupMsg()
	{
		// getBackupReport must return a report here, since its status is read without a null
		// check.
		AbstractReport.Status status = getBackupReport().status;
		
		if (AbstractReport.Status.COMPLETED == status)
		{
			if (!(this instanceof CdpBackupFileCmd))
			{
				super.logEndBackupMsg();
				return;
			}
			
			String msg = MessageManager.getMessage("BACKUP_END_CDP_DEST_SUCCESSFUL", 
				projectInfo.getLocale(), new Object[] {backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID()});
			
			projectInfo.getLogger().logInfo("BackupFileCmd.logEndBackupMsg", "Services", msg);
		}
		else if (AbstractReport.Status.COMPLETED_WITH_ERROR == status || AbstractReport.Status.INTERRUPTED_WITH_ERROR == status)
		{
			if (!(this instanceof CdpBackupFileCmd))
			{
				super.logEndBackupMsg();
				return;
			}
			
			// Only the error variant includes lastErrorMessage.
			String msg = MessageManager.getMessage("BACKUP_END_CDP_DEST_WITH_ERROR",
		            projectInfo.getLocale(), new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID(), lastErrorMessage});
			
			projectInfo.getLogger().logError("BackupFileCmd.logEndBackupMsg", "Services", msg);
		}
		else
		{
			if (!(this instanceof CdpBackupFileCmd))
			{
				super.logEndBackupMsg();
				return;
			}
			
			String msg = MessageManager.getMessage("BACKUP_END_CDP_DEST_WITH_WARNING", 
				projectInfo.getLocale(), new Object[] {backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID()});
			
			projectInfo.getLogger().logWarn("BackupFileCmd.logEndBackupMsg", "Services", msg);
		}
	}
	
	/**
	 * Runs only for FILE sets on Windows; every other case returns true without touching the
	 * sources. Returns false only when resolving throws, after logging the error.
	 */
	@Override
	protected boolean resolveShortcutSourcePaths() throws VSSException
	{
        if (SystemInfo.IS_WINDOWS && "FILE".equals(backupSet.getType()))
        {
	    	try
		 	{
		 		FileSettings fs = (FileSettings) backupSet.getApplicationSettings();
				if (!ShortcutChecker.hasShortcutSource(fs))
				{
					return true;
				}
				
				int selectedSourceModified = 0;
				// The key list is read before and after ShortcutResolver.resolve so that a change
				// made by the resolver can be detected.
				java.util.List currentSelectedSourceList = backupSet.getSelectedSourceKeyList();
				java.util.List<String> resolvedSelectedSourceList = ShortcutResolver.resolve(fs, (com.ixdaria.cloudbacko.core.profile.BackupSet) backupSet, true);
				java.util.List updatedSelSourceKeyList = backupSet.getSelectedSourceKeyList();
				
				// Check if a selected source was added or an existing selected source key removed
				if (currentSelectedSourceList.size() != updatedSelSourceKeyList.size())
				{
				    selectedSourceModified = 1;
				}
				else
				{
				    // With equal sizes each updated key is removed from the earlier list, and a
				    // key not found marks a change. For example, before [A, B] and after [A, C]:
				    // sizes match, A is removed, C is not found, so selectedSourceModified becomes
				    // 1. Because matches are removed, a repeated key cannot match the same entry
				    // twice.
				    for (Iterator it = updatedSelSourceKeyList.iterator(); it.hasNext();)
				    {
				        SelectedSource selSource = (SelectedSource)it.next();
				        if (!currentSelectedSourceList.remove(selSource))
				        {
				            selectedSourceModified = 1;
				            break;
				        }
				    }
				}

				// Copy the resolved selected sources into the matching backup set of the user profile
				com.ixdaria.cloudbacko.core.profile.UserProfile ue = projectInfo.getUserProfile();
	            java.util.List currentBackupSetList = ue.getBackupSetList();
	            for (Iterator iter = currentBackupSetList.iterator(); iter.hasNext();)
	            {
	                com.ixdaria.cloudbacko.core.profile.BackupSet backupSetFromAhsTaskBox = (com.ixdaria.cloudbacko.core.profile.BackupSet) iter.next();
	                // The profile's set is matched by ID and receives the current key list; the
	                // loop stops at the first match, and when no set matches nothing is copied.
	                if (backupSetFromAhsTaskBox.getID().equals(backupSet.getID()))
	                {
	                    backupSetFromAhsTaskBox.setSelectedSourceKeyList(backupSet.getSelectedSourceKeyList());
	                    break;
	                }
	            }
	            ue.setBackupSetList(currentBackupSetList);

	            // Update the selected source list if it is modified
	            if (selectedSourceModified > 0)
	            {
	            	// The backup set is saved only when the key list changed.
	            	projectInfo.updateBackupSet(backupSet.getID(), false, false, false, false, true, false, false, false, false, false);
	            }

		    	// Each resolved shortcut target is then added as a source of the in-memory backup
		    	// set.
		    	for (String shortcutPath: resolvedSelectedSourceList)
		    	{
					BackupSourceHelper.addSource(backupSet, new FilePath(shortcutPath));
		    	}
		    	
		    	return true;
		 	}
		 	catch (Throwable e)
		 	{
		 		// Any Throwable, errors included, is turned into a logged message and a false
		 		// result.
		 		String msg = MessageManager.getMessage("FAILED_TO_RESOLVE_BACKUP_SOURCE_SHORTCUT_PATH", projectInfo.getLocale(), new Object[]{e.getMessage()});
		 		backupSetEvent.fireLogErrorEvent(msg);
		 		
		 		return false;
		 	}
        }
	 	
		return true;
	}
	
	@Override
	protected void applySnapshotSettings() throws Exception
	{
		super.applySnapshotSettings();

		// The snapshot set up by the inherited call is handed on only to a cloud file manager.
		if (snapshot != null)
		{
			if (fileManager instanceof CloudFileManager)
			{
				((CloudFileManager) fileManager).setSnapshot(snapshot);
			}
		}
	}
	
	protected List<String> collectBackupFiles() throws Exception
	{
		// isAllRead enables the readability warning below; it is true only on a Unix platform
		// whose version string parses to an integer of at least 7, and a non-numeric version
		// throws NumberFormatException out of this method.
		boolean isAllRead = false;
		
		if (SystemInfo.IS_UNIX && UnixPlatform.IS_SUPPORTED && Platform.getInstance() instanceof UnixPlatform w)
		{
			isAllRead = Integer.parseInt(w.getVersion()) >= 7;
		}
		
		List<String> backupFileList = collectSourceFiles(backupSet);

		// The list is sorted in place, so collectSourceFiles must return a mutable list; paths are
		// then checked in ascending string order.
		Collections.sort(backupFileList);
		
		// Stops early once the job is cancelled, returning the list as it stands.
		for (int i = 0; i < backupFileList.size() && !isCancelled(); i++)
		{
			String originalFilePath = backupFileList.get(i);
			File originalFile = new File(originalFilePath);
			File shadowFile = null;
			// With a created snapshot, existence is checked on the shadow copy of each path
			// instead of the live file.
			if (snapshot != null && snapshot.IsSnapShotCreated())
			{
				String shadowFilePath = snapshot.VolumeToShadowPath(originalFilePath);
				
				// A path ending in a drive root such as C:\\ gets its shadow File built with a
				// backslash child; any other path uses the shadow path as is.
				if (originalFilePath.endsWith(":\\"))
					shadowFile = new File(shadowFilePath, "\\");
				else
					shadowFile = new File(shadowFilePath);
				
				// A path equal to two backslashes or a UNC server path counts as existing without
				// a filesystem check.
				boolean isFileExists = (shadowFilePath.equals("\\\\") || FileUtil.isUNCServerPath(shadowFilePath) || fileExists(shadowFile));
				if (!isFileExists)
				{
					// The warning names the original path, or original -> shadow when the original
					// exists, its shadow copy does not, and the two paths differ.
					String shadowFileStr = originalFilePath;
					if (fileExists(originalFile))
					{
						if (!originalFilePath.equals(shadowFile.getPath()))
					    {
					        shadowFileStr = originalFilePath + " -> " + shadowFile.getPath();
					    }
					}
					
                	String msg = MessageManager.getMessage("BS_FILE_DOES_NOT_EXIST", projectInfo.getLocale(), new Object[]{shadowFileStr});
                	backupSetEvent.fireLogWarnEvent(msg);
					// Missing entries skip the checks below but stay in the returned list.
					continue;
				}
			}
			else
			{
				shadowFile = new File(originalFilePath);
				boolean isFileExists = (originalFilePath.equals("\\\\") || FileUtil.isUNCServerPath(originalFilePath) || fileExists(shadowFile));
				if (!isFileExists)
				{
                	String msg = MessageManager.getMessage("BS_FILE_DOES_NOT_EXIST", projectInfo.getLocale(), new Object[]{shadowFile.getPath()});
                	backupSetEvent.fireLogWarnEvent(msg);
					continue;
				}
			}
			
			// log skip reading and saving permission file
			if (isAllRead && !originalFile.canRead())
			{
                String msg = MessageManager.getMessage("SYN_BACKUP_NO_PERMISSION_MSG", projectInfo.getLocale(), new Object[]{shadowFile.getPath()});
                backupSetEvent.fireLogWarnEvent(msg);
			}
			else
			{
				// The upload-permission check runs only for readable entries and only when uploads
				// are restricted; nothing here sets uploadAllowed back to true, so it stays false
				// when createHotUploadTask later reads it.
				if (!SystemInfo.IS_UPLOAD_UNRESTRICTED)
				{
		            if (!backupSet.isUploadPermission())
		            {
		            	uploadAllowed = false;
		            }
				}
			}
		}

		return backupFileList;
	}

	@Override
	protected void uploadBackupFiles() throws Exception
	{
		// A cancelled job returns before the listener is registered.
		if (isCancelled())
		{
			return;
		}
		
		// The listener stays registered for the whole collection and upload and is removed in
		// finally on every exit path.
		BackupCmdListener listener = new BackupCmdListener(this);
		listenerSupport.addListener(listener);
		try
		{
			// Collection runs before createHotUploadTask so that the uploadAllowed value it
			// settles is the one passed to CloudHotUploadTask.
			List<String> backupFileList = collectBackupFiles();
			uploadFiles(createHotUploadTask(), backupFileList);
			
			System.gc();
			System.gc();
			System.gc();
			System.runFinalization();
		}
		catch (Throwable t)
		{
			// Any Throwable is reported as an error event with its class name and stack trace and
			// then swallowed, so callers see a normal return.
			String errMsg = "[BackupFileCmd.uploadBackupFiles][" + t.getClass().getName() + "] " + "Error=" + ExceptionUtil.getStackTrace(t, true);
			backupSetEvent.fireErrorEvent(errMsg);
			t.printStackTrace();
			return;
		}
		finally
		{
			listenerSupport.removeListener(listener);
		}
	}
	
	@Override
	protected HotUploadTask createHotUploadTask() throws Exception
	{
		if (fileManager instanceof CloudFileManager)
		{
			// Only the cloud task receives uploadAllowed; other managers fall back to the
			// inherited task.
			return new CloudHotUploadTask(projectInfo, (CloudFileManager) fileManager, backupSet, backupSetEvent, uploadAllowed, backupStats);
		}
		else
		{
			return super.createHotUploadTask();
		}
	}
	
	@Override
	protected void initBackupResources() throws Exception
    {
        super.initBackupResources();
        
        if (fileManager instanceof CloudFileManager)
        {
        	addHotUploadListener();
        }
        
        // Opened only when no temp database exists yet; the file is created in tempDir and handed
        // to backupManager.
        if (tempDbManager == null)
        {
            tempDbManager = TmpDbManager.open(new File(tempDir, "BasicManagersqlite.tmp"));
            backupManager.setTempDbManager(tempDbManager);
        }
    }
    
    @Override
    protected void reloadDbManager() throws Exception
    {
        super.reloadDbManager();
        
        // After the inherited reload, the field takes whatever temp database backupManager now
        // holds, replacing the earlier reference.
        tempDbManager = backupManager.loadTempDbManager();
    }
    
    @Override
    protected void releaseBackupResources() throws Exception
    {
        try 
        {
            super.releaseBackupResources();
        }
        finally 
        {
        	// The listener is removed even when the inherited release throws.
        	removeHotUploadListener();
        }
        
        // The temp database is closed only when the inherited release returns normally; resetting
        // the field lets the next initBackupResources open a fresh one.
        if (tempDbManager != null)
        {
            tempDbManager.close();
            tempDbManager = null;
        }
    }
    
    @Override
    protected TmpDbManager getTempDbManager()
    {
        return tempDbManager;
    }
	
    @Override
    protected void logHiddenFilters(List<? extends AbstractFilter> hiddenExcludeFilterList)
    {
    	if (!hiddenExcludeFilterList.isEmpty())
    	{
    		for (AbstractFilter filter : hiddenExcludeFilterList)
    		{
                // System exclude filters are never logged; every other hidden filter is logged as
                // a hidden info message.
                if (!(filter instanceof BackupSet.SystemExcludeFilter))
                {
                	backupSetEvent.fireLogHideInfoEvent(new LogMessage(filter, true, false));
                }
    		}
    	}
    }
}
