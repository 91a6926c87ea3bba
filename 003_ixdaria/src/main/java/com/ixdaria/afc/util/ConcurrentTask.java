package com.ixdaria.afc.util;

/** A task run side by side with others by a ConcurrencyManager. */
public interface ConcurrentTask extends Task, TaskContext, QueueItem
{
}
