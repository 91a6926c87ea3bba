/*
 * Validator that handles each backup file it is asked to delete in three steps. It announces the
 * deletion through the event listener, sends a SetInvalidFile request to the server, and reads the
 * first line of the reply. A reply starting with <Reply> or holding <ROOT>, other than the exact
 * OK reply, becomes an error; any other line counts as success. Every failure is rethrown as one
 * IOException that names the file and the backup job.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.Message;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.SetInvalidFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class RemoteFileDeleter extends FileBSetValidator
{

	private AppConfig appConfig;
	private String userName;
	private String sessionId;
	private BackupSetEvent event;
	private String backupSetName;

	public RemoteFileDeleter(String name, String backupSet, String mode,
		boolean bCheckMd5, GeneralEvent evt, BackupFileSystem fs,
		Iterator files, String root, AppConfig context,
		String userName, String sessionID, BackupSetEvent event)
	{
		// The parent receives the backup set name, and the name is also kept here for the delete
		// request.
		super(name, backupSet, mode, bCheckMd5, evt, fs, files, root);
		this.backupSetName = backupSet;
		this.userName = userName;
		this.sessionId = sessionID;
		this.appConfig = context;
		this.event = event;
	}

	public void deleteBackupFile(BackupFileSystem bfs, BackupFile bf, String path)
		throws IOException
	{
		try
		{
			String inBackupJob = bf.getInBackupJob();
			String fullPath = bf.getFullPath();
			String fileType = bf.getType();
			String backupJob = bf.getBackupJob();
			// Fills DELETING_FILE_TPLATE in this order: path, an empty slot, validator name,
			// in-backup job, full path, type, backup job.
			Object args[] =
			{path,
				"",
				getName(),
				inBackupJob,
				fullPath,
				fileType,
				backupJob};
			Message msg = new Message("DELETING_FILE_TPLATE", args);
			this.getEventListener().fireInfoEvent(msg);

			SetInvalidFile task = new SetInvalidFile(
				this.userName, this.sessionId, this.backupSetName,
				backupJob, inBackupJob, fileType, this.appConfig, fullPath);
			InputStream reply = new RequestSender(task).sendOnce();
			try
			{
				BufferedReader read = new BufferedReader(new InputStreamReader(reply));
				try
				{
					// Only the first line is examined. An empty reply yields null, which makes
					// startsWith throw; the outer catch turns that into an IOException.
					String line = read.readLine();
					if ("<Reply><OK/></Reply>".equals(line))
					{
						// deleted successfully
					}
					else if (line.startsWith("<Reply>")
						|| line.indexOf("<ROOT>") > -1)
					{
						String reason = Reply.parseErrorReason(line);
						// A blank parsed reason falls back to the whole reply line, so the error
						// still carries the server text.
						if ("".equals(reason))
						{
							reason = line;
						}
						throw new IOException(reason);
					}
				}
				finally
				{
					read.close();
				}
			}
			finally
			{
				reply.close();
			}
		}
		catch (Exception e)
		{
			// Also wraps the IOException thrown above, so every caller sees one message form with
			// the path, the backup job and the underlying reason.
			throw new IOException("Fail to delete " + bf.getFullPath()
				+ " BackupJob=" + bf.getBackupJob()
				+ " during validation, reason ="
				+ e.getMessage());
		}
	}
}
