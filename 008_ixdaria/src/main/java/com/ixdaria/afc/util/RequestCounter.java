package com.ixdaria.afc.util;

/** Runs at most a number of requests at once and counts those not yet done; see TaskRunner. */
public class RequestCounter extends TaskRunner
{
	public RequestCounter(int maxRequests)
	{
		super("RequestCounter", maxRequests);
	}

	/** Requests queued or running. */
	public int getPending()
	{
		return getActiveCount();
	}
}
