package com.ixdaria.afc.util;

/** A task waiting in a TaskRunner's queue. */
public interface QueuedTask extends Task
{
}
