/*
 * Describes a scheduled backup run with an ID label, a title, a path and a start time. Each
 * string-based constructor converts its arguments and delegates down the chain to the last one,
 * which passes the long-term value and the week interval to Schedule and parses hour, minute and
 * second with Integer.parseInt, so non-numeric text throws NumberFormatException. When no label is
 * given, the current time in milliseconds becomes the label, so two schedules built in the same
 * millisecond share an ID.
 */
package com.ixdaria.obc;

public class CustomSchedule extends Schedule
{

    private String label;
    private String title;
    private String path;

    public CustomSchedule()
    {
        // Positionally this gives title "Custom", path "15", hour 8, minute 0, second -1 and a
        // week interval of -1, with an empty long-term value.
        this("Custom", "15", "8", "0", "-1", "-1", true);
    }

    public CustomSchedule(String title, String path, String hr, String min, String sec, String daily, boolean enabled)
    {
        this(title, path, hr, min, sec, "", daily, enabled);
    }

    public CustomSchedule(String title, String path, String hr, String min, String sec, String longTerm, String weekIntv, boolean enabled)
    {
        this(Long.toString(System.currentTimeMillis()), title, path, hr, min, sec, longTerm, weekIntv, enabled);
    }

    public CustomSchedule(String label, String title, String path, String hr, String min, String sec, String longTerm, String weekIntv,
            boolean enabled)
    {
        // Only the week interval is converted here; for example "-1" becomes the int -1 before
        // reaching Schedule.
        this(label, title, path, hr, min, sec, longTerm, Integer.parseInt(weekIntv), enabled);
    }

    public CustomSchedule(String label, String title, String path, String hr, String min, String sec, String longTerm, int weekIntv,
            boolean enabled)
    {
        super(longTerm, weekIntv);
        this.label = label;
        this.title = title;
        this.path = path;
        this.startTime = new Time();
        this.startTime.setHour(Integer.parseInt(hr));
        this.startTime.setMinute(Integer.parseInt(min));
        this.startTime.setSecond(Integer.parseInt(sec));
        setEnabled(enabled);
    }

    public void setSchedule(Time startTime)
    {
        this.startTime = startTime;
    }

    public Time getSchedule()
    {
        return startTime;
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

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        return title;
    }

    /**
     * Starts from the default constructor and then overwrites every field, so the fresh time-based
     * label it would get is replaced by this one. The start time is cloned, so changing the copy's
     * time leaves the original untouched.
     */
    public Object clone()
    {
        CustomSchedule clone = new CustomSchedule();
        clone.label = label;
        clone.title = title;
        clone.path = path;
        clone.type = type;
        clone.startTime = (Time) startTime.clone();
        clone.interval = interval;
        clone.enabled = enabled;
        return clone;
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof CustomSchedule)
        {
            CustomSchedule cs = (CustomSchedule) obj;
            // Calls methods on label, title, path and startTime directly, so those must be
            // non-null on this side; the other side's values are only passed as arguments.
            return label.equals(cs.getId()) && title.equals(cs.getName()) && path.equals(cs.getPath())
                    && startTime.equals(cs.getSchedule()) && getType().equals(cs.getType()) && interval == cs.getInterval()
                    && isEnabled() == cs.isEnabled();
        }
        return false;
    }

}
