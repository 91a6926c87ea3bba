package com.ixdaria.obx.core.backup.office365;

import com.ixdaria.afc.cloud.exchange.ExchangeOnlineConnector;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

import java.util.ArrayList;
import java.util.List;

/**
 * A Microsoft 365 tenant as a restore goes to it: its users, read again on refresh. The path
 * checks are those of {@link Office365PathUtil}.
 */
public class Office365BackupMgr
{
	private final Office365ExchangeOnlineDestination destination;

	private List<String> users = new ArrayList<String>();

	public Office365BackupMgr(Office365ExchangeOnlineDestination destination)
	{
		this.destination = destination;
	}

	public static boolean isUserPath(String path)
	{
		return Office365PathUtil.isUserPath(path);
	}

	public static boolean isGroupPath(String path)
	{
		return Office365PathUtil.isGroupPath(path);
	}

	public static boolean isPublicFolderPath(String path)
	{
		return Office365PathUtil.isPublicFolderPath(path);
	}

	/** Reads the tenant's users again. */
	public void refresh()
	{
		users = new ExchangeOnlineConnector(destination).listMailboxes();
	}

	/** The tenant's users as last read. */
	public List<String> getUsers()
	{
		return users;
	}
}
