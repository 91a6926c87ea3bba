package com.ixdaria.mapi;

/** A thread that reads the backup source for the destination tasks. */
public abstract class SourceTask extends Thread
{
	public abstract void stopTask();
}
