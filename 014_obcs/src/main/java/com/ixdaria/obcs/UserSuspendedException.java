package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the user is suspended.
 */
public class UserSuspendedException extends Exception
{
    public UserSuspendedException()
    {
        super("The user is suspended.");
    }
}
