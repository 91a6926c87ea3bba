package com.ixdaria.obcs;

/**
 * A request made on behalf of a user profile; subclasses name their URL with buildCommandUrl.
 */
public abstract class BackupServerRequest extends ServerCommand
{
    public BackupServerRequest(String loginName, String password, AppEnvironment env)
    {
        super(loginName, password, env);
    }

    public abstract String getUrl();

    public String getCommand()
    {
        return getUrl();
    }

    protected String buildCommandUrl(String name)
    {
        return buildCommand(name);
    }
}
