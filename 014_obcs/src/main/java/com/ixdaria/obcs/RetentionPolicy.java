package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * How long the removed and changed files of a set are kept: a unit (e.g. DAYS) and period, or,
 * for the unit CUSTOMIZE, the retention settings.
 */
public class RetentionPolicy
{
    private final String unit;
    private final int period;
    private ArrayList settings = new ArrayList();

    public RetentionPolicy()
    {
        this("DAYS", 7);
    }

    public RetentionPolicy(String unit, int period)
    {
        this.unit = unit;
        this.period = period;
    }

    public String getUnit() { return unit; }

    public int getPeriod() { return period; }

    public ArrayList getSettings() { return settings; }

    public void setSettings(ArrayList settings) { this.settings = settings; }
}
