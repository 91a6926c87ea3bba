package com.ixdaria.obx.core.bset.ws;

import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;

/**
 * Runs the backup and custom jobs that the job channel receives, once their keys are in place.
 */
public interface IJobHandler
{
	void runBackupJobWithKey(String JVMUserId, BackupJob job) throws Exception;

	void runCustomJobWithKey(String JVMUserId, CustomJob job) throws Exception;
}
