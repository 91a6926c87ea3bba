package com.ixdaria.afc.event;

/** The bytes still to send and the estimated time (ms) that takes. */
public class TimeLeftInfo
{
	public long remainingBytes = 0;
	public long remainingTime = 0;
}
