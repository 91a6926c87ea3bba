/*
 * Holds one customised retention rule as an immutable value. The seven weekday flags are packed
 * into one array, and the date parts are kept as ints.
 */
package com.ixdaria.obcs;

/**
 * A rule of a customised retention setting: keep so many snapshots of a type (daily, weekly...)
 * taken on the given days, day of month, week, month or year (-1 for any).
 */
public class RetentionSettingItem
{
    private final long id;
    private final String name;
    private final String type;
    private final int numbersToKeep;
    private final String dateType;
    private final boolean[] days;
    private final int day;
    private final int week;
    private final int month;
    private final int year;

    public RetentionSettingItem(long id, String name, String type, int numbersToKeep, String dateType, boolean sun,
        boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, int day, int week, int month,
        int year)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.numbersToKeep = numbersToKeep;
        this.dateType = dateType;
        // Index 0 is Sunday through index 6 Saturday, matching the constructor argument order. The
        // day getters below read these fixed indexes.
        this.days = new boolean[] { sun, mon, tue, wed, thu, fri, sat };
        this.day = day;
        this.week = week;
        this.month = month;
        this.year = year;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public String getType() { return type; }

    public int getNumbersToKeep() { return numbersToKeep; }

    public String getDateType() { return dateType; }

    /**
     * The array itself is never returned, so the day flags cannot change after construction.
     */
    public boolean isSunday() { return days[0]; }

    public boolean isMonday() { return days[1]; }

    public boolean isTuesday() { return days[2]; }

    public boolean isWednesday() { return days[3]; }

    public boolean isThursday() { return days[4]; }

    public boolean isFriday() { return days[5]; }

    public boolean isSaturday() { return days[6]; }

    public int getDay() { return day; }

    public int getWeek() { return week; }

    public int getMonth() { return month; }

    public int getYear() { return year; }
}
