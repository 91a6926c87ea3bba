/*
 * Deletes local backup data in one of two modes and reports each outcome through a RestoreContext
 * callback. The first constructor prepares a BackupSetDeleteTask that removes a whole backup set.
 * The second opens the set for writing and prepares a BackupFileRemoverThread for selected files
 * and folders. doDelete starts whichever task exists, then polls it, turning newly added deleted
 * and failed items into DeleteEntry events until the task finishes or stop is called. The static
 * accessors let the listener classes and the set task reach this instance's callback, log,
 * dispatcher and closing message.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;

/**
 * A class for deleting file(s) and/or directory(s)
 */
public class DeleteLocalBackupFile implements Runnable
{
	/**
	 * Closing message for the job; the with-error text replaces it on a failure in doDelete or a
	 * listener error, and stop sets the stopped-by-user text.
	 */
	private String            					 stopMessage 	= resources.getMessage("RS_DELETE_STOP_SUCCESS");
	private boolean            					 finished 		= false;
	/**
	 * Read positions into the deleted and failed lists, so each item is reported once even though
	 * the lists are re-read on every poll.
	 */
	private int                					 kIndex 		= 0;
	private int                					 lIndex 		= 0;

	private static final ObcRes  				 resources 		= AppConfig.getObcRes();
	private static final boolean 				 debug 			= "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.DeleteLocalBackupFileCmd.debug"));
	private static Comparator 					 comparator		= new ItemComparator();		
  	private ArrayList            				 backupSets 	= new ArrayList();
  	private ArrayList            				 errorSets 		= new ArrayList();
   	private BackupFileRemoverThread              	 deleteTask  	= null;                           
   	private BackupSetDeleteTask					 localCopyTask	= null;   	
   	private DeleteJobLogger        				 status 		= null;
	private ChangeFileInputBackupSet 			 backupSetFile	= null;
	private GeneralEvent		 				 eventDispatcher	= new GeneralEvent();		
	
	private EventListener 				progressListener 		= new DeleteProgressListener(this);
	private EventListener      			eventListener  			= new DeleteEventListener2(this);
   	private RestoreContext  			callback       			= null;
	private SleepTimer     				sleeper        			= null;

	/**
	 * Constructor for Local Backup Set Delete Task
	 * @param appConfig AppConfig
	 * @param backupSetFile String
	 * @param backupSetName String
	 * @param privateDir the parent directory for log
	 * @param callback RestoreContext
	 */
	public DeleteLocalBackupFile(AppConfig appConfig, String backupSetFile, String backupSetName, String privateDir, RestoreContext callback)
	{
		this.callback = callback;

		this.status = new DeleteJobLogger(backupSetName, privateDir, appConfig);
		// Only the set-level task is created here, so deleteTask stays null and dispatchItems
		// polls only localCopyTask.
		this.localCopyTask = new BackupSetDeleteTask(this, appConfig, backupSetFile, backupSetName, callback);
	}

	/**
	 * Constructor
	 * @param appConfig AppConfig
	 * @param backupSet FileDecryptSet
	 * @param nameFilter SimpleNameFilter
	 * @param privateDir the parent directory for log
	 * @param callback RestoreContext
	 */
	public DeleteLocalBackupFile(AppConfig appConfig,
		FileDecryptSet backupSet,
		SimpleNameFilter nameFilter,
		String privateDir,
		RestoreContext callback)
	throws	BfsException,
			DbIoException,
			InterruptedException
	{		
		this.callback = callback;

		ServerInfo info = appConfig.getUserConfig();

		String login = info.getLogin();
		String passwd = info.getPassword();

		String workDir = new File(backupSet.getDisplayLabel()).getParent();
		String bsetName = backupSet.getBackupSetName();
		String bsetTitle = backupSet.getBackupSetId();

		// The selected items are split into files and directories.
		List files = new ArrayList();
		List dirs = new ArrayList();
		for (Object o : backupSet.getFiles())
			(((BackupFile) o).isDir() ? dirs : files).add(o);
		List fListAsKey = new ArrayList();
		List dListAsKey = new ArrayList();

		for (int i = 0; i < files.size(); i++)
		{
			BackupFile bf = (BackupFile)files.get(i);
			// A key is the full path, backup job, in-job value and type concatenated with no
			// separator.
			fListAsKey.add(new StringBuffer().append(bf.getFullPath()).append(bf.getBackupJob()).append(bf.getInBackupJob()).append(bf.getType()).toString());
		}

		for (int i = 0; i < dirs.size(); i++)
		{
			BackupFile bf = (BackupFile)dirs.get(i);
			dListAsKey.add(new StringBuffer().append(bf.getFullPath()).append(bf.getBackupJob()).append(bf.getInBackupJob()).append(bf.getType()).toString());
		}

		String       fFlag      = "";
		String       fPattern   = "";
		String       fGroup     = "";
		String       fLimit     = "";
		
		// Without a name filter all four filter values stay empty; with one, the flag is F and the
		// limit is passed as decimal text, e.g. a limit of 50 becomes "50".
		if(nameFilter != null)
		{
			fFlag    	= "F";
			fPattern 	= nameFilter.getMatchText();
			fGroup   	= nameFilter.getFilterGroup();
			fLimit   	= Integer.toString(nameFilter.getLimit());
		}

		String encKey          = backupSet.getBackupSetType();
		
		Locale locale = LocaleUtil.getLocale(appConfig.getUserConfig().getLanguage());

		// Opened read-write with this instance's dispatcher. It is closed in the finally block of
		// doDelete, or below when the rest of this constructor throws.
		this.backupSetFile = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet(new File(backupSet.getDisplayLabel()).getParent(), backupSet.getBackupSetName(), backupSet.getDisplayName(), "rw", eventDispatcher);
		
		// Anything thrown after the set was opened releases it before the exception is rethrown,
		// because doDelete, which normally releases it, will not run.
		try
		{
		// The final argument is true only for a set of the virtualization type named here whose
		// restore job carries extra data.
		BackupDeltaCollector fetcher =
			new BackupDeltaCollector(
					login, passwd, workDir,
					bsetName, bsetTitle,
					fListAsKey, dListAsKey,
					fFlag, fPattern, fGroup, fLimit, locale, encKey, null, null, null, null, backupSetFile, null, null, null, "VMware Virtualization".equals(backupSet.getBackupSetType()) && backupSet.getRestoreJob().getExtra() != null);
		
		BackupSetEntry bse = DecryptListCmd.findBackupSet(appConfig, backupSet.getDisplayLabel(), bsetName);
		String bsetId = bse.getId();

		this.deleteTask = new BackupFileRemoverThread(fetcher, bsetId);
		this.status = new DeleteJobLogger(bsetName, privateDir, appConfig);
		}
		catch(Exception e)
		{
			try
			{
				AppConfig.fileStorage.releaseBackupSet(backupSetFile);
			}
			catch(Exception ex)
			{
				if (debug) ex.printStackTrace();
			}
			throw e;
		}
	}

   /** 
	* Implementation of "Runnable.run"
	*/
	public void run()
	{
		doDelete();
	}

   /**
	* Delete operation is performed here
	*/
	protected void doDelete()
	{
		status.startThread();
		callback.addListener(progressListener);         
		eventDispatcher.addListener(eventListener); 		
		
	  	try
  		{
   			resetCounters();
	  		if (startTasks())
 			{
				sleeper = new SleepTimer();
				// The first poll waits five seconds and later polls wait two; stop wakes the
				// sleeper, so a stop need not wait out the pause.
				sleeper.sleep(5*1000);
  				while (finished == false)
   				{
				    try
				    {
					    dispatchItems();				    				    						    				    
				    }	
				    catch(Exception e) 
				    {
					    if (debug) e.printStackTrace(); 
				    }

					sleeper.sleep(2*1000);
   				}
   			}
  		}
  		catch(Exception e)
	  	{
  			if (debug) e.printStackTrace();
  			callback.fireError(e.toString());
  			stopMessage = resources.getMessage("RS_DELETE_STOP_SUCCESS_WITH_ERROR");
  		}
 	  	finally
   		{
			try
			{
				// Only the second constructor opens backupSetFile; in the first mode the set task
				// releases its own set.
				if (backupSetFile != null) AppConfig.fileStorage.releaseBackupSet(backupSetFile);
			}
			catch(Exception e)
			{
				if (debug) e.printStackTrace();
			}			   		  		
				
			notifyStop(stopMessage);
			status.close();
			eventDispatcher.removeListener(eventListener);
			callback.removeListener(progressListener);
			callback.setStatusText("");
   		}
	}

	/**
	 * Start the delete tasks
	 */ 
	private boolean startTasks()
	{
		String msg = resources.getMessage("RS_DELETE_CMD_START_MSG");
		callback.fireProgress(msg);
		callback.updateProgress(msg, "");

		if (deleteTask != null) deleteTask.start();                 
		// The set-level task runs on this thread, so it is done before polling starts and the
		// first poll reports its one item and ends the loop; the remover thread instead runs
		// alongside the polling.
		if (localCopyTask != null) localCopyTask.run();                 
       
    	return true;
	}

   /**
	* Dispatch all deleted or failed backup items collected by
	* the backup set remove task
	*/
	private void dispatchItems()
	{
		// Whether the thread has ended is checked before its lists are read, so items added just
		// before it ended are still picked up in this final pass.
		boolean taskEnded = deleteTask != null && !deleteTask.isAlive();
		if (deleteTask != null)
		{
			// Each constructor sets only one of the two tasks, so only one of these blocks fills
			// the lists.
			this.backupSets = deleteTask.getDeleted();
			this.errorSets = deleteTask.getErrors();
		}
		if (localCopyTask != null)
		{
			this.backupSets = localCopyTask.getDeletedItems();
			this.errorSets = localCopyTask.getFailedItems();
		}
		ArrayList combinedList = new ArrayList();

		// Only items past the saved position are new; e.g. if the deleted list grew from 3 to 5
		// items since the last poll, kIndex moves from 3 to 5 and items 3 and 4 are reported.
		while(kIndex < backupSets.size())
		{
			IdentifiedBackupItem bitem = (IdentifiedBackupItem)backupSets.get(kIndex);
			
			// Create the delete entry
			DeleteEntry dentry = new DeleteEntry(bitem, "", false);		
			combinedList.add(dentry);

			kIndex++;
		}
		
		while(lIndex < errorSets.size())
		{
			IdentifiedBackupItem bitem = (IdentifiedBackupItem)errorSets.get(lIndex);
			
			// Create the delete entry for a failed item
			DeleteEntry dentry = new DeleteEntry(bitem, "", true);
			combinedList.add(dentry);					  

			lIndex++;
		}
		// Deleted and failed entries of one poll are merged and ordered by ascending id, so they
		// are reported in id order rather than grouped by outcome.
		Collections.sort(combinedList, DeleteLocalBackupFile.comparator);

		for (int i = 0; i < combinedList.size(); i++)
		{		
			DeleteEntry dentry = (DeleteEntry)combinedList.get(i);
			
			// Entries built from the failed list carry true as their third argument and are fired
			// as errors; all others go out as progress.
			if (dentry.isForced())
				callback.fireError(dentry);
			else
				callback.fireProgress(dentry);
		}

		// The loop in doDelete ends only after a pass that ran with the task already finished, so
		// all of its items are reported first.
		if(deleteTask != null)
		{
			if (taskEnded)
			{
				finished = true;
			}
		}
		
		if(localCopyTask != null)
		{
			if (localCopyTask.isFinished())
			{
				finished = true;
			}
		}		
	}

   /**
	* Clear the collected items and reset the read positions
	*/
	private void resetCounters()
	{
		backupSets.clear();
		errorSets.clear();
		kIndex = 0;
		lIndex = 0;
	}

   /**
	* Stop the task
	*/
	public void stop()
 	{
		if (deleteTask != null)
		{
		  	deleteTask.interrupt();
			deleteTask.setCancelled(true);
		}
		
		finished = true;
		// Waking the sleeper cuts the current pause short, so doDelete leaves its loop at once and
		// runs its cleanup.
		if (sleeper != null) sleeper.wakeUp();
		stopMessage = resources.getMessage("RS_DELETE_STOP_BY_USER");
   	}

   	/**
	 * To notify the user that the delete task has finished
	 * @param message The message to be displayed
	 */
	private void notifyStop(String message)
	{
		// Only the with-error text is fired as an error; every other closing message, the
		// user-stop text included, goes out as progress.
		if(resources.getMessage("RS_DELETE_STOP_SUCCESS_WITH_ERROR").equals(message))
			callback.fireError(message);
	  	else
		  	callback.fireProgress(message);
      
    	callback.updateProgress(message, "");
	}

	static ObcRes getResources()
	{
		return resources;
	}

	static RestoreContext getCallback(DeleteLocalBackupFile owner)
	{
		return owner.callback;
	}

	static boolean isDebug()
	{
		return debug;
	}

	static DeleteJobLogger getStatus(DeleteLocalBackupFile owner)
	{
		return owner.status;
	}

	static String setStopMessage(DeleteLocalBackupFile owner, String message)
	{
		owner.stopMessage = message;
		return message;
	}

	static EventListener getEventListener(DeleteLocalBackupFile owner)
	{
		return owner.eventListener;
	}

	static GeneralEvent getEventDispatcher(DeleteLocalBackupFile owner)
	{
		return owner.eventDispatcher;
	}
}
