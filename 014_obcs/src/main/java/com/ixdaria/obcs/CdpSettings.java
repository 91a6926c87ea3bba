/*
 * Holds the continuous data protection settings of a backup set as one immutable value built in a
 * single constructor call, with a getter per setting. Nothing is checked or derived beyond mapping
 * a null computer name to an empty string.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * Continuous data protection of a set: the computer it runs on, how often it marks and uploads,
 * its sources and filters, and when the computer counts as idle (CPU, network, I/O).
 */
public class CdpSettings
{
    private final int timeMarkInterval;
    private final int minUpdateInterval;
    private final boolean excludeSystemFiles;
    private final String type;
    private final ArrayList selectedSources;
    private final ArrayList filters;
    private final String computerName;
    private final boolean enabled;
    private final boolean considerCpu;
    private final long cpuThreshold;
    private final boolean considerNetwork;
    private final long networkThreshold;
    private final boolean considerIoThroughput;
    private final int ioObserveSeconds;

    /**
     * Defaults: protection off, type "all-volume", empty source and filter lists, no computer
     * name, system files not excluded, and all three idle checks (CPU, network, I/O) off with zero
     * thresholds and observe time; the 60 and 10 fill the mark and minimum update intervals.
     */
    public CdpSettings()
    {
        this(60, 10, false, "all-volume", new ArrayList(), new ArrayList(), "", false, false, 0, false, 0, false, 0);
    }

    public CdpSettings(int timeMarkInterval, int minUpdateInterval, boolean excludeSystemFiles, String type,
        ArrayList selectedSources, ArrayList filters, String computerName, boolean enabled, boolean considerCpu,
        long cpuThreshold, boolean considerNetwork, long networkThreshold, boolean considerIoThroughput,
        int ioObserveSeconds)
    {
        this.timeMarkInterval = timeMarkInterval;
        this.minUpdateInterval = minUpdateInterval;
        this.excludeSystemFiles = excludeSystemFiles;
        this.type = type;
        this.selectedSources = selectedSources;
        this.filters = filters;
        // Only the computer name is null-guarded, so getComputerName never returns null; type and
        // the two lists are kept as passed and may be null.
        this.computerName = computerName == null ? "" : computerName;
        this.enabled = enabled;
        this.considerCpu = considerCpu;
        this.cpuThreshold = cpuThreshold;
        this.considerNetwork = considerNetwork;
        this.networkThreshold = networkThreshold;
        this.considerIoThroughput = considerIoThroughput;
        this.ioObserveSeconds = ioObserveSeconds;
    }

    public int getTimeMarkInterval() { return timeMarkInterval; }

    public int getMinUpdateInterval() { return minUpdateInterval; }

    public boolean isExcludeSystemFiles() { return excludeSystemFiles; }

    public String getType() { return type; }

    /**
     * Returns the list object itself rather than a copy, so a caller that changes it changes this
     * setting too even though the field is final; the same holds for getFilters.
     */
    public ArrayList getSelectedSources() { return selectedSources; }

    public ArrayList getFilters() { return filters; }

    public String getComputerName() { return computerName; }

    public boolean isEnabled() { return enabled; }

    public boolean isConsiderCpu() { return considerCpu; }

    public long getCpuThreshold() { return cpuThreshold; }

    public boolean isConsiderNetwork() { return considerNetwork; }

    public long getNetworkThreshold() { return networkThreshold; }

    public boolean isConsiderIoThroughput() { return considerIoThroughput; }

    public int getIoObserveSeconds() { return ioObserveSeconds; }
}
