/*
 * Keeps all counting and reporting of FileProgressTracker. Its two overrides build and fire the
 * same events as the base methods, so it behaves like the base tracker. LocalBackupTask picks it
 * when its local flag is not set.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.UploadedInfo;

/**
 * Percent and counts go through the upload events: the total percent and the uploaded-info event.
 */
public class UploadProgressTracker extends FileProgressTracker {

    public UploadProgressTracker(BackupSetEvent a_event) {
        super( a_event);
    }

    protected void fireTotalPercent(int percent)
	{
		event.fireSetTotalPercentEvent(new Integer(percent));
	}
    
    protected void fireUploadedInfo( long a_count, long a_size, long a_folder, long a_link)
	{
		UploadedInfo detailEvent = new UploadedInfo();
		detailEvent.size = a_size;
		detailEvent.count = a_count;
		detailEvent.dirCount = a_folder;
		detailEvent.linkCount = a_link;
		event.fireSetUploadedInfoEvent(detailEvent);
    }
}
