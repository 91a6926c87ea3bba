/*
 * Base for backup schedules. It holds the backup type, an interval in minutes with -1 meaning
 * none, a ScheduleTime, and the enabled and skip-backup flags; subclasses supply the name, the id
 * and the current, next and first run periods. For interval schedules, computeStartOffset rounds
 * the current clock time up to the next interval mark and writes that into the time, so a subclass
 * must create the time before calling it.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class Schedule {

  private String type;

  /**
   * Created by subclasses; computeStartOffset writes hour and minute into it, so it must be
   * non-null before that call.
   */
  protected ScheduleTime time;

  /**
   * Minutes between runs, or -1 for none; below 60 it steps through the hour, and from 60 up it is
   * cut down to whole hours.
   */
  protected int interval;

  /**
   * Set in the constructor as interval != -1, so 0 and any other value count as having an
   * interval.
   */
  protected boolean hasInterval = false;

  public abstract String getName();

  public abstract String getId();

  public abstract ScheduledPeriod getCurrentRun();

  public abstract ScheduledPeriod getNextRun();

  public abstract ScheduledPeriod getFirstRun();

  protected boolean enabled = false;

  public Schedule() {
    this("FILE");
  }

  public Schedule(String type)
  {
    this(type, -1, false);
  }

  /**
   * hasInterval becomes true for every interval except -1.
   */
  public Schedule(String type, int interval, boolean isCompressed) {
    this.type = type;
    this.interval = interval;
    this.hasInterval = (interval != -1);
  }

  public String getType() {
    return this.type;
  }

  public boolean isCompressed() {
    return false;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public int getInterval() {
    return this.interval;
  }

  // The account XML names: BACKUP_TYPE, BACKUP_INTERVAL, ENABLED_SKIP_BACKUP.
  public String getBackupType() {
    return getType();
  }

  public int getBackupInterval() {
    return getInterval();
  }

  /** Whether a run is skipped when the previous backup of the set still runs. */
  protected boolean enabledSkipBackup = false;

  public boolean isEnabledSkipBackup() {
    return this.enabledSkipBackup;
  }

  public ScheduleTime getTime() {
    return this.time;
  }

  // Moves the schedule time to the next interval mark after now and returns its offset within the day.
  protected long computeStartOffset() {
    // Reads only the current hour and minute; seconds play no part in the result.
    Calendar d = Calendar.getInstance();
    int curHour = d.get(Calendar.HOUR_OF_DAY);
    int curMin = d.get(Calendar.MINUTE);

    // Intervals under 60 snap to the next minute mark in the current hour; longer ones snap to the
    // next whole-hour mark counted from midnight.
    if (this.interval < 60) {
      // For a positive interval the last minute mark is at least 60, which is above any minute, so
      // the loop always finds a mark. Example: interval 15 gives marks 15, 30, 45, 60, and at
      // 10:20 the first mark above 20 is 30, so the result is 10:30.
      int nextmin = 0;
      ArrayList minuteMarks = minuteMarks(this.interval);
      for (int i = 0; i < minuteMarks.size(); i++) {
        int x = ((Integer)minuteMarks.get(i)).intValue();
        if (curMin < x) {
          nextmin = x;
          break;
        }
      }

      // A mark of 60 or more rolls over to minute 0 of the next hour, and 23 wraps to 0. With
      // interval 15, 10:50 becomes 11:00.
      if (nextmin >= 60) {
        curHour++;
        if (curHour == 24) {
          curHour = 0;
        }
        nextmin = 0;
      }

      // Offset from midnight in milliseconds; 10:30 gives (600 + 30) * 60000 = 37,800,000.
      long offset = (curHour * 60L + nextmin) * 60L * 1000L;
      this.time.setHour(curHour);
      this.time.setMinute(nextmin);
      return offset;
    }

    // Example: interval 300 gives a step of 5 hours and marks 5, 10, 15, 20, 25; at 21:40 the
    // first mark above 21 is 25.
    int nextHour = 0;
    ArrayList hourMarks = hourMarks(this.interval);
    for (int i = 0; i < hourMarks.size(); i++) {
      int x = ((Integer)hourMarks.get(i)).intValue();
      if (curHour < x) {
        nextHour = x;
        break;
      }
    }

    // A mark at 24 or above wraps into the next day, so in the example mark 25 becomes hour 1.
    if (nextHour >= 24) {
      nextHour -= 24;
    }

    // The minute is set to 0 on this path, so the offset counts whole hours only.
    long offset = 60L * nextHour * 60L * 1000L;
    this.time.setHour(nextHour);
    this.time.setMinute(0);
    return offset;
  }

  /**
   * Multiples of the interval from the interval itself up to the first one at or past 60.
   */
  private ArrayList minuteMarks(int interval) {
    ArrayList marks = new ArrayList();
    for (int x = 0; x < 60;) {
      x += interval;
      marks.add(new Integer(x));
    }

    return marks;
  }

  /**
   * The hour step is interval / 60 with the remainder dropped, so 90 gives hourly marks 1 through
   * 24.
   */
  private ArrayList hourMarks(int interval) {
    ArrayList marks = new ArrayList();
    int interval_hr = interval / 60;
    for (int x = 0; x < 24;) {
      x += interval_hr;
      marks.add(new Integer(x));
    }

    return marks;
  }

  /**
   * The appended first run is computed from the current clock, so the text changes over time.
   */
  public String toString() {
    StringBuffer strbuf = new StringBuffer();
    strbuf.append("Schedule \"").append(getName()).append("\"");
    strbuf.append(" ID= ").append(getId());
    strbuf.append(" BackupInterval= ").append(getInterval());
    strbuf.append(" Backup Type = ").append(getType());
    strbuf.append(getFirstRun());
    return strbuf.toString();
  }
}
