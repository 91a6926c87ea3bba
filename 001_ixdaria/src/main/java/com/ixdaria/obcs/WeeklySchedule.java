/*
 * A schedule that fires on chosen days of the week at one time of day, for an optional number of
 * hours. Days are stored Sunday first in seven slots, matching Calendar.DAY_OF_WEEK minus one. The
 * three run queries measure the clock as milliseconds since Sunday 00:00 of the local week, place
 * each chosen day's start on that scale, and convert the matching window back to epoch
 * milliseconds. With an interval set, the constructor ignores the given hour and minute and uses
 * the next interval mark, or 00:00 when today is not a chosen day.
 */
package com.ixdaria.obcs;

import java.util.Calendar;

public class WeeklySchedule extends Schedule
{
  private String id;

  private String name;

  private boolean[] days = new boolean[7];

  public WeeklySchedule() {
    // Every day at 08:00, with no duration limit, enabled.
    this("WEEKLY-SCHEDULE", true, true, true, true, true, true, true, "8", "0", "-1", true);
  }

  public WeeklySchedule(String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String hour, String minute, String durationHour, boolean enabled)
  {
    // The id is the current time in milliseconds, so schedules made in the same millisecond share
    // an id.
    this(String.valueOf(System.currentTimeMillis()), name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, hour, minute, durationHour, enabled);
  }

