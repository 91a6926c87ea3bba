package com.ixdaria.cloudbacko;

/**
 * Told of the ranges a restore stream skipped or replaced.
 */
public interface RestoreStreamListener
{
	void streamEvent(RestoreStreamEvent event);
}
