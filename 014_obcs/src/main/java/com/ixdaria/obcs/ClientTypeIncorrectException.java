package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the account is not for this kind of client.
 */
public class ClientTypeIncorrectException extends Exception
{
    public ClientTypeIncorrectException()
    {
        super("The account is not for this kind of client.");
    }
}
