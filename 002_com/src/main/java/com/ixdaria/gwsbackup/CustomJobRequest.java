package com.ixdaria.gwsbackup;

import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;

/**
 * A request to run a custom job (a backup with its own options) on a set now.
 */
public class CustomJobRequest extends ManualJobRequest
{
	public CustomJobRequest(String id, CustomJob job)
	{
		super(id, job);
	}

	@Override
	public CustomJob getJob()
	{
		return (CustomJob) super.getJob();
	}
}
