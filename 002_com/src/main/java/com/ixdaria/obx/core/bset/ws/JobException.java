package com.ixdaria.obx.core.bset.ws;

/**
 * A job request failed; the code tells the server how (2 = no such project, profile or job).
 */
public class JobException extends CBSException
{
	private final int code;

	public JobException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
