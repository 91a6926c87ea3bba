package com.ixdaria.obcs;

/**
 * The week days ("Y"/"N", Sunday first) on which a set's in-file delta backup is a full one.
 */
public class DeltaWeeklySchedule
{
    private final String[] days = { "N", "N", "N", "N", "N", "N", "N" };

    public void setDay(int index, String value)
    {
        days[index] = value == null ? "N" : value;
    }

    public String[] getDays()
    {
        return days;
    }
}
