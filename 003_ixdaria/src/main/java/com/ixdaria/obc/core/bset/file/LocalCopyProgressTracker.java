/*
 * Counts exactly as FileProgressTracker does, but sends the percent and the counts through the
 * local-copy events instead of the upload ones. LocalBackupTask uses it when its local flag is
 * set.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.LocalCopiedInfo;

public class LocalCopyProgressTracker extends FileProgressTracker
{
	public LocalCopyProgressTracker( BackupSetEvent a_event)
	{
		super( a_event);
	}

	protected void fireTotalPercent(int percent)
	{
		event.fireSetTotalLocalCopyPercentEvent(new Integer(percent));
	}
	
	/**
	 * The counts, size, folders and links fill a LocalCopiedInfo in place of an UploadedInfo.
	 */
	protected void fireUploadedInfo( long a_count, long a_size, long a_folder, long a_link)
	{
		LocalCopiedInfo detailEvent = new LocalCopiedInfo();
		detailEvent.count = a_count;
		detailEvent.size = a_size;
		detailEvent.dirCount = a_folder;
		detailEvent.linkCount = a_link;
		event.fireSetLocalCopiedInfoEvent(detailEvent);
    }
}
