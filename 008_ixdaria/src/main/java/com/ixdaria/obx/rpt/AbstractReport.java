package com.ixdaria.obx.rpt;

/**
 * The report of a job: how it ended.
 */
public abstract class AbstractReport
{
	public enum Status
	{
		COMPLETED, COMPLETED_WITH_WARNING, COMPLETED_WITH_ERROR, INTERRUPTED_WITH_ERROR
	}

	public Status status = null;

	public String message = null;

	public Status getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
