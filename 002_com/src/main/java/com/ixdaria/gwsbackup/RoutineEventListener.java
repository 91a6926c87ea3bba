package com.ixdaria.gwsbackup;

/**
 * Told each time the routine job has run.
 */
public interface RoutineEventListener
{
	void onEvent(RoutineEventSource source);
}
