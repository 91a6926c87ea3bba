/*
 * Pairs a backup file item with whether HotUploader uploads it.
 */
package com.ixdaria.obc;

public class UploadDecision {
	public BackupFile3 file;
	public boolean upload;
	
	public UploadDecision(BackupFile3 file, boolean upload)
	{
		this.file = file;
		this.upload = upload;
	}
}
