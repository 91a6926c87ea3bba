/*
 * Runs one backup as up to two subtasks. `execute` asks the two hooks for a primary and a
 * secondary task, gives the destination to the primary for seeding and to the secondary for seed
 * loading, then runs primary before secondary on the calling thread. Both hooks return null here,
 * so a subclass that overrides neither runs nothing. The profile, names and destination are fixed
 * in the constructor and only read afterwards. `run` makes `execute` usable where checked
 * exceptions cannot pass.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt.UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.sql.SQLException;

public class AbstractBackupTask extends BackupTask
{
	protected BackupSet profile;
	protected String sourceName;
	protected String userName;
	protected String destination;

	/**
	 * Both fields stay null until `execute` fills them, and stay null afterwards whenever the
	 * matching hook returns null.
	 */
	protected PrimaryTask primaryTask = null;
	protected SecondaryTask secondaryTask = null;

	// --------------------------------------------------------- Constructors

	public AbstractBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination,
													  BackupSetEvent backupSetEvent)
	{
		super(context, backupSetEvent);

		this.profile = profile;
		this.sourceName = sourceName;
		this.userName = userName;
		this.destination = destination;
	}

	public void execute() throws LotusExpt, MSExchangeExpt, MSVMExpt, UnableToLoadLibrary, SystemStateNotAvailable,
														 ConnectionException, ResourceException, InventoryException, TimeoutException, IOException,
														 InterruptedException, SQLException
	{
		primaryTask = createPrimaryTask(context, profile, sourceName, userName, backupSetEvent);
		// Both tasks are built before either runs, so an exception from `createSecondaryTask` ends
		// the backup before the primary task starts.
		secondaryTask = createSecondaryTask(context, profile, sourceName, userName, backupSetEvent);

		if (primaryTask != null)
		{
			primaryTask.enableSeeding(destination);
		}

		if (secondaryTask != null)
		{
			secondaryTask.enableSeedLoad(destination);
		}

		// The two tasks run in sequence. If `primaryTask.run` throws, the exception leaves
		// `execute` and the secondary task is never run.
		runTasks(primaryTask, secondaryTask);
	}

	public void run()
	{
		try
		{
			execute();
		}
		catch (Exception ex)
		{
			// Failures from execute are rethrown unchecked, so the caller of run sees the backup fail.
			throw new RuntimeException(ex);
		}
	}

	// ------------------------------------------------------------- Methods

	protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws LotusExpt, MSExchangeExpt, UnableToLoadLibrary, SystemStateNotAvailable, IOException, SQLException
	{
		// Default: no primary task, so `execute` skips both seeding and running it.
		return null;
	}

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws MSExchangeExpt, MSVMExpt, UnableToLoadLibrary, SystemStateNotAvailable, ConnectionException, ResourceException, InventoryException,
					 TimeoutException, IOException, InterruptedException, SQLException
	{
		// Default: no secondary task, so only a primary task, if any, is run.
		return null;
	}

	private void runTasks(BackupTask primaryTask, BackupTask secondaryTask)
	{
		if (primaryTask != null)
		{
			primaryTask.run();
		}

		if (secondaryTask != null)
		{
			secondaryTask.run();
		}
	}
}
