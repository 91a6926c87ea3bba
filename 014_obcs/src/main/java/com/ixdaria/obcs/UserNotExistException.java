package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the user does not exist.
 */
public class UserNotExistException extends Exception
{
    public UserNotExistException()
    {
        super("The user does not exist.");
    }
}
