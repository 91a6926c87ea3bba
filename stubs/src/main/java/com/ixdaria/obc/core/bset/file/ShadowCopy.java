package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.BackupLogger;
import java.util.ArrayList;

/**
 * Stand-in for the Windows volume shadow copy (VSS) wrapper of the file backup: the snapshots of
 * the volumes a backup reads. The VSS service and its native library are not here, so no snapshot
 * is made: the backup reads the volumes directly and every path stays the volume's own path; a
 * snapshot that is required fails with ShadowExpt.
 */
public class ShadowCopy
{
	/** The shadow copy service can be used on this machine. */
	public static final boolean supported = Platform.shadowCopySupported;
	public static final boolean available = Platform.shadowCopyEnabled;

	private final BackupSetEvent event;
	private boolean backupFinished = false;

	public ShadowCopy(BackupSetEvent event)
	{
		this.event = event;
	}

	/** Makes the snapshots of the volumes (roots) given. */
	public void getVolumeShadowName(ArrayList volumes, boolean debug)
	{
		getVolumeShadowName(volumes, debug, false);
	}

	public void getVolumeShadowName(ArrayList volumes, BackupLogger logger)
	{
		getVolumeShadowName(volumes, BackupLogger.debug, false);
	}

	/**
	 * Without the service, a required snapshot fails with ShadowExpt; otherwise the volumes are
	 * read directly.
	 */
	public void getVolumeShadowName(ArrayList volumes, boolean debug, boolean required) throws ShadowExpt
	{
		if (required || supported)
		{
			throw new ShadowExpt("No volume shadow copy service for " + volumes);
		}
		if (debug && event != null)
		{
			event.fireLogInfoEvent("[ShadowCopy] No volume shadow copy; " + volumes + " are read directly");
		}
	}

	public boolean IsSnapShotCreated()
	{
		return false;
	}

	public boolean isSnapShotExist()
	{
		return false;
	}

	/** Tells that the backup is done with the snapshots. */
	public void SetBackupfinish(boolean finished)
	{
		backupFinished = finished;
	}

	public boolean isBackupFinished()
	{
		return backupFinished;
	}

	/** The path in the snapshot of path: path itself, as no snapshot is made. */
	public String VolumeToShadowPath(String path)
	{
		return path;
	}

	/** The volume path of a snapshot path: path itself. */
	public String ShadowPathToVolume(String path)
	{
		return path;
	}

	/** The name of the volume that a snapshot path stands for. */
	public String getOriginalName(String path)
	{
		return path;
	}

	/** The volume of a snapshot id: the id itself. */
	public String getIDToVolume(String id)
	{
		return id;
	}
}
