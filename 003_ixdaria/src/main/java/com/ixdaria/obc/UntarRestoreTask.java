/*
 * Restore task whose download output is a pipe read by a worker on a separate thread, which writes
 * under the system drive root of the local file.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class UntarRestoreTask extends RestoreFileSet implements RestoreSettings
{

	private ProgressInputStream untarWorker ;
	
	public UntarRestoreTask(RequestTask requestTask, RestoreFile2 tarFileTreeNode, File f, String taskName)
	{
		super(requestTask, tarFileTreeNode, f, taskName);
	}


	/**
	 * Stops the worker only if openOutputStream has started one; before that it does nothing.
	 */
	public void cancel()
	{
		if (untarWorker != null)
			untarWorker.stop();
	}
	
	public OutputStream openOutputStream() throws IOException
	{
		// let ProgressInputStream do the tar extracting work
		// while this task still does its backup file downloading work
		EncryptedPipe pipe = new EncryptedPipe(65536, 2, true);

		File destinationRoot = MsWindowsSystemBackup.getSystemDriveRoot(localFile); 
		
		// Fails before any thread starts when no system drive root is found, with the task name
		// appended to the message.
		if (destinationRoot == null)
		{
			String message = context.res.getMessage("BS_MSWIN_SYSTEM_CANNOT_DETERMINE_UNTAR_DESTINATION");
			message += "\n" + this.getTaskName();
			throw new IOException(message);
		}
		
		untarWorker = new ProgressInputStream(pipe.getInputStream(), destinationRoot, null, this.context);
					
		// start thread for untarring thread
		new Thread(untarWorker, 
				new StringBuffer().append("[TarExtractor]").append(restoreName).toString()
				).start();
		
		
		return pipe;
	}
}
