/*
 * Delivers file validation info, error and system info events to at most one listener per fire,
 * chosen by a key built from two prefixes given by the caller and joined with a bar. The listener
 * map and every fire call are guarded by this instance's lock, so the listener runs while the lock
 * is held, and adds or fires from other threads wait. Debug output is switched by the system
 * property com.ixdaria.afc.event.FileValidatorEvent.debug and goes to standard output.
 */
package com.ixdaria.afc.event;

import com.ixdaria.afc.util.DebugUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class FileValidatorEvent extends GeneralEvent
{
	public static final String debugProperty4  = System.getProperty("com.ixdaria.afc.event.FileValidatorEvent.debug");
	public static final boolean debugEnabled4  = "true".equalsIgnoreCase(debugProperty4);
	
	/**
	 * Maps "prefix1|prefix2" to one FileValidatorListener; a later registration under the same key
	 * replaces the earlier one.
	 */
	private HashMap listenerMap = new HashMap();

	public synchronized void addListener(FileValidatorListener listener, String listenerKeyPrefix1, String listenerKeyPrefix2)
	{
		// Keys are plain concatenation, so a null prefix becomes "null" (null and "a" give
		// "null|a"), and prefixes that contain the bar can collide: ("a|b", "c") and ("a", "b|c")
		// both give "a|b|c".
		listenerMap.put(listenerKeyPrefix1 + "|" + listenerKeyPrefix2, listener);
	}

	public synchronized void fireInfoEvent2(Object obj, String listenerKeyPrefix1, String listenerKeyPrefix2) 
	{
		// With debug on, obj must be non-null because its toString is printed; with debug off a
		// null obj is simply carried in the event.
		if(debugEnabled4)
		{
			String pattern = "{0} [FileValidatorEvent.fireInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listenerMap.size()));
			System.out.println(message);
		}
		
		ObjectEvent ESE = new ObjectEvent(this, obj);
		String strKey = listenerKeyPrefix1 + "|" + listenerKeyPrefix2;
		FileValidatorListener listener = (FileValidatorListener)listenerMap.get(strKey);
		// An unknown key is reported on standard output even with debug off, and the event is
		// dropped; no exception reaches the caller.
		if (listener == null)
		{
			String pattern = "{0} [FileValidatorEvent.fireInfoEvent] Incorrect listener key ''{1}''";
			String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
			System.out.println(message);
		}
		else 
		{
			if(debugEnabled4)
			{
				String pattern = "{0} [FileValidatorEvent.fireInfoEvent] Listener=''{1}''";
				String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
				System.out.println(message);				
			}			
			
			// The listener runs under this instance's lock. If it fires again on this same object
			// from the same thread it re-enters, since Java locks are reentrant, while a fire from
			// another thread waits until it returns.
			listener.onInfo(ESE);
		}
	}
	
	public synchronized void fireErrorEvent2(Object obj, String listenerKeyPrefix1, String listenerKeyPrefix2) 
	{
		if(debugEnabled4)
		{
			String pattern = "{0} [FileValidatorEvent.fireErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listenerMap.size()));
			System.out.println(message);
		}
		
		ObjectEvent ESE = new ObjectEvent(this, obj);
		String strKey = listenerKeyPrefix1 + "|" + listenerKeyPrefix2;
		FileValidatorListener listener = (FileValidatorListener)listenerMap.get(strKey);
		if (listener == null)
		{
			String pattern = "{0} [FileValidatorEvent.fireErrorEvent] Incorrect listener key ''{1}''";
			String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
			System.out.println(message);
		}
		else 
		{
			if(debugEnabled4)
			{
				String pattern = "{0} [FileValidatorEvent.fireErrorEvent] Listener=''{1}''";
				String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
				System.out.println(message);				
			}			
			
			// Same lookup as fireInfoEvent2, but the listener found gets onError.
			listener.onError(ESE);
		}
	}

	public synchronized void fireSystemInfoEvent2(Object obj, String listenerKeyPrefix1, String listenerKeyPrefix2) 
	{
		if(debugEnabled4)
		{
			String pattern = "{0} [FileValidatorEvent.fireSystemInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			String message = MessageFormat.format(pattern, new Object[]{DebugUtil.getLogPrefix(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listenerMap.size())});
			System.out.println(message);
		}
		
		ObjectEvent ESE = new ObjectEvent(this, obj);
		String strKey = listenerKeyPrefix1 + "|" + listenerKeyPrefix2;
		FileValidatorListener listener = (FileValidatorListener)listenerMap.get(strKey);
		if (listener == null)
		{
			String pattern = "{0} [FileValidatorEvent.fireSystemInfoEvent] Incorrect listener key ''{1}''";
			String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
			System.out.println(message);
		}
		else 
		{
			if(debugEnabled4)
			{
				String pattern = "{0} [FileValidatorEvent.fireSystemInfoEvent] Listener=''{1}''";
				String message = MessageFormat.format(pattern, DebugUtil.getLogPrefix(), strKey);
				System.out.println(message);				
			}			
			
			listener.onSystemInfo(ESE);
		}
	}
	
	@Override
	public synchronized void removeAllListeners() 
	{
		if(debugEnabled4)
		{
			String pattern = "{0} [FileValidatorEvent.removeAllListeners] TotalListeners=''{2}'' Thread=''{1}''";
			String message = MessageFormat.format(pattern, new Object[]{DebugUtil.getLogPrefix(), Thread.currentThread().getName(), Integer.toString(listenerMap.size())});
			System.out.println(message);
		}
		
		// Drops every key at once; later fires only print the unknown key message until listeners
		// are added again.
		listenerMap.clear();
	}
}
