package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the password is incorrect; the account is locked after more failures.
 */
public class PasswordLockWarnException extends PasswordIncorrectException
{
    public PasswordLockWarnException()
    {
        super("The password is incorrect; the account is locked after more failures.");
    }
}
