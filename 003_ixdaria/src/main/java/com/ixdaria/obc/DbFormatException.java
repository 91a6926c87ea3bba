package com.ixdaria.obc;

/**
 * Standard DB format exception
 */
public class DbFormatException extends DbException {
    /**
     * @param message Error message
     */
    public DbFormatException(String message) {
        // Carries only a message.
        super(message);
    }

    /**
     * @param message Error message
     * @param source  Source of error
     */
    public DbFormatException(String message, Throwable source) {
        // Keeps the underlying failure as the cause.
        super(message, source);
    }
}
