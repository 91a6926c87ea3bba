/*
 * Represents one day of a month: it computes the day's start-of-day timestamp in a given zone and
 * tags the day with its weekday name, its Weekday or Weekend group and "Day". MonthlyOccurrences
 * uses these tags to find days such as the first Friday.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DayOccurrence
{
   private ArrayList tags;

   private int dayOfMonth;

   private int month;

   private int year;

   /**
    * Epoch milliseconds at 00:00:00.000 of this day in the zone last given to computeDate.
    */
   private long timeMillis;

   private final MonthlyOccurrences occurrences;


   public DayOccurrence(MonthlyOccurrences occurrences, int dayOfMonth, int month, int year, TimeZone zone)
   {
      super();
      this.occurrences = occurrences;
      this.tags = new ArrayList(2);
      this.dayOfMonth = dayOfMonth;
      this.month = month;
      this.year = year;

      // The constructor runs computeDate once, so each new day already carries its tags.
      computeDate(zone);
   }


   // Month is a value 0~11
   public void computeDate(TimeZone zone)
   {
      // Every call appends three more tags, so a second call repeats them; hasTag is unaffected
      // because it only tests presence.
      Calendar cal = Calendar.getInstance(zone);
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month);
      cal.set(Calendar.DATE, dayOfMonth);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      timeMillis = cal.getTime().getTime();

      // Example: a Saturday ends with the tags Weekend, Saturday and Day, in that order.
      switch (cal.get(Calendar.DAY_OF_WEEK))
      {
         case Calendar.SUNDAY:
            addTag("Weekend");
            addTag("Sunday");
            break;

         case Calendar.MONDAY:
            addTag("Weekday");
            addTag("Monday");
            break;

         case Calendar.TUESDAY:
            addTag("Weekday");
            addTag("Tuesday");
            break;

         case Calendar.WEDNESDAY:
            addTag("Weekday");
            addTag("Wednesday");
            break;

         case Calendar.THURSDAY:
            addTag("Weekday");
            addTag("Thursday");
            break;

         case Calendar.FRIDAY:
            addTag("Weekday");
            addTag("Friday");
            break;

         case Calendar.SATURDAY:
            addTag("Weekend");
            addTag("Saturday");
            break;
      }

      addTag("Day");
   }


   public void addTag(String s)
   {
      tags.add(s);
   }


   public boolean hasTag(String tag)
   {
      return tags.contains(tag);
   }


   public int getDayOfMonth()
   {
      return dayOfMonth;
   }
}
