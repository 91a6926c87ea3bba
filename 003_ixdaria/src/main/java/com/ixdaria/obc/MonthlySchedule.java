/*
 * Monthly schedule entry holding an id, a name, a sequence number, two string selectors
 * (startTime2 and endTime) and a start Time, alongside the inherited type, interval and enabled
 * fields. Its constructors chain from fewer arguments to more, filling in defaults for the missing
 * ones; clone and equals copy and compare all of these fields.
 */
package com.ixdaria.obc;

public class MonthlySchedule extends Schedule
{ 
    /**
     * Holds the same strings as MonthlyOccurrences.DAY_TYPES.
     */
    public final static String DAY_TYPES[] = new String[] 
    {
        "Day", "Weekday", "Weekend", "Sunday", "Monday", "Tuesday", "Wednesday",
        "Thursday", "Friday", "Saturday"
    };

    public final static String ORDINALS[] = new String[] 
    {
        "First", "Second", "Third", "Fourth", "Last"
    };

    private String id;

    private String name;

    private int sequence;

    private String startTime2;

    private String endTime;

    public MonthlySchedule(  )
    {
        // Traced defaults: name "Monthly-Schedule", sequence 1, startTime2 "First", endTime
        // "Friday", hour 8, minute 0, second -1, an empty period and seconds -1.
        this( "Monthly-Schedule", "1", "First", "Friday", "8", "0", "-1", true );
    }

    public MonthlySchedule( String type, String index, String day, String ordinal, String hour, String minute, String second, boolean enabled )
    {
        this( type, index, day, ordinal, hour, minute, second, "", enabled );
    }

    public MonthlySchedule( String type, String index, String day, String ordinal, String hour, String minute, String second, String period, boolean enabled )
    {
        // The id defaults to the current time in milliseconds as a decimal string, so two
        // schedules built in the same millisecond get equal ids.
        this( Long.toString( System.currentTimeMillis() ), type, index, day, ordinal, hour, minute, second, period, enabled );
    }

    public MonthlySchedule( String id, String type, String index, String day, String ordinal, String hour, String minute, String second, String period, boolean enabled )
    {
        this( id, type, index, day, ordinal, hour, minute, second, period, -1, enabled );
    }

    public MonthlySchedule( String id, String type, String index, String day, String ordinal, String hour, String minute, String second, String period, int seconds, boolean enabled )
    {
		// index, hour, minute and second must be decimal integers; otherwise Integer.parseInt
		// throws NumberFormatException.
		super( period, seconds );

        this.id = id;
        this.name = type;
        this.sequence = Integer.parseInt( index );
        // day is stored as startTime2 and ordinal as endTime; getStartTime and getEndTime return
        // them.
        this.startTime2 = day;
        this.endTime = ordinal;
		this.startTime = new Time();
        this.startTime.setHour( Integer.parseInt( hour ) );
        this.startTime.setMinute( Integer.parseInt( minute ) );
        this.startTime.setSecond( Integer.parseInt( second ) );
        setEnabled( enabled );
    }

    public void setTime( Time time )
    {
        this.startTime = time;
    }

    public Time getTime(  )
    {
        return (this.startTime);
    }

    public void setSequence( int sequence )
    {
        this.sequence = sequence;
    }
    
    public int getSequence(  )
    {
        return (sequence);
    }
	
	public void setStartTime( String start )
    {
        this.startTime2 = start;
    }
	
	public String getStartTime(  )
    {
        return (startTime2);
    }
	
	public void setEndTime( String end)
    {
        this.endTime = end;
    }
	
	public String getEndTime(  )
    {
        return (endTime );
    }

    public void setId( String id )
    {
        this.id = id;
    }
    
    public String getId(  )
    {
        return ( id );
    }

    public void setName( String name )
    {
        this.name = name;
    }
    
    public String getName(  )
    {
        return (name);
    }

    public String toString(  )
    {
        return (name);
    }

    public Object clone(  )
    {
        // Starts from the default schedule and then overwrites every field it carries, so the
        // default's generated id is replaced; the start Time is cloned so the copy can change
        // independently.
        MonthlySchedule ms = new MonthlySchedule(  );

		ms.id = this.id;
		ms.name = this.name;
		ms.sequence = this.sequence;
		ms.startTime2 = this.startTime2;
		ms.endTime = this.endTime;
		ms.type = this.type;
		ms.startTime = (Time)this.startTime.clone(  );
		ms.interval = this.interval;
        ms.enabled = this.enabled;

        return (ms);
    }

    public boolean equals( Object object )
    {
        // All compared fields must match, id included, so two schedules with identical settings
        // but different ids are unequal.
        boolean result = object != null && object instanceof MonthlySchedule;

        if ( result )
        {
            MonthlySchedule other = ( MonthlySchedule )object;
            result =
                    this.id.equals( other.getId(  ) ) &&
                    this.name.equals( other.getName(  ) ) &&
                    this.sequence == other.getSequence(  ) &&
                    this.startTime2.equals( other.getStartTime(  ) ) &&
                    this.endTime.equals( other.getEndTime(  ) ) &&
					this.startTime.equals( other.getTime() ) &&
                    this.getType(  ).equals( other.getType(  ) )&& this.interval == other.getInterval() &&
                    this.isEnabled(  ) == other.isEnabled(  );
        }

        return (result);
    }
}
