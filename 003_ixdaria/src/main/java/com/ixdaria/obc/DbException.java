package com.ixdaria.obc;

/**
 * Standard DB operation exception
 */
public class DbException extends SystemException {
    /**
     * @param message Error message
     */
    public DbException(String message) {
        // Carries only a message.
        super(message);
    }

    /**
     * @param message Error message
     * @param source  Source of error
     */
    public DbException(String message, Throwable source) {
        // Keeps the underlying failure as the cause.
        super(message, source);
    }
}
