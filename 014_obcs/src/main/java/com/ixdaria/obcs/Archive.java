/*
 * Immutable flags for the archive periods a set keeps, fixed when the object is built.
 */
package com.ixdaria.obcs;

/**
 * Which archives of a set are kept: weekly, monthly, quarterly, yearly.
 */
public class Archive
{
    private final boolean weekly;
    private final boolean monthly;
    private final boolean quarterly;
    private final boolean yearly;

    public Archive()
    {
        // The no-argument form keeps no archive of any period.
        this(false, false, false, false);
    }

    public Archive(boolean weekly, boolean monthly, boolean quarterly, boolean yearly)
    {
        this.weekly = weekly;
        this.monthly = monthly;
        this.quarterly = quarterly;
        this.yearly = yearly;
    }

    public boolean isWeekly() { return weekly; }

    public boolean isMonthly() { return monthly; }

    public boolean isQuarterly() { return quarterly; }

    public boolean isYearly() { return yearly; }
}
