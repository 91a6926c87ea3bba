package com.ixdaria.mapi;

/** What one destination task tells the others. */
public enum DestinationAction
{
	STARTED, FINISHED, FAILED, STOP
}
