/*
 * Value object for one run window: id, name, type, start and end in epoch milliseconds, and the
 * interval and enabled flags. The fields are public, and the schedule code fills them through the
 * constructor.
 */
package com.ixdaria.obcs;

public class ScheduledPeriod
{

  /**
   * -1 marks an unset start or end; the weekly schedule also passes an end of -1 for a run that
   * has no duration.
   */
  public ScheduledPeriod() {
    this.id = "";
    this.name = "";
    this.startTime = -1; this.endTime = -1; this.type = "FILE";
    this.hasInterval = false; this.enabled = false;
  }

  public ScheduledPeriod(String id, String name, long startTime, long endTime, String type, boolean hasInterval, boolean enabled) {
    this.id = id;
    this.name = name;
    this.startTime = startTime;
    this.endTime = endTime;
    // A null or empty type becomes FILE, the same default as the field and the no-argument
    // constructor.
    if ((type == null) || ("".equals(type)))
      this.type = "FILE";
    else {
      this.type = type;
    }
    this.hasInterval = hasInterval;
    this.enabled = enabled;
  }

  public String id = "";

  public String name = "";

  public String type = "FILE";

  public long startTime = -1L;

  public long endTime = -1L;

  public boolean hasInterval = false;

  public boolean enabled = false;

  /**
   * The text shows name, id and both times, but not the type or the flags.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("Start Stop ").append('"').append(this.name).append('"');
    buf.append(" ID= ").append(this.id);
    buf.append(" Start Time= ").append(this.startTime);
    buf.append(" End Time= ").append(this.endTime);
    return buf.toString();
  }
}
