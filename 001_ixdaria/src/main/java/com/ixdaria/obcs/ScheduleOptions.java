/*
 * Holds the settings for one schedule entry: a timestamp, a name, a period keyword, a retention
 * count, a note, seven boolean flags, and an hour, minute, day and year. Every field is set once
 * by the constructor and read through getters; the class has no setters. equals compares all
 * sixteen fields and clone rebuilds through the same constructor, so a new field must be added to
 * the constructor, equals and clone together.
 */
package com.ixdaria.obcs;

import java.util.Calendar;

public class ScheduleOptions 
{
    private long    time;
    private String  name;
    private String  period;
    private int     retention;
    private String  note;
    /**
     * The flags are stored and compared with no meaning given to them here.
     */
    private boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7;
    private int     hour, minute, day, year;
    
    public ScheduleOptions()
    {
        // Defaults: the current clock, an empty name and note, period "DAILY", retention 7, all
        // flags false, hour 1, minute 1, day 1 and the current calendar year.
        this(
                System.currentTimeMillis(), 
                "",
                "DAILY",
                7,
                "",
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                1,
                1,
                1,
                Calendar.getInstance().get(Calendar.YEAR));
    }
    
    /**
     * flag7 comes before flag1 in the parameter order; callers must pass it first.
     */
    public ScheduleOptions(
            long    time,
            String  name,
            String  period,
            int     retention,
            String  note,
            boolean flag7,
            boolean flag1,
            boolean flag2,
            boolean flag3,
            boolean flag4,
            boolean flag5,
            boolean flag6,
            int     hour,
            int     minute,
            int     day,
            int     year)
    {
        this.time      = time;
        this.name      = name;
        this.period    = period;
        this.retention = retention;
        this.note      = note;
        this.flag1     = flag1;
        this.flag2     = flag2;
        this.flag3     = flag3;
        this.flag4     = flag4;
        this.flag5     = flag5;
        this.flag6     = flag6;
        this.flag7     = flag7;
        this.hour      = hour;
        this.minute    = minute;
        this.day       = day;
        this.year      = year;
    }
    
    public int getYear() 
    {
        return year;
    }

    public int getDay() 
    {
        return day;
    }

    public int getMinute() 
    {
        return minute;
    }

    public int getHour() 
    {
        return hour;
    }

    public boolean isFlag7() 
    {
        return flag7;
    }

    public boolean isFlag6() 
    {
        return flag6;
    }

    public boolean isFlag5() 
    {
        return flag5;
    }

    public boolean isFlag4() 
    {
        return flag4;
    }

    public boolean isFlag3() 
    {
        return flag3;
    }

    public boolean isFlag2() 
    {
        return flag2;
    }

    public boolean isFlag1() 
    {
        return flag1;
    }

    public String getNote() 
    {
        return note;
    }

    public int getRetention() 
    {
        return retention;
    }

    public String getPeriod() 
    {
        return period;
    }
    
    public String getName()
    {
        return name;
    }

    public long getTime()
    {
        return time;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof ScheduleOptions))
            return false;
        
        ScheduleOptions options = (ScheduleOptions)obj;
        
        // The string fields are compared with equals and throw NullPointerException if this
        // object's own value is null; the numbers and flags are compared with ==.
        return (time        == options.getTime() )       &&
                name.equals(options.getName())           &&
                period.equals(options.getPeriod())       &&
                retention   == options.getRetention()    &&
                note.equals(options.getNote())           &&
                flag7       == options.isFlag7()         &&
                flag1       == options.isFlag1()         &&
                flag2       == options.isFlag2()         &&
                flag3       == options.isFlag3()         &&
                flag4       == options.isFlag4()         &&
                flag5       == options.isFlag5()         &&
                flag6       == options.isFlag6()         &&
                hour        == options.getHour()         &&
                minute      == options.getMinute()       &&
                day         == options.getDay()          &&
                year        == options.getYear();
    }
    
    public Object clone()
    {
        // The arguments follow the constructor's order, flag7 first, so that each flag keeps its
        // own value in the copy.
        return new ScheduleOptions(time, 
                                   name, 
                                   period, 
                                   retention, 
                                   note, 
                                   flag7, 
                                   flag1, 
                                   flag2, 
                                   flag3, 
                                   flag4, 
                                   flag5, 
                                   flag6, 
                                   hour, 
                                   minute, 
                                   day, 
                                   year);
    }
}
