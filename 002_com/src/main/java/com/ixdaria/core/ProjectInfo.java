package com.ixdaria.core;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CbsSetting;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.obs.IObsManager;
import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.afc.cloud.obs.PollerConnection;
import com.ixdaria.afc.cloud.obs.ServerConnection;
import com.ixdaria.cloudbacko.core.CloudBackoContext;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.cloudbacko.util.license.LicenseManager;
import com.ixdaria.gwsbackup.EventLogInfo;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobManager;
import com.ixdaria.obx.cxp.cloud.ServerSettings;
import com.ixdaria.obx.cxp.cpf.PolicyList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One setting home of an installation: where a user's profile, logs and backup-set folders are
 * kept, and the services that work on them (backup server connection, policies, licence).
 * <p>
 * Layout: the installation's data home is APP_HOME; its <code>home.txt</code> lists the setting
 * homes, one per line. A setting home keeps the profile in <code>config/profile.json</code>,
 * logs in <code>log/</code> and one folder per backup set (named by its ID) for the job's
 * <code>running</code>, <code>stop</code> and <code>diagnostic</code> flag files.
 */
public class ProjectInfo
{
	public static final String CONFIG_FILE = "home.txt";

	public static final String PROFILE_FILE = "config" + File.separator + "profile.json";

	private static final CloudBackoContext appContext = new CloudBackoContext();

	private final File appHome;

	private final File settingHome;

	private final boolean clientMode;

	private final boolean serverManaged;

	private final boolean pullerClient;

	private final boolean service;

	private UserProfile userProfile = null;

	private IObsManager obsManager = null;

	private final EventLogger eventLogger = new EventLogger();

	private final PolicyList policyList = new PolicyList();

	/**
	 * @param sAppHome      APP_HOME of the installation
	 * @param sSettingHome  the setting home of the user
	 * @param bClientMode   runs inside a client program (routine jobs, CDP migration)
	 * @param bServerManaged the profile is managed by the backup server (policies, poller)
	 * @param bPullerClient the server pulls jobs from this client
	 * @param bService      used by the scheduler service
	 */
	public ProjectInfo(String sAppHome, String sSettingHome, boolean bClientMode, boolean bServerManaged, boolean bPullerClient, boolean bService)
	{
		this.appHome = new File(sAppHome);
		this.settingHome = new File(sSettingHome);
		this.clientMode = bClientMode;
		this.serverManaged = bServerManaged;
		this.pullerClient = bPullerClient;
		this.service = bService;
	}

	/**
	 * A setting home as a service that reads it (e.g. the Mobile Backup Server) sees it.
	 */
	public ProjectInfo(String sAppHome, String sSettingHome)
	{
		this(sAppHome, sSettingHome, false, false, false, true);
	}

	public static CloudBackoContext getAppContext()
	{
		return appContext;
	}

	/**
	 * The folder that keeps the installation's own data (home.txt, scheduler.db, logs).
	 */
	public static File getDataHome(File fAppHome)
	{
		return fAppHome;
	}

	/**
	 * The file that lists the setting homes.
	 */
	public static File getConfigFile(File fDataHome)
	{
		return new File(fDataHome, CONFIG_FILE);
	}

	/**
	 * The setting homes listed in the installation's home.txt; empty when there is none.
	 */
	public static List<String> listSettingHomes(File fAppHome) throws IOException
	{
		List<String> list = new ArrayList<String>();
		File f = getConfigFile(getDataHome(fAppHome));
		if (!f.exists())
		{
			return list;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			line = line.trim();
			if (!line.isEmpty())
			{
				list.add(line);
			}
		}
		return list;
	}

	public File getAppHome()
	{
		return appHome;
	}

	public File getHomeDir()
	{
		return settingHome;
	}

	public File getProfileHome()
	{
		return settingHome;
	}

	public File getUserSettingsHome()
	{
		return settingHome;
	}

	public File getLocation()
	{
		return settingHome;
	}

	public File getProfileFile()
	{
		return new File(settingHome, PROFILE_FILE);
	}

	/**
	 * The folder of a backup set, which holds its job's flag files.
	 */
	public File getBSetFolder(String sBackupSetID)
	{
		return new File(settingHome, sBackupSetID == null ? "" : sBackupSetID);
	}

