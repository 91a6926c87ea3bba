package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the user's quota is exceeded.
 */
public class UserQuotaExceededException extends Exception
{
    public UserQuotaExceededException()
    {
        super("The user's quota is exceeded.");
    }
}
