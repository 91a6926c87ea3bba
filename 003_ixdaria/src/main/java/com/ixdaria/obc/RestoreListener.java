package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * The callbacks a RestoreContext hands its events to. Listeners name the same event in
 * different ways, so each event goes to every name it has; a listener overrides the ones it
 * uses. Payloads: a log line is a LogEvent, a log type a String ("info", "warn", "erro"), the
 * current item an ItemInfoEvent, a count a CountEvent, a percentage an Integer, bytes a Long.
 */
public interface RestoreListener
{
	/** A log line: LogEvent. */
	default void onWarning(ObjectEvent e) {}
	default void onLog(ObjectEvent e) {}
	default void logEvent(ObjectEvent e) {}
	default void logNotice(ObjectEvent e) {}
	default void logError(ObjectEvent e) {}
	default void onInfo(ObjectEvent e) {}
	default void onError(ObjectEvent e) {}

	/** The type of the last log line: String. */
	default void onMessage(ObjectEvent e) {}

	/** The current item: ItemInfoEvent. */
	default void onStatusUpdate(ObjectEvent e) {}
	default void onItemInfo(ObjectEvent e) {}

	/** Percentage done: Integer. */
	default void onPercent(ObjectEvent e) {}
	default void onProgress(ObjectEvent e) {}

	/** Items done: CountEvent. */
	default void onItemProgress(ObjectEvent e) {}
	default void onCount(ObjectEvent e) {}

	/** Bytes done: Long. */
	default void onBytes(ObjectEvent e) {}

	default void onStart(ObjectEvent e) {}
	default void onFinish(ObjectEvent e) {}
	default void onFinished(ObjectEvent e) {}

	/** A deleted entry (DeleteEntry or its path). */
	default void onProgressItem(ObjectEvent e) {}
	default void onDeleteProgress(ObjectEvent e) {}

	/** An entry that could not be deleted. */
	default void onDeleteFailed(ObjectEvent e) {}
	default void onDeleteError(ObjectEvent e) {}

	/** A request to the server failed: String. */
	default void onSendError(ObjectEvent e) {}

	/** Search results: ArrayList. */
	default void onResults(ObjectEvent e) {}
	default void onSearchResults(ObjectEvent e) {}
	default void onSearchStopped(ObjectEvent e) {}
}
