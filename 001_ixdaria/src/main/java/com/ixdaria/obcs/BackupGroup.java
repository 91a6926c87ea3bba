/*
 * Holds a labelled group of items together with a timestamp and an enabled flag, and supports a
 * deep clone and field-by-field equality. The no-argument constructor stamps the current clock, an
 * empty label, a disabled state and a fresh empty list. Cloning copies each item through
 * ScheduleOptions.clone, so every item in the list must be a ScheduleOptions.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

public class BackupGroup
{
    private long    time;
    private String  label;
    private boolean enabled;
    /**
     * Raw list; getItems hands out this same instance, so changes a caller makes to it show up in
     * the group.
     */
    private ArrayList items;
    
    public BackupGroup()
    {
        this(System.currentTimeMillis(), "", false, new ArrayList());
    }
    
    public BackupGroup(long time, String label, boolean enabled, ArrayList items)
    {
        this.time    = time; 
        this.label   = label;
        this.enabled = enabled;
        this.items   = items;
    }
    
    public void setTime(long time)
    {
        this.time = time;
    }
    
    public long getTime()
    {
        return time;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void addItem(Object item)
    {
        items.add(item);
    }
    
    public ArrayList getItems()
    {
        return items;
    }
    
    public Object clone()
    {
        // Builds the copy around a new list so that items added to the clone never land in this
        // group's list.
        BackupGroup group = new BackupGroup(time, label, enabled, new ArrayList());
        
        for(int i = 0; i < items.size(); i++)
            group.addItem(((ScheduleOptions)items.get(i)).clone());
        
        return group;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof BackupGroup))
            return false;
        
        BackupGroup group = (BackupGroup)obj;
        
        // Items are compared with ArrayList.equals, which needs the same elements, in the same
        // order, each equal by its own equals.
        return (time == group.getTime())                 &&
                label.equals(group.getLabel())           &&
                enabled == group.isEnabled()             &&
                items.equals(group.getItems());
    }
}
