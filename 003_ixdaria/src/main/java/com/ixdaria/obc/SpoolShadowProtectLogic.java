package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;

/**
 * This is a spool task for shadow protect
 */
public class SpoolShadowProtectLogic extends BackupTask
{

	/** The directory holding the data */
	private String workingDir;

	/** The indicator of it being cancelled */
	private boolean cancelled = false;

	/** The <code>BackupSet</code> to use */
	private BackupSet backupSet;

	/** The name of the output file from the spool operation */
	private String jobName;

	/** The output path */
	protected String outputPath = null;

	private ShadowProtectVolume shadowHelper = null;

	/**
	 * Always logs the failure first, then writes the "SpoolFailed" marker. If the marker cannot be
	 * written, the error is logged again with the I/O message.
	 */
	public static void handleSpoolFailure(BackupSet backupSet, ObcRes obcRes, BackupSetEvent backupSetEvent,
			String jobName)
	{
		String msg = obcRes.getMessage("BS_SHADOW_PROTECT_GENERATE_BACKUPIMAGE_FAILED");
		backupSetEvent.fireLogErrorEvent(msg);
		backupSetEvent.fireLogLocalErrorEvent(msg);
		File spoolDir = new File(backupSet.getBackupDir(), jobName);
		SpoolMarkerFile marker = new SpoolMarkerFile(new File(spoolDir, "SpoolFailed"));
		try
		{
			marker.create("SpoolFailed");
		}
		catch (IOException ioe)
		{
			msg = obcRes.getMessage("BS_SHADOW_PROTECT_GENERATE_BACKUPIMAGE_FAILED", ioe.getMessage());
			backupSetEvent.fireLogErrorEvent(msg);
			backupSetEvent.fireLogLocalErrorEvent(msg);
		}
	}

	/**
	 * Constructor
	 *
	 * @param ac         The <code>AppConfig</code> to use
	 * @param name       The name of the backup set to use
	 * @param dest       The name of the output file from the spool operation
	 * @param outputPath The output path
	 * @param event      The <code>BackupSetEvent</code> to use
	 * @param helper     The Shadow Protect Helper
	 * @param workingDir The directory holding the data
	 */
	public SpoolShadowProtectLogic(AppConfig ac, String name, String dest, String outputPath,
			BackupSetEvent event, ShadowProtectVolume helper, String workingDir)
	{
		super(ac, event);

		backupSet = ac.getBackupSetList().getBackupSet(name);
		jobName = dest;
		this.outputPath = outputPath;
		shadowHelper = helper;
		this.workingDir = workingDir;

	}

	/**
	 * Implements an abstract method defined by the <code>Runnable</code>
	 * interface. It is invoked when the thread is started. It basically calls
	 * <code>doSpool()</code> and logs any error it throws.
	 */
	public void run()
	{
		// Exceptions from doSpool are logged locally and to the server, and are not rethrown.
		try
		{
			doSpool();
		}
		catch (Exception ex)
		{
			backupSetEvent.fireLogLocalErrorEvent(ex.getMessage());
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		}
	}

	private void doSpool()
	{
		// Reset so that a stale cancel does not skip this run.
		cancelled = false;

		prepareBackupPrivilege(backupSet);

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		spool(outputPath);
	}

	/**
	 * Clean up older shadow protect volume files unless they are on the backup set's volume list
	 */
	private void cleanOldFiles()
	{
		String destPath = getSpoolDir();
		File dpath = new File(destPath);
		deleteFilesRecursively(dpath);
	}

	/**
	 * Delete the old shadow volume files unless they are on the backup set's volume list.
	 * @param dpath The root volume path for shadow protect.
	 */
	private void deleteFilesRecursively(File dpath)
	{
		// listFiles returns null for a non-directory or on an I/O error; nothing is deleted then.
		File[] files = dpath.listFiles();
		if (files == null)
		{
			return;
		}
		for (int x = 0; x < files.length; x++)
		{
			File f = files[x];
			if (f.isFile())
			{
				// Only volume files missing from the set's volume list are deleted. Folders are
				// searched but never removed.
				if (ShadowProtectVolume.isVolumeFile(f) && !ShadowProtectVolume.isOnVolumeList(f, backupSet))
				{
					f.delete();
				}
			}
			else
			{
				deleteFilesRecursively(f);
			}
		}
	}

	private void spool(String sPath)
	{

		if (cancelled)
		{
			return;
		}

		// explicitly establish a connection to the computer to which the backup data should be copied
		try
		{
			File f = new File(getSpoolDir());
			String curDestPath = f.getAbsolutePath();
			// A failure to connect the share is reported only as info, and the spool continues.
			connectShareForPath(backupSet, curDestPath);
		}
		catch (Exception ioExp)
		{
			String sMsg = "[SpoolShadowProtectLogic.callExternalExeToBackup] Error: " + ioExp.getMessage();
			backupSetEvent.fireInfoEvent(sMsg);
		}

		// log the working directory in use
		String using = obcRes.getMessage("BS_USING_WORKING_DIR");
		File f = new File(getSpoolDir());

		FileStatusEvent fe = new FileStatusEvent();
		fe.message = using;
		fe.path = f.getAbsolutePath();
		fe.count = -1;
		backupSetEvent.fireLogBackupEvent(fe);

		String msg = obcRes.getMessage("BS_GENERAL_MSG", using, f.getAbsolutePath());
		backupSetEvent.fireLogLocalInfoEvent(msg);
		backupSetEvent.fireLogInfoEvent(msg);
		backupSetEvent.fireLogServerInfoEvent(msg);

		boolean isRedirectionSupported = winUtil.isRedirectionSupported();
		boolean Redirectionchanged = false;
		if (isRedirectionSupported)
		{
			// Disable redirection
			Redirectionchanged = winUtil.setRedirectionEnabled(false);
		}
		// Without a helper, nothing is cleaned or backed up, though redirection is still toggled.
		if (shadowHelper != null)
		{
			// Old volume files are cleared before the new image is written.
			cleanOldFiles();
			File spoolFile = new File(getSpoolFilePath());
			String ZipFile = backupSet.getDestinationDir();
			runShadowProtectBackup(backupSet, ZipFile, spoolFile.getAbsolutePath(), shadowHelper.getVolumeFileName(),
					context, sPath, jobName, obcRes, backupSetEvent);
		}
		if (isRedirectionSupported && Redirectionchanged)
		{
			// After completion re-enable redirection
			winUtil.setRedirectionEnabled(true);
		}
	}

	public String getSpoolDir()
	{
		// For example, workingDir "D:\work" gives "D:\work" plus the separator and the spool
		// folder name.
		return workingDir + File.separator + FilterFlags.getSpoolFolderName();
	}

	public String getSpoolFilePath()
	{
		// Returns the same path as getSpoolDir.
		return getSpoolDir() + "";
	}
}
