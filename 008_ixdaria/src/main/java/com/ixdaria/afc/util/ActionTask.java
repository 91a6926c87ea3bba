package com.ixdaria.afc.util;

import com.ixdaria.obx.rpt.AbstractReport;

/**
 * One step of a job that runs and then ends with a status and message.
 */
public abstract class ActionTask
{
	private AbstractReport.Status status = null;
	private String message = null;

	public abstract void run() throws Exception;

	protected void setResult(AbstractReport.Status status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public AbstractReport.Status getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
