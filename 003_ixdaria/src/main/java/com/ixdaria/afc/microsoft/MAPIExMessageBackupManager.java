package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.FileInfoUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.BlockDB;

import java.util.ArrayList;

/**
 * Backs up and restores Exchange mailboxes mail by mail through MAPI. The work is done by the
 * native MAPI wrapper library of the product (Windows only); this class loads it, keeps the
 * session's settings and declares the native calls. On other systems, or without Exchange's MAPI
 * subsystem, {@link #getInstance} fails with the exception the callers report.
 */
public class MAPIExMessageBackupManager
{
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.microsoft.MAPIExMessageBackupManager.debug"));

	/** Registry values of the installed Exchange version, newest first. */
	private static final String[] VERSION_KEYS = {
			"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\ExchangeServer\\v15\\Setup\\MsiProductMajor",
			"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\ExchangeServer\\v14\\Setup\\MsiProductMajor",
			"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\MsiProductMajor" };

	private static boolean libraryLoaded = false;

	private final String domainName;
	private final String userName;
	private final String serverName;
	private GeneralEvent event;
	private volatile boolean interrupted = false;

	private MAPIExMessageBackupManager(String domainName, String userName, String serverName, GeneralEvent event)
	{
		this.domainName = domainName;
		this.userName = userName;
		this.serverName = serverName;
		this.event = event;
	}

	/** The manager of one MAPI mail profile (the window's Exchange mail sets); no session is opened yet. */
	public MAPIExMessageBackupManager(String profileName)
	{
		this("", profileName, "", null);
	}

	/**
	 * Loads the MAPI wrapper of the installed Exchange version and opens a session for the user
	 * on the server.
	 */
	public static MAPIExMessageBackupManager getInstance(String domainName, String userName, String serverName, GeneralEvent event)
			throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
			MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.ExchangeVersionNotSupportExpt, MSExchangeExpt.UnableToLoadLibrary
	{
		String version = getVersion();
		if (version == null || "".equals(version))
			throw new MSExchangeExpt.ExchangeNotInstalled("Microsoft Exchange Server cannot be found on this computer!");
		if (!isSupportedVersion(version))
			throw new MSExchangeExpt.ExchangeVersionNotSupportExpt(version);
		loadLibrary();
		MAPIExMessageBackupManager manager = new MAPIExMessageBackupManager(domainName, userName, serverName, event);
		manager.openSession(domainName, userName, serverName);
		return manager;
	}

