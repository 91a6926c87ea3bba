package com.ixdaria.afc.event;

/**
 * Plain public counters with no synchronization. bytes and the times are long, while count is an
 * int.
 */
public class EventCounters
{
    // Counter related to this object
    public long bytes     = 0;
    public int  count     = 0;
    public long startTime = 0;
    public long endTime   = 0;
}
