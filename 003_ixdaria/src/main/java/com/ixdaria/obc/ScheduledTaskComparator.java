/*
 * Orders scheduled tasks alphabetically by the name in their info, for sorting a task list.
 */
package com.ixdaria.obc;

import com.vmware.vim25.mo.ScheduledTask;

import java.util.Comparator;

class ScheduledTaskComparator
  implements Comparator
{
  ScheduledTaskComparator(VCenterScheduledTasks tasks)
  {
  }

  public int compare(Object first, Object second)
  {
    try
    {
      String firstName = "";
      String secondName = "";

      // Any non-task argument, or any exception while reading a name, makes the pair compare equal
      // (0).
      if (!((first instanceof ScheduledTask) && ((second instanceof ScheduledTask)))) {
        return 0;
      }
      firstName = ((ScheduledTask)first).getInfo().getName();
      secondName = ((ScheduledTask)second).getInfo().getName();
      return firstName.compareTo(secondName);
    }
    catch (Exception e)
    {
    }
    return 0;
  }
}
