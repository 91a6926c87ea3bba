package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.cloud.CloudBackupProgressEvent;
import com.ixdaria.afc.cloud.CloudListener;
import com.ixdaria.afc.cloud.ListenerSupport;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;

/**
 * File manager of a cloud destination: it reads the files through the job's snapshot and tells
 * the cloud's listeners of the upload progress.
 */
public class CloudFileManager extends BackupFileManager
{
	/** The connection to the cloud storage and its listeners. */
	public static class Cloud
	{
		private final ListenerSupport<CloudListener> listenerSupport = new ListenerSupport<CloudListener>();

		public ListenerSupport<CloudListener> getListenerSupport()
		{
			return listenerSupport;
		}
	}

	private final Cloud cloud = new Cloud();
	private ShadowCopy snapshot;
	private long uploaded = 0;

	public CloudFileManager(BackupSet backupSet, AbstractDestination destination, long backupTime)
	{
		super(backupSet, destination, backupTime);
	}

	public Cloud getCloud()
	{
		return cloud;
	}

	public void setSnapshot(ShadowCopy snapshot)
	{
		this.snapshot = snapshot;
	}

	public void putFile(String path, File source) throws BackupFileException
	{
		File read = snapshot != null && snapshot.IsSnapShotCreated() ? new File(snapshot.VolumeToShadowPath(source.getPath())) : source;
		super.putFile(path, read);
		uploaded += read.length();
		for (CloudListener l : cloud.getListenerSupport().getListeners())
		{
			l.processProgressEvent(new CloudBackupProgressEvent(uploaded, -1));
		}
	}
}