  public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String hour, String minute, String durationHour, boolean enabled) {
    // Passes an empty type, which Schedule keeps as it is; ScheduledPeriod later turns it into
    // FILE.
    this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, hour, minute, durationHour, "", enabled);
  }

  public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String hour, String minute, String durationHour, String type, boolean enabled)
  {
    // No interval (-1) and not compressed.
    this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, hour, minute, durationHour, type, -1, false, enabled);
  }

  /**
   * As the account XML gives it: an interval of -1 means none; the schedule is enabled.
   */
  public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String hour, String minute, String durationHour, String type, int interval, boolean enabledSkipBackup)
  {
    this(id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, hour, minute, durationHour, type, interval, false, true);
    // Set after delegating because the main constructor takes no skip flag.
    this.enabledSkipBackup = enabledSkipBackup;
  }

  public WeeklySchedule(String id, String name, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String hour, String minute, String durationHour, String type, int interval, boolean isCompressed, boolean enabled)
  {
    super(type, interval, isCompressed);
    this.id = id;
    this.name = name;
    this.days[0] = sunday;
    this.days[1] = monday;
    this.days[2] = tuesday;
    this.days[3] = wednesday;
    this.days[4] = thursday;
    this.days[5] = friday;
    this.days[6] = saturday;
    // The time must exist before adjustTimeForToday, which writes hour and minute into it.
    this.time = new ScheduleTime();
    // Hour and minute strings are parsed only without an interval, but durationHour is always
    // parsed, so it must hold an integer or parseInt throws NumberFormatException.
    if (interval != -1) {
      adjustTimeForToday();
    } 
    else
    {
      this.time.setHour(Integer.parseInt(hour));
      this.time.setMinute(Integer.parseInt(minute));
    }

    this.time.setDurationHours(Integer.parseInt(durationHour));
    
    setEnabled(enabled);
  }

  public ScheduleTime getTime2() {
    return this.time;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns the array itself, so a caller that changes it changes this schedule.
   */
  public boolean[] getDays() {
    return this.days;
  }

  public String toString() {
    return this.name;
  }

  /**
   * Returns a period when now lies in a chosen day's start minute or the minute after it, and null
   * otherwise. Example: Monday at 08:00 gives a start of 86,400,000 + 28,800,000 = 115,200,000;
   * the window matches at 08:00 and 08:01 but not at 08:02.
   */
  public ScheduledPeriod getCurrentRun() {
    long millisInADay = 86400000L;
    long millisInAWeek = 604800000L;

    Calendar d = Calendar.getInstance();
    // milliseconds since Sunday 00:00 of the current week
    long now = ((d.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + d.get(Calendar.HOUR_OF_DAY) * 60 + d.get(Calendar.MINUTE)) * 60L * 1000L;

    int hour = this.time.getHour();
    int minute = this.time.getMinute();
    int durationHour = this.time.getDurationHours();

    long time = (hour * 60L + minute) * 60L * 1000L;

    long currentTime = System.currentTimeMillis();

    for (int i = 0; i < this.days.length; i++) {
      if (this.days[i]) {
        long scheduledStartTime = time + millisInADay * i;
        if ((scheduledStartTime <= now) && (now <= scheduledStartTime + 60000L))
        {
          // Takes back the whole minutes since the start from the current epoch time; seconds are
          // not subtracted, so the result falls within the start minute.
          long controllerActivateTime = currentTime - ((now - scheduledStartTime));
          long controllerShutdownTime;
          if (durationHour == -1)
          {
            controllerShutdownTime = -1L;
          } else {
            // Time left until the duration ends, kept within one week and then made absolute.
            // Example: a 4-hour run found at its start minute leaves 14,400,000 ms, which is added
            // to the current time.
            controllerShutdownTime = scheduledStartTime + 3600000 * durationHour - now;
            if (controllerShutdownTime < 0L)
              controllerShutdownTime += millisInAWeek;
            else if (controllerShutdownTime > millisInAWeek)
              controllerShutdownTime -= millisInAWeek;

            controllerShutdownTime += currentTime;
          }
          return new ScheduledPeriod(getId(), getName(), controllerActivateTime, controllerShutdownTime, getType(), this.hasInterval, this.enabled);
        }
      }
    }

    return null;
  }

  /**
   * Finds a chosen day whose window contains now and returns a period starting at the current
   * epoch time, or null if there is none. Days are checked from Sunday, and the first match wins.
   */
  public ScheduledPeriod getNextRun()
  {
    long millisInADay = 86400000L;
    long millisInAWeek = millisInADay * 7L;

    Calendar d = Calendar.getInstance();
    long now = ((d.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + d.get(Calendar.HOUR_OF_DAY) * 60 + d.get(Calendar.MINUTE)) * 60L * 1000L;

    int hour = this.time.getHour();
    int minute = this.time.getMinute();
    int durationHour = this.time.getDurationHours();

    long time = (hour * 60L + minute) * 60L * 1000L;

    long currentTime = System.currentTimeMillis();

    for (int i = 0; i < this.days.length; i++) {
      if (this.days[i]) {
        long scheduledStartTime = time + millisInADay * i;

        // Without a duration only the start minute counts, because here the upper bound is
        // exclusive, unlike in getCurrentRun; the period then has no end.
        if ((durationHour == -1) && (scheduledStartTime <= now) && (now < scheduledStartTime + 60000L))
        {
          return new ScheduledPeriod(getId(), getName(), currentTime, -1L, getType(), this.hasInterval, this.enabled);
        }

        long scheduledStopTime = scheduledStartTime + 3600000 * durationHour;
        // the run wraps past the end of the week
        if (scheduledStopTime > millisInAWeek) {
          // The window covers the rest of the week after the start, plus the part that spills into
          // the next week. Example: Saturday 22:00 for 4 hours gives a stop of 612,000,000, past
          // 604,800,000; at Sunday 01:00 (3,600,000) it matches, and 608,400,000 minus one week
          // leaves 3,600,000 ms.
          if ((scheduledStartTime < now) || (now < scheduledStopTime - millisInAWeek))
          {
            long controllerShutdownTime = scheduledStopTime - now;
            if (controllerShutdownTime < 0L)
              controllerShutdownTime += millisInAWeek;
            else if (controllerShutdownTime > millisInAWeek) {
              controllerShutdownTime -= millisInAWeek;
            }
            controllerShutdownTime += currentTime;
            return new ScheduledPeriod(getId(), getName(), currentTime, controllerShutdownTime, getType(), this.hasInterval, this.enabled);
          }
        }
        else if ((scheduledStartTime < now) && (now < scheduledStopTime))
        {
          long controllerShutdownTime = scheduledStopTime - now;
          if (controllerShutdownTime < 0L)
            controllerShutdownTime += millisInAWeek;
          else if (controllerShutdownTime > millisInAWeek) {
            controllerShutdownTime -= millisInAWeek;
          }
          controllerShutdownTime += currentTime;
          return new ScheduledPeriod(getId(), getName(), currentTime, controllerShutdownTime, getType(), this.hasInterval, this.enabled);
        }
      }
    }

    return null;
  }

  /**
   * Returns the soonest chosen start at or after now, counting seconds as well. Example: Monday
   * and Wednesday at 08:00, with now Tuesday 09:00; Monday's negative gap plus a week is 6 days 23
   * hours, and Wednesday's is 23 hours, so Wednesday wins. With no day chosen the gap stays one
   * week.
   */
  public ScheduledPeriod getFirstRun()
  {
    long millisInDay = 86400000L;

    long millisInWeek = millisInDay * 7L;

    Calendar d = Calendar.getInstance();
    long now = ((d.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + d.get(Calendar.HOUR_OF_DAY) * 60 + d.get(Calendar.MINUTE)) * 60L * 1000L + d.get(Calendar.SECOND) * 1000;

    long diffTime = millisInWeek;
    int durationHour = this.time.getDurationHours();

    long time = (this.time.getHour() * 60L + this.time.getMinute()) * 60L * 1000L;

    for (int i = 0; i < this.days.length; i++) {
      if (this.days[i]) {
        long scheduledStartTime = time + millisInDay * i;

        long t = scheduledStartTime - now;
        if (t < 0L) {
          t += millisInWeek;
        }
        if (t < diffTime) {
          diffTime = t;
        }
      }
    }
    // Adds the gap to the same Calendar's epoch time, so now and the base instant agree.
    long firstRunTime = diffTime + d.getTime().getTime();
    long lastRunTime;
    if (durationHour == -1)
      lastRunTime = -1L;
    else {
      // The end is the duration after the first start; a duration of -1 leaves the end at -1.
      lastRunTime = firstRunTime + 3600000L * durationHour;
    }

    return new ScheduledPeriod(getId(), getName(), firstRunTime, lastRunTime, getType(), this.hasInterval, this.enabled);
  }

  public void adjustTimeForToday()
  {
    // Moves the time to the next interval mark from the current clock.
    computeStartOffset();

    Calendar c = Calendar.getInstance();
    // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives an index into days.
    int today = c.get(Calendar.DAY_OF_WEEK) - 1;

    boolean found = false;
    for (int i = 0; i < this.days.length; i++) {
      if ((this.days[i]) && 
        (i == today)) {
        found = true;
      }
    }

    // When today is not chosen, the time falls back to 00:00.
    if (!found) {
      this.time.setHour(0);
      this.time.setMinute(0);
    }
  }

  public Object clone() {
    // Rebuilds through the main constructor with hour, minute and duration turned back into
    // strings. With an interval set, that constructor takes the time from the current clock again.
    return new WeeklySchedule(this.id, this.name, this.days[0], this.days[1], this.days[2], this.days[3], this.days[4], this.days[5], this.days[6], Integer.toString(this.time.getHour()), Integer.toString(this.time.getMinute()), Integer.toString(this.time.getDurationHours()), getType(), this.interval, isCompressed(), isEnabled());
  }

  public boolean equals(Object o) {
    if (o != null)
      if ((o instanceof WeeklySchedule)) {
        WeeklySchedule ws = (WeeklySchedule)o;
        // Compares id, name, every day, the ScheduleTime values, type, interval, and the
        // compressed and enabled flags.
        return (this.id.equals(ws.getId())) && (this.name.equals(ws.getName())) && (this.days[0] == ws.days[0]) && (this.days[1] == ws.days[1]) && (this.days[2] == ws.days[2]) && (this.days[3] == ws.days[3]) && (this.days[4] == ws.days[4]) && (this.days[5] == ws.days[5]) && (this.days[6] == ws.days[6]) && (this.time.equals(ws.getTime2())) && (getType().equals(ws.getType())) && (this.interval == ws.interval) && (isCompressed() == ws.isCompressed()) && (isEnabled() == ws.isEnabled());
      }

    return false;
  }
}
