package com.ixdaria.obc;

/**
 * Standard DB I/O operation exception
 */
public class DbIoException extends DbException {
    /**
     * @param message Error message
     */
    public DbIoException(String message) {
        // Carries only a message.
        super(message);
    }

    /**
     * @param message Error message
     * @param source  Source of error
     */
    public DbIoException(String message, Throwable source) {
        // Keeps the underlying failure as the cause.
        super(message, source);
    }
}
