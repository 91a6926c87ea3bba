package com.ixdaria.afc.microsoft;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs up and restores Exchange Server databases (storage groups, databases, logs; by the
 * backup API or by VSS). The work is done by the product's native Exchange library (Windows
 * only); this class loads it, keeps the session's settings and declares the native calls. On
 * other systems, or without Exchange, {@link #getInstance} fails with the exception the callers
 * report.
 */
public class MSExchangeBackupManager
{
	public static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.microsoft.MSExchangeBackupManager.debug"));

	/** Version of the Exchange server of the last manager made, e.g. "2007". */
	public static String serverVersion = "";

	private static boolean libraryLoaded = false;

	private final MSExchangeBackupEvent event;
	private final String serverName;

	/** What a backup asks of its caller while it runs: selections and where files go. */
	public static abstract class BackupOption
	{
		public abstract boolean doBackup(String selectRoot);

		public abstract boolean doBackup(String component, String group, String database, String exportPath);

		public abstract boolean doTruncateLogs();

		public abstract boolean isInterrupted();

		public abstract String getBackupFilePath(String component, String group, String database, String logPath, String fileName, String suffix);

		public abstract String getBackupFilePath(String component, String group, String logPath, String fileName);

		public abstract String getGUIDFilePath(String component);

		public abstract String getBackupFilePath(String component, String fileName);

		public abstract boolean isComponentSelected(String component);

		public abstract String getWorkingDir(String backupFileName);

		public abstract void addBackupPath(String sourceBackupFile, String fileType);

		public abstract int getBackupType();

		public abstract void skipBackupDatabase(String group, String database);
	}

	/** What a restore asks of its caller while it runs. */
	public static abstract class RestoreOption
	{
		public abstract boolean isInterrupted();

		public abstract boolean isComponentSelected(String component);

		public abstract String getWorkingDir(String restoreFile);

		public abstract void addRestorePath(String restoresFile, String restoreFilePath, String restoreDestPath);

		public abstract String getRestoreXML(String restoreFile);

		public abstract String getRestoreDir(String restoreDir);
	}

	/** An item of the Exchange source tree: server, storage group or database. */
	public static class Node
	{
		protected String name;
		protected String type;
		protected String path;

		public Node(String name, String type, String path)
		{
			this.name = name;
			this.type = type;
			this.path = path;
		}

		public String getName()
		{
			return name;
		}

		public String getType()
		{
			return type;
		}

		public String getPath()
		{
			return path;
		}

		public String toString()
		{
			return name;
		}
	}

	/** A VSS writer component (a database or its logs) with the server hosting it. */
	public static class ComponentNode extends Node
	{
		protected String serverName;

		public ComponentNode(String name, String type, String path, String serverName)
		{
			super(name, type, path);
			this.serverName = serverName;
		}

		public String getServerName()
		{
			return serverName;
		}

		/** The component's path in the backup source. */
		public String getComponentPath()
		{
			return getPath();
		}
	}

	private MSExchangeBackupManager(MSExchangeBackupEvent event, String serverName)
	{
		this.event = event;
		this.serverName = serverName;
	}

	/**
	 * Loads the native library for the installed Exchange version and opens it for the server.
	 */
	public static MSExchangeBackupManager getInstance(MSExchangeBackupEvent event, String serverName) throws MSExchangeExpt
	{
		String version = MAPIExMessageBackupManager.getVersion();
		if (version == null || "".equals(version))
			throw new MSExchangeExpt.ExchangeNotInstalled("Microsoft Exchange Server cannot be found on this computer!");
		loadLibrary();
		serverVersion = getExchangeDisplayName(version);
		MSExchangeBackupManager manager = new MSExchangeBackupManager(event, serverName);
		manager.init(serverName);
		return manager;
	}

	private static synchronized void loadLibrary() throws MSExchangeExpt
	{
		if (libraryLoaded)
			return;
		String libName = "64".equals(System.getProperty("sun.arch.data.model")) ? "MSExchange64" : "MSExchange";
		try
		{
			System.loadLibrary(libName);
			libraryLoaded = true;
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new MSExchangeExpt.ExchangeFailLoadNativeDll(libName + ": " + e.getMessage());
		}
		catch (SecurityException e)
		{
			throw new MSExchangeExpt.UnableToLoadLibrary(libName + ": " + e.getMessage());
		}
	}

	/**
	 * The major version in a version text: "14.0" gives 14; a product year gives the version it
	 * names ("2007" gives 8, "2010" gives 14, "2013" and later 15).
	 */
	private static int major(String version)
	{
		if (version == null)
			return 0;
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < version.length(); i++)
		{
			char c = version.charAt(i);
			if (Character.isDigit(c))
				digits.append(c);
			else if (digits.length() > 0)
				break;
		}
		if (digits.length() == 0)
			return 0;
		int n = Integer.parseInt(digits.length() > 6 ? digits.substring(0, 6) : digits.toString());
		if (n >= 2013)
			return 15;
		if (n >= 2010)
			return 14;
		if (n >= 2007)
			return 8;
		if (n >= 2000)
			return 6;
		return n;
	}

	/** Exchange 2010 and later keep databases in database availability groups. */
	public static boolean isDAGVersion(String version)
	{
		return major(version) >= 14;
	}

	/** Exchange 2010 and later, and any backup type that names VSS, are backed up through VSS. */
	public static boolean isExchangeVSSType(String versionOrType)
	{
		return versionOrType != null && (versionOrType.toUpperCase().contains("VSS") || isDAGVersion(versionOrType));
	}

	/** The product year of a version, e.g. "Exchange Server 2010" for "14.0". */
	public static String getExchangeDisplayName(String version)
	{
		switch (major(version))
		{
			case 15:
				return "Exchange Server 2013";
			case 14:
				return "Exchange Server 2010";
			case 8:
				return "Exchange Server 2007";
			case 6:
				return "Exchange Server 2003";
			default:
				return "Exchange Server";
		}
	}

	/** The installed product, e.g. "Exchange Server 2010". */
	public static String getProductName() throws MSExchangeExpt.ExchangeNotInstalled
	{
		return getExchangeDisplayName(getFullVersion());
	}

	/** The installed version, e.g. "14.0". */
	public static String getFullVersion() throws MSExchangeExpt.ExchangeNotInstalled
	{
		String version = MAPIExMessageBackupManager.getVersion();
		if (version == null || "".equals(version))
			throw new MSExchangeExpt.ExchangeNotInstalled("Microsoft Exchange Server cannot be found on this computer!");
		return version;
	}

	private static String nameOf(String path)
	{
		if (path == null)
			return "";
		int cut = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
		return path.substring(cut + 1).toLowerCase();
	}

	public static boolean isEDBFile(String path)
	{
		return nameOf(path).endsWith(".edb");
	}

	public static boolean isSTMFile(String path)
	{
		return nameOf(path).endsWith(".stm");
	}

	public static boolean isCHKFile(String path)
	{
		return nameOf(path).endsWith(".chk");
	}

	public static boolean isLogFile(String path)
	{
		return nameOf(path).endsWith(".log");
	}

	/** The log being written, e.g. "E00tmp.log". */
	public static boolean isTmpLogFile(String path)
	{
		return nameOf(path).matches("e[0-9a-f]{2}tmp\\.log");
	}

	public static boolean isGUIDFile(String path)
	{
		return nameOf(path).endsWith(".guid");
	}

	/** The VSS backup components document saved with a VSS backup. */
	public static boolean isComponentXMLFile(String path)
	{
		return "components.xml".equals(nameOf(path));
	}

	/** The VSS writer metadata saved with a VSS backup. */
	public static boolean isWriterXMLFile(String path)
	{
		return "writers.xml".equals(nameOf(path));
	}

	/** A backed-up file or tree node that is a database (not a log or a setting file). */
	public static boolean isDatabaseType(String extType)
	{
		return "DATABASE".equalsIgnoreCase(extType) || "EDB".equalsIgnoreCase(extType) || "STM".equalsIgnoreCase(extType)
				|| (extType != null && extType.endsWith("DATABASE_TYPE"));
	}

	/** Name of the source root of a storage-group (pre-DAG) server. */
	public static final String ROOT_NAME = "Microsoft Exchange Server";

	/**
	 * The tree type of a path of the Exchange source. Before DAG versions a path runs
	 * "Microsoft Exchange Server\SERVER\STORAGE GROUP\DATABASE"; from DAG versions on, databases
	 * sit at the root. Anything else gives "".
	 */
	public static String getUploadType(String version, String path, boolean ignoreCase)
	{
		if (path == null || "".equals(path))
			return "";
		String[] parts = path.replace('/', '\\').split("\\\\");
		if (isDAGVersion(version))
			return parts.length == 1 ? "MAILBOX_DATABASE_TYPE" : "";
		if (ignoreCase ? !ROOT_NAME.equalsIgnoreCase(parts[0]) : !ROOT_NAME.equals(parts[0]))
			return "";
		switch (parts.length)
		{
			case 1:
				return "ROOT_TYPE";
			case 2:
				return "SERVER_TYPE";
			case 3:
				return "STORAGE_GROUP_TYPE";
			case 4:
				return "DATABASE_TYPE";
			default:
				return "";
		}
	}

	/** A folder of a backup that holds a database's files. */
	public static boolean isDatabaseDir(String version, String path, boolean ignoreCase)
	{
		return isDatabaseType(getUploadType(version, path, ignoreCase));
	}

	/** A folder of a backup that holds transaction logs: the storage group's, or a DAG database's own. */
	public static boolean isLogDir(String version, String path, boolean ignoreCase)
	{
		return isDAGVersion(version) ? isDatabaseDir(version, path, ignoreCase) : "STORAGE_GROUP_TYPE".equals(getUploadType(version, path, ignoreCase));
	}

	/**
	 * A folder of a VSS backup that holds components.xml and writers.xml: the root, or each
	 * database of a DAG version.
	 */
	public static boolean isVSSConfigXMLDir(String version, String path, boolean ignoreCase)
	{
		if (!isExchangeVSSType(version))
			return false;
		return isDAGVersion(version) ? isDatabaseDir(version, path, ignoreCase) : "".equals(path);
	}

	public MSExchangeBackupEvent getEvent()
	{
		return event;
	}

	public String getServerName()
	{
		return serverName;
	}

	public boolean isDAGType()
	{
		return isDAGVersion(MAPIExMessageBackupManager.getVersion());
	}

	/* ---- the native Exchange library ---- */

	private native void init(String serverName) throws MSExchangeExpt;

	/** The children (Node) of a path below the source root. */
	public native ArrayList list(String path) throws MSExchangeExpt.PowerShellRemoteException;

	public native String getRootName();

	public native String getSelectionPath(String path);

	public native void backupDatabase(BackupOption option) throws MSExchangeExpt;

	public native void backupLog(BackupOption option) throws MSExchangeExpt;

	public native void restore(String path, String target, RestoreOption option) throws MSExchangeExpt;

	public native void suspendDatabase(String database) throws MSExchangeExpt;

	public native void resumeDatabase(String database) throws MSExchangeExpt;

	public native void startShadowCopy(BackupOption option) throws MSExchangeExpt;

	public native void endShadowCopy(boolean success);

	public native HashMap getBackupComponentList();

	public native void saveComponentXML(String path);

	public native void saveWriterXML(String path);

	public native void getFileList(String path, BackupOption option) throws MSExchangeExpt;

	public native String ShadowPathToVolume(String path);

	public native String getComponentServerName(String component);

	public native ArrayList getActiveDatabase();

	public native ArrayList getNonActiveDatabase();

	public native ArrayList getUnknownStatusDatabase();

	public native ArrayList getActivePublicFolderDatabases();

	public native ArrayList getNonActivePublicFolderDatabases();
}
