/*
 * Carries out one copy-file request during a backup. It builds a FileBlock describing the copy of
 * the current file, adds it to the RPC session, logs and announces it, sends the block, and only
 * then counts the file as processed. Messages come from the inherited message resources and are
 * keyed by the copy-file state. A cancelled task does nothing. Quota exceptions become
 * quota-exceeded events and an interruption is swallowed. Any other failure is reported to the
 * statistics as a negative count and logged as an error with its stack trace.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.UploadEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.core.bset.rpc.BlockMessages;
import com.ixdaria.obc.core.bset.rpc.FileBlock;
import com.ixdaria.obc.core.bset.rpc.LogMessage;

public class FileCopyTask extends BackupRequestTask 
{
	/**
	 * The request object is created by createRequest from the generator's copy-file class. It is
	 * passed to the base task together with the file, options, backup set and MAPI manager, and
	 * the last base argument is null.
	 */
	public FileCopyTask(RequestGenerator a_generator, 
							 BackupFile3 a_currentFile, 
							 BackupOptions2 a_backupOptions, 
							 ChangeFileInputBackupSet a_backupSet,
							 MAPIExMessageBackupManager a_mapiManager) throws FileTaskException
	{
		super( a_generator, a_currentFile,
			  createRequest(a_generator, a_generator.getCopyFileClass()), a_backupOptions, a_backupSet,a_mapiManager,
			  null);		
	}
	
	public void run()
	{
		// A cancelled task returns before it builds a request, logs anything or touches the
		// statistics.
		if( cancelled)
			return;
	    String name = currentFile.getFilePath();
		String path = currentFile.getFullPath();
		// The value called oldPath in the block is read from getFilePermission.
		String oldPath = currentFile.getFilePermission();
		String extType = currentFile.getExtType();
		String backupJob = currentFile.getBackupJob();
		String backupType = "Current";
				
		String object = messages.getMessage( eventKey(stateCopyFile));
		object = messages.getMessage( "BS_GENERAL_MSG_WITH_SYMBOL", object);
					
		try
		{	
			
		    // The four trailing totals are read from statsUpdater at this moment. They therefore
		    // describe progress before this file's own countNewObject call further down.
		    FileBlock theRequest = new FileBlock(taskParams.getBackupSetId(),
									backupJob,
									name,
									backupType,
									path,
									oldPath,
									extType,
									"400",
									statsUpdater.getTotalCount(),
									statsUpdater.getFileCount(),
									statsUpdater.getProgressBytes(false),
									statsUpdater.getTotalSize());
		    
			// The same text feeds the block's log message and the info-log event below, so both
			// show the source and target as "name -> path".
			String eventMessage = messages.getMessage("BS_GENERAL_MSG",object, name + " -> " + path);
			BlockMessages message = new BlockMessages();
			message.setMessage( new LogMessage( "info", eventMessage, "cpy", false));
			String label = messages.getMessage( "BS_GENERAL_MSG", messages.getMessage("COPY"), messages.getMessage("FILE"));
			UploadEvent uploadEvent = new UploadEvent( "cpy", "[" + label + "]", 
										name, path, 100);
			message.setUploadEvent( uploadEvent);
			
			// Every copied file reports exactly 1536 bytes and a count of 1 to the dialog,
			// whatever its real size.
			EventCounters dialogEvent = new EventCounters();
			dialogEvent.bytes = 1536L;
			dialogEvent.count = 1;
			message.setDialogEvent( dialogEvent);
			
			// The block is queued on the session before the events fire and before
			// sendBackupBlock. The object is counted only if the send returns without throwing.
			rpcSession.addFileBlock( theRequest);
			
			backupSetEvent.fireLogInfoEvent( eventMessage);
			backupSetEvent.fireLogUploadEvent( uploadEvent);
			sendBackupBlock();
						
			statsUpdater.countNewObject(currentFile);	
		}
		catch( InterruptedExpt expt)
		{
			// interrupted: nothing is logged
		}
		catch( QuotaExceededExpt expt)
		{
			// None of the three quota cases touches the statistics. Each one only fires a
			// quota-exceeded event carrying the exception's message.
			backupSetEvent.fireQuotaExceededEvent( expt.getMessage());
		}
		catch( GroupQuotaExceededExpt expt)
		{
			backupSetEvent.fireQuotaExceededEvent( expt.getMessage());
		}	
		catch( GroupTotalQuotaExceededExpt expt)
		{
			backupSetEvent.fireQuotaExceededEvent( expt.getMessage());
		}				
		catch( Throwable error)
		{
			// Any other failure records a negative count for this file. It then logs the message
			// keyed one state past stateCopyFile, with "name -> path" and the stack trace text.
			statsUpdater.countObject( currentFile,false);
			
			String errorMsg = messages.getMessage( eventKey(stateCopyFile+1)
									, name + " -> " + path
									, FileBackupException.getStackTraceText(error));
			backupSetEvent.fireLogErrorEvent( errorMsg);
		}
	}

}
