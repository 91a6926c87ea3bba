package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared state of the client's backup sets: the client's settings, the Hyper-V items chosen for
 * backup and the cluster server this machine stands for (none are chosen in this build).
 */
public class BackupSetHelper
{
	private static AppConfig context;
	private static final Set<String> selectedIds = new HashSet<>();
	private static String[] currentServer = null;

	/** A mailbox listed by a mail backup: its (decoded) name and the name shown in the log. */
	private String name;
	private String displayName;

	public BackupSetHelper()
	{
	}

	public BackupSetHelper(String name, String displayName)
	{
		this.name = name;
		this.displayName = displayName;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public static synchronized void init(AppConfig appConfig)
	{
		context = appConfig;
	}

	public static synchronized AppConfig getContext()
	{
		return context;
	}

	/**
	 * Reloads the client's settings for the running job named by its running status (directory);
	 * a failure is tried twice more, one second apart, and the last one is thrown.
	 */
	public void loadProfileWithRetry(String directory) throws Exception
	{
		AppConfig c = getContext();
		if (c == null)
			return;
		for (int i = 0; ; i++)
		{
			try
			{
				c.reload();
				return;
			}
			catch (Exception e)
			{
				if (i >= 2)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** Readies a set on its first use: it gets the client's settings and its volume mapping. */
	public static void prepareBackupSet(BackupSet backupSet)
	{
		AppConfig c = getContext();
		if (c != null)
			backupSet.setAppConfig(c);
		if (backupSet.needsVolumeMapping())
			backupSet.loadVolumeMapping();
	}

	/** The version of the Exchange server on this machine; "" where there is none. */
	public static String getExchangeVersion()
	{
		return "";
	}

	/** The index of the hypervisor type of that name; -1 when none has it. */
	public static int indexOf(HypervisorType[] types, String name)
	{
		for (int i = 0; types != null && i < types.length; i++)
		{
			if (types[i].getName().equals(name))
				return i;
		}
		return -1;
	}

	public static synchronized boolean isSelected(String id)
	{
		return selectedIds.contains(id);
	}

	/** The cluster server (name and node) this machine backs up for; null when none was set. */
	public static synchronized String[] getCurrentServer()
	{
		return currentServer;
	}
}
