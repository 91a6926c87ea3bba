package com.ixdaria.gwsbackup;

import java.util.EventListener;

/**
 * Listener for the start and end of a {@link BackupEvent}.
 *
 * @see BackupEventListenerAdapter
 */
public interface BackupEventListener extends EventListener {

    /**
     * Invoked when the event starts.
     *
     * @param event the event being fired
     */
    void onEventStart(BackupEvent<?> event);

    /**
     * Invoked when the event ends.
     *
     * @param event the event that has ended
     */
    void onEventEnd(BackupEvent<?> event);
}
