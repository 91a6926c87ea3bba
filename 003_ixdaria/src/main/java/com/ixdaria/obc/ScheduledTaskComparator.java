package com.ixdaria.obc;

import com.vmware.vim25.mo.ScheduledTask;

import java.util.Comparator;

/**
 * Orders ScheduledTask objects by name with String.compareTo, which is case-sensitive. Other
 * types, or a failure reading a task's info, compare as equal.
 */
class ScheduledTaskComparator
  implements Comparator
{
  /**
   * The argument is not used.
   */
  ScheduledTaskComparator(VCenterScheduledTasks paramVCenterScheduledTasks)
  {
  }

  public int compare(Object paramObject1, Object paramObject2)
  {
    try
    {
      String str1 = "";
      String str2 = "";

      boolean bool = (paramObject1 instanceof ScheduledTask) && ((paramObject2 instanceof ScheduledTask));
      if (!bool) {
        return 0;
      }
      str1 = ((ScheduledTask)paramObject1).getInfo().getName();
      str2 = ((ScheduledTask)paramObject2).getInfo().getName();
      int i = str1.compareTo(str2);
      return i;
    }
    catch (Exception localException)
    {
    }
    return 0;
  }
}
