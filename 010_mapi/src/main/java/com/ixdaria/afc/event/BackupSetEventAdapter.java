package com.ixdaria.afc.event;

/**
 * A backup set listener that hears the interrupts of a backup (by the user or by the scheduler)
 * in onInterrupted. An interrupt that a listener fires while it handles one is not heard again
 * on that thread, so listeners may pass an interrupt on to other events.
 */
public class BackupSetEventAdapter extends EventListenerAdapter
{
	private final ThreadLocal<Boolean> handling = new ThreadLocal<Boolean>();

	public void onInterrupted(InterruptSource e)
	{
	}

	public void onInterruptedByUser(ObjectEvent event)
	{
		forward(event);
	}

	public void onInterruptedByScheduler(ObjectEvent event)
	{
		forward(event);
	}

	private void forward(ObjectEvent event)
	{
		if (Boolean.TRUE.equals(handling.get()))
			return;
		handling.set(Boolean.TRUE);
		try
		{
			Object src = event.getSource();
			onInterrupted(new InterruptSource(src instanceof EventSource ? (EventSource) src : null, event.getPayload()));
		}
		finally
		{
			handling.remove();
		}
	}
}
