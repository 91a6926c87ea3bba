/*
 * Describes a backup schedule pinned to one calendar date, with a start hour and minute and a run
 * length in hours, where -1 means no end. Every constructor chains down to the last one, which
 * hands type and interval to the Schedule superclass and builds the ScheduleTime. Each run query
 * rebuilds the absolute start from the date string and the current clock, then returns a
 * ScheduledPeriod or null.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.util.DateUtil;

import java.util.Calendar;
import java.util.Locale;

public class CustomSchedule extends Schedule
{
    /**
     * getId returns name and getName returns label; date is a yyyy-MM-dd string that is parsed
     * again on every run query.
     */
    private String name, label, date;

    public CustomSchedule()
    {
        // Defaults: label "Custom", hour 8, minute 0, duration -1 (no end), interval "-1",
        // enabled.
        this("Custom", "15", "8", "0", "-1", "-1", true);
    }
    
    public CustomSchedule(
            String label, 
            String date, 
            String hour, 
            String min, 
            String duration, 
            String interval, 
            boolean enable)
    {
        // Supplies the type "FILE" and chains on.
        this(
            label, 
            date, 
            hour, 
            min, 
            duration, 
            "FILE", 
            interval, 
            enable);
    }

    public CustomSchedule(
            String label, 
            String date, 
            String hour, 
            String min, 
            String duration,
            String type,
            String interval,
            boolean enable)
    {
        // Takes the id from the millisecond clock as a decimal string, so two schedules created in
        // the same millisecond share an id.
        this(
            Long.toString(System.currentTimeMillis()),
            label, 
            date, 
            hour, 
            min, 
            duration,
            type,
            interval, 
            enable);
    }
    
    public CustomSchedule(
            String name, 
            String label, 
            String date, 
            String hour, 
            String min, 
            String duration,
            String type,
            String interval,
            boolean enable)
    {
        // Parses interval with Integer.parseInt, which throws NumberFormatException on non-numeric
        // text, and passes hasInterval as false whatever the interval is.
        this(
            name,
            label, 
            date, 
            hour, 
            min, 
            duration,
            type,
            Integer.parseInt(interval),
            false, 
            enable);
    }

    /**
     * As the account XML gives it: an interval of -1 means none; the schedule is enabled.
     */
    public CustomSchedule(String id, String name, String date, String hour, String min, String duration, String type,
            int interval, boolean enabledSkipBackup)
    {
        // Chosen over the String-interval overload by argument types; hasInterval follows from the
        // interval, so 30 gives true and -1 gives false. enabledSkipBackup is assigned after the
        // chained call because this() must come first.
        this(id, name, date, hour, min, duration, type, interval, interval != -1, true);
        this.enabledSkipBackup = enabledSkipBackup;
    }

    public CustomSchedule(
            String name, 
            String label, 
            String date, 
            String hour, 
            String min, 
            String duration,
            String type,
            int interval,
            boolean hasInterval,            
            boolean enable)
    {
        super(type, interval, hasInterval);

        this.name     = name;
        this.label    = label;
        this.date     = date;
        
        // hour, min and duration must be integer strings; a bad one throws NumberFormatException
        // before setEnabled runs.
        time = new ScheduleTime();
        time.setHour(Integer.parseInt(hour));
        time.setMinute(Integer.parseInt(min));
        time.setDurationHours(Integer.parseInt(duration));

        setEnabled(enable);
    }

    public ScheduleTime getTimeSetting()
    {
        return time;
    }

    public String getId()
    {
        return name;
    }

    public String getName()
    {
        return label;
    }
    
    public String getDate()
    {
        return date;
    }

    public String toString()
    {
        return label;
    }

    public ScheduledPeriod getCurrentRun()
    {
        int hour     = time.getHour();
        int min      = time.getMinute();
        int duration = time.getDurationHours();
        
        long now = Calendar.getInstance().getTime().getTime();

        // Start is midnight of date plus (60*hour + min) minutes in milliseconds; for example,
        // hour 8 and minute 30 add 30,600,000 ms.
        long start = DateUtil.parse(
                        new StringBuffer().append(date).append(" 000000").toString(), 
                        "yyyy-MM-dd HHmmss", Locale.US).getTime() + (60L * hour + min) * 60 * 1000;
        
        // Inclusive one-minute window: a period is returned only while now lies in [start, start +
        // 60,000], so the caller must poll within that minute.
        if (!(start <= now && now <= start + 60000))
            return null;

        // The period opens at now rather than at start; a bounded end is start +
        // duration*3,600,000, so a duration of 3 ends 10,800,000 ms after start.
        if (duration == -1)
            return new ScheduledPeriod(getId(), getName(), now, -1, getType(), hasInterval, enabled);
        else
            return new ScheduledPeriod(getId(), getName(), now, start + duration * 3600000L, getType(), hasInterval, enabled);
    }

    public ScheduledPeriod getNextRun()
    {
        int hour     = time.getHour();
        int min      = time.getMinute();
        int duration = time.getDurationHours();
       
        long now = Calendar.getInstance().getTime().getTime();
        
        long start = DateUtil.parse(
                        new StringBuffer().append(date).append(" 000000").toString(), 
                        "yyyy-MM-dd HHmmss", Locale.US).getTime() + (60L * hour + min) * 60 * 1000;

        if (duration == -1)
        {
            // The comparisons are strict, unlike in getCurrentRun, so a call at exactly start does
            // not match.
            if (start < now && now < start + 60000)
                return new ScheduledPeriod(getId(), getName(), now, -1, getType(), hasInterval, enabled);
            else
                return null;
        } else
        {
            // A bounded schedule matches anywhere strictly inside (start, end), not only during
            // its first minute.
            long end = start + duration * 3600000L;
            if (start < now && now < end)
                return new ScheduledPeriod(getId(), getName(), now, end, getType(), hasInterval, enabled);
            else
                return null;
        }
    }
    
    public ScheduledPeriod getFirstRun()
    {
        int hour     = time.getHour();
        int min      = time.getMinute();
        int duration = time.getDurationHours();
        
        long now = Calendar.getInstance().getTime().getTime();
        
        long start = DateUtil.parse(
                        new StringBuffer().append(date).append(" 000000").toString(), 
                        "yyyy-MM-dd HHmmss", Locale.US).getTime() + (60L * hour + min) * 60 * 1000;

        // Returns null once the start has passed, so only a start that is still ahead yields a
        // period.
        if (start < now)
            return null;

        long end   = (duration == -1) ? -1 : start + duration * 3600000L;
        
        // This period begins at the scheduled start, unlike the other two queries, which begin at
        // now.
        return new ScheduledPeriod(getId(), getName(), start, end, getType(), hasInterval, enabled);
    }
    
    public Object clone()
    {
        // Hour, minute and duration are turned back into strings so that this constructor can
        // parse them again.
        return new CustomSchedule(name, 
                                  label, 
                                  date, 
                                  Integer.toString(time.getHour()), 
                                  Integer.toString(time.getMinute()), 
                                  Integer.toString(time.getDurationHours()),
                                  getType(),
                                  interval,                                  
                                  isCompressed(), 
                                  isEnabled());
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof CustomSchedule))
            return false;
        
        CustomSchedule custom = (CustomSchedule)obj;
        
        // Compares id, name, date, time setting, type, interval and the two flags.
        return (name.equals(custom.getId())               &&
                label.equals(custom.getName())            &&
                date.equals(custom.getDate())             &&
                time.equals(custom.getTimeSetting())      &&
                getType().equals(custom.getType())        && 
                interval == custom.getInterval()          &&
                isCompressed() == custom.isCompressed()   &&
                isEnabled() == custom.isEnabled());         
    }
}
