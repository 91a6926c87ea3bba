/*
 * Per-level tallies that parseLogFile zeroes and then increments for each recognised log line.
 */
package com.ixdaria.obc;

public class LogCounts
{
    public int errorCount = 0;
    public int hiddenCount = 0;
    public int infoCount = 0;
    public int warnCount = 0;
    
    public void reset()
    {
        errorCount = 0;
        hiddenCount = 0;
        infoCount = 0;
        warnCount = 0;
    }
}
