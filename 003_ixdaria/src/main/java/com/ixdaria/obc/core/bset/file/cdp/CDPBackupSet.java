/*
 * Extends the request generator so that delta generation that fails with any exception other than
 * a DeltaException is retried once against a volume shadow copy of the same file. The retry
 * happens only when platform shadow copy is on and the upload job has both update and compress
 * enabled. Before snapshotting, it waits while another snapshot's running marker is recent, then
 * snapshots the roots of the file's path. It points the file at its shadow path and, when a
 * snapshot was created, marks its backup finished afterwards. It also loads the request classes by
 * name, caching each in a static field on first use.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.DeltaException;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import lombok.SneakyThrows;

import java.io.File;
import java.util.ArrayList;

public class CDPBackupSet extends RequestGenerator
{

	protected CdpUploadJob cdpList;

	public CDPBackupSet(BackupSetEvent evt, BackupSet bset, String backupSetName,
						BackupOptions backupSetOptions, AppConfig appConfig,
						String targetBackupSetName, CdpUploadJob cdpList)
	{
		super(evt, bset, backupSetName, backupSetOptions, appConfig, targetBackupSetName);
		this.cdpList = cdpList;
	}

	public void setTargetPath(String tpath)
	{
		// The target path is stored in the inherited backupSetName field, so later requests use it
		// as the set name.
		this.backupSetName = tpath;
	}

	public void resetAbort()
	{
		// Clears the stop flag so a later shadow-copy retry is not skipped by the stopped check in
		// doGenerateDelta.
		this.stopped = false;
	}

	static Class newFileClass;

	public Class getNewFileClass()
	{
		// The cache is static, so every instance shares the first loaded class; a missing class
		// surfaces as NoClassDefFoundError from classForName.
		return newFileClass != null
			? newFileClass : (newFileClass = classForName("com.ixdaria.obc.core.bset.rpc.NewFile$CDPFile"));
	}

	static Class updatedFileClass;

	public Class getUpdatedFileClass()
	{
		return updatedFileClass != null
			? updatedFileClass
			: (updatedFileClass = classForName("com.ixdaria.obc.core.bset.rpc.UpdatedFile$CDPFile"));
	}

	static Class deletedFileClass;

	public Class getDeletedFileClass()
	{
		return deletedFileClass != null
			? deletedFileClass
			: (deletedFileClass = classForName("com.ixdaria.obc.core.bset.rpc.DeletedFile$CDPFile"));
	}

	static Class copyFileClass;

	public Class getCopyFileClass()
	{
		return copyFileClass != null
			? copyFileClass : (copyFileClass = classForName("com.ixdaria.obc.core.bset.rpc.CopyFile$CDPFile"));
	}

	static Class updatePermissionClass;

	public Class getUpdatePermissionClass()
	{
		return updatePermissionClass != null
			? updatePermissionClass
			: (updatePermissionClass = classForName("com.ixdaria.obc.core.bset.rpc.UpdatePermission$CDPFile"));
	}

	static Class movedFileClass;

	public Class getMovedFileClass()
	{
		return movedFileClass != null
			? movedFileClass : (movedFileClass = classForName("com.ixdaria.obc.core.bset.rpc.MovedFile$CDPFile"));
	}

	static Class updateHeaderClass;

	public Class getUpdateHeaderClass()
	{
		return updateHeaderClass != null
			? updateHeaderClass
			: (updateHeaderClass = classForName("com.ixdaria.obc.core.bset.rpc.UpdateHeader$CDPFile"));
	}

	/**
	 * Generates the delta, retrying from a volume shadow copy when the first attempt fails.
	 */
	@SneakyThrows
	public boolean doGenerateDelta(BackupFile3 file, String uuFilepath, boolean usecache, String fileName,
								   String logType)
	{
		try
		{
			return super.doGenerateDelta(file, uuFilepath, usecache, fileName, logType);
		}
		catch (DeltaException e)
		{
			// Delta errors are passed on unchanged and never trigger the shadow-copy retry.
			throw e;
		}
		catch (Exception e)
		{
			// All three conditions must hold; if any fails, the original exception is rethrown as
			// it is.
			if (!Platform.shadowCopyEnabled)
			{
				throw e;
			}

			if (!cdpList.isUpdateEnabled())
			{
				throw e;
			}

			if (!cdpList.isCompressEnabled())
			{
				throw e;
			}

			String localPath = file.getFilePath();

			// A new ShadowCopy replaces the one held by the shared upload job, and the finally
			// block below releases this one.
			cdpList.shadowCopy = new ShadowCopy(backupSetEvent);

			File runningFpath = new File(cdpList.getProfile().getHomeDir(), "ipc" + File.separator + "ShadowCopy");

			File runningFile = new File(runningFpath, "running");

			if (ShadowCopy.available)
			{
				boolean waitsnapshot = true;
				long firstStartTime = System.currentTimeMillis();
				ArrayList startDriver = cdpList.getRootsOfPath(localPath);
				if (startDriver != null && startDriver.size() > 0)
				{
					while (waitsnapshot)
					{
						// After 600000 ms (ten minutes) of waiting, it gives up with the original
						// exception; the check runs before each wait, so the total can reach about
						// eleven minutes.
						if (System.currentTimeMillis() - firstStartTime > 600000)
						{
							throw e;
						}
						// Only a marker modified within the last 300000 ms counts as busy. A
						// marker touched two minutes ago causes a one-minute sleep and a recheck,
						// while one touched six minutes ago is treated as stale.
						if (runningFile.exists()
							&& runningFile.lastModified() > (System.currentTimeMillis() - 300000))
						{
							backupSetEvent.fireLogInfoEvent(resources.getMessage("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
							backupSetEvent.fireLogInfoEvent(resources.getMessage("SC_WAITING"));
							new SleepTimer().sleep(60000L);
						}
						else
						{
							waitsnapshot = false;
						}
					}
					backupSetEvent.fireStartSnapShotEvent("");
					// The snapshot covers every root returned for the path; a null or empty list
					// rethrows the original error instead.
					cdpList.shadowCopy.getVolumeShadowName(startDriver, BackupLogger.instance);

				}
				else
				{
					throw e;
				}

				// This try block is used to delete the created snapshot when the task is completed whether is it success or failure.
				try
				{
					// skip the retry once the backup has been stopped
					if (stopped)
					{
						// A stopped backup returns false without retrying, and the finally block
						// still runs.
						return false;
					}
					file.setFile(new File(cdpList.shadowCopy.VolumeToShadowPath(localPath)));
					try
					{
						return super.doGenerateDelta(file, uuFilepath, usecache, fileName, logType);
					}
					catch (Throwable ex)
					{
						file.setFile(new File(localPath));
						// On failure the original path is restored, and any Throwable, including
						// an Error, is wrapped in a plain Exception that is thrown through
						// SneakyThrows.
						throw new Exception(ex);
					}
				}
				finally
				{
					if (cdpList.shadowCopy != null)
					{
						//delete the local snapshot
						if (cdpList.shadowCopy.IsSnapShotCreated())
						{
							// The finally block runs on return, stop and failure alike.
							cdpList.shadowCopy.SetBackupfinish(true);
						}
					}
				}

			}
			else
			{
				throw e;
			}
		}
	}

	// ******************** Reflection Methods ********************

	@SneakyThrows
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// The checked ClassNotFoundException becomes an unchecked error, with the original
			// kept as its cause.
			throw new NoClassDefFoundError().initCause(e);
		}
	}
}
