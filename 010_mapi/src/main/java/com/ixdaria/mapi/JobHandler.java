package com.ixdaria.mapi;

/**
 * The job a destination task opened on its destination, kept so the end step can close it.
 */
public interface JobHandler
{
	String getJobId();

	void endJob(boolean success) throws Exception;
}
