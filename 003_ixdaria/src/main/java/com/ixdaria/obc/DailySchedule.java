/*
 * Describes a daily backup run with an ID label, a title and a start time; it has no path. Every
 * constructor ends in the last one, which passes the time text and week interval to Schedule
 * before setting the start time. The no-argument form builds a 21:00:11 enabled schedule titled
 * "Daily-Schedule" whose label is the current time in milliseconds.
 */
package com.ixdaria.obc;

public class DailySchedule extends Schedule
{

    /**
     * 1 * 60 * 1000 = 60,000 ms, and HOUR_MILLIS works out to 3,600,000 ms.
     */
    public static long MINUTE_MILLIS = (long) 1 * 60 * 1000;
    public static long HOUR_MILLIS = (long) 1 * 60 * 60 * 1000;

    private String label;
    private String title;

    public DailySchedule()
    {
        this(Long.toString(System.currentTimeMillis()), "Daily-Schedule", 21, 0, 11, true);
    }

    public DailySchedule(String label, String title, String hr, String min, String sec, String time, int weekIntv, boolean enabled)
    {
        this(label, title, Integer.parseInt(hr), Integer.parseInt(min), Integer.parseInt(sec), time, weekIntv, enabled);
    }

    public DailySchedule(String label, String title, int hr, int min, int sec, boolean enabled)
    {
        // An empty time string and a week interval of -1 fill the Schedule arguments the shorter
        // form leaves out.
        this(label, title, hr, min, sec, "", -1, enabled);
    }

    public DailySchedule(String label, String title, int hr, int min, int sec, String time, int weekIntv, boolean enabled)
    {
        super(time, weekIntv);
        this.label = label;
        this.title = title;
        this.startTime = new Time();

        // intervalSet is decided in the Schedule constructor; when it is true, the given hour and
        // minute are ignored and only the second is applied.
        if (!this.intervalSet)
        {
            this.startTime.setHour(hr);
            this.startTime.setMinute(min);
        }
        this.startTime.setSecond(sec);
        setEnabled(enabled);
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getId()
    {
        return label;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        return title;
    }

    public void setSchedule(Time startTime)
    {
        this.startTime = startTime;
    }

    public Time getSchedule()
    {
        return startTime;
    }

    public String toString()
    {
        return title;
    }

    public Object clone()
    {
        // Fields are copied over a default instance, and the start time is cloned rather than
        // shared.
        DailySchedule clone = new DailySchedule();
        clone.label = label;
        clone.title = title;
        clone.type = type;
        clone.startTime = (Time) startTime.clone();
        clone.interval = interval;
        clone.enabled = enabled;
        return clone;
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof DailySchedule)
        {
            DailySchedule ds = (DailySchedule) obj;
            return label.equals(ds.getId()) && title.equals(ds.getName()) && startTime.equals(ds.getSchedule()) && getType().equals(ds.getType())
                    && interval == ds.getInterval() && isEnabled() == ds.isEnabled();
        }
        return false;
    }

}
