package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The backup engine that a backup task hands its set to: it backs up the set's source of the
 * given type to one destination, reporting on the event.
 */
public interface BfsHandler
{
	void backup(BackupSet backupSet, AbstractDestination destination, String sourceType, String backupType, BackupSetEvent event) throws Exception;
}