	private static synchronized void loadLibrary() throws MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.UnableToLoadLibrary
	{
		if (libraryLoaded)
			return;
		String libName = "64".equals(System.getProperty("sun.arch.data.model")) ? "MAPIWrapper64" : "MAPIWrapper";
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

	/** The installed Exchange version, e.g. "15.0"; "" when none is installed (always off Windows). */
	public static String getVersion()
	{
		if (!WindowsUtil.available)
			return "";
		WindowsUtil registry = new WindowsUtil();
		for (int i = 0; i < VERSION_KEYS.length; i++)
		{
			String major = registry.getRegistryString(VERSION_KEYS[i]);
			if (major != null && !"".equals(major))
			{
				try
				{
					return Integer.decode(major.trim()) + ".0";
				}
				catch (NumberFormatException e)
				{
					return major.trim();
				}
			}
		}
		return "";
	}

	private static int major(String version)
	{
		if (version == null)
			return 0;
		int dot = version.indexOf('.');
		try
		{
			return Integer.parseInt((dot < 0 ? version : version.substring(0, dot)).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static boolean isSupportedVersion(String version)
	{
		int m = major(version);
		return m >= 8 && m <= 15;
	}

	/** Exchange 2010 (14) and later keep mailbox databases in database availability groups. */
	public static boolean isDAGVersion(String version)
	{
		return major(version) >= 14;
	}

	/** Whether a path of the source lies in the public folders ("...\Public Folders\..."). */
	public static boolean isPublicFolder(String path, boolean isDir)
	{
		if (path == null)
			return false;
		String p = path.replace('/', '\\');
		return p.contains("\\Public Folders\\") || p.endsWith("\\Public Folders") && isDir;
	}

	public boolean isDAGType()
	{
		return isDAGVersion(getVersion());
	}

	/**
	 * What a listing asks of its caller for each item it meets: whether the backup takes it, and
	 * whether this run is a scheduled one.
	 */
	public abstract class BackupSetting
	{
		public abstract boolean isRelated(String identity);

		public abstract boolean isRunSchedule(String identity);
	}

	/** Whether the named mailbox database is an active copy on this server. */
	public boolean isActiveDatabase(String name)
	{
		return hasDatabase(getActiveDatabases(), name);
	}

	/** Whether a path of the source lies in a mailbox database of the DAG (its first name is one). */
	public boolean isDatabasePath(String path)
	{
		String root = FileInfoUtil.getRootName(path);
		return hasDatabase(getActiveDatabases(), root) || hasDatabase(getNonActiveDatabases(), root) || hasDatabase(getUnknownStatusDatabases(), root);
	}

	private static boolean hasDatabase(ArrayList databases, String name)
	{
		for (int i = 0; databases != null && i < databases.size(); i++)
		{
			MSExchangePSManager.MailboxDatabaseNode node = (MSExchangePSManager.MailboxDatabaseNode) databases.get(i);
			if (node.getName().equalsIgnoreCase(name) || node.getUploadPath().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public String getExchangeServerName()
	{
		return serverName;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setEvent(GeneralEvent event)
	{
		this.event = event;
	}

	public GeneralEvent getEvent()
	{
		return event;
	}

	public void setInterrupt(boolean interrupted)
	{
		this.interrupted = interrupted;
	}

	public boolean isInterrupted()
	{
		return interrupted;
	}

	/* ---- the native MAPI wrapper ---- */

	private native void openSession(String domainName, String userName, String serverName) throws MSExMessageExpt;

	public native void releaseSession();

	public native void initMapi();

	public native void uninitMapi();

	/** The children (MAPINodes.MAPINode) of a path of the source. */
	public native ArrayList list(String path) throws MSExMessageExpt;

	/** Every mailbox (MAPINodes.MAPIUserNode) of the server. */
	public native ArrayList getAllUsers();

	/** Reads the mail properties of an item into it; FileNotFoundException when the item is gone. */
	public native void loadMailProperties(com.ixdaria.obc.BackupFile3 item) throws java.io.FileNotFoundException;

	/** Lists the items under a path that the setting takes into the block database of a backup. */
	public native void listBDB(String path, BlockDB blockDB, BackupSetting setting) throws MSExMessageExpt;

	public native ArrayList getActiveDatabases();

	public native ArrayList getNonActiveDatabases();

	public native ArrayList getUnknownStatusDatabases();

	public native void loadAllPublicFolders();

	public native ArrayList getActivePublicFolder();

	public native ArrayList getNonActivePublicFolder();

	public native boolean isPublicFolderNotActive(String path);

	/** The folder in the store that a backed-up folder path of this type restores to, as the library maps it. */
	public native String getRestorePath(String path, String extType);

	/** Creates the folders of a restore path (of the given node type) that are not there yet. */
	public native void mkdirs(String path, String extType);

	/** Forgets the folder mapping of the finished restore. */
	public native void clearRestoreMap();

	/** Saves one mail of a store as a message file in the folder; returns the file's path. */
	public native String saveToMessage(String messageStore, String entryId, String folder, String fileName) throws MSExMessageExpt;

	public native boolean isFolderExist(String path) throws MSExMessageExpt;

	public native boolean isMessageExist(String folder, String mailId) throws MSExMessageExpt;

	/** Puts a message file back into the mail folder with its sender, recipients and permission. */
	public native void restoreMessage(String folder, String fileName, String from, String to, String permission) throws MSExMessageExpt;

	public native void createPublicFolder(MAPINodes.PublicFolderNode folder) throws MSExMessageExpt;

	public native void setPublicFolderSecurityDescriptor(MAPINodes.PublicFolderNode folder) throws MSExMessageExpt;
}
