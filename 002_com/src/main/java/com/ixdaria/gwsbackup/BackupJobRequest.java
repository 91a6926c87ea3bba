package com.ixdaria.gwsbackup;

import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;

/**
 * A request to back up a set now.
 */
public class BackupJobRequest extends ManualJobRequest
{
	public BackupJobRequest(String id, BackupJob job)
	{
		super(id, job);
	}

	@Override
	public BackupJob getJob()
	{
		return (BackupJob) super.getJob();
	}
}
