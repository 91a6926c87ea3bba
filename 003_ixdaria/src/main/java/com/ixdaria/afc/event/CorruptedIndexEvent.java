/*
 * Broadcasts corrupted index notices: fireCorruptedIndexEvent wraps the given object in an
 * ObjectEvent whose source is this instance and calls onCorruptedIndex on each registered listener
 * in the order they were added. Registration, removal and firing override the inherited listener
 * methods. Debug lines are switched by the system property
 * com.ixdaria.afc.event.CorruptedIndexEvent.debug and printed to standard output before each
 * change or fire.
 */
package com.ixdaria.afc.event;

import com.ixdaria.afc.util.DebugUtil;

import java.text.MessageFormat;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps its own list, corruptedIndexListeners. Every method that touches it is synchronized on
 * this instance.
 */
public class CorruptedIndexEvent extends GeneralEvent implements EventSource 
{
    public static final String debugProperty3  = System.getProperty("com.ixdaria.afc.event.CorruptedIndexEvent.debug");
    public static final boolean debugEnabled3  = "true".equalsIgnoreCase(debugProperty3);
    
    private LinkedList corruptedIndexListeners = new LinkedList();

    // Fire the corrupted index event to all subscribers
    public synchronized void fireCorruptedIndexEvent(Object obj) 
    {
        // With debug on, obj must be non-null because its toString is printed; with debug off a
        // null payload is simply passed along.
        if(debugEnabled3)
        {
            String pattern = "{0} [CorruptedIndexEvent.fireCorruptedIndexEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                obj.toString(),
                Integer.toString(corruptedIndexListeners.size())
            });
            System.out.println(message);
        }
    	
        // One ObjectEvent is shared by every listener in this call, so all of them see the same
        // payload object.
        ObjectEvent ESE = new ObjectEvent(this, obj);
        // Listeners run while this lock is held. The loop walks a copy of the list, so a listener
        // that adds or removes a listener on this same source does not disturb it. A listener
        // that throws stops delivery to the rest.
        for (Iterator i = new LinkedList(corruptedIndexListeners).iterator(); i.hasNext();) 
        {
            CorruptedIndexListener listener = (CorruptedIndexListener) i.next();
            // Every added listener must be a CorruptedIndexListener: addListener takes any
            // EventListener, and a listener of another type fails with ClassCastException only
            // here, when an event is fired.
            listener.onCorruptedIndex(ESE);
        }
    }

    @Override
    public synchronized void addListener(EventListener lis) 
    {
        if(debugEnabled3)
        {
            String pattern = "{0} [CorruptedIndexEvent.addListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                lis.toString(),
                Integer.toString(corruptedIndexListeners.size()),
                Integer.toString(lis.hashCode())
            });
            System.out.println(message);
        }
    	
        // Duplicates are kept, so a listener added twice is called twice on each fire.
        corruptedIndexListeners.add(lis);
    }

    @Override
    public synchronized void removeListener(EventListener lis) 
    {
        if(debugEnabled3)
        {
            String pattern = "{0} [CorruptedIndexEvent.removeListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                lis.toString(),
                Integer.toString(corruptedIndexListeners.size()),
                Integer.toString(lis.hashCode())
            });
            System.out.println(message);
        }
    	
        // LinkedList.remove drops only the first equal entry, so a listener added twice needs two
        // removals; removing one that was never added does nothing.
        corruptedIndexListeners.remove(lis);
    }

    @Override
    public synchronized void removeAllListeners() 
    {
        if(debugEnabled3)
        {
            String pattern = "{0} [CorruptedIndexEvent.removeAllListeners] TotalListeners=''{2}'' Thread=''{1}''";
            String message = MessageFormat.format(pattern, new String[]{
                DebugUtil.getLogPrefix(),
                Thread.currentThread().getName(),
                Integer.toString(corruptedIndexListeners.size())
            });
            System.out.println(message);
        }
    	
        corruptedIndexListeners.clear();
    }
}
