package com.ixdaria.obcs;

/**
 * When the backup data of a set is checked for integrity: enabled ("Y"), how often and from when.
 */
public class IntegrityCheck
{
    private final boolean enabled;
    private final String frequency;
    private final int startHour;
    private final int startMinute;

    public IntegrityCheck()
    {
        this("N", "", 0, 0);
    }

    public IntegrityCheck(String enabled, String frequency, int startHour, int startMinute)
    {
        this.enabled = "Y".equals(enabled);
        this.frequency = frequency;
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public boolean isEnabled() { return enabled; }

    public String getFrequency() { return frequency; }

    public int getStartHour() { return startHour; }

    public int getStartMinute() { return startMinute; }
}
