/*
 * Drives a backup or local copy into a ChangeFileInputBackupSet. The constructor chooses a
 * local-copy or upload progress tracker from the local flag and wires two listeners, one for the
 * backup set's log events and one for job events. Each create method returns the local variant of
 * a file task, and all of them share this generator and the change-file input. requestChecksum
 * finds a file's checksum stream in the set, following one link reference. After the run,
 * logTotals writes the statistics and removeJobs applies retention or drops old jobs.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.GeneralEventListener;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.RetentionExecutor;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.io.InputStream;

public class LocalBackupTask extends RequestGenerator
{
	/**
	 * The constructor replaces this value with the backup set's event sender, so the log adapter
	 * is added to, and later removed from, that same sender.
	 */
	public GeneralEvent	                generalEvent		                        = new GeneralEvent();
	private boolean			            sourceFinished	                            = false;
		
	protected ChangeFileInputBackupSet  changeFileInput;
	
	/**
	 * Both listeners hold this task. Field initializers run only after the super constructor
	 * returns, so they are wired up in the constructor body.
	 */
	private BackupSetListener			jobListener = new LocalBackupJobListener(this);
	private GeneralEventListener		logAdapter = new LocalBackupLogAdapter(this);

	public LocalBackupTask( ChangeFileInputBackupSet a_backupSet, AppConfig a_appConfig,
	    BackupSet a_config, String a_hostId, BackupSetEvent a_backupSetEvent, 
	    String a_backupSetId, boolean a_localBackup)
	{
		// Same as the full constructor with no MAPI manager and no VM host.
		this(a_backupSet,a_appConfig,a_config,a_hostId,a_backupSetEvent,a_backupSetId, a_localBackup,null, null);
	}
	
	public LocalBackupTask( ChangeFileInputBackupSet a_backupSet, AppConfig a_appConfig,
		    BackupSet a_config, String a_hostId, BackupSetEvent a_backupSetEvent, 
		    String a_backupSetId, boolean a_localBackup, MAPIExMessageBackupManager a_mapiManager, VMHost a_vmHost)
	{
		// A local backup reports through LocalCopyProgressTracker and any other backup reports
		// through UploadProgressTracker. The same flag is also passed to the base class as its
		// local setting.
		super( a_backupSetEvent, a_config, a_hostId, null, a_appConfig, a_backupSetId, a_localBackup,a_mapiManager, a_vmHost, a_localBackup?new LocalCopyProgressTracker(a_backupSetEvent):new UploadProgressTracker(a_backupSetEvent));
		generalEvent = a_backupSet.getEventSender();
		generalEvent.addListener(logAdapter);
		backupSetListener = jobListener;
		changeFileInput = a_backupSet;
		mapiManager = a_mapiManager;
		// Only when a MAPI manager is present is the change-file input switched into processing
		// mode.
		if( mapiManager != null)
			changeFileInput.setProcessing(true);
	}	
	
	
	protected NewFileTask createNewFileTask( BackupFile3 a_file) throws FileTaskException
	{
	    return new NewFileBackupTask(this, a_file, context, changeFileInput, mapiManager, ioManager, dataSource);
	}

	protected FileUpdateTask createUpdateFileTask( BackupFile3 a_file, String a_checksum) throws FileTaskException
	{
	    return new UpdateFileLocalTask(this,a_file, context,a_checksum,changeFileInput,mapiManager,ioManager, dataSource);
	}

	protected DeleteFileTask createDeleteFileTask( BackupFile3 a_file) throws FileTaskException
	{
		return new LocalDeleteTask(this,a_file,context,changeFileInput,mapiManager);
	}
	
	protected MoveFileTask createMoveFileTask( BackupFile3 a_file) throws FileTaskException
	{
		return new LocalMoveTask(this, a_file, context, changeFileInput,mapiManager);
	}
	
	protected FileCopyTask createCopyFileTask( BackupFile3 a_file) throws FileTaskException
	{
		return new LocalCopyTask(this, a_file, context, changeFileInput,mapiManager);
	}	
	
	protected UpdatePermissionRequestTask createUpdatePermissionTask( BackupFile3 a_file) throws FileTaskException
	{
		return new UpdatePermissionLocalTask(this, a_file, context, changeFileInput,mapiManager);
	}
	
	/**
	 * localCopy is the base-class flag. When it is true the finish step is the local-copy variant,
	 * and otherwise it is the plain FinishFileTask.
	 */
	protected FinishFileTask createFinishBackupTask( BackupFile3 a_file)
	{
		if (localCopy)
		{
			return new LocalCopyFinishTask(this, a_file);		
		}
		else
		{
			return new FinishFileTask( this, a_file); 
		}		
	}	
	
	protected UpdateHeaderRequestTask createUpdateHeaderTask( BackupFile3 a_file) throws FileTaskException
	{
		return new UpdateHeaderLocalTask(this,a_file, context, changeFileInput,mapiManager);
	}
	
    public void loadBfTable() {
        // The task queue opens its table under this name in the backup set's root directory.
        String wsName = "bfTableLocal";
        taskQueue.openTable(backupSet.getRootDir(), wsName);
    }

	public void shutdown()
	{
		// The log adapter is detached before the base shutdown, so events fired during shutdown no
		// longer reach this task.
		generalEvent.removeListener(logAdapter);
		super.shutdown();
	}
	
	public void markSourceDone()
	{
		// The flag is set before the queue marks FINISH done, so isSourceDone already returns true
		// when the queue sees the mark.
		sourceFinished = true;
		FileChangeType message = FileChangeType.FINISH;
		taskQueue.markTypeDone(message);
	}

	protected boolean isSourceDone()
	{
		return sourceFinished;
	}
	
	protected InputStream requestChecksum( 
	    String a_backupSetId, String a_charset, 
	    String a_target, String a_name) throws IOException
	{
		// A target of "I" looks in the "LAST" data, and every other target, including null, looks
		// in "FULL". The lookup always uses the "Current" type.
		String backupType = "FULL";
		if ("I".equals(a_target))
		{
			backupType = "LAST";
		}
		
		BackupFile file = changeFileInput.findFile("Current", 
												   a_backupSetId,
												   backupType,
												   a_name);
		if (file == null)
		{
			// A file that cannot be found yields a null stream instead of an exception.
			return null;
		}
		
		if (file.isLinkChecksumFile())
		{
			// A link checksum entry is resolved once through its target reference, and the stream
			// is opened on the file it points to.
			file = changeFileInput.getBackupFileByLinkRef(file.getTarget());
		}
		
		return changeFileInput.openStream( file);
	}

	protected void notifyNoMoreRequests()
	{
		//do nothing
	}
	
	public void logTotals()
	{
		// A stopped task writes no totals.
		if( isStopped())
			return;
			
		// Each key is paired with one tracker getter. For example, new directories come from
		// getDeletedDirCount, deleted directories from getUpdatedDirCount, and moved files from
		// getMovedDirCount.
		logCountMessage( "BS_NEW_FILE_TOTAL", statistics.getNewFileCount());
		logCountMessage( "BS_NEW_DIRECTORY_TOTAL", statistics.getDeletedDirCount());
		logCountMessage( "BS_NEW_LINK_TOTAL", statistics.getNewLinkCount());
		logCountMessage( "BS_UPDATED_FILE_TOTAL", statistics.getUpdatedFileCount());
		// The extra line is written when the set has extra local updates or the platform supports
		// resource forks. The key is chosen by resource-fork support alone.
		if( backupSet.hasExtraLocalUpdates() || Platform.resourceForkSupported)
			logCountMessage( Platform.resourceForkSupported ? "BS_EXTRA_LOCAL_UPDATED_FILE_RESOURCE_TOTAL" : "BS_EXTRA_LOCAL_UPDATED_FILE_PERMISSION_TOTAL", statistics.getMovedFileCount());
		logCountMessage( "BS_DELETED_FILE_TOTAL", statistics.getDeletedFileCount());
		logCountMessage( "BS_DELETE_DIRECTORY_TOTAL", statistics.getUpdatedDirCount());
		logCountMessage( "BS_DELETED_LINK_TOTAL", statistics.getUpdatedLinkCount());
		logCountMessage( "BS_MOVED_FILE_TOTAL", statistics.getMovedDirCount());
	}
   
    public void logBackupEvent(String a_message)
    {
        // For a local copy, every backup-log message is prefixed with the local-copy label before
        // the base method logs it.
        if( localCopy)
            a_message = resources.getMessage( "BS_GENERAL_MSG", resources.getMessage("BS_LOCAL_COPY"), a_message);
        super.logBackupEvent( a_message);
    }

	/** After the local copy (or seed load) has run: its old jobs are removed (see removeJobs). */
	public void finish()
	{
		removeJobs();
	}

	/** Writes the entries of this job to the index of the local destination. */
	public void writeJobInfo() throws com.ixdaria.obc.BfsException
	{
		changeFileInput.commit();
	}

	/** The local copy's temporary folder is removed. */
	public void removeTempFiles()
	{
		com.ixdaria.afc.util.FileUtil.deleteAll(backupSet.getLocalCopyTempDir());
	}

	public void removeJobs()
	{
		if ( localCopy)
		{
		    // A local copy applies the backup set's retention to the change-file input, with this
		    // task's event sender.
		    new RetentionExecutor( backupSetContext, backupSet, generalEvent).applyRetention(changeFileInput);
		}
		else
		{
			try
			{
				// Otherwise old jobs are removed with the arguments 1 and null. A failure is only
				// printed to standard output with the user's login name and the message, and it is
				// not rethrown.
				changeFileInput.removeOldJobs(1,null);
			}
			catch(Exception ex)
			{
				System.out.println("[removeJobs error] User='" + backupSetContext.getUserInfo().getLoginName() + "' " + ex.getMessage());
			}
		}
	}
	
    protected String getMovedFilesMessage()
    {
        return resources.getMessage( "BS_GETTING_COPY_FILES");
	}
	
	protected String getConcurrencyName()
	{
	    // The name includes the backup set id, so each set's concurrency manager is labelled
	    // separately.
	    return "[BackupToLocal.ConcurrencyManager] BackupSet=" + backupSetId;
	}
}
