package com.ixdaria.obcs;

import java.io.IOException;

/**
 * A backup set as a database scheduler runs it: its schedules (BackupSet2), the backup server's
 * name passed to the child programs, and the Windows account (domain, user, password) a child
 * may run under.
 */
public class BackupOptions extends BackupSet2
{
	private final String serverName;

	public BackupOptions(AppEnvironment env, String id, String name, String type, String serverName)
	{
		super(env, id, name, type);
		this.serverName = serverName;
	}

	public String getServerName() { return serverName; }

	public String getAppType() { return getType(); }

	public String getLoginName() { return getUser(); }

	public String getLoginPassword() { return getPassword(); }

	public String getHost() { return getDomain(); }

	public String getLotusPath() throws IOException { return getLotusLibraryPath(); }

	/** A set with an account runs its spool child under that account. */
	public boolean isSpoolWithCredentials() { return true; }

	/** A set with an account runs its upload child under that account. */
	public boolean isLaunchWithCredentials() { return true; }
}
