package com.ixdaria.obx.core.restore.file;

/**
 * What a backup recorded of its backup set's source, offered again at restore: the database
 * servers' connections.
 */
public class BackupSetInfo
{
	private ServerConnectionInfo mySQLConnectionInfo;

	private ServerConnectionInfo mariaDBConnectionInfo;

	public ServerConnectionInfo getMySQLConnectionInfo()
	{
		return mySQLConnectionInfo;
	}

	public void setMySQLConnectionInfo(ServerConnectionInfo info)
	{
		this.mySQLConnectionInfo = info;
	}

	public ServerConnectionInfo getMariaDBConnectionInfo()
	{
		return mariaDBConnectionInfo;
	}

	public void setMariaDBConnectionInfo(ServerConnectionInfo info)
	{
		this.mariaDBConnectionInfo = info;
	}
}
