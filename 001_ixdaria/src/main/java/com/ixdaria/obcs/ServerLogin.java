package com.ixdaria.obcs;

/**
 * Logs in to the backup server: the same GetProfile request with ACTION_TYPE LOGIN; a profile
 * in the reply is kept as well.
 */
public class ServerLogin extends ProfileLoader
{
    public ServerLogin(AppEnvironment env)
    {
        super(env);
    }

    protected String getActionType()
    {
        return "LOGIN";
    }
}