	/**
	 * A file that a restore drill needs before it runs (kept under the setting home).
	 */
	public File getPrerequisiteFile(String sPrerequisite)
	{
		return new File(new File(settingHome, "restoredrill"), sPrerequisite);
	}

	/** The backup log of this program. */
	public com.ixdaria.obc.core.BackupLogger getLogger()
	{
		return com.ixdaria.obc.core.BackupLogger.instance;
	}

	/**
	 * Checks that the program may read all files (macOS "Full Disk Access"); throws when a
	 * protected folder of the user cannot be listed.
	 */
	public void checkFullDiskAccess() throws java.io.IOException
	{
		if (com.ixdaria.afc.SystemInfo.IS_MAC)
		{
			File f = new File(System.getProperty("user.home"), "Library/Safari");
			if (f.exists() && f.list() == null)
			{
				throw new java.io.IOException("No full disk access");
			}
		}
	}

	/**
	 * Stores a changed backup set of the user profile in the profile file. The flags tell which
	 * parts of the set changed; the local profile is written whole.
	 */
	public synchronized void updateBackupSet(String sBackupSetID, boolean bGeneral, boolean bSchedule, boolean bFilter, boolean bRetention, boolean bSource, boolean bDestination, boolean bEncryption, boolean bApplication, boolean bNotification, boolean bOthers) throws com.ixdaria.cloudbacko.core.profile.ProfileException
	{
		UserProfile up = getUserProfile();
		if (up.getBackupSet(sBackupSetID) != null)
		{
			up.write(getProfileFile());
		}
	}

	/**
	 * The user profile; an empty profile (no name) when the setting home has none.
	 */
	public synchronized UserProfile getUserProfile()
	{
		if (userProfile == null)
		{
			reloadUserProfile(null, true, false);
		}
		return userProfile;
	}

	/**
	 * Reads the profile again from its file.
	 *
	 * @param oListener   notified of the reload (not used by local profiles)
	 * @param bForce      read even if the file has not changed
	 * @param bFromServer also fetch it from the backup server (the caller does this through
	 *                    ProfileLoader, which writes the file first)
	 */
	public synchronized void reloadUserProfile(Object oListener, boolean bForce, boolean bFromServer)
	{
		File f = getProfileFile();
		if (!bForce && userProfile != null && userProfile.getFile() != null && f.lastModified() == lastLoaded)
		{
			return;
		}
		UserProfile up;
		try
		{
			up = f.exists() ? UserProfile.read(f) : new UserProfile();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read profile " + f.getAbsolutePath(), e);
		}
		lastLoaded = f.lastModified();
		up.setProjectInfo(this);
		userProfile = up;
	}

	private long lastLoaded = 0;

	/**
	 * The folder where the jobs of a backup set keep their flag files (running, stop).
	 */
	public File getBackupSetIpcHome(String sBackupSetID)
	{
		return new File(new File(new File(settingHome, "ipc"), "BackupSet"), sBackupSetID);
	}

	/**
	 * The locale of the user's language.
	 */
	public java.util.Locale getLocale()
	{
		String lang = getLanguage();
		return lang == null || lang.isEmpty() ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(lang.replace('_', '-'));
	}

	/**
	 * The language of the user's messages (e.g. "en").
	 */
	public String getLanguage()
	{
		return getUserProfile().getLanguage();
	}

	public String getProfileName()
	{
		UserProfile up = getUserProfile();
		return up.getName() + "@" + settingHome.getAbsolutePath();
	}

	public String getDescription()
	{
		return "ProjectInfo[home=" + settingHome.getAbsolutePath() + ", user=" + getUserProfile().getName() + "]";
	}

	/**
	 * A profile that belongs to a backup server account (it names a server).
	 */
	public boolean isRemoteProfile()
	{
		ServerSettings s = getUserProfile().getServerSettings();
		return s != null && s.getHost() != null && !s.getHost().isEmpty();
	}

	public boolean isClientMode()
	{
		return clientMode;
	}

	public boolean isServerManaged()
	{
		return serverManaged;
	}

	public boolean isPullerClient()
	{
		return pullerClient;
	}

	public boolean isService()
	{
		return service;
	}

	public boolean isTrial()
	{
		return getUserProfile().isTrial();
	}

	/**
	 * Uses this backup server client from now on (e.g. the one a signed-in client opened).
	 */
	public void setObsManager(IObsManager obsManager)
	{
		this.obsManager = obsManager;
	}

