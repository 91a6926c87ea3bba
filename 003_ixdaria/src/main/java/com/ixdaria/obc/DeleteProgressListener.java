/*
 * Turns delete events raised through the callback into lines in the job log and shows each item in
 * the progress display. A failure event also switches the job's closing message to the with-error
 * text.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * Listener for local backup item deletion
 */
class DeleteProgressListener extends EventListener2
{
	private final DeleteLocalBackupFile owner;
	
    /**
	 * Constructor
	 * @param owner owner
	 */
	DeleteProgressListener(DeleteLocalBackupFile owner)
	{
    		this.owner = owner;
	}	

	/**
	 * Handles a deleted item
	 * @param progress ObjectEvent
	 */    
    	public void onDeleteProgress(ObjectEvent progress)
    	{
		// A String payload is logged as the event's own text; otherwise the payload is a
		// DeleteEntry whose type picks the label and the locator added after the path.
		String msg = "";
		if(progress.getPayload() instanceof String)
		{
			msg = progress.toString();
		}
		else
		{	
			DeleteEntry item = (DeleteEntry)progress.getPayload();

			String path      = item.getTargetFullPath();
			long   id        = item.getId();
			String type      = item.getType();
			String inJob     = item.getJobName();
			String bsetName  = item.getBackupJob();

			String tname = "";
			String tlocator = "";
			// BSET gets no locator, T (a directory) is located by its job name, and any other type
			// is treated as a file located by its backup job.
			if ("BSET".equals(type))
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_BACKUPSET");
				tlocator = "";
			}
			else if ("T".equals(type))
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_DIRECTORY");
				tlocator = inJob;
			}
			else
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_FILE");
				tlocator = bsetName;
			}
			
			owner.getCallback(owner).updateProgress(tname, path);
			
			// Label and path are joined by the centered-symbol message; for a directory in job J,
			// ", " and the backup-job message for J follow that joined text.
			msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", tname, path);
			
			if (!"".equals(tlocator))
			{
				msg = msg + ", ";
				msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", msg, DeleteLocalBackupFile.getResources().getMessage("BS_BACKUPJOB", tlocator));
			}

			// Debug mode adds the id and job name in front, e.g. [12]J for id 12 in job J.
			if (owner.isDebug())						
				msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", "[" + id + "]" + inJob, msg);

		}
		    
		// Every message, a String payload's included, gets the local-copy label in front before it
		// is logged.
		msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", DeleteLocalBackupFile.getResources().getMessage("BS_LOCAL_COPY"), msg);
		owner.getStatus(owner).logInfo(msg);
    	}    	


	/**
	* Handles an item that failed to be deleted
	* @param progress ObjectEvent
	*/    
 	public void onDeleteError(ObjectEvent progress)
	{
		String msg = "";
		// Builds the line the same way as onDeleteProgress, then adds the failed marker and logs
		// it as an error.
		if(progress.getPayload() instanceof String)
		{
			msg = progress.toString();
		}
		else
		{	
			DeleteEntry item = (DeleteEntry)progress.getPayload();

			String path      = item.getTargetFullPath();
			long   id        = item.getId();
			String type      = item.getType();
			String inJob     = item.getJobName();
			String bsetName  = item.getBackupJob();

			String tname = "";
			String tlocator = "";
			if ("BSET".equals(type))
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_BACKUPSET");
				tlocator = "";
			}
			else if ("T".equals(type))
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_DIRECTORY");
				tlocator = inJob;
			}
			else
			{
				tname = DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_FILE");
				tlocator = bsetName;
			}
			
			owner.getCallback(owner).updateProgress(tname, path);
			
			msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", tname, path);
			
			if (!"".equals(tlocator))
			{
				msg = msg + ", ";
				msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", msg, DeleteLocalBackupFile.getResources().getMessage("BS_BACKUPJOB", tlocator));
			}

			msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", msg, DeleteLocalBackupFile.getResources().getMessage("BS_FAILED"));
			
			// The debug prefix here also names the in-job value, e.g. [12] InJob= J.
			if (owner.isDebug())						
				msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", "[" + id + "] InJob= " + inJob, msg);
		}
		    
		msg = DeleteLocalBackupFile.getResources().getMessage("BS_GENERAL_MSG", DeleteLocalBackupFile.getResources().getMessage("BS_LOCAL_COPY"), msg);
		// After logging, the closing message becomes the with-error text, so notifyStop fires it
		// as an error; this happens for String payloads too.
		owner.getStatus(owner).logError(msg);	   
		// mark the job as finished with error
		owner.setStopMessage(owner, DeleteLocalBackupFile.getResources().getMessage("RS_DELETE_STOP_SUCCESS_WITH_ERROR"));
	}
	
}
