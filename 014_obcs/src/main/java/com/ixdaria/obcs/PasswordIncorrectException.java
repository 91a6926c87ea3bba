package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the password is incorrect.
 */
public class PasswordIncorrectException extends Exception
{
    public PasswordIncorrectException()
    {
        super("The password is incorrect.");
    }

    protected PasswordIncorrectException(String message)
    {
        super(message);
    }
}
