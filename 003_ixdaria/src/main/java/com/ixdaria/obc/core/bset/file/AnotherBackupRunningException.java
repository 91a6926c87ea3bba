/*
 * Unchecked exception that carries either a fixed default message or one supplied by the caller.
 */
package com.ixdaria.obc.core.bset.file;

public class AnotherBackupRunningException extends RuntimeException
{

    public AnotherBackupRunningException()
    {
        super("AnotherBackupRunning Exception");
    }

    public AnotherBackupRunningException(String s)
    {
        super(s);
    }
}
