/*
 * Runs a spool task and then an upload task in order on the thread that calls run, skipping the
 * upload once the shared listener has seen an interrupt. When either task is a Lotus type, the
 * Lotus native thread is set up before both tasks and torn down afterwards, even if one throws.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.obc.BackupTask;
import com.ixdaria.obc.LotusAltPrimaryTask;
import com.ixdaria.obc.LotusAltSecondaryTask;
import com.ixdaria.obc.LotusPrimaryTask;
import com.ixdaria.obc.LotusSecondaryTask;

final class SpoolAndUploadRunner implements  Runnable{

	private final BackupTask spoolCommand;

	private final BackupTask uploadCommand;

	/**
	 * The same listener that was added to the backup event; it is read after spooling to decide
	 * whether to upload.
	 */
	private final SpoolInterruptListener spoolInterruptListener;

	SpoolAndUploadRunner(BackupTask spoolCommand, BackupTask uploadCommand, SpoolInterruptListener intr){
		this.spoolCommand = spoolCommand;
		this.uploadCommand = uploadCommand;
		this.spoolInterruptListener = intr;
	}

	public void run(){

		boolean _lotus_init = false;

		// Lotus commands need the native thread initialised before running
		if (((spoolCommand instanceof LotusPrimaryTask)) || ((spoolCommand instanceof LotusAltPrimaryTask)) || ((uploadCommand instanceof LotusSecondaryTask)) || ((uploadCommand instanceof LotusAltSecondaryTask)))
		{

			_lotus_init = LotusBackupManager.initThread();

		}
		try
		{
			// If the spool task throws, the upload is skipped and the exception leaves run after
			// the finally block.
			spoolCommand.run();

			// upload only when the spool step was not interrupted
			if (!this.spoolInterruptListener.isInterrupted()){

				uploadCommand.run();
			}

		}finally{

			// termThread runs only when initThread reported success, so a failed init is never
			// followed by a teardown.
			if (_lotus_init)
			{
				LotusBackupManager.termThread();
			}
		}
	}

}
