package com.ixdaria.obcs;

/**
 * A login refused by the backup server: the user's add-on modules exceed their quota.
 */
public class AddOnModulesQuotaExceededException extends Exception
{
    public AddOnModulesQuotaExceededException()
    {
        super("The user's add-on modules exceed their quota.");
    }
}
