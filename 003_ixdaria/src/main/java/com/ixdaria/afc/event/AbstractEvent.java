/*
 * Base for event sources that keep listeners in one shared LinkedList and add, remove and clear
 * them while holding a lock on that list. When the system property
 * com.ixdaria.afc.event.AbstractEvent.debug equals "true" in any letter case, each of these calls
 * first prints its thread, the listener and the listener count before the change to standard
 * output.
 */
package com.ixdaria.afc.event;

import com.ixdaria.afc.util.DebugUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.EventListener;
import java.util.LinkedList;

public abstract class AbstractEvent implements EventSource
{
    public static final String debugProperty  = System.getProperty("com.ixdaria.afc.event.AbstractEvent.debug");
    public static final boolean debugEnabled  = "true".equalsIgnoreCase(debugProperty);
    
    protected LinkedList listeners = new LinkedList();

    /**
     * Returns the live list, not a copy; code that walks it should lock on it as the methods here
     * do, or it may see changes made by other threads.
     */
    public Collection getListeners()
    {
        return listeners;
    }
    
    public void addListener( EventListener listener )
    {
        // The count is read outside the lock, so it is only a snapshot. Because toString and
        // hashCode are called on the listener, debug mode needs a non-null listener.
        if(debugEnabled)
        {
            String pattern = "{0} [AbstractEvent.addListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                listener.toString(),
                Integer.toString(listeners.size()),
                Integer.toString(listener.hashCode())
            });
            System.out.println(message);
        }
        synchronized( listeners )
        {
            listeners.add(listener);
        }
    }
    
    public void removeListener( EventListener lis )
    {
        if(debugEnabled)
        {
            String pattern = "{0} [AbstractEvent.removeListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                lis.toString(),
                Integer.toString(listeners.size()),
                Integer.toString(lis.hashCode())
            });
            System.out.println(message);
        }        
        synchronized( listeners )
        {
            listeners.remove(lis);
        }
    }
    
    public void removeAllListeners()
    {
    	if(debugEnabled)
    	{
    		String pattern = "{0} [AbstractEvent.removeAllListeners] TotalListeners=''{2}'' Thread=''{1}''";
    		String message = MessageFormat.format(pattern, new String [] {
          	DebugUtil.getLogPrefix(),
          	Thread.currentThread().getName(),
          	Integer.toString(listeners.size())
    		});
    		System.out.println(message);
    	}
   		synchronized(listeners)
   		{
   			listeners.clear();
   		}
    }
}
