/*
 * Opens and releases backup sets for callers by handing straight to the inherited getBFS and
 * releaseBFS. It also overrides newBFS so that each backup set it creates is a
 * ChangeFileInputBackupSet, built from the base path, type, name, access code and event sender
 * passed in.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.obc.BackupFileSystemFactory;
import com.ixdaria.obc.BackupSetBasic;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.DbIoException;

public class FileBackupEngine extends BackupFileSystemFactory {

	public FileBackupEngine()
	{
		super( null, true);
	}

	/** The names the decrypt commands use for getBFS and releaseBFS. */
	public BackupSetBasic openBackupSet(String sUserHome, String sBackupSetID, String sBackupSetName, String sAccessMode, GeneralEvent evt) throws com.ixdaria.obc.BfsException, DbIoException, InterruptedException
	{
		return getBFS(sUserHome, sBackupSetID, sBackupSetName, sAccessMode, evt);
	}

	public void releaseBackupSet(BackupSetBasic bs) throws com.ixdaria.obc.BfsException
	{
		releaseBFS(bs);
	}

	/**
	 * Factory hook for new backup sets. Construction failures reach the caller as
	 * BfsAccessException or DbIoException from the ChangeFileInputBackupSet constructor.
	 */
	protected BackupSetBasic newBFS( String a_basePath, String a_type, String a_name, String a_accessCode, GeneralEvent a_genEvent) throws BfsAccessException, DbIoException
	{
		return new ChangeFileInputBackupSet(a_basePath, a_type, a_name, a_accessCode, a_genEvent);
	}
}
