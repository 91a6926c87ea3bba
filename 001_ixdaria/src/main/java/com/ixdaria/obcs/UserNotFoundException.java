package com.ixdaria.obcs;

/**
 * The backup server no longer knows the user of this setting home.
 */
public class UserNotFoundException extends Exception
{
    public UserNotFoundException(String message)
    {
        super(message);
    }
}
