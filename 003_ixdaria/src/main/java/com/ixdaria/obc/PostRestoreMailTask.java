/*
 * Restores one backed-up mail message through the MAPI manager once the file restore task on the
 * same path has finished, then deletes the temporary file it was read from. It passes no sync
 * selection to the parent, so no local deletions happen, and items without a mail id are skipped.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.util.Task;
import com.ixdaria.obc.core.DebugLog;

import java.io.File;

public class PostRestoreMailTask extends PostRestoreFileTask
{
	private MAPIExMessageBackupManager mapiManager;
	private java.lang.String mailFilePath;
		
	public PostRestoreMailTask(RequestTask context, RestoreFile2 item, java.lang.String path, File file, MAPIExMessageBackupManager mapiManager, java.lang.String mailFilePath)
	{
		super(context, item, path, file, null);
		
		this.mapiManager = mapiManager;
		this.mailFilePath = mailFilePath;
	}
	
	public boolean accepts(Task task)
	{
		if (task instanceof RestoreFileTask2)
		{
			java.lang.String pathToResolve = "";
			pathToResolve = ((RestoreFileTask2) task).getPath();

			return path.equals(pathToResolve);
		}
		else
			return false;
	}

    public void run()
    {
    	if (item.getMailId() == null ||
    		"".equals(item.getMailId()))
    		return;

    	if (context.stopped)
			return;
    	
    	// mailFilePath must contain a separator; otherwise substring throws before the try below
    	// is reached.
    	java.lang.String mailFolder = mailFilePath.substring(0, mailFilePath.lastIndexOf(File.separator));
    	try
    	{
    		try
    		{
    			DebugLog.print("RestoreFileBackupSet output", file.getAbsolutePath());
    			// initMapi is paired with uninitMapi in finally, and the temporary file is deleted
    			// even when the restore fails.
    			mapiManager.initMapi();
    			try
    			{
    				mapiManager.restoreMessage(mailFolder, file.getAbsolutePath(), item.getMailFrom(), item.getMailTo(), item.getFilePermission());
    			}
    			finally
    			{
    				mapiManager.uninitMapi();
    			}
    		}
    		finally
    		{
    			file.delete();
    		}
    	}
        catch (Throwable t)
        {
			java.lang.String message = "[PostRestoreMailTask.run] Path=" + getDisplayName() + " Throwable= " + t.getMessage();
			context.log.error(message);
        }
    }
    
    /**
     * The type "T" selects the display form without a mail subject.
     */
    protected java.lang.String getDisplayName()
    {
    	if ("T".equals(item.getType()))
    		return MAPINodes.getDisplayPath(item.getPath(), context.restoreSet.getBackupSetName(), mapiManager);
    	else
    		return MAPINodes.getDisplayPath(item.getPath(), item.getMailSubject(), context.restoreSet.getBackupSetName(), mapiManager);
    }
}
