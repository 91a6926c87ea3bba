/*
 * BfsException subtype that accepts a message, or a message plus cause, and adds no fields of its
 * own.
 */
package com.ixdaria.obc;

public class BfsIoException extends BfsException
{
        public BfsIoException(String message)
        {
                super(message);
        }

        public BfsIoException(String message, Throwable cause)
        {
                super(message, cause);
        }
}
