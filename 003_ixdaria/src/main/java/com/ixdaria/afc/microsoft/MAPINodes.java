package com.ixdaria.afc.microsoft;

import java.util.StringTokenizer;

/**
 * The items of an Exchange mail (MAPI) backup source: mailboxes (users), folders, mails and
 * public folders. A node's path is its place in the backup source, e.g.
 * "Microsoft Exchange Mail (MAPI)\\user\\Inbox".
 */
public class MAPINodes
{
	/** A mailbox, folder or mail of the source tree. */
	public static class MAPINode
	{
		protected String displayName;
		protected String options;
		protected String id;
		protected boolean directory;
		protected String type;

		public MAPINode(String displayName, String options, String id, boolean isDirectory, String type)
		{
			this.displayName = displayName;
			this.options = options;
			this.id = id;
			this.directory = isDirectory;
			this.type = type;
		}

		public String getName()
		{
			return displayName;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public String getOptions()
		{
			return options;
		}

		/** The node's path in the backup source (its id). */
		public String getPath()
		{
			return id;
		}

		public String getID()
		{
			return id;
		}

		public boolean isDirectory()
		{
			return directory;
		}

		public String getType()
		{
			return type;
		}

		public String toString()
		{
			return displayName;
		}
	}

	/** A user's mailbox. */
	public static class MAPIUserNode extends MAPINode
	{
		public MAPIUserNode(String displayName, String options, String id, String type)
		{
			super(displayName, options, id, true, type);
		}
	}

	/** A mail; options carry its received date in milliseconds. */
	public static class MAPIMailNode extends MAPINode
	{
		private final long recDate;

		public MAPIMailNode(String displayName, String options, String id, String type, long recDate)
		{
			super(displayName, options, id, false, type);
			this.recDate = recDate;
		}

		public long getRecDate()
		{
			return recDate;
		}
	}

	/**
	 * A public folder with the server that hosts it and its properties (written as
	 * name=value pairs separated by ';', e.g. "SERVER=EX1;FLAGS=0").
	 */
	public static class PublicFolderNode extends MAPINode
	{
		private String serverName;
		private String entryId;
		private int flags;
		private int count;
		private String properties;

		public PublicFolderNode(String serverName, String path, String type, String entryId, int flags, String displayName,
				int count, String properties)
		{
			super(displayName, properties, path, true, type);
			this.serverName = serverName;
			this.entryId = entryId;
			this.flags = flags;
			this.count = count;
			this.properties = properties;
		}

		public String getServerName()
		{
			return serverName;
		}

		public String getEntryId()
		{
			return entryId;
		}

		public int getFlags()
		{
			return flags;
		}

		public int getCount()
		{
			return count;
		}

		public String getPropertiesString()
		{
			return properties;
		}

		/** Takes the server name and flags from a stored properties string; other pairs are kept. */
		public void parsePropertiesString(String s)
		{
			properties = s;
			if (s == null)
				return;
			for (StringTokenizer st = new StringTokenizer(s, ";"); st.hasMoreTokens();)
			{
				String pair = st.nextToken();
				int eq = pair.indexOf('=');
				if (eq <= 0)
					continue;
				String name = pair.substring(0, eq).trim();
				String value = pair.substring(eq + 1).trim();
				if ("SERVER".equalsIgnoreCase(name))
					serverName = value;
				else if ("FLAGS".equalsIgnoreCase(name))
				{
					try
					{
						flags = Integer.parseInt(value);
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}
	}

	/**
	 * The path shown to the user for a restored item: the set's name, then the path below the
	 * source root; "T" stands for the whole source.
	 */
	public static String getDisplayPath(String path, String setName, MAPIExMessageBackupManager manager)
	{
		String below = "T".equals(path) ? "" : path;
		int cut = below.indexOf('\\');
		if (cut < 0)
			cut = below.indexOf('/');
		below = cut < 0 ? "" : below.substring(cut);
		return setName + below;
	}

	/** The path below the source root, with no set name before it. */
	public static String getDisplayPath(String path)
	{
		return getDisplayPath(path, "", null);
	}

	/** As above, with the subject of the restored mail at the end. */
	public static String getDisplayPath(String path, String subject, String setName, MAPIExMessageBackupManager manager)
	{
		String folder = getDisplayPath(path, setName, manager);
		return subject == null || "".equals(subject) ? folder : folder + "\\" + subject;
	}
}
