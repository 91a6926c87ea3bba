package com.ixdaria.afc.vssdatabase;

/**
 * The Windows Volume Shadow Copy Service writer session of a database backup.
 */
public interface IVSSBasic
{
	void startSnapshot() throws Exception;

	void endSnapshot(boolean success) throws Exception;

	/** Whether the backup of the writers' data succeeded (told to VSS when the copy ends). */
	boolean getBackupSuccess();

	/** Ends the shadow copy, telling the writers whether their backup succeeded. */
	void endShadowCopy(boolean success, VSSDatabaseEvent event);

	/** The VSS backup type asked of the writers. */
	enum BackupOption
	{
		FULL, INCREMENTAL, DIFFERENTIAL, LOG, COPY
	}
}
