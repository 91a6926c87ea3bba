/*
 * Holds a start time of day as hour and minute, plus a run length in whole hours; the weekly
 * schedule code treats a length of -1 as having no end. The fields are mutable, equals compares
 * all three, and clone copies them into a new instance.
 */
package com.ixdaria.obcs;

public class ScheduleTime
{
  private int hour;

  private int minute;

  private int durationHours;

  /**
   * All three fields stay 0 until set, so this is 00:00 with a zero-hour length.
   */
  public ScheduleTime()
  {
  }

  public ScheduleTime(int hour, int minute, int durationHours) {
    this.hour = hour;
    this.minute = minute;
    this.durationHours = durationHours;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getHour() {
    return this.hour;
  }

  public void setMinute(int minute) {
    this.minute = minute;
  }

  public int getMinute() {
    return this.minute;
  }

  public void setDurationHours(int durationHours) {
    this.durationHours = durationHours;
  }

  /** Same as getDurationHours. */
  public int getDuration() {
    return getDurationHours();
  }

  public int getDurationHours() {
    return this.durationHours;
  }

  /**
   * Two times are equal only when hour, minute and duration all match.
   */
  public boolean equals(Object o) {
    if (o != null)
      if ((o instanceof ScheduleTime)) {
        ScheduleTime st = (ScheduleTime)o;
        return (this.hour == st.getHour()) && (this.minute == st.getMinute()) && (this.durationHours == st.getDurationHours());
      }
    return false;
  }

  public Object clone()
  {
    return new ScheduleTime(this.hour, this.minute, this.durationHours);
  }
}
