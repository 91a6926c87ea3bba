package com.ixdaria.afc.util;

/** Something waiting in a work queue. */
public interface QueueItem
{
}
