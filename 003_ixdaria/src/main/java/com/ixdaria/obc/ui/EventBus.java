package com.ixdaria.obc.ui;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.afc.util.LibraryUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.NativeFileSystem;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.EventBroadcaster;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ConfigFile;
import com.ixdaria.obc.core.AppConfig;

import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The one application-wide object of the client user interface: the event hub that windows listen
 * on, the product name and images, and the native helpers (Windows only; null elsewhere).
 */
public class EventBus
{
	private static final EventBus instance = new EventBus();

	/**
	 * Second event: the language changed. Fourth event: the main view must be laid out again.
	 */
	public static final EventBroadcaster event = new EventBroadcaster();

	/**
	 * Set when the LAN Manager authentication level was changed in this session; a restart is
	 * offered on exit.
	 */
	public static boolean lmCompatibilityChanged = false;

	private static WindowsUtil windowsUtil = null;
	private static NativeFileSystem nativeFileSystem = null;
	private static LibraryUtil libraryUtil = null;
	private static WindowsUtil logonUser = null;
	private static DriveUtil driveUtil = null;

	protected EventBus()
	{
	}

	public static EventBus getInstance()
	{
		return instance;
	}

	private static AppConfig getConfig()
	{
		return ObcUiContext.getContext();
	}

	public static String getProductName()
	{
		AppConfig config = getConfig();
		ConfigFile sys = (config == null ? null : config.getSysConfig());
		String name = (sys == null ? null : sys.getProductName());
		return (name == null ? "" : name);
	}

	public static Icon getAboutImage()
	{
		return ImageCache.getImageIcon("about.png");
	}

	public static Icon getLogoIcon()
	{
		return ImageCache.getImageIcon("logo.png");
	}

	public static Image getAppIconImage()
	{
		ImageIcon icon = ImageCache.getImageIcon("app_icon.png");
		return (icon == null ? null : icon.getImage());
	}

	/**
	 * Date and time pattern of the lists, 24-hour when the system config asks for it.
	 */
	public static String getDateTimeFormat()
	{
		AppConfig config = getConfig();
		boolean hourInDay = true;
		try
		{
			hourInDay = config == null || config.getSysConfig().isHourInDay();
		}
		catch (Exception e)
		{
			// a missing key keeps the 24-hour clock
		}
		return (hourInDay ? getDatePattern() + " HH:mm" : getDatePattern() + " hh:mm a");
	}

	public static String getDatePattern()
	{
		return "yyyy/MM/dd";
	}

	/**
	 * Folder where downloaded adverts are kept, under the user setting home.
	 */
	public static File getAdCacheDir()
	{
		AppConfig config = getConfig();
		File dir = new File(config == null ? new File(System.getProperty("java.io.tmpdir")) : config.getWorkDir(), "ad");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Removes the downloaded adverts.
	 */
	public static void cleanUpOnExit()
	{
		File[] files = getAdCacheDir().listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
			files[i].delete();
	}

	public static synchronized WindowsUtil getWindowsUtil()
	{
		if (Platform.isWindows && windowsUtil == null)
			windowsUtil = new WindowsUtil();
		return windowsUtil;
	}

	public static synchronized NativeFileSystem getNativeFileSystem()
	{
		if (Platform.isWindows && nativeFileSystem == null)
			nativeFileSystem = new NativeFileSystem();
		return nativeFileSystem;
	}

	public static synchronized LibraryUtil getLibraryUtil()
	{
		if (Platform.isWindows && libraryUtil == null)
			libraryUtil = new LibraryUtil();
		return libraryUtil;
	}

	public static synchronized WindowsUtil getLogonUser()
	{
		if (Platform.isWindows && logonUser == null)
			logonUser = new WindowsUtil();
		return logonUser;
	}

	public static synchronized DriveUtil getDriveUtil()
	{
		if (Platform.isWindows && driveUtil == null)
			driveUtil = new DriveUtil();
		return driveUtil;
	}

	/**
	 * The MAPI session of the given mail profile (Windows only).
	 */
	public static MAPIExMessageBackupManager getMapiAccount(String profile)
	{
		if (!Platform.isWindows)
			return null;
		return new MAPIExMessageBackupManager(profile);
	}
}
