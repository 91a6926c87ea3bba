package com.ixdaria.obx.core.bset.ws;

import com.ixdaria.gwsbackup.ProcessingJob;
import com.ixdaria.obx.core.bset.ws.entity.json.ListItem;

/**
 * The job requests of the backup server over the job channel.
 */
public interface IJobManager
{
	ListItem listProcessingJobs() throws CBSException;

	void stopJob(ProcessingJob job) throws CBSException;

	void dumpJob(ProcessingJob job) throws CBSException;
}
