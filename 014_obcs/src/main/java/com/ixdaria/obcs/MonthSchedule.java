/*
 * Holds one monthly schedule entry as an immutable value. The hour, minute and duration strings
 * are parsed into a ScheduleTime when it is built. Date, occurrence and criteria stay as strings.
 */
package com.ixdaria.obcs;

/**
 * A monthly schedule of a set: on a date of the month, or on an occurrence of a criteria (e.g.
 * the "Last" "Sunday"), at a time for a duration.
 */
public class MonthSchedule
{
    private final String id;
    private final String name;
    private final String date;
    private final String occurrence;
    private final String criteria;
    private final ScheduleTime time;
    private final String backupType;
    private final int backupInterval;
    private final boolean enabledSkipBackup;

    public MonthSchedule(String id, String name, String date, String occurrence, String criteria, String hour,
        String minute, String duration, String backupType, int backupInterval, boolean enabledSkipBackup)
    {
        this.id = id;
        this.name = name;
        this.date = date;
        this.occurrence = occurrence;
        this.criteria = criteria;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric hour, minute or
        // duration, so a bad value fails the constructor. Leading zeros parse, e.g. hour "09",
        // minute "30", duration "60" give 9, 30, 60.
        this.time = new ScheduleTime(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(duration));
        this.backupType = backupType;
        this.backupInterval = backupInterval;
        this.enabledSkipBackup = enabledSkipBackup;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDate() { return date; }

    public String getOccurrence() { return occurrence; }

    public String getCriteria() { return criteria; }

    public ScheduleTime getTime() { return time; }

    public String getBackupType() { return backupType; }

    public int getBackupInterval() { return backupInterval; }

    public boolean isEnabledSkipBackup() { return enabledSkipBackup; }
    /**
     * All nine fields must match. The time is compared through ScheduleTime.equals, and the int
     * and boolean fields are boxed for Objects.equals.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof MonthSchedule))
            return false;
        MonthSchedule x = (MonthSchedule) o;
        return java.util.Objects.equals(id, x.id) && java.util.Objects.equals(name, x.name) && java.util.Objects.equals(date, x.date) && java.util.Objects.equals(occurrence, x.occurrence) && java.util.Objects.equals(criteria, x.criteria) && java.util.Objects.equals(time, x.time) && java.util.Objects.equals(backupType, x.backupType) && java.util.Objects.equals(backupInterval, x.backupInterval) && java.util.Objects.equals(enabledSkipBackup, x.enabledSkipBackup);
    }

    /**
     * Hashes the time by its hour, minute and duration instead of the ScheduleTime object itself.
     */
    public int hashCode()
    {
        return java.util.Objects.hash(id, name, date, occurrence, criteria, time.getHour(), time.getMinute(), time.getDuration(), backupType, backupInterval, enabledSkipBackup);
    }
}