	/**
	 * Whether the client has the user's login (name and password).
	 */
	public boolean isLoggedIn()
	{
		UserProfile up = getUserProfile();
		return !up.getName().isEmpty() && !up.getPassword().isEmpty();
	}

	/**
	 * The paths of the backup server's services (system properties
	 * <code>com.ixdaria.obs.rootPath</code> and <code>com.ixdaria.obs.subPath</code>).
	 */
	public static ServerContext getServerContext()
	{
		return new ServerContext(System.getProperty("com.ixdaria.obs.rootPath", ""), System.getProperty("com.ixdaria.obs.subPath", ""));
	}

	/**
	 * The product this installation is (<code>product</code> in its product.properties).
	 */
	public boolean isCbkGoProduct()
	{
		java.util.Properties p = new java.util.Properties();
		com.ixdaria.ani.util.PropertiesLoader.load(p, new File(appHome, "product.properties"));
		return "CbkGo".equalsIgnoreCase(p.getProperty("product"));
	}

	public IObsManager getObsManager()
	{
		if (obsManager != null)
		{
			return obsManager;
		}
		ServerSettings s = getUserProfile().getServerSettings();
		if (s == null)
		{
			return new ObsServerManager(new CbsSetting("", -1, false, null), getSoftwareVersion());
		}
		return new ObsServerManager(new CbsSetting(s.getHost(), s.getPort(), s.isSSLEnabled(), null), getSoftwareVersion());
	}

	public boolean hasServerConnection()
	{
		return serverManaged && isRemoteProfile();
	}

	/**
	 * The poller connection to the backup server of a server-managed profile.
	 */
	public ServerConnection getServerConnection() throws CloudException
	{
		if (!hasServerConnection())
		{
			throw new CloudException("No server connection for " + settingHome.getAbsolutePath());
		}
		UserProfile up = getUserProfile();
		ServerSettings s = up.getServerSettings();
		return new PollerConnection(s.getHost(), s.getPort(), s.isSSLEnabled(), up.getName(), up.getPassword());
	}

	public PolicyList getPolicyList()
	{
		return policyList;
	}

	public SoftwareVersion getSoftwareVersion()
	{
		return SoftwareVersion.of(appHome);
	}

	public SoftwareVersion getVersionInfo()
	{
		return getSoftwareVersion();
	}

	public String getApplicationName()
	{
		return "cbs";
	}

	public String getEventSource()
	{
		return getApplicationName() + "@" + settingHome.getName();
	}

	public EventLogger getEventLogger()
	{
		return eventLogger;
	}

	/**
	 * How often (ms) the routine job of a client runs.
	 */
	public long getRoutineJobSettings()
	{
		return 60 * 1000L;
	}

	/**
	 * Whether the routine job also records the user's activity.
	 */
	public boolean getActivitySettings()
	{
		return clientMode;
	}

	/**
	 * The restore drill manager the routine job hands due drills to; none outside client mode.
	 */
	public RestoreDrillJobManager getRestoreDrillContext(RestoreDrillJobManager manager)
	{
		return clientMode ? manager : null;
	}

	/**
	 * The credentials of network shares (share path to "user:password"), from
	 * <code>config/netshare.properties</code> of the setting home.
	 */
	public java.util.Properties getNetShareSettings()
	{
		java.util.Properties p = new java.util.Properties();
		com.ixdaria.ani.util.PropertiesLoader.load(p, new File(new File(settingHome, "config"), "netshare.properties"));
		return p;
	}

	public LicenseManager getLicenseManager()
	{
		return new LicenseManager(getUserProfile());
	}

	public void close()
	{
		synchronized (this)
		{
			userProfile = null;
		}
	}

	/**
	 * Where the backup server's services live under its /obs/ path.
	 */
	public static class ServerContext
	{
		private final String rootPath;

		private final String subPath;

		public ServerContext(String rootPath, String subPath)
		{
			this.rootPath = rootPath;
			this.subPath = subPath;
		}

		public String getRootPath()
		{
			return rootPath;
		}

		public String getSubPath()
		{
			return subPath;
		}
	}

	/**
	 * Writes backup events to the system event log when the profile asks for it.
	 */
	public static class EventLogger
	{
		private volatile EventLogInfo settings = null;

		public void setSettings(EventLogInfo settings)
		{
			this.settings = settings;
		}

		public EventLogInfo getSettings()
		{
			return settings;
		}
	}
}
