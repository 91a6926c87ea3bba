package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.obx.core.restore.file.RestoreLocation;

import java.io.IOException;

/**
 * A restore page that adds its restore tasks to the item table's restore job when the restore
 * starts.
 */
public interface RestoreStarter
{
	void startRestore(RestoreLocation.TYPE restoreLocationType, boolean allowOverwrite, boolean restoreFileWithRetentionPolicy, String rho) throws IOException;
}
