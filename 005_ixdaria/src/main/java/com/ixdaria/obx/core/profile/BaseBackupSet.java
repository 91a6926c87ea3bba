package com.ixdaria.obx.core.profile;

import com.ixdaria.obx.core.BackupSetModel;

import java.util.List;

/**
 * A backup set as the restore pages see it: also the source paths it backs up.
 */
public interface BaseBackupSet extends BackupSetModel
{
	List<String> getSelectedSourceList();
}
