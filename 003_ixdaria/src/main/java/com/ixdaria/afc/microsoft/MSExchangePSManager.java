package com.ixdaria.afc.microsoft;

/**
 * What Exchange 2010 and later report through their management shell about the mailbox
 * databases: each database with the servers holding a copy and whether it is mounted here.
 */
public class MSExchangePSManager
{
	/** A mailbox database of a database availability group. */
	public static class MailboxDatabaseNode extends MSExchangeBackupManager.Node
	{
		private final String uploadPath;
		private final String servers;
		private final boolean mounted;

		public MailboxDatabaseNode(String name, String type, String path, String uploadPath, String servers, boolean mounted)
		{
			super(name, type, path);
			this.uploadPath = uploadPath;
			this.servers = servers;
			this.mounted = mounted;
		}

		/** The database's path in the backup source. */
		public String getUploadPath()
		{
			return uploadPath;
		}

		/** The servers holding a copy, separated by spaces. */
		public String getServers()
		{
			return servers;
		}

		public boolean isMounted()
		{
			return mounted;
		}
	}
}
