package com.ixdaria.mapi;

/** A thread that writes to the destinations for the destination tasks. */
public abstract class TargetTask extends Thread
{
	public abstract void stopTask();
}
