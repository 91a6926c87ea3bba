package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the user is locked.
 */
public class UserLockedException extends Exception
{
    public UserLockedException()
    {
        super("The user is locked.");
    }
}
