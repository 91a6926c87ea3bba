package com.ixdaria.afc.event;

/**
 * An interrupt of a backup: its text (e.g. SCHEDULER) is the reason.
 */
public class InterruptSource extends ObjectEvent
{
	public InterruptSource(EventSource source, Object reason)
	{
		super(source, reason);
	}
}
