package com.ixdaria.afc.util;

/** A task that a pool runs on its own thread and may cancel. */
public interface CancellableTask extends ConcurrentTask
{
}
