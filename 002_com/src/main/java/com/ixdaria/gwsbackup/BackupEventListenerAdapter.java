package com.ixdaria.gwsbackup;

/**
 * Empty-default {@link BackupEventListener} implementation.
 *
 * <p>Subclasses override only the callbacks they need.</p>
 *
 * @see BackupEventListener
 */
public abstract class BackupEventListenerAdapter implements BackupEventListener {

    /**
     * Does nothing.
     */
    @Override
    public void onEventStart(BackupEvent<?> event) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void onEventEnd(BackupEvent<?> event) {
    }
}
