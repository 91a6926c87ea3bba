/*
 * Describes a backup window that repeats every day at a fixed hour and minute, with a length in
 * hours or -1 for no end. Only the time of day counts: the run queries turn the current clock into
 * milliseconds since local midnight, compare that with the start offset, and map the results back
 * onto System.currentTimeMillis. Constructors chain to the int-based one, which passes type and
 * interval to Schedule and fills in the ScheduleTime.
 */
package com.ixdaria.obcs;

import java.util.Calendar;

public class DailySchedule extends Schedule
{
    public static long MILLIS_PER_MINUTE = 1000 * 60;
    public static long MILLIS_PER_HOUR = 1000 * 60 * 60;

    /**
     * name is returned by getId and label by getName.
     */
    private String name, label;

    public DailySchedule()
    {
        // Defaults: the id comes from the clock, the window is 21:00 for 11 hours, and the
        // schedule is enabled with type "FILE" and no interval.
        this(Long.toString(System.currentTimeMillis()), "Daily-Schedule", 21, 0, 11, true);
    }
    
    public DailySchedule(
            String name, 
            String label, 
            String period, 
            String minute, 
            String duration,
            String type,
            int interval,
            boolean hasInterval,            
            boolean enable)
    {
        // Each string is parsed with Integer.parseInt and throws NumberFormatException if it is
        // not an integer.
        this(
            name,
            label,
            Integer.parseInt(period),
            Integer.parseInt(minute),
            Integer.parseInt(duration),
            type,
            interval,
            hasInterval,            
            enable);
    }

    /**
     * As the account XML gives it: an interval of -1 means none; the schedule is enabled.
     */
    public DailySchedule(String id, String name, String hour, String minute, String duration, String type, int interval,
            boolean enabledSkipBackup)
    {
        // Chosen over the nine-argument String overload by argument types; hasInterval is derived,
        // so interval 60 gives true. enabledSkipBackup is set after the chained call.
        this(id, name, hour, minute, duration, type, interval, interval != -1, true);
        this.enabledSkipBackup = enabledSkipBackup;
    }

    public DailySchedule(String name, String label, int hour, int minute, int duration, boolean enable)
    {
        this(name, label, hour, minute, duration, "FILE", -1, false, enable);
    }
    
    public DailySchedule(
            String name, 
            String label, 
            int hour, 
            int minute, 
            int duration,
            String type,
            int interval,
            boolean hasInterval,
            boolean enable)
    {
        super(type, interval, hasInterval);

        this.name = name;
        this.label = label;

        time = new ScheduleTime();
        // When an interval is set, the hour and minute arguments are not applied; setting up the
        // start is left to initSchedule.
        if (interval != -1)
            initSchedule();
        else
        {
            time.setHour(hour);
            time.setMinute(minute);
        }
        time.setDurationHours(duration);

        setEnabled(enable);
    }

    public String getId()
    {
        return name;
    }

    public String getName()
    {
        return label;
    }

    public ScheduleTime getTimeSetting()
    {
        return time;
    }

    public String toString()
    {
        return label;
    }

    public ScheduledPeriod getCurrentRun()
    {
        Calendar now = Calendar.getInstance();
        // Time of day at minute resolution, since seconds are dropped; for example, 21:00:45 gives
        // 75,600,000.
        long nowMillis = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 * 1000;
        long oneday = 24L * 60 * 60 * 1000;

        int hour = time.getHour();
        int min = time.getMinute();
        int duration = time.getDurationHours();

        // The same offset from midnight for the schedule's start; 21:00 gives 75,600,000.
        long start = (hour * 60L + min) * 60 * 1000;

        long curTime = System.currentTimeMillis();

        // nowMillis is a whole number of minutes, so this matches during the start minute and the
        // minute after it.
        if (start <= nowMillis && nowMillis <= start + 60000L)
        {
            if (duration == -1)
                return new ScheduledPeriod(getId(), getName(), curTime - (nowMillis - start), -1, getType(), hasInterval, enabled);

            else
            {
                // Milliseconds from now until the end, wrapped into a single day. With a 21:00
                // start, 11 hours and nowMillis equal to start, this is 39,600,000, so the end is
                // 11 h after curTime.
                long end = start + duration * 3600000L - nowMillis;
                if (end < 0)
                    end += oneday;
                else if (end > oneday)
                    end -= oneday;

                return new ScheduledPeriod(getId(), getName(), curTime - (nowMillis - start), curTime + end, getType(), hasInterval, enabled);
            }
        } else
            return null;
    }

