package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the backup server is stopped.
 */
public class ServerStoppedException extends Exception
{
    public ServerStoppedException()
    {
        super("The backup server is stopped.");
    }
}
