/*
 * Extends the new-file upload task so that an upload failing with a general exception is retried
 * once from a volume shadow copy. The retry needs platform shadow copy on and the upload job's
 * update and compress flags set. FileNotFoundException, interrupts and the three quota exceptions
 * skip the retry and reach the caller unchanged. The snapshot wait is the same: up to ten minutes
 * while the running marker is younger than five minutes. During the retry, currentFile points at
 * the shadow path and is pointed back at its original path whether the upload succeeds or fails.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.GroupQuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.GroupTotalQuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.InterruptedExpt;
import com.ixdaria.obc.core.bset.file.NewFileTask;
import com.ixdaria.obc.core.bset.file.QuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CDPFileBackup extends NewFileTask
{

	protected CdpUploadJob cdpList;

	public CDPFileBackup(RequestGenerator request, BackupFile3 bFile, BackupOptions2 backupOptions,
						 CdpUploadJob cdpList) throws FileTaskException
	{
		super(request, bFile, backupOptions, null, null, null);
		this.cdpList = cdpList;
	}

	@SneakyThrows
	protected void uploadFileWithRetry(String filename, String filePath, String actualPath,
									   boolean removable, File localfile, String baseVersion, long length,
									   long deltaSize, String uuId, String uuCatchFile, String desc, String mine,
									   String group, String jobname, String hostname, String rfilename,
									   String uuinfo, long lastmodify, byte ver, String crctocken,
									   String workpath, byte filetype, FileProgressEvent progress,
									   String targetPath, String targetFname, boolean compress, String crctocken2)
	{
		try
		{
			super.uploadFileWithRetry(filename, filePath, actualPath, removable, localfile, baseVersion, length,
									  deltaSize, uuId, uuCatchFile, desc, mine, group, jobname, hostname, rfilename,
									  uuinfo, lastmodify, ver, crctocken, workpath, filetype, progress, targetPath,
									  targetFname, compress, crctocken2);
		}
		catch (FileNotFoundException e)
		{
			// These exceptions mean a missing file, an interrupt or an exhausted quota, which a
			// snapshot cannot fix, so they stop here.
			throw e;
		}
		catch (InterruptedExpt e)
		{
			throw e;
		}
		catch (QuotaExceededExpt e)
		{
			throw e;
		}
		catch (GroupQuotaExceededExpt e)
		{
			throw e;
		}
		catch (GroupTotalQuotaExceededExpt e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// retry from a volume shadow copy when it can be used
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

			// The path to snapshot comes from currentFile, not from the filename argument.
			String uuFilepath = currentFile.getFilePath();

			// Replaces the upload job's shared ShadowCopy; the finally block below releases the
			// one created here.
			cdpList.shadowCopy = new ShadowCopy(backupSetEvent);

			File runningFpath = new File(cdpList.getProfile().getHomeDir(), "ipc" + File.separator + "ShadowCopy");

			File runningFile = new File(runningFpath, "running");

			if (ShadowCopy.available)
			{
				boolean waitsnapshot = true;
				long firstStartTime = System.currentTimeMillis();
				ArrayList startDriver = cdpList.getRootsOfPath(uuFilepath);
				if (startDriver != null && startDriver.size() > 0)
				{
					while (waitsnapshot)
					{
						if (System.currentTimeMillis() - firstStartTime > 600000)
						{
							// The original exception is rethrown once 600000 ms have passed since
							// the first check.
							throw e;
						}
						// A marker older than 300000 ms is treated as stale, and waiting stops.
						if (runningFile.exists()
							&& runningFile.lastModified() > (System.currentTimeMillis() - 300000))
						{
							backupSetEvent.fireLogInfoEvent(messages.getMessage("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
							backupSetEvent.fireLogInfoEvent(messages.getMessage("SC_WAITING"));
							new SleepTimer().sleep(60000L);
						}
						else
						{
							waitsnapshot = false;
						}
					}
					backupSetEvent.fireStartSnapShotEvent("");
					cdpList.shadowCopy.getVolumeShadowName(startDriver, BackupLogger.instance);
				}
				else
				{
					// With no roots for the path there is nothing to snapshot, so the original
					// error is rethrown.
					throw e;
				}

				try
				{ // the snapshot is released whether the upload succeeds or fails
					if (cancelled)
					{
						// A cancelled task returns quietly without retrying, so the caller sees no
						// error.
						return;
					}
					// While the retry runs, the file points to its shadow path, and its size is read
					// again from there.
					currentFile.setFile(new File(cdpList.shadowCopy.VolumeToShadowPath(uuFilepath)));
					try
					{
						// Only the file name and the length change: the shadow path and the size
						// read from the shadow file replace the originals, and every other
						// argument passes through unchanged.
						super.uploadFileWithRetry(currentFile.getFilePath(), filePath, actualPath, removable,
												  localfile, baseVersion, currentFile.getFileSize(), deltaSize, uuId,
												  uuCatchFile, desc, mine, group, jobname, hostname, rfilename, uuinfo,
												  lastmodify, ver, crctocken, workpath, filetype, progress, targetPath,
												  targetFname, compress, crctocken2);
						// Restores the original path so later steps on currentFile see the real
						// file again.
						currentFile.setFile(new File(uuFilepath));
					}
					catch (Throwable ex)
					{
						// On failure the file points back to its original path before the error is
						// rethrown as it is, so quota and interrupt stops reach the caller.
						currentFile.setFile(new File(uuFilepath));
						throw ex;
					}
				}
				finally
				{
					if (cdpList.shadowCopy != null)
					{
						//delete the local snapshot
						if (cdpList.shadowCopy.IsSnapShotCreated())
						{
							// Runs only when a snapshot was actually created, after success,
							// cancellation or failure.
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

}