    public ScheduledPeriod getNextRun()
    {
        Calendar now = Calendar.getInstance();
        long nowMillis = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 * 1000;
        long oneday = 24L * 60 * 60 * 1000;

        int duration = time.getDurationHours();

        long start = (time.getHour() * 60L + time.getMinute()) * 60 * 1000;

        long curTime = System.currentTimeMillis();

        if (duration == -1)
        {
            // With no end, only the start minute matches, because nowMillis < start + 60,000
            // leaves just nowMillis == start.
            if (start <= nowMillis && nowMillis < start + 60000L)
                return new ScheduledPeriod(getId(), getName(), curTime, -1, getType(), hasInterval, enabled);
        } else
        {
            long end = start + 3600000L * duration;

            // Time left until the end, folded into [0, one day] so that a window running past
            // midnight still gives a positive span.
            long endFromNow = end - nowMillis;
            if (endFromNow < 0)
                endFromNow += oneday;
            else if (endFromNow > oneday)
                endFromNow -= oneday;

            // An end past midnight is treated as a window across midnight, so it matches after
            // start or before the end on the next day.
            if (end > oneday)
            {
                // For example, 21:00 plus 11 h gives end 115,200,000, and end - oneday is
                // 28,800,000 (08:00), so the window holds from after 21:00 until before 08:00.
                if (nowMillis > start || nowMillis < end - oneday)
                    return new ScheduledPeriod(getId(), getName(), curTime, curTime + endFromNow, getType(), hasInterval, enabled);
            } else
            {
                // Bounds are exclusive, so the exact start minute does not match here.
                if (start < nowMillis && nowMillis < end)
                    return new ScheduledPeriod(getId(), getName(), curTime, curTime + endFromNow, getType(), hasInterval, enabled);
            }
        }

        return null;
    }

    public ScheduledPeriod getFirstRun()
    {
        long oneday = 24L * 60 * 60 * 1000;

        int duration = time.getDurationHours();

        Calendar now = Calendar.getInstance();
        // Unlike the other queries, this keeps the seconds so that the next start is exact to the
        // second.
        long nowMillis = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000;

        long start = (time.getHour() * 60L + time.getMinute()) * 60 * 1000;
        // A negative offset means today's start has passed, so a day is added; at 22:00:00 with a
        // 21:00 start, -3,600,000 becomes 82,800,000, which is 23 h ahead.
        long offset = start - nowMillis;
        if (offset < 0)
            offset += oneday;

        // An offset of 0 means the start is now, so the first run can begin immediately.
        long startTime = offset + now.getTime().getTime();
        long endTime = (duration == -1) ? -1 : startTime + 3600000L * duration;
        return new ScheduledPeriod(getId(), getName(), startTime, endTime, getType(), hasInterval, enabled);
    }
    
    public void initSchedule()
    {
        // Called by the constructor when an interval is set, in place of applying the hour and
        // minute.
        computeStartOffset();
    }
    
    public Object clone()
    {
        // Rebuilds the copy through the int constructor with the current time settings.
        return new DailySchedule(name, 
                                 label, 
                                 time.getHour(), 
                                 time.getMinute(), 
                                 time.getDurationHours(), 
                                 getType(),
                                 interval,
                                 isCompressed(),
                                 isEnabled());        
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DailySchedule))
            return false;
        
        DailySchedule daily = (DailySchedule)obj;
        
        // Compares id, name, time setting, type, interval and the two flags.
        return (name.equals(daily.getId())                  && 
                label.equals(daily.getName())               && 
                time.equals(daily.getTimeSetting())         &&
                getType().equals(daily.getType())           &&
                interval == daily.getInterval()             &&
                isCompressed() == daily.isCompressed()      &&
                isEnabled() == daily.isEnabled());               
    }
}
