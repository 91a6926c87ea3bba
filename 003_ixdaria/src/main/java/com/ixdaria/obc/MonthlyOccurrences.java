/*
 * Builds one tagged DayOccurrence for each day of a month. It answers queries such as the second
 * weekend day or the last Friday by filtering the days by tag and then picking one by ordinal
 * position.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;

import java.util.ArrayList;
import java.util.TimeZone;

public class MonthlyOccurrences
{
   public final static String DAY_TYPES[] = new String[] { "Day", "Weekday", "Weekend", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
                                                           "Friday", "Saturday" };

   public final static String ORDINALS[] = new String[] { "First", "Second", "Third", "Fourth", "Last" };

   private int month;

   private int year;

   private DayOccurrence occurrences[];


   public MonthlyOccurrences(int month, int year, TimeZone zone)
   {
      super();
      this.month = month;
      this.year = year;

      buildOccurrences(zone);
   }


   public void buildOccurrences(TimeZone zone)
   {
      // month is kept 0-based for Calendar, so one is added to it for the day count.
      int days = DebugUtil.getDaysInMonth(month + 1, year);
      occurrences = new DayOccurrence[days];

      for (int i = 0; i < days; i++)
      {
         DayOccurrence day = new DayOccurrence(this, i + 1, month, year, zone);
         occurrences[i] = day;
      }
   }


   public DayOccurrence getOccurrence(String type, String ordinal)
   {
      // Matching days are collected in date order and then picked by ordinal. An unknown ordinal,
      // or fewer matches than the ordinal needs, yields null. Example: if day 1 is a Sunday,
      // "Weekend" matches days 1, 7, 8 and so on, so "Second" returns day 7 and "Last" returns the
      // final match.
      ArrayList occ = new ArrayList(4);

      for (int i = 0; occurrences != null && i < occurrences.length; i++)
      {
         DayOccurrence day = occurrences[i];

         if (day.hasTag(type))
         {
            occ.add(day);
         }
      }

      DayOccurrence rtn = null;

      if (ORDINALS[0].equals(ordinal) && occ.size() >= 1)
      {
         rtn = (DayOccurrence)occ.get(0);
      }
      else if (ORDINALS[1].equals(ordinal) && occ.size() >= 2)
      {
         rtn = (DayOccurrence)occ.get(1);
      }
      else if (ORDINALS[2].equals(ordinal) && occ.size() >= 3)
      {
         rtn = (DayOccurrence)occ.get(2);
      }
      else if (ORDINALS[3].equals(ordinal) && occ.size() >= 4)
      {
         rtn = (DayOccurrence)occ.get(3);
      }
      else if (ORDINALS[4].equals(ordinal) && occ.size() >= 1)
      {
         rtn = (DayOccurrence)occ.get(occ.size() - 1);
      }

      return rtn;
   }


   public DayOccurrence getLastOccurrence()
   {
      return (occurrences[occurrences.length - 1]);
   }

}
