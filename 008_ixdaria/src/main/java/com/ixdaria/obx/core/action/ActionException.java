package com.ixdaria.obx.core.action;

import com.ixdaria.obx.rpt.AbstractReport;

/**
 * A job's action can't go on.
 */
public class ActionException extends Exception
{
	/** How the action ended when it ended early without a fault (e.g. stopped by the user); null for a failure. */
	public AbstractReport.Status status = null;

	public ActionException(AbstractReport.Status status, String message)
	{
		super(message);
		this.status = status;
	}

	public ActionException(String message)
	{
		super(message);
	}

	public ActionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
