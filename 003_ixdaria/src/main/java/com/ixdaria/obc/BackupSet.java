/*
 * Holds one backup set's settings and answers what a backup run and the source explorers ask of
 * it. Selection lives in two path lists, selectedPaths and excludedPaths, plus file filters:
 * getListStatus consults the filters, then the longest selected or excluded ancestor decides
 * inclusion, and isPartial flags paths with a listed descendant. toggleSelection routes by the
 * type string to handlers that edit those two lists, expanding a node into children taken from
 * disk or from an application manager. Upload streams come from openInputStream, wrapped by the
 * CryptoSettings that getCrypto builds lazily and setCompression clears. copyTo and equals each
 * walk their own field list.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.GlobalFilterPolicy;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.SQLServerMgr;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.VolumeUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * Represents a backup set.
 * 
 */
public class BackupSet implements ByteSerializable
{
	// when set, the crypto algorithm and compression are cleared
	public final static boolean usePlainFileInputStream = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.profile.BackupSet.usePlainFileInputStream"));

	// when set, VMware streams are passed through the staging spooler
	public final static boolean spoolStagingFile = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.profile.BackupSet.VMware.spoolStagingFile"));

	/**
	 * Shared by every instance because it is static: getCdpExcludeFilters fills it once, on the
	 * first call made by a set whose sysUtil is non-null, and later calls from any set reuse the
	 * same filters.
	 */
	private static ArrayList cdpExcludeFilters = new ArrayList(64);

	/**
	 * Comes from appConfig.getSharedFolders() in both constructors and is null when appConfig is
	 * null; a null value turns off the CDP exclude filters and the page-file exclusion in
	 * getListStatus.
	 */
	private WindowsUtil sysUtil = null;

	/**
	 * One generator for all sets; its next int is spliced into checksum and delta temp-file names,
	 * so repeated calls for one source path give different names.
	 */
	private final static Random random = new Random();

	/**
	 * Keys the set everywhere: the ipc, delta and local-copy folders, the crypto entry in the user
	 * config and the enforcement policy lookup. isTemporary treats null or empty as not yet
	 * assigned.
	 */
	private String id;

	private String name;

	/**
	 * Default 256l * 1024 = 262144 bytes; getMaxBlockSize reports it as the largest block sent in
	 * one request.
	 */
	private long bufferSize;

	/**
	 * Only "Y" counts as enabled in isEnabledFlagSet; setEnabledFlag writes "Y" or "N", but the
	 * full constructor stores whatever string it is given.
	 */
	private String enabledFlag = "Y";

	/**
	 * Source paths the user ticked, as plain strings; getSelectedPaths strips empty and null
	 * entries in place on every read.
	 */
	private ArrayList selectedPaths;

	/**
	 * Paths ticked out below a selected ancestor; an excluded entry beats a selected one only when
	 * it is the longer, deeper of the two, see markExcluded.
	 */
	private ArrayList excludedPaths;

	/**
	 * The four schedule lists are independent; isScheduled needs at least one of them non-empty,
	 * and copyTo clones each element.
	 */
	private ArrayList dailySchedules;

	private ArrayList weeklySchedules;

	private ArrayList monthlySchedules;

	private ArrayList customSchedules;

	/**
	 * Cache filled by getCrypto through applyCrypto; null means the next getCrypto rebuilds it,
	 * which setCompression forces by clearing it.
	 */
	private CryptoSettings crypto = null;

	/**
	 * FileFilter2 elements; their top dirs also feed getNormalizedPaths and containsVolumeRoot,
	 * and getListStatus asks them before the path lists are consulted.
	 */
	private ArrayList fileFilters;

	private Retention retention;

	private FastBackup fastBackup;

	private ArrayList sharings;

	private ArrayList preCommands;

	private ArrayList postCommands;

	private ProcessOptions processOptions;

	private IntegrityCheckOption integrityCheck;

	private ArrayList ipRanges;

	private ExtraLocalBackup localBackup;

	/**
	 * Exact type string that picks the toggleSelection handler, the openInputStream branch and
	 * several type-specific rules; "" by default, which falls to the file-system handler.
	 */
	private String type = "";

	private String groupName = "";

	private String user = "";

	private String password = "";

	private String workDir = "";

	private String sid = "";

	private String host = "";
	// port of a database set's server (MySQL, Oracle); "" for the default
	private String port = "";

	private String connectString = "";

	/**
	 * Default 60; setServerName replaces it with the catalog's timeout whenever a catalog is
	 * loaded.
	 */
	private int timeout = 60;

	/**
	 * Unlike enabledFlag, isStateFlagOn treats every value other than "N" as on, so "" or null
	 * still counts as runnable.
	 */
	private String stateFlag = "Y";

	private String dataPath = "";

	private boolean forced = false;

	private String rootDir = "";

	private String targetDir = "";

	private String sourceDir = "";

	private boolean checkEnabled = true;

	private boolean verifyFlag = false;

	private boolean dedupFlag = true;

	/**
	 * 25 * 1024 * 1024 = 26214400.
	 */
	private long sizeLimit = 25 * 1024 * 1024;

	private int threadLimit = -1;

	private int batchSize = 100;

	private int pageSize = 50;

	/**
	 * Derived, not configured: the full constructor sets it by matching hostPattern against this
	 * computer's name.
	 */
	private boolean hostLocal = false;

	private String clientPattern = "";

	private boolean adFlag = false;

	/**
	 * Derived from clientPattern the same way hostLocal is derived from hostPattern.
	 */
	private boolean clientLocal = false;

	private int queueSize = 0;

	private int waitSeconds = 0;

	private int keepDays = 7;

	private boolean verifyBlocks = false;

	private long startTime;

	private long endTime;

	private boolean allowIncremental = true;

	private MonthlyDeltaSettings monthlyDelta;

	private WeeklyDeltaSettings weeklyDelta;

	/**
	 * getDay returns it when non-empty and "D" otherwise.
	 */
	private String dayOverride;

	/**
	 * Filled lazily by getListStatus, for the types whose paths are rebased through
	 * LotusBackupManager, with the manager's data directory minus any trailing separator; once set
	 * it is reused for the life of the object.
	 */
	private String lotusDataDir = null;

	/**
	 * The run counters and times below are plain holders: neither equals nor copyTo looks at them.
	 */
	private int pendingCount = 0;

	private long lastRunTime = 0;

	private long lastSuccessTime = 0;

	private int failureCount = 0;

	private long lastStartTime = 0;

	private long lastEndTime = 0;

	/**
	 * Comma-separated host names, or "*", which the full constructor turns into this computer's
	 * name; matchesServerPattern and isAllServers read it through matchesHost.
	 */
	private String serverPattern = "";

	/**
	 * Derived from serverPattern in the full constructor; isAllServers and needsVolumeMapping
	 * depend on it.
	 */
	private boolean serverLocal = false;

	private boolean checkFlag = true;

	private PathEntry pathEntry = null;

	private String hostPattern = "";

	private boolean linkFlag = false;

	/**
	 * CDP options: the checksum flag that turns CDP on, the filter name read as the CDP host
	 * pattern, the volume mode and the include and exclude lists; many BackupSet accessors only
	 * forward to it.
	 */
	private BackupOptions3 backupOptions;

	/**
	 * Derived by updateCdpRun from backupOptions; setRunCdpHere may override it, but only for file
	 * sets.
	 */
	private boolean runCdpHere = false;

	/**
	 * Set once by markUsed; nothing in this class clears it.
	 */
	private boolean usedFlag = false;

	private EncryptionSettings encryption = null;

	protected AppConfig appConfig;

	private String serverName = "";

	private boolean syncFlag = true;

	/**
	 * The compression the set's crypto takes when appConfig passes its checkToken test and
	 * appConfig.isObm() holds; other clients ignore it.
	 */
	private String compression = "GzipDefaultCompression";

	/**
	 * Read for the current day of month and week; setTimeZone changes it only for cluster-type
	 * sets, so other sets stay on the JVM default zone.
	 */
	private TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Names joined to each volume root by isPagefileOf; a root of C:\ gives C:\Pagefile.sys.
	 */
	private static final Object[] pagefileNames = new Object[] { "Pagefile.sys" };

	/**
	 * Builds an empty set with defaults: empty lists, fresh option objects and an id that is the
	 * current time in milliseconds written as a decimal string.
	 */
	public BackupSet(AppConfig appConfig)
	{
		this.appConfig = appConfig;
		// appConfig may be null here; then sysUtil stays null and the CDP filters and page-file
		// rule are off, but methods that reach appConfig directly, such as getWorkDir with an
		// empty work dir, require it.
		sysUtil = appConfig != null ? appConfig.getSharedFolders() : null;

		id = Long.toString(System.currentTimeMillis());
		name = "";
		// 256l * 1024 = 262144 bytes per buffer.
		bufferSize = 256l * 1024;
		selectedPaths = new ArrayList();
		excludedPaths = new ArrayList();
		dailySchedules = new ArrayList();
		weeklySchedules = new ArrayList();
		monthlySchedules = new ArrayList();
		customSchedules = new ArrayList();
		fileFilters = new ArrayList();
		retention = new Retention();
		fastBackup = new FastBackup();
		sharings = new ArrayList();
		preCommands = new ArrayList();
		postCommands = new ArrayList();
		processOptions = new ProcessOptions();
		integrityCheck = new IntegrityCheckOption();
		ipRanges = new ArrayList();

		// ExtraLocalBackup is the only option object given appConfig at construction.
		localBackup = new ExtraLocalBackup(appConfig);

		dataPath = "";

		weeklyDelta = new WeeklyDeltaSettings();

		monthlyDelta = new MonthlyDeltaSettings();

		dayOverride = "";

		backupOptions = new BackupOptions3();
		pathEntry = new PathEntry();
		encryption = new EncryptionSettings();
	} // End public BackupSet(AppConfig appConfig)

	/**
	 * Rebuilds a set from stored values. Lists and option objects are kept by reference, so later
	 * changes made through the caller's references show in this set. The local flags are derived
	 * from the patterns rather than passed in.
	 */
	public BackupSet(AppConfig appConfig, String id, String name, long bufferSize, String enabledFlag, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList dailySchedules, ArrayList weeklySchedules, ArrayList monthlySchedules, ArrayList customSchedules, ArrayList fileFilters, Retention retention, FastBackup fastBackup, ArrayList sharings, ArrayList preCommands, ArrayList postCommands, ProcessOptions processOptions, IntegrityCheckOption integrityCheck, ArrayList ipRanges, String type, String user, String password, String workDir, String sid, String host, String connectString, int timeout, String stateFlag, ExtraLocalBackup localBackup, String dataPath, boolean forced, String rootDir, String targetDir, String sourceDir, boolean checkEnabled, long sizeLimit
			, int threadLimit
			, int batchSize
			, int pageSize
			, boolean dedupFlag
			, String hostPattern
			, String clientPattern
			, int queueSize
			, int waitSeconds
			, int keepDays
			, boolean verifyBlocks
			, long startTime
			, long endTime
			, String groupName
			, boolean allowIncremental
			, WeeklyDeltaSettings weeklyDelta
			, MonthlyDeltaSettings monthlyDelta
			, String dayOverride
			, String serverPattern
			, boolean checkFlag
			, PathEntry pathEntry
			, BackupOptions3 backupOptions
			, boolean verify
			, EncryptionSettings encryption
			, String compression
	)
	{
		this.appConfig = appConfig;
		sysUtil = appConfig != null ? appConfig.getSharedFolders() : null;

		this.id = id;
		this.name = name;
		this.bufferSize = bufferSize;
		this.enabledFlag = enabledFlag;
		this.selectedPaths = selectedPaths;
		this.excludedPaths = excludedPaths;
		this.dailySchedules = dailySchedules;
		this.weeklySchedules = weeklySchedules;
		this.monthlySchedules = monthlySchedules;
		this.customSchedules = customSchedules;
		this.fileFilters = fileFilters;
		this.retention = retention;
		this.fastBackup = fastBackup;
		this.sharings = sharings;
		this.preCommands = preCommands;
		this.postCommands = postCommands;
		this.processOptions = processOptions;
		this.integrityCheck = integrityCheck;
		this.ipRanges = ipRanges;
		this.type = type;
		this.user = user;
		this.password = password;
		this.workDir = workDir;
		this.sid = sid;
		this.host = host;
		this.connectString = connectString;
		this.timeout = timeout;
		this.stateFlag = stateFlag;
		this.localBackup = localBackup;
		this.dataPath = dataPath;
		this.forced = forced;
		this.rootDir = rootDir;
		this.targetDir = targetDir;
		this.sourceDir = sourceDir;
		this.checkEnabled = checkEnabled;

		this.sizeLimit = sizeLimit;
		this.threadLimit = threadLimit;

		this.verifyFlag = verify;

		this.batchSize = batchSize;
		this.pageSize = pageSize;

		this.dedupFlag = dedupFlag;

		// A pattern of "*" is replaced by this computer's name, so the set is pinned to this host
		// and the matching local flag comes out true.
		if ("*".equals(hostPattern))
		{
			this.hostPattern = Platform.getHostName();
		}
		else
		{
			this.hostPattern = hostPattern;
		}
		hostLocal = matchesLocalHost(this.hostPattern);

		if ("*".equals(clientPattern))
		{
			this.clientPattern = Platform.getHostName();
		}
		else
		{
			this.clientPattern = clientPattern;
		}
		clientLocal = matchesLocalHost(this.clientPattern);

		this.queueSize = queueSize;
		this.waitSeconds = waitSeconds;

		this.keepDays = keepDays;
		this.verifyBlocks = verifyBlocks;
		this.startTime = startTime;
		this.endTime = endTime;
		this.groupName = groupName;
		this.allowIncremental = allowIncremental;

		this.weeklyDelta = weeklyDelta;
		this.monthlyDelta = monthlyDelta;
		this.dayOverride = dayOverride;

		if ("*".equals(serverPattern))
		{
			this.serverPattern = Platform.getHostName();
		}
		else
		{
			this.serverPattern = serverPattern;
		}
		serverLocal = matchesLocalHost(this.serverPattern);

		this.checkFlag = checkFlag;

		this.pathEntry = pathEntry;

		this.backupOptions = backupOptions;
		// Must follow the assignment of this.backupOptions: updateCdpRun reads the CDP host from
		// the field, not from its argument.
		this.updateCdpRun(backupOptions);

		this.verifyFlag = verify;

		this.encryption = encryption;
		// setCompression ignores null, so a null argument keeps the field default; a non-null one
		// also clears the crypto cache, which is still null at this point.
		this.setCompression(compression);
	} // End public BackupSet(AppConfig appConfig, String id, String name, ...)

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getCompression()
	{
		return this.compression;
	}

	/**
	 * Stores a non-null name and drops the cached crypto so the next getCrypto applies the new
	 * compression; null is ignored and leaves both as they are.
	 */
	public void setCompression(String compression)
	{
		if (compression != null)
		{
			this.compression = compression;
			this.crypto = null;
		}
	}

	/**
	 * Applies the crypto settings; when save is true they are also written to the user config.
	 */
	private void applyCrypto(CryptoSettings crypto, boolean save)
	{
		// A null argument throws at once, naming the calling thread, before anything is saved or
		// cached.
		if (crypto == null)
		{
			String message = new StringBuffer().append("[BackupSet.setCrypto] Error, crypto is being set to null by thread '").append(Thread.currentThread().getName()).append("'").toString();

			throw new RuntimeException(message);
		}

		// Saving needs appConfig and its user config; the settings are stored under this set's id
		// and written to disk before the compression rule below edits the object.
		if (save)
		{
			// save to the new encryption technique in conf.user
			ServerInfo userConfig = appConfig.getUserConfig();
			if (userConfig == null)
			{
				throw new RuntimeException("[BackupSet.setCrypto] userConfig is null, encryption setting cannot be saved.");
			}

			// set to conf.user
			userConfig.setCrypto(getId(), crypto);

			// save to disk
			userConfig.save();
		}

		// Compression is decided here, not by the caller: when appConfig passes checkToken, the
		// plain-stream system property blanks both algorithm and compression, an isObm() client
		// takes the set's own compression and any other client takes best-speed gzip; otherwise
		// default gzip is used.
		if (appConfig != null && appConfig.checkToken("6.8"))
		{
			if (BackupSet.usePlainFileInputStream)
			{
				crypto.setAlgorithm("");
				crypto.setCompression("");
			}
			else if (appConfig.isObm()) // if client is obm, use the compression setting of this backup set
			{
				crypto.setCompression(getCompression());
			}
			else // if client is obc, directly set to best speed
			{
				crypto.setCompression("GzipBestSpeedCompression");
			}
		}
		else
		{
			crypto.setCompression("GzipDefaultCompression");
		}

		// The passed object itself is edited and then cached, so the caller's reference sees the
		// compression change too.
		this.crypto = crypto;
	}

	/**
	 * To set CryptoSetting for this backup set with isEnforced() checking
	 */
	public void setCrypto(CryptoSettings crypto)
	{
		// Enforced sets ignore the call silently: their crypto comes from createDefaultCrypto and
		// nothing is saved.
		if (isEnforced())
			return;

		applyCrypto(crypto, true);
	}
	
	/**
	 * To get the current CryptoSettings. If BackupSet isEnforced(), return the newly created default
	 * CryptoSettings. If other case, retrieve the CryptoSetting from cached value. If cannot find
	 * in the cache, read from userConfig instead.
	 */
	public synchronized CryptoSettings getCrypto()
	{
		// Synchronized so two threads do not both build and cache settings. The order is: the
		// cache, then the enforced default, then the user config entry for this id, then a rebuild
		// from the user's password when its hash matches the stored hash key; whatever is found
		// passes through applyCrypto without saving.
		CryptoSettings crypto = null;

		if (this.crypto != null)
		{
			crypto = this.crypto;
		}
		else
		{
			if (isEnforced())
			{
				crypto = createDefaultCrypto();
			}
			else
			{
				// appConfig must be non-null on this path; a missing user config only skips the
				// user config lookup and the password step.
				ServerInfo userConfig = appConfig.getUserConfig();

				// 1. try to get the encryption settings from conf.user
				crypto = userConfig != null ? userConfig.getCrypto(getId()) : null;

				if (crypto == null)
				{
					// 2. create empty encryption settings
					crypto = CryptoSettings.createEmpty();

					// 3. get hash key from encryption settings
					EncryptionSettings es = getEncryption();
					String hashKey = es != null ? es.getHashKey() : null;

					// Without a user config or a stored hash key the empty settings are kept, so
					// the set has no key.
					if (userConfig != null && hashKey != null && !"".equals(hashKey))
					{
						// 4. get key from user profile
						String key = userConfig.getPassword();

						// Hashing the user's password and comparing it with the set's stored hash
						// key shows the password is the set's key before it is used as one; a
						// different password leaves the settings empty.
						String hashForKey = StringUtil.hash(key);

						// 5. check & match the hash key with the one from encryption settings
						if (hashKey.equals(hashForKey))
						{
							// 6. if match, apply the above setting to new crypto encryption settings
							crypto.setKey(key);
							crypto.setAlgorithm(es.getAlgorithm());
							crypto.setMode(es.getMode());
							// Padding is fixed to PKCS7Padding; algorithm, mode and key length
							// come from the encryption settings.
							crypto.setPadding("PKCS7Padding");
							crypto.setKeySize(Integer.toString(es.getKeyLength()));
						}
					}
				}
			}

			// Not saved (false): the rebuilt settings are only cached, and applyCrypto still sets
			// their compression.
			applyCrypto(crypto, false);
		}

		// Returns the field, which applyCrypto has just set, rather than the local.
		return this.crypto;
	} // End getCrypto()

	/**
	 * Key type "PWD" uses the user's password with AES, CBC and 128 bits; "CUSTOM" takes
	 * algorithm, mode, key length and key from the encryption settings; any other type keeps an
	 * empty key, so empty settings come back. Needs encryption and its key type non-null, and for
	 * "PWD" an appConfig with a user config.
	 */
	public CryptoSettings createDefaultCrypto()
	{
		String type = encryption.getKeyType();

		String algorithm = "AES";
		String mode = "CBC";
		int keyLength = 128;
		String hashKey = "";
		if (type.equals("PWD"))
		{
			hashKey = appConfig.getUserConfig().getPassword();
		}
		else if (type.equals("CUSTOM"))
		{
			algorithm = encryption.getAlgorithm();
			mode = encryption.getMode();
			keyLength = encryption.getKeyLength();
			hashKey = encryption.getHashKey();
		}

		// A key that is null, empty or only whitespace gives empty settings rather than a cipher
		// with a blank key.
		if (hashKey != null && !"".equals(hashKey.trim()))
		{
			return new CryptoSettings(hashKey, algorithm, mode, "PKCS7Padding", keyLength);
		}

		return CryptoSettings.createEmpty();
	}

	public EncryptionSettings getEncryption()
	{
		return encryption;
	}

	public void setBufferSize(long bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public long getBufferSize()
	{
		return bufferSize;
	}

	public void setEnabledFlag(boolean enabledFlag)
	{
		this.enabledFlag = enabledFlag ? "Y" : "N";
	}

	public String getEnabledFlag()
	{
		return enabledFlag;
	}

	public boolean isEnabledFlagSet()
	{
		return "Y".equals(enabledFlag);
	}

	/* ---- members the client window reads ---- */
	public boolean isDisabled() { return !isEnabledFlagSet(); }
	/**
	 * Follows isStateFlagOn, so any state other than "N" is runnable.
	 */
	public boolean isRunnable() { return isStateFlagOn(); }
	/** A set fixed by the server's policy: its source and key are not asked for at start. */
	public boolean isStandalone() { return isEnforced(); }
	/** The delta mode of a backup started from the window: the default, as RunBackupSet given none. */
	public String getProgressOptions() { return ""; }
	/** The id of a job started now (its name). */
	public String getUniqueId() { return getDefaultBackupJob(); }
	/**
	 * The members below give other names to existing accessors; getItems and getExcludePathList go
	 * through the stripping getters, so they also remove blank entries.
	 */
	public ArrayList getItems() { return getSelectedPaths(); }
	/**
	 * Only the weekly list is exposed as the schedules; the daily, monthly and custom lists are
	 * not touched by getSchedules or setSchedules.
	 */
	public ArrayList getSchedules() { return getWeeklySchedules(); }
	public void setSchedules(ArrayList schedules) { setWeeklySchedules(schedules); }
	public ArrayList getExcludePathList() { return getExcludedPaths(); }
	/**
	 * Replaces both lists with new empty ones; a caller still holding the old lists keeps their
	 * contents, unlike clearPaths, which empties them in place.
	 */
	public void resetBackupSource() { setSelectedPaths(new ArrayList()); setExcludedPaths(new ArrayList()); }
	/**
	 * A user name that is null, empty or only whitespace counts as no stored credentials.
	 */
	public boolean hasStoredCredentials() { return getUser() != null && getUser().trim().length() > 0; }
	/** File sets on Windows run as a Windows user. */
	public boolean needsUsername() { return Platform.isWindows && isFileType(); }
	/**
	 * isFlagOneSet uses the CDP-style isSelected, with size limit, volume mode and CDP exclude
	 * filters, while isFlagTwoSet uses the plain isPartial.
	 */
	public boolean isFlagOneSet(String itemId) { return isSelected(itemId); }
	public boolean isFlagTwoSet(String itemId) { return isPartial(itemId); }
	/** The folder MS SQL Server's virtual device writes its dump to: the set's work folder. */
	public String getVirtualDeviceDir() { return getWorkDir(); }
	private String esxiHost = "";
	public String getEsxiHost() { return esxiHost; }
	/**
	 * Null is stored as "", so getEsxiHost never returns null.
	 */
	public void setEsxiHost(String esxiHost) { this.esxiHost = esxiHost == null ? "" : esxiHost; }
	private String exchangeMailProfile = "";
	public String getExchangeMailProfile() { return exchangeMailProfile; }
	public void setExchangeMailProfile(String profile) { this.exchangeMailProfile = profile == null ? "" : profile; }
	/**
	 * Writes maxDeltaCount, declared with the alias fields lower down and 100 by default.
	 */
	public void setMaxDeltaCount(int count) { this.maxDeltaCount = count; }

	/* ---- the set as the data source of the source explorers ---- */
	private final HashMap fileCache = new HashMap();
	/**
	 * Both caches belong to this instance only; copyTo leaves them alone, so a copy keeps its own
	 * caches, which are empty for a fresh copy. The restore, delete and export calls below only
	 * drop entries from them.
	 */
	private final HashMap setCache = new HashMap();
	/** Listings of folders by path, kept while an explorer is open. */
	public HashMap getFileCache() { return fileCache; }
	/** Selection states by path, kept while an explorer is open. */
	public HashMap getSetCache() { return setCache; }
	/** Reloads a node: its cached listing is dropped. */
	public void restore(String path) { fileCache.remove(path); }
	/** Invalidates a node: its listing and selection state are dropped. */
	public void delete(String path) { fileCache.remove(path); setCache.remove(path); }
	/** Resets a node: its selection state is dropped. */
	public void export(String path) { setCache.remove(path); }
	/**
	 * A path that does not exist is reported as not read-only.
	 */
	public boolean isReadOnly(String path) { File f = new File(path); return f.exists() && !f.canWrite(); }
	/**
	 * Only page files named in pagefileNames at a volume root count, compared case-insensitively.
	 */
	public boolean isSystemFile(String path) { return isPagefileOf(path); }
	/** Sources shown beside the selected ones: none beyond the selection. */
	public ArrayList getAdditionalSourcePaths() { return new ArrayList(); }
	/** A full backup is needed when the set was never backed up, or its destination is gone. */
	public boolean isFullBackupRequired(String dest) { return getLastBackupTime() == 0 || dest == null || !new File(dest).isDirectory(); }

	/**
	 * Keeps the caller's list itself, so later edits by the caller change this set's selection.
	 */
	public void setSelectedPaths(ArrayList selectedPaths)
	{
		this.selectedPaths = selectedPaths;
	}

	/**
	 * Strips null and empty entries from the stored list in place, so reading also writes; the i--
	 * re-checks the index a removal shifted into. Example: ["A", "", null, "B"] becomes ["A", "B"]
	 * after checks at indices 0, 1, 1 and 1.
	 */
	public ArrayList getSelectedPaths()
	{
		// drop empty entries
		for (int i = 0; i < selectedPaths.size(); i++)
		{
			// Every element must be a String; any other type fails the cast.
			String tSelectedPath = (String) selectedPaths.get(i);

			if ("".equals(tSelectedPath) || tSelectedPath == null)
			{
				selectedPaths.remove(i);
				i--;
			}
		}

		return selectedPaths;
	}

	public void setExcludedPaths(ArrayList excludedPaths)
	{
		this.excludedPaths = excludedPaths;
	}

	/**
	 * Same in-place stripping as getSelectedPaths, applied to the exclusions.
	 */
	public ArrayList getExcludedPaths()
	{
		// drop empty entries
		for (int i = 0; i < excludedPaths.size(); i++)
		{
			String tExcludedPath = (String) excludedPaths.get(i);

			if ("".equals(tExcludedPath) || tExcludedPath == null)
			{
				excludedPaths.remove(i);
				i--;
			}
		}

		return excludedPaths;
	}

	public void setFileFilters(ArrayList fileFilters)
	{
		this.fileFilters = fileFilters;
	}

	public ArrayList getFileFilters()
	{
		return fileFilters;
	}

	public void setRetention(Retention retention)
	{
		this.retention = retention;
	}

	public Retention getRetention()
	{
		return retention;
	}

	public FastBackup getFastBackup()
	{
		return fastBackup;
	}

	public ArrayList getSharings()
	{
		return sharings;
	}

	public ProcessOptions getProcessOptions()
	{
		return processOptions;
	}

	public void setDailySchedules(ArrayList dailySchedules)
	{
		this.dailySchedules = dailySchedules;
	}

	public ArrayList getDailySchedules()
	{
		return dailySchedules;
	}

	public void setWeeklySchedules(ArrayList weeklySchedules)
	{
		this.weeklySchedules = weeklySchedules;
	}

	public ArrayList getWeeklySchedules()
	{
		return weeklySchedules;
	}

	public void setMonthlySchedules(ArrayList monthlySchedules)
	{
		this.monthlySchedules = monthlySchedules;
	}

	public ArrayList getMonthlySchedules()
	{
		return monthlySchedules;
	}

	public void setCustomSchedules(ArrayList customSchedules)
	{
		this.customSchedules = customSchedules;
	}

	public ArrayList getCustomSchedules()
	{
		return customSchedules;
	}

	public ArrayList getIpRanges()
	{
		return ipRanges;
	}

	public ExtraLocalBackup getLocalBackup()
	{
		return localBackup;
	}

	public void setLocalBackup(ExtraLocalBackup localBackup)
	{
		this.localBackup = localBackup;
	}

	public IntegrityCheckOption getIntegrityCheck()
	{
		return integrityCheck;
	}

	public void setRootDir(String rootDir)
	{
		this.rootDir = rootDir;
	}

	public String getRootDir()
	{
		return rootDir;
	}

	public void setTargetDir(String targetDir)
	{
		this.targetDir = targetDir;
	}

	public String getTargetDir()
	{
		return targetDir;
	}

	public void setSourceDir(String sourceDir)
	{
		this.sourceDir = sourceDir;
	}

	public String getSourceDir()
	{
		return sourceDir;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getUser()
	{
		return user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}

	public void setWorkDir(String workDir)
	{
		this.workDir = workDir;
	}

	/**
	 * An empty work dir is replaced by the client's temp dir and stored, so the fallback sticks
	 * and later copies carry it; this needs appConfig. A null work dir is returned as null.
	 */
	public String getWorkDir()
	{
		// an empty workDir falls back to the temp dir
		if ("".equals(workDir))
		{
			workDir = appConfig.getTempDir().getAbsolutePath();
		}

		return workDir;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getSid()
	{
		return sid;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getHost()
	{
		return host;
	}

	/** Whether a path is on another computer (a UNC path). */
	public static boolean isNetworkPath(String path)
	{
		return PathUtil.isNetworkPath(path);
	}

	public void setPort(String port)
	{
		this.port = port == null ? "" : port;
	}

	public String getPort()
	{
		return port;
	}

	/**
	 * Same host field as getHost, under the name the database code uses.
	 */
	public String getOracleHost()
	{
		return getHost();
	}

	// days of archived database logs to keep (LOG_RETENTION_DAYS); 60 when the profile has none
	private int logRetentionDays = 60;

	public void setLogRetentionDays(int days)
	{
		this.logRetentionDays = days;
	}

	/**
	 * Returns the log retention days, not a count of copies; 60 unless setLogRetentionDays changed
	 * it.
	 */
	public int getRetentionCount()
	{
		return logRetentionDays;
	}

	// notes.ini of a Lotus Notes/Domino set (NOTES_INI)
	private String notesIni = "";

	public void setLotusConfig(String notesIni)
	{
		this.notesIni = notesIni == null ? "" : notesIni;
	}

	public String getLotusConfig()
	{
		return notesIni;
	}

	/** A path has an included child when it is partly selected. */
	public boolean hasIncludedChild(String path)
	{
		// Uses the two-argument isPartial, so file filters are not considered.
		return isPartial(path);
	}

	/** The Exchange server a MAPI mail set reads. */
	public String getBackupSource()
	{
		// Returns serverName; setServerName also refreshes the timeout.
		return getServerName();
	}

	/**
	 * The value comes from a BackupSetHelper call that takes nothing from this set;
	 * getExchangeType, getExchangeSetting and getExchangeVersion all return the same helper value.
	 */
	public String getExchangeBackupType()
	{
		return BackupSetHelper.getExchangeVersion();
	}

	public String getExchangeType()
	{
		return getExchangeBackupType();
	}

	public String getExchangeSetting()
	{
		return getExchangeBackupType();
	}

	public String getExchangeVersion()
	{
		return BackupSetHelper.getExchangeVersion();
	}

	/**
	 * Reads through getSelectedPaths, so blank entries are removed before the empty check.
	 */
	public boolean hasSelection()
	{
		return !getSelectedPaths().isEmpty();
	}

	/** The Hyper-V server type of a virtualization set, e.g. "Microsoft Hyper-V Server 2012". */
	public String getHyperVType()
	{
		return getServerName();
	}

	public boolean isSelectedVm(String vmPath)
	{
		// Uses the set's own filters and lists, with the platform's case rule.
		return isIncludedPath(vmPath);
	}

	/** Whether path is selected among the given selections, filters and exclusions. */
	public boolean isIncluded(String path, ArrayList selected, ArrayList filters, ArrayList excluded, boolean isCaseInsensitive)
	{
		// The argument orders differ: isIncluded takes filters before exclusions, isIncludedPath
		// takes exclusions before filters, and this call passes them in isIncludedPath's order.
		return isIncludedPath(path, selected, excluded, filters, isCaseInsensitive);
	}

	/** Whether the file is backed up by this set's selections, filters and exclusions. */
	public boolean isFiltered(File file)
	{
		// Case-insensitive on Windows only; the lists are read through the stripping getters.
		return isIncluded(file.getPath(), getSelectedPaths(), getFileFilters(), getExcludedPaths(), Platform.isWindows);
	}

	/** Whether something below path is selected, so the path itself must be backed up. */
	public boolean isParentIncluded(String path, ArrayList selected, ArrayList filters, ArrayList excluded, boolean isCaseInsensitive)
	{
		// Arguments are reordered the same way as in isIncluded.
		return isPartial(path, selected, excluded, filters, isCaseInsensitive);
	}

	public ArrayList getSelectedNames()
	{
		return getSelectedPaths();
	}

	/** Folder of the database's dump program (mysqldump), or the program itself. */
	public String getDumpToolDir()
	{
		return getDataPath();
	}

	/** The selected sources of a database set, e.g. "MySQL" or "MySQL/shop". */
	public ArrayList getBackupSources()
	{
		return getSelectedPaths();
	}

	/**
	 * A source item is selected when it or a folder above it is selected and neither it nor a
	 * folder above it is excluded; e.g. a selected "MySQL" selects "MySQL/shop".
	 */
	public boolean isSourceSelected(String item)
	{
		// Exclusion wins over selection whatever their depth, unlike isIncludedPath. With \ as
		// separator, selected ["A"] and excluded ["A\b"] make "A\c" selected and "A\b\t1" not;
		// comparisons are case-sensitive.
		return coversItem(getSelectedPaths(), item) && !coversItem(getExcludedPaths(), item);
	}

	private static boolean coversItem(ArrayList paths, String item)
	{
		for (int i = 0; i < paths.size(); i++)
		{
			// Trimming a trailing separator makes "A\" and "A" the same, and requiring the
			// separator after p keeps "A" from covering "AB".
			String p = StringUtil.removeTrailing((String) paths.get(i), File.separator);
			if (item.equals(p) || item.startsWith(p + File.separator))
				return true;
		}
		return false;
	}

	public void setConnectString(String connectString)
	{
		this.connectString = connectString;
	}

	public String getConnectString()
	{
		return connectString;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setStateFlag(boolean stateFlag)
	{
		this.stateFlag = stateFlag ? "Y" : "N";
	}

	public String getStateFlag()
	{
		return stateFlag;
	}

	public boolean isStateFlagOn()
	{
		return !"N".equals(stateFlag);
	}

	public void setDataPath(String dataPath)
	{
		this.dataPath = dataPath;
	}

	public String getDataPath()
	{
		return dataPath;
	}

	/**
	 * The alias accessors below forward to the plain getters and setters and add no behaviour of
	 * their own.
	 */
	public void setDataPathAlias(String dataPath)
	{
		this.setDataPath(dataPath);
	}

	public String getDataPathAlias()
	{
		return this.getDataPath();
	}

	public String getHostAlias()
	{
		return this.getHost();
	}

	public String getConnectStringAlias()
	{
		return this.getConnectString();
	}

	public void setConnectStringAlias(String connectString)
	{
		this.setConnectString(connectString);
	}

	public String getHostAlias2()
	{
		return this.getHost();
	}

	public void setHostAlias(String host)
	{
		this.setHost(host);
	}

	public String getSidAlias()
	{
		return this.getSid();
	}

	public void setSidAlias(String sid)
	{
		this.setSid(sid);
	}

	public void setForced(boolean forced)
	{
		this.forced = forced;
	}

	/**
	 * The "System State" type reports forced whatever the stored flag says; isSelectedFor reads
	 * the raw field instead.
	 */
	public boolean isForced()
	{
		// system state is always forced
		if ("System State".equals(getType()))
			return true;
		else
			return forced;
	} // public boolean isForced()

	public void setSizeLimit(long sizeLimit)
	{
		this.sizeLimit = sizeLimit;
	}

	public long getSizeLimit()
	{
		return sizeLimit;
	}

	public void setCheckEnabled(boolean advanced)
	{
		this.checkEnabled = advanced;
	}

	public boolean isCheckEnabled()
	{
		return checkEnabled;
	}

	public void setThreadLimit(int threadLimit)
	{
		this.threadLimit = threadLimit;
	}

	public int getThreadLimit()
	{
		return threadLimit;
	}

	public void setVerifyFlag(boolean verifyFlag)
	{
		this.verifyFlag = verifyFlag;
	}

	/**
	 * Verification needs both the check switch and the verify flag.
	 */
	public boolean isVerify()
	{
		return isCheckEnabled() && this.verifyFlag;
	}

	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public boolean isDedupFlag()
	{
		return dedupFlag;
	}

	public void setDedupFlag(boolean dedupFlag)
	{
		this.dedupFlag = dedupFlag;
	}

	public boolean isHostLocal()
	{
		return hostLocal;
	}

	public void setHostLocal(boolean hostLocal)
	{
		this.hostLocal = hostLocal;
	}

	public boolean isClientLocal()
	{
		return clientLocal;
	}

	public void setClientLocal(boolean clientLocal)
	{
		this.clientLocal = clientLocal;
	}

	public int getQueueSize()
	{
		return queueSize;
	}

	public void setQueueSize(int queueSize)
	{
		this.queueSize = queueSize;
	}

	public int getWaitSeconds()
	{
		return waitSeconds;
	}

	public void setWaitSeconds(int waitSeconds)
	{
		this.waitSeconds = waitSeconds;
	}

	public int getKeepDays()
	{
		return keepDays;
	}

	public void setKeepDays(int keepDays)
	{
		this.keepDays = keepDays;
	}

	public boolean isVerifyBlocks()
	{
		return verifyBlocks;
	}

	public void setVerifyBlocks(boolean verify)
	{
		this.verifyBlocks = verify;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public boolean isAllowIncremental()
	{
		// This one type never allows incremental backups, whatever the stored flag says.
		if ("ShadowProtect Bare Metal".equals(type))
		{
			return false;
		}

		return allowIncremental;
	}

	public void setAllowIncremental(boolean allowIncremental)
	{
		this.allowIncremental = allowIncremental;
	}

	public void setConnectStringAlias2(String connectString)
	{
		this.setConnectString(connectString);
	}

	public String getConnectStringAlias2()
	{
		return this.getConnectString();
	}

	public ArrayList getPreCommands()
	{
		return preCommands;
	}

	public void setPreCommands(ArrayList preCommands)
	{
		this.preCommands = preCommands;
	}

	public ArrayList getPostCommands()
	{
		return postCommands;
	}

	public void setPostCommands(ArrayList postCommands)
	{
		this.postCommands = postCommands;
	}

	/**
	 * The accessors from here down to setThreadCountOpt forward to backupOptions and need it
	 * non-null.
	 */
	public boolean isCompress()
	{
		return backupOptions.isCompress();
	}

	public void setCompress(boolean compress)
	{
		backupOptions.setCompress(compress);
	}

	public long getSizeLimitOpt()
	{
		return backupOptions.getSizeLimit();
	}

	public void setSizeLimitOpt(long lMysqlDumpBlockSize)
	{
		backupOptions.setSizeLimit(lMysqlDumpBlockSize);
	}

	public boolean isSkipOnError()
	{
		return backupOptions.isSkipOnError();
	}

	public void setSkipOnError(boolean skipOnError)
	{
		backupOptions.setSkipOnError(skipOnError);
	}

	public long getOffsetOpt()
	{
		return backupOptions.getOffset();
	}

	public void setOffsetOpt(long offset)
	{
		backupOptions.setOffset(offset);
	}

	public boolean isSkipEmpty()
	{
		return backupOptions.isSkipEmpty();
	}

	public void setSkipEmpty(boolean skipEmpty)
	{
		backupOptions.setSkipEmpty(skipEmpty);
	}

	public int getThreadCountOpt()
	{
		return backupOptions.getThreadCount();
	}

	public void setThreadCountOpt(int iMysqlDumpThread)
	{
		backupOptions.setThreadCount(iMysqlDumpThread);
	}

	public ChecksumStream getChecksumStream(String fullPath, long size, boolean unique, boolean backupOnly, VMHost vmHost, StagingSpooler spooler) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		// Shorthand with no tee copy: out is null and bufferSize is 0.
		return getChecksumStream(fullPath, size, null, 0, unique, backupOnly, vmHost, spooler);
	}

	public ChecksumStream getChecksumStream(String fullPath, long size, DataOutputStream out, int bufferSize, boolean unique, boolean backupOnly, VMHost vmHost, StagingSpooler spooler) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		// Opening follows openInputStream's type rules; the encoding then comes from the set's
		// crypto settings.
		InputStream in = openInputStream(fullPath, backupOnly, vmHost, spooler);
		return createStream(in, size, out, bufferSize, unique);
	}

	public ChecksumStream createStream(InputStream in, long length, DataOutputStream out, int bufferSize, boolean unique) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		// Called for its side effect: it fills the crypto field, which the following lines read
		// directly.
		getCrypto();

		// The alternate flag is set from unique only when the settings compress or encrypt; for a
		// plain pass-through it is left as it was.
		if (!crypto.isNoCompression() || crypto.isNoCipher() == false)
		{
			crypto.setAlternate(unique);
		}

		// The tee wraps the source before createReader, so out receives the bytes as read from the
		// source, ahead of compression and cipher.
		if (out != null)
		{
			in = new TeeInputStream(in, out, bufferSize);
		}

		// length is passed on as the expected input size.
		return crypto.createReader(in, length);
	} // End public ChecksumStream createStream(InputStream in, ...)

	/**
	 * The stream a file is uploaded from. With compress the set's full encoding (createStream);
	 * without it only the set's cipher, or the plain data when it has none. out, when given,
	 * receives a copy of the data read (the delta checksum file).
	 */
	public ChecksumStream getInputStream(InputStream in, long length, DataOutputStream out, int bufferSize, boolean compress) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		// With compress, the stream is built as in createStream but keeps the crypto's current
		// alternate flag, since unique is given as isAlternate().
		if (compress)
			return createStream(in, length, out, bufferSize, getCrypto().isAlternate());

		// Without compress only the cipher applies: a cipher stream when the settings encrypt,
		// else a plain stream, both after the optional tee.
		getCrypto();
		if (out != null)
			in = new TeeInputStream(in, out, bufferSize);
		if (!crypto.isNoCipher())
			return new CipherInputStream(in, crypto.createKeyEncryptor(), length, "");
		return new PlainInputStream(in, length);
	}

	public ChecksumStream getUserInputStreamWithChecksum(String fullPath, long size, DataOutputStream out, int bufferSize, boolean compress, boolean backupOnly, VMHost vmHost, StagingSpooler spooler) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		return getInputStream(openInputStream(fullPath, backupOnly, vmHost, spooler), size, out, bufferSize, compress);
	}

	public ChecksumStream getUserInputStream(String fullPath, long size, boolean compress, boolean backupOnly, VMHost vmHost, StagingSpooler spooler) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		// Shorthand of getUserInputStreamWithChecksum without a tee copy.
		return getUserInputStreamWithChecksum(fullPath, size, null, 0, compress, backupOnly, vmHost, spooler);
	}

	/**
	 * Removes duplicates and paths lying under another path in the list, so only the top-most
	 * paths remain. After each removal it calls itself on the whole list and returns, restarting
	 * the scan. unique is passed to isPathPrefix as the case-insensitivity flag.
	 */
	public void normalizePaths(List paths, boolean unique)
	{
		for (int i = 0; i < paths.size(); i++)
		{
			for (int j = i + 1; j < paths.size(); j++)
			{
				String src = (String) paths.get(i);
				String dest = (String) paths.get(j);
				File file1 = new File(src);
				File file2 = new File(dest);
				// File.equals decides duplicates, so on Windows paths differing only in case are
				// duplicates.
				if (file1.equals(file2))
				{
					paths.remove(j);
					normalizePaths(paths, unique);
					return;
				}
				else
				{
					// isPathPrefix(src, dest) holds when dest is src or an ancestor of it; then
					// src is the deeper path and is removed. Example: ["C:\Data\A", "C:\Data"]
					// drops index 0 and ends as ["C:\Data"].
					if (isPathPrefix(src, dest, unique))
					{
						// Entries with the same parent are siblings and both stay.
						if (file2.getParentFile() != null && file1.getParentFile() != null && file1.getParentFile().equals(file2.getParentFile()))
							continue;
						paths.remove(i);
						normalizePaths(paths, unique);
						return;
					}
					else
					{
						// The mirror case: dest lies under src, so dest, at index j, is removed.
						if (!isPathPrefix(dest, src, unique))
							continue;
						if (file2.getParentFile() != null && file1.getParentFile() != null && file1.getParentFile().equals(file2.getParentFile()))
							continue;
						paths.remove(j);
						normalizePaths(paths, unique);
						return;
					}
				}
			}

		}

	} // End public void normalizePaths(List paths, boolean unique)

	/**
	 * Builds the folders a scan must walk: existing selected paths, with files replaced by their
	 * parent folder, plus the top dir of every file filter, then trims nested entries with
	 * normalizePaths. It reads the selectedPaths field directly, not through the stripping getter.
	 */
	public List getNormalizedPaths(boolean unique)
	{
		ArrayList paths = new ArrayList(128);
		for (int i = 0; i < selectedPaths.size(); i++)
		{
			String path = (String) selectedPaths.get(i);
			File file = new File(path);
			// Selected paths that do not exist are left out.
			if (FileUtil.exists(file))
			{
				if (FileUtil.isFile(file))
				{
					path = file.getParent();
				}

				if (Platform.isWindows)
				{
					try
					{
						// On Windows the canonical form is taken so later comparisons see one
						// spelling; on failure the message is printed and the path is kept as it
						// was.
						path = new File(path).getCanonicalPath();
					}
					catch (IOException e)
					{
						System.out.println(e.getMessage());
					}
				}

				paths.add(path);
			}
		} // End for (int i = 0; i < selectedPaths.size(); i++)

		for (int i = 0; i < fileFilters.size(); i++)
		{
			// the path here refers to the top dir
			String path = ((FileFilter2) fileFilters.get(i)).getTopDir();

			try
			{
				// If the top dir cannot be resolved, the unresolved path is kept.
				path = FileUtil.resolvePath(path);
			}
			catch (FileNotFoundException e)
			{
			}

			ArrayList dirs = null;
			// An empty top dir means the filter applies everywhere, so every volume root is
			// walked.
			if ("".equals(path))
			{
				dirs = VolumeUtil.getRoots();
			}
			else
			{
				dirs = new ArrayList();
				dirs.add(path);
			}

			for (Iterator j = dirs.iterator(); j.hasNext();)
			{
				path = (String) j.next();
				// Trailing separators are cut except on a root, whose parent is null: "C:\Data\"
				// becomes "C:\Data" while "C:\" stays.
				if (!(new File(path).getParentFile() == null) && path.endsWith(File.separator))
				{
					path = path.substring(0, path.length() - 1);
				}

				// Every non-UNC path is kept; a UNC path is kept only when it is neither the bare
				// \\ prefix nor an entry whose parent is that prefix.
				if (!path.startsWith("\\\\") || !("\\\\".equals(path) || (new File(path)).getParent().equals("\\\\")))
				{
					File file = new File(path);

					if (Platform.isWindows)
					{
						try
						{
							// Canonical form on Windows, falling back to the absolute path on any
							// error.
							path = file.getCanonicalPath();
						}
						catch (Exception err)
						{
							path = file.getAbsolutePath();
						}
					}

					paths.add(path);
				}
			}
		} // End for (int i = 0; i < fileFilters.size(); i++)

		normalizePaths(paths, unique);
		return paths;
	} // End public List getNormalizedPaths(boolean unique)

	public boolean matchesFilter(File file)
	{
		return matchesFilter(file, Platform.isWindows);
	}

	/**
	 * A file matches when any filter reports status 0 or 1 for it, or status 2 for a directory
	 * under a files-only filter. A null or non-existent file never matches, and an empty filter
	 * list gives false.
	 */
	public boolean matchesFilter(File file, boolean isCaseInsensitive)
	{
		for (int i = 0; i < fileFilters.size(); i++)
		{
			FileFilter2 filter = (FileFilter2) fileFilters.get(i);
			if (file != null && FileUtil.exists(file))
			{
				int status = filter.getStatus2(file, isCaseInsensitive);

				if (status == 0 || status == 1)
				{
					return true;
				}
				else if (status == 2 && file.isDirectory())
				{
					if (filter.isOnlyFiles())
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean isPartial(String path)
	{
		return isPartial(path, Platform.isWindows);
	}

	/**
	 * Passes an empty filter list, so only the selected and excluded lists can make a path
	 * partial.
	 */
	public boolean isPartial(String path, boolean isCaseInsensitive)
	{
		return isPartial(path, selectedPaths, excludedPaths, new ArrayList(), isCaseInsensitive);
	}

	/**
	 * A path is partial when something below it is chosen apart from the path itself: a filter's
	 * top dir, a selected entry or an excluded entry lies strictly beneath it. A filter status of
	 * 2 ends the test early with false.
	 */
	public boolean isPartial(String path, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList fileFilters, boolean isCaseInsensitive)
	{
		// Drive roots such as "C:\", the bare \\ and / keep their trailing separator; any other
		// path loses one trailing \ or /, so "C:\Data\" is tested as "C:\Data".
		boolean isOnDriveLetter = Platform.isWindows && path.endsWith(":\\");
		boolean isOnDiskArray = Platform.hasDriveLetters && path.endsWith(":\\");

		if (!isOnDriveLetter && !path.equals("\\\\") && !path.equals("/") && !isOnDiskArray)
		{
			if (path.endsWith("\\"))
			{
				path = path.substring(0, path.lastIndexOf("\\"));
			}
			else if (path.endsWith("/"))
			{
				path = path.substring(0, path.lastIndexOf("/"));
			}
		} // End if (!isOnDriveLetter && !path.equals("\\\\") && !path.equals("/") && !isOnDiskArray)

		if (BackupLogger.debug)
		{
			BackupLogger.debug("BackupSet", "isPartial", path);
		}

		// The filters here are the ones passed in; the one- and two-argument overloads pass an
		// empty list.
		int listStatus = getListStatus(path, fileFilters, isCaseInsensitive);

		if (listStatus == 2)
		{
			if (BackupLogger.debug)
			{
				BackupLogger.debug("BackupSet", "isPartial", path + " is NOT partial");
			}
			return false;
		}
		else
		{
			Iterator it = fileFilters.iterator();
			while (it.hasNext())
			{
				FileFilter2 filter = (FileFilter2) it.next();
				String topDir = filter.getTopDir();
				// Walks upward from the parent of the filter's top dir, so a top dir of
				// "C:\Data\Docs" makes "C:\Data" partial but not "C:\Data\Docs" itself.
				for (topDir = FileUtil.getParentPath(topDir); topDir != null; topDir = FileUtil.getParentPath(topDir))
				{
					if (isCaseInsensitive ? topDir.equalsIgnoreCase(path) : topDir.equals(path))
					{
						if (BackupLogger.debug)
						{
							BackupLogger.debug("BackupSet", "isPartial", path + " is partial");
						}
						return true;
					}
				}
			}
		} // End if (listStatus == 2)

		String dirPath;

		for (int i = 0; i < selectedPaths.size(); i++)
		{
			dirPath = (String) selectedPaths.get(i);
			// isPathPrefix(dirPath, path) holds when path is dirPath or an ancestor of it; the
			// length test then drops a dirPath equal to path, leaving only strict descendants.
			// Example: selected "C:\Data\A\x.txt" makes "C:\Data" partial.
			if (!isPathPrefix(dirPath, path, isCaseInsensitive))
				continue;
			if (dirPath.length() <= path.length())
				continue;
			// The walk up from dirPath confirms the ancestor by string equality under the case
			// rule.
			do
			{
				BackupLogger.debug("BackupSet", "isPartial : alselected selected parent", dirPath);
				if (isCaseInsensitive ? dirPath.equalsIgnoreCase(path) : dirPath.equals(path))
				{
					if (BackupLogger.debug)
					{
						BackupLogger.debug("BackupSet", "isPartial", path + " is partial");
					}
					return true;
				}
				dirPath = FileUtil.getParentPath(dirPath);
			} while (dirPath != null);
		} // End for (int i = 0; i < selectedPaths.size(); i++)

		// Excluded descendants make the path partial in the same way.
		for (int i = 0; i < excludedPaths.size(); i++)
		{
			dirPath = (String) excludedPaths.get(i);
			if (!isPathPrefix(dirPath, path, isCaseInsensitive))
				continue;
			if (dirPath.length() <= path.length())
				continue;
			do
			{
				if (isCaseInsensitive ? dirPath.equalsIgnoreCase(path) : dirPath.equals(path))
				{
					if (BackupLogger.debug)
					{
						BackupLogger.debug("BackupSet", "isPartial", path + " is partial");
					}
					return true;
				}
				dirPath = FileUtil.getParentPath(dirPath);
			} while (dirPath != null);
		} // End for (int i = 0; i < excludedPaths.size(); i++)
		if (BackupLogger.debug)
		{
			BackupLogger.debug("BackupSet", "isPartial", path + " is NOT partial");
		}
		return false;
	} // End public boolean isPartial(String path, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList fileFilters, boolean isCaseInsensitive)

	public boolean isIncludedPath(String path)
	{
		return isIncludedPath(path, Platform.isWindows);
	}

	/**
	 * The set's own filters decide first, with 0 meaning selected and 1 not; any other status
	 * falls through to the path lists with an empty filter list, so the second status check sees
	 * no filters.
	 */
	public boolean isIncludedPath(String path, boolean isCaseInsensitive)
	{
		int listStatus = getListStatus(path, fileFilters, isCaseInsensitive);

		if (listStatus == 0)
			return true;
		else if (listStatus == 1)
			return false;
		else
			return isIncludedPath(path, selectedPaths, excludedPaths, new ArrayList());
	}

	/**
	 * The case rule follows the platform: case-insensitive on Windows.
	 */
	public boolean isIncludedPath(String path, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList fileFilters)
	{
		return isIncludedPath(path, selectedPaths, excludedPaths, fileFilters, Platform.isWindows);
	}

	/**
	 * A filter verdict of 0 or 1 wins; otherwise the longest selected entry that is the path or
	 * its ancestor selects it, and a longer excluded entry unselects it. Example: selected
	 * "C:\Data" (7 chars) and excluded "C:\Data\Tmp" (11) leave "C:\Data\Tmp\a" unselected; adding
	 * selected "C:\Data\Tmp\Keep" (16) selects "C:\Data\Tmp\Keep\b".
	 */
	public boolean isIncludedPath(String path, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList fileFilters, boolean isCaseInsensitive)
	{
		boolean isOnDriveLetter = Platform.isWindows && path.endsWith(":\\");
		boolean isOnDiskArray = Platform.hasDriveLetters && path.endsWith(":\\");

		// Trailing separator handling matches isPartial.
		if (!isOnDriveLetter && !isOnDiskArray && !path.equals("\\\\") && !path.equals("/"))
		{
			if (path.endsWith("\\"))
			{
				path = path.substring(0, path.lastIndexOf("\\"));
			}
			else if (path.endsWith("/"))
			{
				path = path.substring(0, path.lastIndexOf("/"));
			}
		} // End if (!isOnDriveLetter && !isOnDiskArray && !path.equals("\\\\") && !path.equals("/"))

		int listStatus = getListStatus(path, fileFilters, isCaseInsensitive);

		if (listStatus == 0)
		{
			if (BackupLogger.debug)
			{
				BackupLogger.debug("BackupSet", "isSelected", path + " is selected");
			}
			return true;
		}
		else if (listStatus == 1)
		{
			if (BackupLogger.debug)
			{
				BackupLogger.debug("BackupSet", "isSelected", path + " is NOT selected");
			}
			return false;
		} // End if (listStatus == 0)

		String bestSelectedPath = "";
		// One-element arrays act as out-parameters for the best match and the selected flag.
		String[] ppBestSelectedPath = new String[1];

		boolean isSelected = findBestMatch(path, selectedPaths, ppBestSelectedPath, isCaseInsensitive);

		bestSelectedPath = ppBestSelectedPath[0];

		boolean[] ppIsSelected = new boolean[1];
		ppIsSelected[0] = isSelected;
		markExcluded(path, excludedPaths, bestSelectedPath, ppIsSelected, isCaseInsensitive);

		isSelected = ppIsSelected[0];

		if (BackupLogger.debug)
		{
			if (isSelected)
			{
				BackupLogger.debug("BackupSet", "isSelected", path + " is selected");
			}
			else
			{
				BackupLogger.debug("BackupSet", "isSelected", path + " is NOT selected");
			}
		}
		return isSelected;
	} // End public boolean isIncludedPath(String path, ArrayList selectedPaths, ArrayList excludedPaths, ArrayList fileFilters, boolean isCaseInsensitive)

	/**
	 * Returns the filter verdict for a path, which isIncludedPath reads as 0 selected, 1 not
	 * selected and anything else undecided. For the types whose data-dir names come from
	 * LotusDominoBackup and LotusNotesBackup, the path is first rebased from that name onto the
	 * real data directory.
	 */
	public int getListStatus(String path, ArrayList fileFilters, boolean isCaseInsensitive)
	{
		int retStatus;
		if ("Lotus Domino".equals(type))
		{
			// Strips the data-dir name and a leading separator, then prefixes the cached data
			// directory: "<dataDirName>\db\a.nsf" becomes "<dataDir>\db\a.nsf".
			path = StringUtil.removePrefix(StringUtil.removePrefix(path, LotusDominoBackup.dataDirName), File.separator);

			try
			{
				if (lotusDataDir == null)
				{
					// Looked up once and cached in lotusDataDir; any failure is printed and the
					// path stays relative.
					lotusDataDir = LotusBackupManager.getDominoManager(getDataPath(), appConfig.getBaseDir().getCanonicalPath()).getDataDir();
					lotusDataDir = StringUtil.removeSuffix(lotusDataDir, File.separator);
				}

				path = new StringBuffer().append(lotusDataDir).append(File.separator).append(path).toString();
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}

			retStatus = FileFilter2.getListStatus(fileFilters, new File(path), isCaseInsensitive);
		}
		else if ("Lotus Notes".equals(type))
		{
			path = StringUtil.removePrefix(StringUtil.removePrefix(path, LotusNotesBackup.dataDirName), File.separator);

			try
			{
				if (lotusDataDir == null)
				{
					lotusDataDir = LotusBackupManager.getNotesManager(getDataPath(), appConfig.getBaseDir().getCanonicalPath()).getDataDir();
					lotusDataDir = StringUtil.removeSuffix(lotusDataDir, File.separator);
				}

				path = new StringBuffer().append(lotusDataDir).append(File.separator).append(path).toString();
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}

			retStatus = FileFilter2.getListStatus(fileFilters, new File(path), isCaseInsensitive);
		}
		else
		{
			retStatus = FileFilter2.getListStatus(fileFilters, new File(path), isCaseInsensitive);

			// page files on a volume root are always excluded
			if (retStatus != 1 && sysUtil != null && isPagefileOf(path))
			{
				// A page file at a volume root is forced to status 1 only when sysUtil is non-null
				// and the filters did not already give 1.
				return 1;
			}
		}

		return retStatus;
	}

	/**
	 * Finds the longest selected entry that equals the path or is its ancestor, writing it to
	 * bestSelectedPath[0], or "" when there is none, and returns whether one exists. A null list
	 * gives false.
	 */
	public boolean findBestMatch(String path, ArrayList selectedPaths, String[] bestSelectedPath, boolean isCaseInsensitive)
	{
		boolean isSelected = false;
		bestSelectedPath[0] = "";

		if (selectedPaths != null)
		{
			for (Iterator iterator = selectedPaths.iterator(); iterator.hasNext();)
			{
				String selectedPath = (String) iterator.next();
				// isPathPrefix(path, selectedPath) holds when selectedPath is path or an ancestor
				// of it.
				if (isPathPrefix(path, selectedPath, isCaseInsensitive))
				{
					if (path.length() >= selectedPath.length())
					{
						// Only a longer candidate can replace the current best, so among nested
						// selections the deepest wins.
						if (bestSelectedPath[0].length() < selectedPath.length())
						{
							String candidatePath = path;
							// The upward walk confirms the candidate by string equality before it
							// is taken.
							do
							{
								if (isCaseInsensitive ? candidatePath.equalsIgnoreCase(selectedPath) : candidatePath.equals(selectedPath))
								{
									bestSelectedPath[0] = selectedPath;
									isSelected = true;
									break;
								}
								candidatePath = FileUtil.getParentPath(candidatePath);
							} while (candidatePath != null);
						}
					} // End if (path.length() >= selectedPath.length())
				}
			} // End for (Iterator iterator = selectedPaths.iterator(); iterator.hasNext();)
		} // End if (selectedPaths != null)
		return isSelected;
	}

	/**
	 * Sets isSelected[0] to false when an excluded entry equal to or above the path is longer than
	 * bestSelectedPath. An entry of equal length does not count, so a path both selected and
	 * excluded stays selected. The final equality test follows Platform.isWindows, while the
	 * prefix test uses isCaseInsensitive.
	 */
	public void markExcluded(String path, ArrayList excludedPaths, String bestSelectedPath, boolean[] isSelected, boolean isCaseInsensitive)
	{
		for (int i = 0; excludedPaths != null && i < excludedPaths.size(); i++)
		{
			String excludedPath = (String) excludedPaths.get(i);
			if (isPathPrefix(path, excludedPath, isCaseInsensitive))
			{
				if (path.length() >= excludedPath.length())
				{
					if (bestSelectedPath.length() < excludedPath.length())
					{
						String candidatePath = path;
						do
						{
							if (Platform.isWindows)
							{
								if (candidatePath.equalsIgnoreCase(excludedPath))
								{
									// The local bestSelectedPath is raised to this entry; the
									// change does not flow back to the caller.
									bestSelectedPath = excludedPath;
									isSelected[0] = false;
									break;
								}
							}
							else if (candidatePath.equals(excludedPath))
							{
								bestSelectedPath = excludedPath;
								isSelected[0] = false;
								break;
							}
							candidatePath = FileUtil.getParentPath(candidatePath);
						} while (candidatePath != null);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the filters give 0, or when no excluded entry equals the path or lies
	 * above it; false when the filters give 1 or an exclusion covers it. isSelected starts true,
	 * and an empty bestSelectedPath lets any covering exclusion flip it.
	 */
	public boolean isExcludedPath(String path, boolean isCaseInsensitive)
	{
		int listStatus = getListStatus(path, fileFilters, isCaseInsensitive);
		if (listStatus == 0)
			return true;
		if (listStatus == 1)
		{
			return false;
		}
		else
		{
			String bestSelectedPath = "";
			int j = 0;
			boolean[] isSelected = new boolean[1];
			isSelected[j] = true;
			markExcluded(path, excludedPaths, bestSelectedPath, isSelected, isCaseInsensitive);
			return isSelected[0];
		}
	} // public boolean isExcludedPath(String path, boolean isCaseInsensitive)

	/**
	 * Reaches the fully selected state through toggleSelection: no call when already selected and
	 * not partial, one from not selected, two from partial and not selected, three from partial
	 * and selected. The counts rely on how the type's handler moves a path between the four
	 * states.
	 */
	public void selectPath(String path)
	{
		boolean isSelected = isIncludedPath(path, Platform.isWindows);
		boolean partial = isPartial(path, Platform.isWindows);

		if (!partial && isSelected)
		{
			// Do nothing
		}
		else if (!partial && !isSelected)
		{
			toggleSelection(path);
		}
		else if (partial && !isSelected)
		{
			toggleSelection(path);
			toggleSelection(path);
		}
		else if (partial && isSelected)
		{
			toggleSelection(path);
			toggleSelection(path);
			toggleSelection(path);
		}
	} // End public void selectPath(String path)

	/**
	 * Mirror of selectPath aiming at not selected and not partial; from partial and selected it
	 * toggles once, then again only if the path is still partial and not selected.
	 */
	public void deselectPath(String path)
	{
		boolean isSelected = isIncludedPath(path, Platform.isWindows);
		boolean partial = isPartial(path, Platform.isWindows);

		if (!partial && !isSelected)
		{
			// Do nothing
		}
		else if (!partial && isSelected)
		{
			toggleSelection(path);
		}
		else if (partial && !isSelected)
		{
			toggleSelection(path);
		}
		else if (partial && isSelected)
		{
			toggleSelection(path);
			isSelected = isIncludedPath(path, Platform.isWindows);
			if (isPartial(path, Platform.isWindows) && !isSelected)
			{
				toggleSelection(path);
			}
		}
	} // End public void deselectPath(String path)

	/**
	 * Normalises the trailing separator as isPartial does, then hands the path to the handler for
	 * the exact type string; any other type, including "FILE", uses the file-system handler.
	 */
	public void toggleSelection(String path)
	{
		boolean bOnDriveLetter = (Platform.isWindows && path.endsWith(":\\"));
		boolean bOnDiskArray = (Platform.hasDriveLetters && path.endsWith(":\\"));
		if (!bOnDriveLetter && !path.equals("\\\\") && !path.equals("/") && !bOnDiskArray)
		{
			if (path.endsWith("\\"))
			{
				path = path.substring(0, path.lastIndexOf("\\"));
			}
			else if (path.endsWith("/"))
			{
				path = path.substring(0, path.lastIndexOf("/"));
			}
		}

		if ("Microsoft SQL Server".equals(type))
		{
			handleSqlServer(path);
		}
		else if ("Microsoft Exchange Server".equals(type))
		{
			handleExchange(path);
		}
		else if ("Oracle Database Server".equals(type))
		{
			handleOracle(path);
		}
		else if ("Lotus Domino".equals(type))
		{
			handleDomino(path);
		}
		else if ("Lotus Notes".equals(type))
		{
			handleNotes(path);
		}
		else if ("MySQL".equals(type))
		{
			handleMySql(path);
		}
		else if ("Microsoft Exchange Mail (MAPI)".equals(type))
		{
			handleMapi(path);
		}
		else
		{
			handleDefault(path);
		}
	}

	private void handleSqlServer(String path)
	{
		handleSqlServerPath(path, Platform.isWindows);
	}

	/**
	 * Each handler reads the path's current state and edits selectedPaths and excludedPaths: not
	 * partial and not selected, it drops an exact exclusion or else adds a selection; selected and
	 * not partial, it removes the path's own selection or else excludes it; partial and not
	 * selected, it clears entries at or under the path and excludes it if still included; partial
	 * and selected, it replaces the path with its children.
	 */
	private void handleSqlServerPath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			// index only flags whether an exact, case-sensitive exclusion was found and removed.
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			// A direct selection is removed; a path selected only through an ancestor is excluded
			// instead.
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				// The while with break acts as an if: it removes one entry equal to the path or
				// under it at a separator boundary, and i-- rechecks the shifted index. Example:
				// path "R\I1" removes "R\I1\db" but not "R\I10".
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == File.separatorChar))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == File.separatorChar))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			// The path is excluded only if something above it still selects it after the clean-up.
			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			try
			{
				SQLServerBackupSession session = new SQLServerBackupSession();
				// A path without a separator is the root node, whose children are the server's
				// instances; each child either loses its exclusion or gains a selection.
				if (path.indexOf(File.separator) == -1)
				{
					ArrayList v = session.listInstances();
					for (Iterator iterator = v.iterator(); iterator.hasNext();)
					{
						String sqlInstance = (String) iterator.next();
						String childPath = new StringBuffer().append("Microsoft SQL Server").append(File.separator).append(sqlInstance).toString();
						int index = indexOfPath(excludedPaths, childPath);
						if (index != -1)
							excludedPaths.remove(index);
						else
							selectedPaths.add(childPath);
					}

				}
				else
				{
					// Strips the root name, the separator after it and a trailing separator to get
					// the remainder below the root.
					String sqlInstance = StringUtil.removeSuffix(StringUtil.removePrefix(path, new StringBuffer().append("Microsoft SQL Server").append(File.separator).toString()), File.separator);
					// A remainder with no separator is one level below the root: the path is only
					// dropped from the selection and nothing is listed.
					if (sqlInstance.indexOf(File.separator) == -1)
					{
						selectedPaths.remove(path);
						return;
					}
					ArrayList dbs = new ArrayList();
					// Lists the databases for the remainder with the set's credentials; items of
					// other kinds and "tempdb" are skipped.
					for (Iterator it = session.listDatabases(getUser(), getPassword(), sqlInstance).iterator(); it.hasNext();)
					{
						Object item = it.next();
						if (!(item instanceof SQLServerMgr.SQLDataBase))
							continue;
						String databaseName = ((SQLServerMgr.SQLDataBase) item).getDataBaseName();
						if ("tempdb".equals(databaseName))
							continue;
						String childPath = new StringBuffer().append("Microsoft SQL Server").append(File.separator).append(sqlInstance).append(File.separator).append(databaseName).toString();
						int index = indexOfPath(excludedPaths, childPath);
						if (index != -1)
							excludedPaths.remove(index);
						else
							selectedPaths.add(childPath);
					}

				}
				selectedPaths.remove(path);
			}
			catch (Exception e)
			{
			}

			// Runs even when listing failed: a path selected directly, for which findParentPath
			// returns the path itself, is removed; one selected through an ancestor is excluded.
			if (findParentPath(path, isCaseInsensitive).length() == path.length())
			{
				selectedPaths.remove(path);
			}
			else
			{
				excludedPaths.add(path);
			}
		}
	} // End private void handleSqlServerPath(String path, boolean isCaseInsensitive)

	private void handleExchange(String path)
	{
		handleExchangePath(path, Platform.isWindows);
	}

	/**
	 * Same four cases as handleSqlServerPath; only the expansion differs.
	 */
	private void handleExchangePath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == File.separatorChar))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == File.separatorChar))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			try
			{
				// Children come from the manager for serverName, listed under the path relative to
				// the root name, and each child path is rebuilt under that root.
				String relPath = StringUtil.removePrefix(StringUtil.removePrefix(path, "Microsoft Exchange Server"), File.separator);
				MSExchangeBackupManager msexch = MSExchangeBackupManager.getInstance(new MSExchangeBackupEvent(), serverName);
				for (Iterator iterator = msexch.list(relPath).iterator(); iterator.hasNext();)
				{
					MSExchangeBackupManager.Node node = (MSExchangeBackupManager.Node) iterator.next();
					String childPath = new StringBuffer().append("Microsoft Exchange Server").append(File.separator).append(relPath).append(File.separator).append(node.getName()).toString();
					int index = indexOfPath(excludedPaths, childPath);
					if (index != -1)
						excludedPaths.remove(index);
					else
						selectedPaths.add(childPath);
				}

				// Unlike the SQL handler, this step sits inside the try, so a listing failure
				// leaves the path's own entry untouched while children added before the failure
				// stay.
				if (findParentPath(path, isCaseInsensitive).length() == path.length())
				{
					selectedPaths.remove(path);
				}
				else
				{
					excludedPaths.add(path);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void handleDomino(String path)
	{
		handleDominoPath(path, Platform.isWindows);
	}

	/**
	 * Same four cases as handleSqlServerPath; expansion lists files through getDominoManager,
	 * opened with the data path and the client's base dir.
	 */
	private void handleDominoPath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == File.separatorChar))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == File.separatorChar))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			try
			{
				// The path is made relative to the data-dir name before listing, and each listed
				// file's relative path is joined back under that name.
				LotusFile files[] = LotusBackupManager.getDominoManager(getDataPath(), appConfig.getBaseDir().getCanonicalPath()).listFiles(StringUtil.removePrefix(StringUtil.removePrefix(path, LotusDominoBackup.dataDirName), File.separator));
				for (int i = 0; files != null && i < files.length; i++)
				{
					String childPath = new StringBuffer().append(LotusDominoBackup.dataDirName).append(File.separator).append(files[i].getRelativeFilePath()).toString();
					int index = indexOfPath(excludedPaths, childPath);
					if (index != -1)
						excludedPaths.remove(index);
					else
						selectedPaths.add(childPath);
				}

				if (findParentPath(path, isCaseInsensitive).length() == path.length())
				{
					selectedPaths.remove(path);
				}
				else
				{
					excludedPaths.add(path);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void handleNotes(String path)
	{
		handleNotesPath(path, Platform.isWindows);
	}

	/**
	 * Same as handleDominoPath, but through getNotesManager and LotusNotesBackup's data-dir name.
	 */
	private void handleNotesPath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == File.separatorChar))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == File.separatorChar))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			try
			{
				LotusFile files[] = LotusBackupManager.getNotesManager(getDataPath(), appConfig.getBaseDir().getCanonicalPath()).listFiles(StringUtil.removePrefix(StringUtil.removePrefix(path, LotusNotesBackup.dataDirName), File.separator));
				for (int i = 0; files != null && i < files.length; i++)
				{
					String childPath = new StringBuffer().append(LotusNotesBackup.dataDirName).append(File.separator).append(files[i].getRelativeFilePath()).toString();
					int index = indexOfPath(excludedPaths, childPath);
					if (index != -1)
						excludedPaths.remove(index);
					else
						selectedPaths.add(childPath);
				}

				if (findParentPath(path, isCaseInsensitive).length() == path.length())
				{
					selectedPaths.remove(path);
				}
				else
				{
					excludedPaths.add(path);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void handleMySql(String path)
	{
		handleMySqlPath(path, Platform.isWindows);
	}

	/**
	 * Same first three cases as handleSqlServerPath; expansion replaces the path with one entry
	 * per database listed, under this type's root name.
	 */
	private void handleMySqlPath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == File.separatorChar))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == File.separatorChar))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			String user = getUser();
			String password = getPassword();
			String hostName = getHostAlias();
			// The listing works in the per-set folder WORK_DIR/<id>.
			String workDirStr = new File(new File(getWorkDir()), getId()).getAbsolutePath();
			try
			{
				// The connection uses the set's port, user and password; any failure is swallowed,
				// keeping whatever children were already added.
				MySqlBackup mysqlBackup = new MySqlBackup(getPort(), user, password, workDirStr, 0L, this, new BackupSetEvent(), appConfig);
				ArrayList v = mysqlBackup.listDatabases();
				for (Iterator iterator = v.iterator(); iterator.hasNext();)
				{
					String database = (String) iterator.next();
					String childPath = new StringBuffer().append("MySQL").append(File.separator).append(database).toString();
					int index = indexOfPath(excludedPaths, childPath);
					if (index != -1)
						excludedPaths.remove(index);
					else
						selectedPaths.add(childPath);
				}

				// No exclusion is added for the path here, unlike the handlers that finish with
				// findParentPath.
				selectedPaths.remove(path);
			}
			catch (Exception e)
			{
			}
		}
	} // End private void handleMySqlPath(String path, boolean isCaseInsensitive)

	private void handleOracle(String path)
	{
		handleOraclePath(path, Platform.isWindows);
	}

	/**
	 * Same first two cases as handleSqlServerPath; the last two differ.
	 */
	private void handleOraclePath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			// Partial and not selected empties both lists entirely, not only the entries under the
			// path.
			selectedPaths.clear();
			excludedPaths.clear();
		}
		else if (isPartial && isSelected)
		{
			// Expansion opens an engine with host, port, SID, credentials and the per-set work
			// folder; each item returned by writeInitFile becomes a child path, and the engine is
			// closed in finally even when listing fails.
			String user = getUser();
			String password = getPassword();
			String connectString = getConnectString();
			String hostName = getHost();
			String sidName = getSid();
			getTimeout();
			String workDirStr = new File(new File(getWorkDir()), getId()).getAbsolutePath();
			try
			{
				OracleDBBackupEngine engine = null;
				try
				{
					engine = new OracleDBBackupEngine(appConfig, hostName, getPort(), sidName, user, password, workDirStr);
					ArrayList v = engine.writeInitFile();
					for (Iterator iterator = v.iterator(); iterator.hasNext();)
					{
						OracleBackupItem oIt = (OracleBackupItem) iterator.next();
						String childPath = oIt.getFullPath(OracleDBBackupEngine.backupSPFile());
						int index = indexOfPath(excludedPaths, childPath);
						if (index != -1)
							excludedPaths.remove(index);
						else
							selectedPaths.add(childPath);
					}

					selectedPaths.remove(path);
				}
				finally
				{
					if (engine != null)
						engine.close();
				}
			}
			catch (Exception e)
			{
			}

		}
	} // End private void handleOraclePath(String path, boolean isCaseInsensitive)

	private void handleDefault(String path)
	{
		handleDefaultPath(path, Platform.isWindows);
	}

	/**
	 * The file-system handler, used for every type without its own. With AppConfig.lowerCasePaths,
	 * the exact-exclusion check and the clean-up compare a lower-cased copy of the path.
	 */
	private void handleDefaultPath(String path, boolean isCaseInsensitive)
	{
		String srcPath;
		boolean isPartial;
		if (AppConfig.lowerCasePaths)
		{
			srcPath = path.toLowerCase();
		}
		else
		{
			srcPath = path;
		}
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{

				String destPath = (String) excludedPaths.get(i);
				if (AppConfig.lowerCasePaths)
				{
					destPath = destPath.toLowerCase();
				}
				if (!srcPath.equals(destPath))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				// Removes entries at or under the path; the folder boundary comes from
				// isSameOrParent inside isPathPrefix, and the parent test keeps an entry whose
				// parent equals the path's parent unless it is the path itself.
				while (isPathPrefix(selectedPath, srcPath, isCaseInsensitive) && selectedPath.length() >= srcPath.length() && (path.equals(selectedPath) || FileUtil.getParentPath(path) == null || FileUtil.getParentPath(selectedPath) == null || !FileUtil.getParentPath(path).equals(FileUtil.getParentPath(selectedPath))))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, srcPath, isCaseInsensitive) && excludedPath.length() >= srcPath.length() && (path.equals(excludedPath) || FileUtil.getParentPath(path) == null || FileUtil.getParentPath(excludedPath) == null || !FileUtil.getParentPath(path).equals(FileUtil.getParentPath(excludedPath))))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			// Expansion lists the folder on disk; when the path is not a folder or cannot be read,
			// listFiles returns null and no child is added.
			File childFiles[] = (new File(path)).listFiles();
			for (int i = 0; childFiles != null && i < childFiles.length; i++)
			{
				String childPath = childFiles[i].getPath();
				int index = indexOfPath(excludedPaths, childPath);
				if (index != -1)
					excludedPaths.remove(index);
				else
					selectedPaths.add(childPath);
			}

			if (findParentPath(path, isCaseInsensitive).length() == path.length())
			{
				selectedPaths.remove(path);
			}
			else
			{
				excludedPaths.add(path);
			}

		}
	} // End private void handleDefaultPath(String path, boolean isCaseInsensitive)

	/**
	 * Returns the path itself when it is a selected entry, otherwise the longest selected ancestor
	 * ending at a separator boundary, or "" when the path is not included. Handlers compare its
	 * length with the path's to tell a direct selection from an inherited one.
	 */
	private String findParentPath(String path, boolean isCaseInsensitive)
	{
		char separator = File.separatorChar;
		String parentPath = "";
		if (!isIncludedPath(path, isCaseInsensitive))
			return parentPath;
		for (int i = 0; i < selectedPaths.size(); i++)
		{
			String selectedPath = (String) selectedPaths.get(i);
			// An exact, case-sensitive match is checked first.
			if (path.equals(selectedPath))
			{
				return selectedPath;
			}

			if (isPathPrefix(path, selectedPath, isCaseInsensitive) && path.length() >= selectedPath.length() && parentPath.length() < selectedPath.length() && (path.length() == selectedPath.length() || path.charAt(selectedPath.length()) == separator))
			{
				parentPath = selectedPath;
			}
		}
		return parentPath;
	}// End private String findParentPath(String path, boolean isCaseInsensitive)

	public File getRunningFile()
	{
		return new File(getIpcDir(), "running");
	}

	/**
	 * Layout WORK_DIR/ipc/BackupSet/<id>, from the client's work dir rather than the set's; needs
	 * appConfig.
	 */
	public final File getIpcDir()
	{
		return new File(
				new File(
						new File(
								appConfig.getWorkDir()
								, "ipc")
						, "BackupSet")
				, id);
	} // End public File getIpcDir()

	/**
	 * Lists that render the set through toString show its name.
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * Returns true when path equals prefix or is an ancestor folder of it, so the first argument
	 * is the deeper one. A longer path fails at once; characters then match exactly, or differ
	 * only in ASCII letter case when isCaseInsensitive; isSameOrParent finally checks folder
	 * boundaries. Example: ("C:\Data\A", "C:\Data") is true, ("C:\Data1", "C:\Data") is false.
	 */
	private final boolean isPathPrefix(String prefix, String path, boolean isCaseInsensitive)
	{

		if (prefix == null)
			return false;
		if (path == null)
			return false;
		if (path.length() > prefix.length())
			return false;
		char[] prefixChars = prefix.toCharArray();
		char[] pathChars = path.toCharArray();

		int prefixLength = prefix.length();
		int pathLength = path.length();

		for (int i = 0; i < prefixLength && i < pathLength; i++)
		{
			char a = prefixChars[i];
			char b = pathChars[i];

			if (a != b)
			{
				if (!isCaseInsensitive)
					return false;

				// Only A to Z and a to z fold; other letters must match exactly.
				if (a + ('a' - 'A') == b && 'A' <= a && a <= 'Z' && 'a' <= b && b <= 'z')
					continue;

				if (b + ('a' - 'A') == a && 'A' <= b && b <= 'Z' && 'a' <= a && a <= 'z')
					continue;

				return false;
			}
		} // End for (int i = 0; i < prefixLength && i < pathLength; i++)

		// The File ancestry test rejects a shared string prefix that does not end at a folder
		// boundary.
		if (!isSameOrParent(prefix, path, isCaseInsensitive))
			return false;
		else
			return true;
	} // End private final boolean isPathPrefix(String prefix, String path, boolean isCaseInsensitive)

	/**
	 * Names a checksum temp file under the delta folder as .delta/_<crc>_<random>_chk.tmp, or
	 * local_chk.tmp when the flag is set. The CRC32 of the path's default-charset bytes is written
	 * in lower-case hex without padding, and the random int may be negative: CRC 1a2b3c4d and int
	 * -7 give .delta/_1a2b3c4d_-7_chk.tmp.
	 */
	public final File getChecksumTempFile(String fullPath, boolean bBackupToZmSystem)
	{
		String filename = "chk.tmp";
		if (bBackupToZmSystem)
		{
			filename = "local_chk.tmp";
		}

		File deltaTempDir = getDeltaDir();

		CRC32 crc = new CRC32();
		crc.update(fullPath.getBytes());
		String dirName = Long.toString(crc.getValue(), 16);
		return new File(deltaTempDir, new StringBuffer().append(".delta").append(File.separator).append("_").append(dirName).append("_").append(random.nextInt()).append("_").append(filename).toString());
	}

	/**
	 * Same naming as getChecksumTempFile with delta.tmp or local_delta.tmp; openInputStream
	 * recognises both suffixes for the VM type and reads such files from local disk.
	 */
	public final File getDeltaTempFile(String fullPath, boolean bBackupToZmSystem)
	{
		String filename = "delta.tmp";
		if (bBackupToZmSystem)
		{
			filename = "local_delta.tmp";
		}
		File deltaTempDir = getDeltaDir();

		CRC32 crc = new CRC32();
		crc.update(fullPath.getBytes());
		String dirName = Long.toString(crc.getValue(), 16);
		return new File(deltaTempDir, new StringBuffer().append(".delta").append(File.separator).append("_").append(dirName).append("_").append(random.nextInt()).append("_").append(filename).toString());
	}

	/**
	 * Empties the lists in place, so holders of the same lists see them empty.
	 */
	public void clearPaths()
	{
		selectedPaths.clear();
		excludedPaths.clear();
	}

	public void setMonthlyDelta(MonthlyDeltaSettings monthlyDelta)
	{
		this.monthlyDelta = monthlyDelta;
	}

	public void setWeeklyDelta(WeeklyDeltaSettings weeklyDelta)
	{
		this.weeklyDelta = weeklyDelta;
	}

	public MonthlyDeltaSettings getMonthlyDelta()
	{
		return monthlyDelta;
	}

	public WeeklyDeltaSettings getWeeklyDelta()
	{
		return weeklyDelta;
	}

	/**
	 * "D" is the fallback delta mode when no override is set.
	 */
	public String getDay()
	{
		if (dayOverride != null && !"".equals(dayOverride))
		{
			return dayOverride;
		}
		else
		{
			return "D";
		}
	}

	public void setDayOverride(String dayOverride)
	{
		this.dayOverride = dayOverride;
	}

	/**
	 * The monthly value for today wins when non-empty, then the weekly value, then getDay; any
	 * exception also falls back to getDay.
	 */
	public String getCurrentDay()
	{
		try
		{
			String weekly = currentWeeklyDay();
			String monthly = currentMonthlyDay();
			if (!"".equals(weekly))
			{
				if (!"".equals(monthly))
				{
					return monthly;
				}
				else
				{
					return weekly;
				}
			}
			else
			{
				if (!"".equals(monthly))
				{
					return monthly;
				}
				else
				{
					return getDay();
				}
			}
		}
		catch (Exception err)
		{
			return getDay();
		}
	}

	private String currentMonthlyDay()
	{
		// Day of month, 1 to 31, in the set's time zone.
		Calendar cal = Calendar.getInstance(timeZone);
		return getMonthlyDelta().getValue(cal.get(Calendar.DAY_OF_MONTH), timeZone);
	}

	private String currentWeeklyDay()
	{
		Calendar cal = Calendar.getInstance(timeZone);
		// Calendar counts Sunday as 1 and Saturday as 7, so minus one gives 0 for Sunday through 6
		// for Saturday.
		return getWeeklyDelta().getValue(cal.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private void handleMapi(String path)
	{
		handleMapiPath(path, Platform.isWindows);
	}

	/**
	 * Same four cases as handleSqlServerPath, but the boundary character is always a backslash
	 * whatever the platform separator, and children come from the MAPI manager for serverName as
	 * node paths.
	 */
	private void handleMapiPath(String path, boolean isCaseInsensitive)
	{
		boolean isPartial;
		boolean isSelected = isIncludedPath(path, isCaseInsensitive);
		isPartial = isPartial(path, isCaseInsensitive);
		if (!isPartial && !isSelected)
		{
			int index = 0;
			for (int i = 0; i < excludedPaths.size(); i++)
			{
				if (!path.equals((String) excludedPaths.get(i)))
					continue;
				excludedPaths.remove(i);
				index = -1;
				break;
			}

			if (index != -1)
				selectedPaths.add(path);
		}
		else if (!isPartial && isSelected)
		{
			int index = indexOfPath(selectedPaths, path);
			if (index != -1)
				selectedPaths.remove(index);
			else
				excludedPaths.add(path);
		}
		else if (isPartial && !isSelected)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				String selectedPath = (String) selectedPaths.get(i);
				while (isPathPrefix(selectedPath, path, isCaseInsensitive) && selectedPath.length() >= path.length() && (selectedPath.length() <= path.length() || selectedPath.charAt(path.length()) == '\\'))
				{
					selectedPaths.remove(i);
					i--;
					break;
				}
			}

			for (int i = 0; i < excludedPaths.size(); i++)
			{
				String excludedPath = (String) excludedPaths.get(i);
				while (isPathPrefix(excludedPath, path, isCaseInsensitive) && excludedPath.length() >= path.length() && (excludedPath.length() <= path.length() || excludedPath.charAt(path.length()) == '\\'))
				{
					excludedPaths.remove(i);
					i--;
					break;
				}
			}

			if (isIncludedPath(path, isCaseInsensitive))
				excludedPaths.add(path);
		}
		else if (isPartial && isSelected)
		{
			try
			{
				// The manager comes from MAPIManagerFactory for appConfig and serverName; each
				// node's own path becomes the child path.
				for (Iterator it = MAPIManagerFactory.createManager(appConfig, serverName).list(path).iterator(); it.hasNext();)
				{
					MAPINodes.MAPINode node = (MAPINodes.MAPINode) it.next();
					String childPath = node.getPath();
					int index = indexOfPath(excludedPaths, childPath);
					if (index != -1)
						excludedPaths.remove(index);
					else
						selectedPaths.add(childPath);
				}

				if (findParentPath(path, isCaseInsensitive).length() == path.length())
				{
					selectedPaths.remove(path);
				}
				else
				{
					excludedPaths.add(path);
				}
			}
			catch (Exception e)
			{
			}
		}

	}// End private void handleMapiPath(String path, boolean isCaseInsensitive)

	/**
	 * Returns the user nodes whose path is selected or partly selected; for other types it returns
	 * an empty list without asking the manager.
	 */
	public ArrayList selectMapiUsers(MAPIExMessageBackupManager manager)
	{
		ArrayList users = new ArrayList();
		if (!type.equals("Microsoft Exchange Mail (MAPI)"))
		{
			return users;
		}

		for (Iterator it = manager.getAllUsers().iterator(); it.hasNext();)
		{
			MAPINodes.MAPIUserNode node = (MAPINodes.MAPIUserNode) it.next();
			String path = node.getPath();
			boolean isSelected = isIncludedPath(path, Platform.isWindows);
			boolean isPartial = isPartial(path, Platform.isWindows);
			if (!isSelected && !isPartial)
			{
				continue;
			}
			users.add(node);
		}

		return users;
	}

	public int getPendingCount()
	{
		return pendingCount;
	}

	public void setPendingCount(int pendingCount)
	{
		this.pendingCount = pendingCount;
	}

	public long getLastRunTime()
	{
		return lastRunTime;
	}

	public void setLastRunTime(long lastRunTime)
	{
		this.lastRunTime = lastRunTime;
	}

	public long getLastSuccessTime()
	{
		return lastSuccessTime;
	}

	public void setLastSuccessTime(long lastSuccessTime)
	{
		this.lastSuccessTime = lastSuccessTime;
	}

	public long getLastStartTime()
	{
		return lastStartTime;
	}

	public void setLastStartTime(long lastStartTime)
	{
		this.lastStartTime = lastStartTime;
	}

	public int getFailureCount()
	{
		return failureCount;
	}

	public void setFailureCount(int failureCount)
	{
		this.failureCount = failureCount;
	}

	public long getLastEndTime()
	{
		return lastEndTime;
	}

	public void setLastEndTime(long lastEndTime)
	{
		this.lastEndTime = lastEndTime;
	}

	public void setServerLocal(boolean serverLocal)
	{
		this.serverLocal = serverLocal;
	}

	public boolean isServerLocal()
	{
		return serverLocal;
	}

	/**
	 * matchesHost with host "*" is true for any pattern that is neither blank nor null, so this
	 * means a server pattern is set and this computer is not the local server. A pattern of "*"
	 * was replaced by this host's name in the full constructor, making serverLocal true and this
	 * false.
	 */
	public boolean isAllServers()
	{
		// pattern match && server not local
		return matchesHost(serverPattern, "*") && !isServerLocal();
	}

	public String getServerPattern()
	{
		return serverPattern;
	}

	/**
	 * On Windows, the first case-insensitive match, with null found by identity; elsewhere
	 * ArrayList.indexOf, which is case-sensitive. -1 when absent.
	 */
	protected int indexOfPath(ArrayList paths, String path)
	{
		if (Platform.isWindows)
		{
			int index = -1;
			if (path == null)
			{
				for (int i = 0; i < paths.size(); i++)
				{
					if (paths.get(i) == null)
					{
						index = i;
						break;
					}
				}
			}
			else
			{
				for (int i = 0; i < paths.size(); i++)
				{
					String candidate = (String) paths.get(i);
					if (path.equalsIgnoreCase(candidate))
					{
						index = i;
						break;
					}
				}
			}
			return index;
		}
		else
		{
			return paths.indexOf(path);
		}
	}

	/**
	 * Uses <set work dir>/BackupSet/<id> when the set's work dir is not the client's ipc BackupSet
	 * folder and its drive or share exists; otherwise the ipc folder itself.
	 */
	public File getDeltaDir()
	{
		File workDirFile = new File(getWorkDir());
		if (!getIpcDir().getParentFile().equals(workDirFile) && isPathAvailable(workDirFile.getAbsolutePath()))
		{
			File ipcFile = new File(workDirFile, "BackupSet");
			return new File(ipcFile, id);
		}
		else
		{
			return getIpcDir();
		}
	}

	/**
	 * Creates the folder chain, writes one byte to Test.tmp and deletes it; any IOException,
	 * including failure to create, gives false. An existing Test.tmp in the folder is overwritten
	 * and removed.
	 */
	public boolean canWriteTo(File path)
	{
		File testFile = new File(path, "Test.tmp");
		try
		{
			path.mkdirs();
			OutputStream out = new FileOutputStream(testFile);
			try
			{
				out.write(1);
			}
			finally
			{
				out.close();
				testFile.delete();
			}
			return true;
		}
		catch (IOException ioExp)
		{
			return false;
		}
	}

	/**
	 * Paths starting with / are taken as available without a check. A UNC path is checked at its
	 * \\server\share level, built from parts 2 and 3 of the split; any other path at its first
	 * part, such as C:.
	 */
	public boolean isPathAvailable(String path)
	{
		if (path.startsWith("/"))
		{
			return true;
		}
		else
		{
			String tempPart[] = StringUtil.split(path, File.separator);
			if (path.startsWith("\\\\"))
			{
				String tpShareDrive = new StringBuffer().append("\\\\").append(tempPart[2]).append(File.separator).append(tempPart[3]).toString();
				File shareDrivePath = new File(tpShareDrive);
				return shareDrivePath.exists();
			}
			else
			{
				File shareDrivePath = new File(tempPart[0]);
				return shareDrivePath.exists();
			}
		}
	}

	/**
	 * True when the strings are equal under the case rule, or when path is an ancestor of prefix,
	 * found by walking prefix's parents with File.equals, whose case rule is the platform's.
	 */
	public boolean isSameOrParent(String prefix, String path, boolean isCaseInsensitive)
	{
		boolean isSameOrDescendant = false;

		if (isCaseInsensitive ? prefix.equalsIgnoreCase(path) : prefix.equals(path))
			isSameOrDescendant = true;

		if (isSameOrDescendant == false)
		{
			File temp = new File(prefix).getParentFile();

			File ancestor = new File(path);

			while (temp != null)
			{
				if (temp.equals(ancestor))
				{
					isSameOrDescendant = true;
					break;
				}

				temp = temp.getParentFile();
			}
		}
		return isSameOrDescendant;
	} // End public boolean isSameOrParent(String prefix, String path, boolean isCaseInsensitive)

	public boolean isSelectedFor(String fullPath)
	{
		return isSelectedFor(fullPath, Platform.isWindows);
	}

	/**
	 * The system-state file of the two types that produce it is selected only when the raw forced
	 * flag is set; every other path counts when it is partial or included.
	 */
	public boolean isSelectedFor(String fullPath, boolean isCaseInsensitive)
	{
		if (fullPath.equals(SystemStateBackup.stateFileName)
				&& ("System State".equals(getType()) || "Microsoft Exchange Server".equals(getType()))
		)
		{
			return forced;
		}
		return isPartial(fullPath, isCaseInsensitive) || isIncludedPath(fullPath, isCaseInsensitive);
	}

	public File getLocalCopyDir()
	{
		// Layout <set work dir>/LocalCopy/<id>.
		return new File(getWorkDir(), new StringBuffer().append("LocalCopy").append(File.separator).append(id).toString());
	}

	public boolean isCheckFlag()
	{
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag)
	{
		this.checkFlag = checkFlag;
	}

	public boolean isPathActive()
	{
		return pathEntry.isActive();
	}

	public PathEntry getPathEntry()
	{
		return pathEntry;
	}

	/**
	 * Only on Windows, so a "FILE" set elsewhere is not treated as a file set for CDP.
	 */
	public boolean isFileType()
	{
		return Platform.isWindows && "FILE".equals(type);
	}

	public boolean isRunCdpHere()
	{
		return runCdpHere;
	}

	/**
	 * CDP runs here when this is a Windows file set, the checksum option is on and the CDP host
	 * pattern matches this computer. The checksum flag comes from the argument but the host from
	 * the field, so callers assign the field first.
	 */
	private void updateCdpRun(BackupOptions3 backupOptions)
	{
		runCdpHere = isFileType()
				&& backupOptions.isChecksum()
				&& matchesLocalHost(this.backupOptions.getFilterName());
	}

	/** CDP runs for this set on this computer. */
	public boolean isCdpEnabled()
	{
		return runCdpHere;
	}

	/** CDP is turned on for this file set, on whichever computer getCdpHost names. */
	public boolean usesCdp()
	{
		// Unlike isCdpEnabled, this ignores which computer is named to run CDP.
		return isFileType() && backupOptions != null && backupOptions.isChecksum();
	}

	/** The computer named to run this set's CDP; "" when none is named. */
	public String getCdpHost()
	{
		String host = backupOptions == null ? null : backupOptions.getFilterName();
		return host == null ? "" : host;
	}

	/**
	 * Only file sets may override the derived flag; any other type throws.
	 */
	public void setRunCdpHere(boolean runCdpHere)
	{
		if (!isFileType())
		{
			throw new RuntimeException("[BackupSet][setRunCDPOnThisComputer] bRunCDPOnThisComputer is not editable.");
		}

		this.runCdpHere = runCdpHere;
	}

	public boolean isChecksum()
	{
		return backupOptions.isChecksum();
	}

	public String getFilterName()
	{
		return backupOptions.getFilterName();
	}

	public String getVolumeMode()
	{
		return backupOptions.getVolumeMode();
	}

	public void setVolumeModeText(String volumeMode)
	{
		backupOptions.setVolumeMode(volumeMode);
	}

	public boolean isOptEnabled()
	{
		return backupOptions.isEnabled();
	}

	public void setOptEnabled(boolean isEnabled)
	{
		backupOptions.setEnabled(isEnabled);
	}

	public void setIncludeList(ArrayList includeList)
	{
		backupOptions.setIncludeList(includeList);
	}

	public ArrayList getIncludeList()
	{
		// drop empty entries
		ArrayList includeList = backupOptions.getIncludeList();
		for (int i = 0; i < includeList.size(); i++)
		{
			String tExcludedPath = (String) includeList.get(i);

			if ("".equals(tExcludedPath) || tExcludedPath == null)
			{
				includeList.remove(i);
			}
		}

		return includeList;
	}

	public void setExcludeList(ArrayList excludeList)
	{
		backupOptions.setExcludeList(excludeList);
	}

	public ArrayList getExcludeList()
	{
		return backupOptions.getExcludeList();
	}

	/**
	 * The CDP-style test, using the selection list of the current volume mode.
	 */
	public boolean isSelected(String fullPath)
	{
		return isPathSelected(fullPath, getSelectionList());
	}

	/**
	 * Null paths and files at or over the size limit are never selected. In "backup-source" mode
	 * the set's filters and exclusions apply; in other modes the options' exclude list serves as
	 * the filters and there are no exclusions. With the options enabled, a CDP exclude-filter
	 * status of 1 rejects the path first.
	 */
	public boolean isPathSelected(String fullPath, ArrayList cdpFilters)
	{
		if (fullPath == null)
			return false;
		File file = new File(fullPath);

		// files above the size limit are always skipped
		if (!isFileSizeOk(file))
			return false;

		String operationMode = backupOptions.getVolumeMode();

		ArrayList filters = "backup-source".equals(operationMode) ? getFileFilters() : getExcludeList();
		ArrayList excluded = "backup-source".equals(operationMode) ? getExcludedPaths() : null;

		if (isOptEnabled() && FileFilter2.getListStatus(getCdpExcludeFilters(), file, Platform.isWindows) == 1)
		{
			return false;
		}

		// check whether the path is selected by the backup set
		return isIncludedPath(fullPath, cdpFilters, excluded, filters);
	}

	/**
	 * "backup-source" uses the selected paths, "all-volume" every volume root, and any other mode
	 * the options' include list.
	 */
	public ArrayList getSelectionList()
	{
		String operationMode = getVolumeMode();
		if ("backup-source".equals(operationMode))
		{
			return getSelectedPaths();
		}
		else if ("all-volume".equals(operationMode))
		{
			return VolumeUtil.getRoots();
		}
		else
		{
			return getIncludeList();
		}
	}

	/**
	 * Fills the shared static list the first time a set with sysUtil asks; sets without sysUtil
	 * get the list as it stands, which may be empty.
	 */
	public ArrayList getCdpExcludeFilters()
	{
		if (sysUtil != null && cdpExcludeFilters.isEmpty())
		{
			// add cdp filter list
			addCdpFilters(cdpExcludeFilters);
		}
		return cdpExcludeFilters;
	} // public ArrayList getCdpExcludeFilters()

	public int getTimeoutSeconds()
	{
		return backupOptions.getTimeoutSeconds();
	}

	public void setTimeoutSeconds(int iTimeoutSeconds)
	{
		backupOptions.setTimeoutSeconds(iTimeoutSeconds);
	}

	public int getRetryCount()
	{
		return backupOptions.getRetryCount();
	}

	public void setRetryCount(int iRetryCount)
	{
		backupOptions.setRetryCount(iRetryCount);
	}

	public String resolvePath()
	{
		return resolveFullPath(appConfig, getLocalBackup().getLocalPath());
	}

	public static String resolvePath(AppConfig appConfig, String localPath)
	{
		return resolveFullPath(appConfig, localPath);
	}

	/**
	 * Null when appConfig, localPath or the user config is missing.
	 */
	public static String resolveFullPath(AppConfig appConfig, String localPath)
	{
		ResourcePath path = createResourcePath(appConfig, localPath);

		return (path != null) ? path.toFullPath() : null;
	}

	private ResourcePath getResourcePath()
	{
		return createResourcePath(appConfig, getLocalBackup().getLocalPath());
	}

	/**
	 * The user config host loses any :port suffix, so name:port becomes name. Root and code come
	 * from the catalog when one is loaded; otherwise the root comes from the user config and the
	 * code stays null.
	 */
	private static ResourcePath createResourcePath(AppConfig appConfig, String localPath)
	{
		if (appConfig != null && localPath != null)
		{
			ServerInfo serverInfo = appConfig.getUserConfig();
			if (serverInfo == null)
			{
				return null;
			}

			String host = serverInfo.getHost();
			int index = host.indexOf(":");
			if (index != -1)
			{
				host = host.substring(0, index);
			}

			String root = null;
			String code = null;
			BackupSetCatalog backupSetList = appConfig.getBackupSetList();
			if (backupSetList != null)
			{
				root = backupSetList.getRoot();
				code = backupSetList.getCode();
			}
			else
			{
				root = serverInfo.getRoot();
			}

			return new ResourcePath(localPath, host, root, code);
		}
		else
		{
			return null;
		}
	} // End private static ResourcePath createResourcePath(AppConfig appConfig, String localPath)

	/** The id of the backup server that holds the set: this client signs in to one server, so none. */
	public String getServerId()
	{
		return "";
	}

	/** A set not yet given its ID by the server. */
	public boolean isTemporary()
	{
		return id == null || id.length() == 0;
	}

	public boolean isUsed()
	{
		return usedFlag;
	}

	public void markUsed()
	{
		usedFlag = true;
	}

	/**
	 * Builds the CDP exclusion filters: one per volume from sysUtil, then per volume root the page
	 * file, hibernation file, *.tmp and *.part files, the volume-information folder and the
	 * recycle bin, then named vendor folders under the program-files folder, ntuser.dat anywhere,
	 * per-profile cache and temp folders by regular expression, and office document lock files.
	 * Each filter gets a unique name with the CdpExcludeFilter- prefix.
	 */
	private void addCdpFilters(ArrayList cdpExcludeFilters)
	{
		final String PAGEFILE = "Pagefile.sys";
		final String HIBERFILE = "hiberfil.sys";
		final String KASPERSKY = "Kaspersky Lab";
		final String MICROSOFT = "Microsoft";
		final String SYMANTEC = "Symantec";
		final String AVG_7 = "Avg7";
		final String AVG_8 = "Avg8";
		final String MCAFEE = "McAfee";
		final String MCAFEE_COM = "McAfee.com";
		final String SOPHOS = "Sophos";
		final String TMP = "*.tmp";
		final String PART = "*.part";
		final String IGNORE_FOLDER = "System Volume Information";
		final String ALL = "*";
		final String CDP_PREFIX = "CdpExcludeFilter-";

		if (sysUtil == null)
		{
			return;
		} // End if (sysUtil == null)

		// top level of every volume
		ArrayList volumeList = sysUtil.getVolumes();
		for (int i = 0; i < volumeList.size(); i++)
		{
			String volumePath = (String) volumeList.get(i);
			FileFilter2 filteron;
			String cdpName;
			// uniqueName reads the list as built so far, so each name differs from those already
			// added.
			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, volumePath, true);
			filteron.setMatchMode("START_WITH");
			filteron.getPatterns().add(ALL);
			cdpExcludeFilters.add(filteron);
		}

		// page file, hibernation file, temp files, ignore folder and recycle bin of every root dir
		ArrayList rootDirList = VolumeUtil.getRoots();
		String recycleBinName = getRecycleBinName();
		for (int i = 0; i < rootDirList.size(); i++)
		{

			String rootPath = (String) rootDirList.get(i);
			FileFilter2 filteron;
			String cdpName;
			// pagefile
			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, rootPath + PAGEFILE, true);
			filteron.setMatchMode("START_WITH");
			filteron.getPatterns().add(ALL);
			// Files only: page and hibernation files are matched as files, never as folders.
			filteron.setMatchDirs(false);
			filteron.setMatchFiles(true);
			cdpExcludeFilters.add(filteron);

			// hibernation file
			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, rootPath + HIBERFILE, true);
			filteron.setMatchMode("START_WITH");
			filteron.setMatchDirs(false);
			filteron.setMatchFiles(true);
			filteron.getPatterns().add(ALL);
			cdpExcludeFilters.add(filteron);

			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, rootPath, true);
			// END_WITH matching takes the *.tmp and *.part patterns as name endings across the
			// root.
			filteron.setMatchMode("END_WITH");
			filteron.getPatterns().add(TMP);
			filteron.getPatterns().add(PART);
			filteron.setMatchDirs(false);
			filteron.setMatchFiles(true);
			cdpExcludeFilters.add(filteron);

			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, rootPath + IGNORE_FOLDER, true);
			filteron.setMatchMode("START_WITH");
			filteron.getPatterns().add(ALL);
			filteron.setMatchDirs(true);
			filteron.setMatchFiles(false);
			cdpExcludeFilters.add(filteron);

			// windows recycle bin
			cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
			filteron = new TimestampFilter(cdpName, rootPath + recycleBinName, true);
			filteron.setMatchMode("START_WITH");
			filteron.getPatterns().add(ALL);
			filteron.setMatchDirs(true);
			filteron.setMatchFiles(false);
			cdpExcludeFilters.add(filteron);
		} // End for (int i = 0; i < rootDirList.size(); i++)

		// exclude vendor folders under Program Files
		String programFilesDir = sysUtil.getSHfolderPath((short) 35);
		String cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		FileFilter2 filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(MICROSOFT).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(KASPERSKY).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(SYMANTEC).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(AVG_7).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(AVG_8).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(MCAFEE).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(MCAFEE_COM).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, new StringBuffer().append(programFilesDir).append(File.separator).append(SOPHOS).toString(), true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add(ALL);
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, ALL, true);
		filteron.setMatchMode("START_WITH");
		filteron.getPatterns().add("ntuser.dat");
		filteron.setMatchDirs(false);
		filteron.setMatchFiles(true);
		cdpExcludeFilters.add(filteron);

		// sub paths of all user profiles
		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, ALL, true);
		// CUSTOM mode takes regular expressions; the OS version picks the newer or the older
		// profile layout.
		filteron.setMatchMode("CUSTOM");
		filteron.getPatterns().add(".*\\\\Application Data\\\\Mozilla($|\\\\.*)");
		filteron.getPatterns().add(".*\\\\Application Data\\\\Macromedia($|\\\\.*)");
		filteron.setMatchDirs(true);
		filteron.setMatchFiles(false);
		if (Platform.isWindowsVista || Platform.isWindows7)
		{
			filteron.getPatterns().add(".*\\\\AppData\\\\Local\\\\Microsoft($|\\\\.*)");
			filteron.getPatterns().add(".*\\\\AppData\\\\Local\\\\Temp($|\\\\.*)");
			filteron.getPatterns().add(".*\\\\AppData\\\\Roaming\\\\Microsoft($|\\\\.*)");
		}
		else
		{
			filteron.getPatterns().add(".*\\\\Local Settings\\\\Application Data\\\\Microsoft($|\\\\.*)");
		}
		filteron.getPatterns().add(".*\\\\Local Settings\\\\(Temp|Temporary Internet Files|History)($|\\\\.*)");

		// short-name form of the local temp folders
		filteron.getPatterns().add(".*\\\\LOCALS\\~1\\\\(Temp|Tempor\\~1|History)($|\\\\.*)");
		cdpExcludeFilters.add(filteron);

		cdpName = FileFilter2.uniqueName(cdpExcludeFilters, CDP_PREFIX);
		filteron = new TimestampFilter(cdpName, ALL, true);
		filteron.setMatchMode("CUSTOM");
		// Matches files whose names start with ~$ and end in one of four document extensions, in
		// upper or lower case.
		filteron.getPatterns().add("^\\~\\$.*\\.(doc|dot|ppt|xls|DOC|DOT|PPT|XLS)$");
		filteron.setMatchDirs(false);
		filteron.setMatchFiles(true);
		cdpExcludeFilters.add(filteron);

		// With debug on, each filter is logged with its name, top dir and mode, and its patterns
		// are printed to standard output.
		if (BackupLogger.debug)
		{
			for (Iterator it = cdpExcludeFilters.iterator(); it.hasNext();)
			{
				FileFilter2 filter = (FileFilter2) it.next();
				BackupLogger.log("BackupSet", new StringBuffer().append("[").append(filter.getName()).append("] Path='").append(filter.getTopDir()).append("' Type='").append(filter.getMatchMode()).append("' Pattern='").toString());
				Iterator i = filter.getPatterns().iterator();
				while (i.hasNext())
					System.out.print(i.next().toString());
				System.out.println("'");
			}

		}
	} // End private void addCdpFilters(ArrayList cdpExcludeFilters)

	/**
	 * Windows versions 6 and above use $Recycle.Bin; NT, 2000 and XP use RECYCLER; other Windows
	 * versions use RECYCLED; other platforms get "", so the recycle-bin filter tops at the root
	 * itself.
	 */
	private static String getRecycleBinName()
	{
		if (Platform.isWindows)
		{
			if (Float.parseFloat(Platform.osVersion) >= 6)
				return "$Recycle.Bin";
			else if (Platform.isWindowsNT || Platform.isWindows2000 || Platform.isWindowsXP)
				return "RECYCLER";
			else
				return "RECYCLED";
		}
		else
			return "";
	}

	/**
	 * Compares every attribute of the backup set; all comparisons are evaluated before the result is combined.
	 */
	public boolean equals(Object obj)
	{
		// Null or non-BackupSet arguments give false. appConfig, sysUtil, the crypto cache, the
		// run counters and times, and fields such as port, esxiHost, domain and scheduleEnabled
		// take no part in the comparison.
		if (obj != null && obj instanceof BackupSet)
		{
			BackupSet backupSet = (BackupSet) obj;

			boolean bId = StringUtil.isEqual(id, backupSet.getId());
			boolean bName = StringUtil.isEqual(name, backupSet.name);
			boolean bBufferSize = bufferSize == backupSet.getBufferSize();
			boolean bEnabledFlag = StringUtil.isEqual(enabledFlag, backupSet.enabledFlag);
			// The getters on the other set strip blank entries from its lists before the compare.
			boolean bSelectedPaths = selectedPaths.equals(backupSet.getSelectedPaths());
			boolean bExcludedPaths = excludedPaths.equals(backupSet.getExcludedPaths());
			boolean bDailySchds = dailySchedules.equals(backupSet.getDailySchedules());
			boolean bWeeklySchds = weeklySchedules.equals(backupSet.getWeeklySchedules());
			boolean bMonthlySchds = monthlySchedules.equals(backupSet.getMonthlySchedules());
			boolean bCustomSchds = customSchedules.equals(backupSet.getCustomSchedules());
			boolean bFileFilters = fileFilters.equals(backupSet.getFileFilters());
			boolean bRetention = retention.equals(backupSet.getRetention());
			boolean bFastBackup = fastBackup.equals(backupSet.getFastBackup());
			boolean bSharings = sharings.equals(backupSet.getSharings());
			boolean bPreCMDs = preCommands.equals(backupSet.getPreCommands());
			boolean bPostCMDs = postCommands.equals(backupSet.getPostCommands());
			boolean bProcOpts = processOptions.equals(backupSet.getProcessOptions());
			boolean bIntegrityCheck = integrityCheck.equals(backupSet.getIntegrityCheck());
			boolean bIPRanges = ipRanges.equals(backupSet.getIpRanges());
			boolean bLocalBackup = localBackup.equals(backupSet.getLocalBackup());
			boolean bType = StringUtil.isEqual(type, backupSet.type);
			boolean bGroupName = StringUtil.isEqual(groupName, backupSet.groupName);
			boolean bUser = StringUtil.isEqual(user, backupSet.user);
			boolean bPwd = StringUtil.isEqual(password, backupSet.password);
			boolean bWorkDir = StringUtil.isEqual(workDir, backupSet.workDir);
			boolean bSid = StringUtil.isEqual(sid, backupSet.sid);
			boolean bHost = StringUtil.isEqual(host, backupSet.host);
			boolean bConnectStr = StringUtil.isEqual(connectString, backupSet.connectString);
			boolean bTimeout = timeout == backupSet.getTimeout();
			boolean bStateFlag = StringUtil.isEqual(stateFlag, backupSet.stateFlag);
			boolean bDataPath = StringUtil.isEqual(dataPath, backupSet.dataPath);
			boolean bForced = forced == backupSet.forced;
			boolean bRootDir = StringUtil.isEqual(rootDir, backupSet.rootDir);
			boolean bTargetDir = StringUtil.isEqual(targetDir, backupSet.targetDir);
			boolean bSourceDir = StringUtil.isEqual(sourceDir, backupSet.sourceDir);
			boolean bCheckEnabled = checkEnabled == backupSet.isCheckEnabled();
			boolean bVerifyFlag = verifyFlag == backupSet.verifyFlag;
			boolean bDedupFlag = dedupFlag == backupSet.isDedupFlag();
			boolean bSizeLimit = sizeLimit == backupSet.getSizeLimit();
			boolean bThreadLimit = threadLimit == backupSet.getThreadLimit();
			boolean bBatchSize = batchSize == backupSet.getBatchSize();
			boolean bPageSize = pageSize == backupSet.getPageSize();
			boolean bHostLocal = hostLocal == backupSet.isHostLocal();
			boolean bClientPattern = StringUtil.isEqual(clientPattern, backupSet.clientPattern);
			boolean bClientLocal = clientLocal == backupSet.isClientLocal();
			boolean bQueueSize = queueSize == backupSet.getQueueSize();
			boolean bWaitSeconds = waitSeconds == backupSet.getWaitSeconds();
			boolean bKeepDays = keepDays == backupSet.getKeepDays();
			boolean bVerifyBlocks = verifyBlocks == backupSet.verifyBlocks;
			boolean bStartTime = startTime == backupSet.getStartTime();
			boolean bEndTime = endTime == backupSet.getEndTime();
			boolean bAllowIncremental = allowIncremental == backupSet.isAllowIncremental();
			boolean bMonthlyDelta = monthlyDelta.equals(backupSet.getMonthlyDelta());
			boolean bWeeklyDelta = weeklyDelta.equals(backupSet.getWeeklyDelta());
			boolean bDayOverride = dayOverride.equals(backupSet.getDayOverride());
			boolean bServerPattern = serverPattern.equals(backupSet.getServerPattern());
			boolean bServerLocal = serverLocal == backupSet.isServerLocal();
			boolean bCheckFlag = checkFlag == backupSet.isCheckFlag();
			boolean bBackupOptions = backupOptions.equals(backupSet.backupOptions);
			boolean bRunCDPOnThisComputer = runCdpHere == backupSet.runCdpHere;
			boolean bPathEntry = pathEntry.equals(backupSet.getPathEntry());
			boolean bHostPattern = StringUtil.isEqual(hostPattern, backupSet.hostPattern);
			boolean bUsedFlag = usedFlag == backupSet.isUsed();
			boolean bEncryption = encryption.equals(backupSet.getEncryption());
			boolean bServerName = StringUtil.isEqual(serverName, backupSet.serverName);
			boolean bSyncFlag = syncFlag == backupSet.isSyncFlag();
			boolean bCompression = StringUtil.isEqual(compression, backupSet.compression);
			boolean bTimeZone = timeZone.equals(backupSet.timeZone);

			return bId && bName && bBufferSize && bEnabledFlag
					&& bSelectedPaths && bExcludedPaths && bDailySchds
					&& bWeeklySchds && bMonthlySchds && bCustomSchds
					&& bFileFilters && bRetention && bFastBackup
					&& bSharings && bPreCMDs && bPostCMDs
					&& bProcOpts && bIntegrityCheck && bIPRanges
					&& bLocalBackup && bType && bGroupName
					&& bUser && bPwd && bWorkDir
					&& bSid && bHost && bConnectStr
					&& bTimeout && bStateFlag && bDataPath
					&& bForced && bRootDir && bTargetDir
					&& bSourceDir && bCheckEnabled && bVerifyFlag
					&& bDedupFlag && bSizeLimit && bThreadLimit
					&& bBatchSize && bPageSize && bHostLocal
					&& bClientPattern && bClientLocal && bQueueSize
					&& bWaitSeconds && bKeepDays && bVerifyBlocks
					&& bStartTime && bEndTime && bAllowIncremental
					&& bMonthlyDelta && bWeeklyDelta && bDayOverride
					&& bServerPattern && bServerLocal && bCheckFlag
					&& bBackupOptions && bRunCDPOnThisComputer && bPathEntry
					&& bHostPattern && bUsedFlag && bEncryption
					&& bServerName && bSyncFlag && bCompression && bTimeZone;
		}

		return false;
	}

	/**
	 * copyTo(null) creates its target here, so a subclass that overrides this gets copies of its
	 * own class.
	 */
	protected BackupSet newInstance()
	{
		return new BackupSet(appConfig);
	}

	/**
	 * Copies into the given set or a new one: strings and primitives are shared, lists are rebuilt
	 * with their elements cloned, option objects are cloned, and timeZone and appConfig are shared
	 * references. The crypto cache, explorer caches and run counters are not copied, nor are port,
	 * esxiHost or logRetentionDays; of the fields declared with the aliases only scheduleEnabled
	 * and domain are copied.
	 */
	public BackupSet copyTo(BackupSet newBackupSet)
	{
		if (newBackupSet == null)
		{
			newBackupSet = newInstance();
		}

		newBackupSet.appConfig = appConfig;
		newBackupSet.sysUtil = sysUtil;
		newBackupSet.id = id;
		newBackupSet.name = name;
		newBackupSet.bufferSize = bufferSize;
		newBackupSet.enabledFlag = enabledFlag;
		// copyList makes new lists holding the same strings, so edits to either set's lists do not
		// show in the other.
		newBackupSet.selectedPaths = copyList(selectedPaths);
		newBackupSet.excludedPaths = copyList(excludedPaths);
		newBackupSet.dailySchedules = copyDailySchedules();
		newBackupSet.weeklySchedules = copyWeeklySchedules();
		newBackupSet.monthlySchedules = copyMonthlySchedules();
		newBackupSet.customSchedules = copyCustomSchedules();
		newBackupSet.fileFilters = copyFileFilters();
		// Each clone result is cast back to its type, so each option class must support clone.
		newBackupSet.retention = (Retention) retention.clone();
		newBackupSet.fastBackup = (FastBackup) fastBackup.clone();
		newBackupSet.sharings = copySharings();
		newBackupSet.preCommands = copyPreCommands();
		newBackupSet.postCommands = copyPostCommands();
		newBackupSet.processOptions = (ProcessOptions) processOptions.clone();
		newBackupSet.integrityCheck = (IntegrityCheckOption) integrityCheck.clone();
		newBackupSet.ipRanges = copyIpRanges();
		newBackupSet.localBackup = (ExtraLocalBackup) localBackup.clone();
		newBackupSet.type = type;
		newBackupSet.groupName = groupName;
		newBackupSet.user = user;
		newBackupSet.password = password;
		newBackupSet.workDir = workDir;
		newBackupSet.sid = sid;
		newBackupSet.host = host;
		newBackupSet.connectString = connectString;
		newBackupSet.timeout = timeout;
		newBackupSet.stateFlag = stateFlag;
		newBackupSet.dataPath = dataPath;
		newBackupSet.forced = forced;
		newBackupSet.rootDir = rootDir;
		newBackupSet.targetDir = targetDir;
		newBackupSet.sourceDir = sourceDir;
		newBackupSet.checkEnabled = checkEnabled;
		newBackupSet.verifyFlag = verifyFlag;
		newBackupSet.dedupFlag = dedupFlag;
		newBackupSet.sizeLimit = sizeLimit;
		newBackupSet.threadLimit = threadLimit;
		newBackupSet.batchSize = batchSize;
		newBackupSet.pageSize = pageSize;
		newBackupSet.hostLocal = hostLocal;
		newBackupSet.clientPattern = clientPattern;
		newBackupSet.clientLocal = clientLocal;
		newBackupSet.queueSize = queueSize;
		newBackupSet.waitSeconds = waitSeconds;
		newBackupSet.keepDays = keepDays;
		newBackupSet.verifyBlocks = verifyBlocks;
		newBackupSet.startTime = startTime;
		newBackupSet.endTime = endTime;
		newBackupSet.allowIncremental = allowIncremental;
		newBackupSet.groupName = groupName;
		newBackupSet.monthlyDelta = (MonthlyDeltaSettings) monthlyDelta.clone();
		newBackupSet.weeklyDelta = (WeeklyDeltaSettings) weeklyDelta.clone();
		newBackupSet.dayOverride = dayOverride;
		newBackupSet.serverPattern = serverPattern;
		newBackupSet.serverLocal = serverLocal;
		newBackupSet.checkFlag = checkFlag;
		newBackupSet.backupOptions = (BackupOptions3) backupOptions.clone();
		newBackupSet.runCdpHere = runCdpHere;
		newBackupSet.pathEntry = (PathEntry) pathEntry.clone();
		newBackupSet.hostPattern = hostPattern;
		newBackupSet.usedFlag = usedFlag;
		newBackupSet.encryption = (EncryptionSettings) getEncryption().clone();
		newBackupSet.serverName = serverName;
		newBackupSet.syncFlag = syncFlag;
		newBackupSet.compression = compression;
		newBackupSet.timeZone = timeZone;
		// set by the wizard's schedule page and its Windows user
		newBackupSet.scheduleEnabled = scheduleEnabled;
		newBackupSet.domain = domain;

		return newBackupSet;
	}

	/**
	 * Returns a copy made by copyTo(null).
	 */
	public Object clone()
	{
		return copyTo(null);
	}

	protected ArrayList copyList(ArrayList list)
	{
		// A null list stays null; every element must be a String.
		if (list == null)
		{
			return null;
		}

		ArrayList newList = new ArrayList(list.size());
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			String item = (String) it.next();
			newList.add(item);
		}

		return newList;
	} // End protected ArrayList copyList(ArrayList list)

	private ArrayList copyDailySchedules()
	{

		// Each schedule is cloned, so editing a copy's schedule leaves the original alone.
		ArrayList retList = new ArrayList();
		for (int i = 0; i < dailySchedules.size(); i++)
		{
			DailySchedule dailySchedule = (DailySchedule) ((DailySchedule) dailySchedules.get(i)).clone();
			retList.add(dailySchedule);
		}

		return retList;
	}

	private ArrayList copyWeeklySchedules()
	{
		ArrayList retList = new ArrayList();

		for (int i = 0; i < weeklySchedules.size(); i++)
		{
			WeeklySchedule weeklySchedule = (WeeklySchedule) ((WeeklySchedule) weeklySchedules.get(i)).clone();
			retList.add(weeklySchedule);
		}

		return retList;
	}

	private ArrayList copyMonthlySchedules()
	{
		ArrayList retList = new ArrayList();

		for (int i = 0; i < monthlySchedules.size(); i++)
		{
			MonthlySchedule monthlySchedule = (MonthlySchedule) ((MonthlySchedule) monthlySchedules.get(i)).clone();
			retList.add(monthlySchedule);
		}

		return retList;
	}

	private ArrayList copyCustomSchedules()
	{
		ArrayList retList = new ArrayList();
		for (int i = 0; i < customSchedules.size(); i++)
		{
			CustomSchedule customSchedule = (CustomSchedule) ((CustomSchedule) customSchedules.get(i)).clone();

			retList.add(customSchedule);
		}

		return retList;
	}

	private ArrayList copyFileFilters()
	{
		ArrayList retList = new ArrayList();
		for (Iterator it = fileFilters.iterator(); it.hasNext();)
		{
			FileFilter2 fileFilter = (FileFilter2) ((FileFilter2) it.next()).clone();
			retList.add(fileFilter);
		}

		return retList;
	}

	private ArrayList copySharings()
	{
		ArrayList retList = new ArrayList();
		for (Iterator it = sharings.iterator(); it.hasNext();)
		{
			Sharing sharing = (Sharing) ((Sharing) it.next()).clone();
			retList.add(sharing);
		}

		return retList;
	}

	private ArrayList copyPreCommands()
	{
		ArrayList retList = new ArrayList();
		for (Iterator it = preCommands.iterator(); it.hasNext();)
		{
			Command command = (Command) ((Command) it.next()).clone();
			retList.add(command);
		}

		return retList;
	}

	private ArrayList copyPostCommands()
	{
		ArrayList retList = new ArrayList();
		for (int i = 0; i < postCommands.size(); i++)
		{
			Command command = (Command) ((Command) postCommands.get(i)).clone();
			retList.add(command);
		}

		return retList;
	}

	private ArrayList copyIpRanges()
	{
		ArrayList retList = new ArrayList();
		for (Iterator it = ipRanges.iterator(); it.hasNext();)
		{
			IpAddressRange ipRange = (IpAddressRange) ((IpAddressRange) it.next()).clone();
			retList.add(ipRange);
		}
		return retList;
	}

	public String getDayOverride()
	{
		return dayOverride;
	}

	/**
	 * Pattern "*" matches anything; a null or blank pattern, or a null host, matches nothing; host
	 * "*" matches any other pattern; otherwise comma-separated parts are compared untrimmed,
	 * ignoring case on Windows. Elsewhere a part must equal the host exactly, but a whole pattern
	 * of localhost or localhost.localdomain matches any host. Example: "SRV1,srv2" matches "srv1"
	 * on Windows only, and "a, b" never matches "b".
	 */
	private boolean matchesHost(String pattern, String host)
	{
		if ("*".equals(pattern))
		{
			return true;
		}

		if (pattern == null || "".equals(pattern.trim()) || host == null)
		{
			return false;
		}

		if ("*".equals(host))
		{
			return true;
		}

		String parts[] = StringUtil.split(pattern, ",");
		for (int i = 0; i < parts.length; i++)
		{
			if (Platform.isWindows)
			{
				if (parts[i].equalsIgnoreCase(host))
				{
					return true;
				}
			}
			else
			{
				if (parts[i].equals(host) || pattern.equals("localhost") || pattern.equals("localhost.localdomain"))
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean matchesLocalHost(String pattern)
	{
		// Compares against Platform.getHostName().
		return matchesHost(pattern, Platform.getHostName());
	}

	public String getHostPattern()
	{
		return hostPattern;
	}

	public String getClientPattern()
	{
		return clientPattern;
	}

	public boolean isLinkFlag()
	{
		return linkFlag;
	}

	public void setLinkFlag(boolean linkFlag)
	{
		this.linkFlag = linkFlag;
	}

	public boolean isAdFlag()
	{
		return adFlag;
	}

	public void setAdFlag(boolean adFlag)
	{
		this.adFlag = adFlag;
	}

	/**
	 * Paths that MsWindowsSystemBackup recognises map to <set work dir>\WindowsImageBackup, with a
	 * separator added when the work dir lacks one; other paths give null.
	 */
	private File getWindowsImageBackupDir(String path)
	{
		if (MsWindowsSystemBackup.isSystemBackupPath(path))
		{
			String workDir = getWorkDir();
			if (!workDir.endsWith(File.separator))
			{
				workDir = new StringBuffer().append(workDir).append(File.separator).toString();
			}

			String backupDir = new StringBuffer().append(workDir).append("WindowsImageBackup").toString();

			return new File(backupDir);
		}
		return null;
	}

	public void setAppConfig(AppConfig appConfig)
	{
		this.appConfig = appConfig;
	}

	public AppConfig getAppConfig()
	{
		return this.appConfig;
	}

	/**
	 * Enforcement is looked up by set id in DefaultBackupSetPolicy, so it can change without any
	 * field of this set changing.
	 */
	public boolean isEnforced()
	{
		return DefaultBackupSetPolicy.isEnforcement(this.getId());
	}

	/**
	 * For the two system-backup types a recognised path is read as the image folder through
	 * FileLengthReader with an 8192-byte buffer; other paths fall through. The VM type reads
	 * backupOnly sources and its own delta.tmp and chk.tmp files from local disk, and VM data
	 * through vmHost, optionally spooled. Other types read backupOnly files through
	 * EncryptedFileInputStream and the rest as plain files.
	 */
	public InputStream openInputStream(String fullPath, boolean backupOnly, VMHost vmHost, StagingSpooler spooler) throws IOException
	{
		InputStream in = null;

		if ("Microsoft Windows System Backup".equals(getType()) || "System State".equals(getType()))
		{
			File backupDir = getWindowsImageBackupDir(fullPath);
			if (backupDir != null)
			{
				return new FileLengthReader(backupDir, 8192);
			}
		}

		if ("VMware Virtualization".equals(getType()))
		{
			if (backupOnly || fullPath.endsWith("delta.tmp") || fullPath.endsWith("chk.tmp"))
			{
				in = PlainFileInputStream.open(fullPath, false);
			}
			else
			{
				// Spooling needs both a spooler and the spoolStagingFile system property; when
				// spoolStream returns null a fresh stream is opened from vmHost instead.
				if (spooler != null && BackupSet.spoolStagingFile)
				{
					InputStream originalIn = vmHost.openInput(fullPath);
					in = spooler.spoolStream(originalIn, fullPath);
					// if in is not null, then successful
					if (in != null)
					{
						return in;
					}
				}

				in = vmHost.openInput(fullPath);
			}
		}
		else
		{
			if (backupOnly)
			{
				in = EncryptedFileInputStream.open(fullPath);
			}
			else
			{
				in = PlainFileInputStream.open(fullPath, false);
			}
		}

		return in;
	} // End public InputStream openInputStream(String fullPath, boolean backupOnly, ...)

	public String getServerName()
	{
		return serverName;
	}

	/**
	 * Also refreshes the timeout from the catalog when one is loaded; appConfig must be non-null.
	 */
	public void setServerName(String serverName)
	{
		this.serverName = serverName;
		if (appConfig.getBackupSetList() != null)
		{
			setTimeout(appConfig.getBackupSetList().getTimeout());
		}
	}

	public String getVmTypeName()
	{
		// serverName is looked up among DebugFlags.vmTypes; null when absent.
		int index = BackupSetHelper.indexOf(DebugFlags.vmTypes, getServerName());
		return index != -1 ? DebugFlags.vmTypes[index].getName() : null;
	}

	public int getVmTypeIndex()
	{
		String vmTypeName = getVmTypeName();
		if (vmTypeName != null)
		{
			try
			{
				// The index is the ordinal of the HypervisorType of that name, or -1 when the name
				// does not parse; isVirtualBackupSet uses it to index DebugFlags.virtualFlags.
				return HypervisorType.fromName(vmTypeName).ordinal();
			}
			catch (ConfigException ce)
			{
				return -1;
			}
		}
		return -1;
	} // End public int getVmTypeIndex()

	public boolean isSupportedType()
	{
		return true;
	}

	public boolean isFileOrVirtualization()
	{
		// Compared on the raw type, so unlike isFileType a "FILE" set counts on any platform.
		return "FILE".equals(type) || "Microsoft Windows Virtualization".equals(type);
	}

	/**
	 * Builds <root><name> for each volume root and name and compares case-insensitively, so
	 * "c:\pagefile.SYS" matches root "C:\"; a page file below a root does not match.
	 */
	private boolean isPagefileOf(String fullPath)
	{
		ArrayList list = VolumeUtil.getRoots();
		int n = list.size();
		int i = 0;
		while (i < n)
		{
			String root = (String) list.get(i);
			for (int j = 0; j < pagefileNames.length; j++)
			{
				String pagefilePath = new StringBuffer().append(root).append((String) pagefileNames[j]).toString();
				if (pagefilePath.equalsIgnoreCase(fullPath))
				{
					return true;
				}
			}
			i++;
		}
		return false;
	}

	/**
	 * This method checks whether there are selected folders/files or file filters currently in the backup set object.
	 */
	public boolean isUnfiltered()
	{
		return isUnfiltered(true);
	}

	/**
	 * This method checks whether there are selected folders/files or file filters currently in the backup set object.
	 * 
	 * @param strict when false, global file filters are ignored
	 */
	public boolean isUnfiltered(boolean strict)
	{
		// "System State" sets are never unfiltered. Otherwise any selected path makes the set
		// filtered; file filters do too, except that with strict false only filters
		// GlobalFilterPolicy does not mark as global count.
		if ("System State".equals(getType()))
		{
			return false;
		}
		else
		{
			ArrayList selectedPaths = getSelectedPaths();
			if (selectedPaths != null && selectedPaths.size() > 0)
			{
				return false;
			}

			ArrayList fileFilters = getFileFilters();
			if (fileFilters != null && fileFilters.size() > 0)
			{
				if (strict)
				{
					return false;
				}
				else
				{
					for (int i = 0; i < fileFilters.size(); i++)
					{
						FileFilter2 fileFilter = (FileFilter2) fileFilters.get(i);

						if (!GlobalFilterPolicy.isGlobal(fileFilter.getKey()))
						{
							return false;
						}
					}
				}
			}
		}

		return true;
	} // End public boolean isUnfiltered(boolean strict)

	public boolean isSyncFlag()
	{
		return syncFlag;
	}

	// -- methods related to volume mapping -- //
	public static boolean hasVolumeInfo(String path)
	{
		// True when FileUtil finds a volume id in the path.
		String volumeID = FileUtil.getVolumeId(path);
		return (volumeID != null);
	}

	/**
	 * Checks, in order, the work dir, the selected paths, the filter top dirs and the options of
	 * pre and post commands, stopping at the first that carries a volume id.
	 */
	public boolean containsVolumeRoot()
	{
		boolean result = false;

		// check work dir
		result = hasVolumeInfo(getWorkDir());
		if (result)
		{
			return true;
		}

		// check selected paths
		Iterator it = getSelectedPaths().iterator();
		while (!result && it.hasNext())
		{
			String path = (String) it.next();
			result = hasVolumeInfo(path);
		}
		if (result)
		{
			return true;
		}

		// check file filters
		it = getFileFilters().iterator();
		while (!result && it.hasNext())
		{
			FileFilter2 filter = (FileFilter2) it.next();
			String path = filter.getTopDir();
			result = hasVolumeInfo(path);
		}
		if (result)
		{
			return true;
		}

		// check pre commands
		it = getPreCommands().iterator();
		while (!result && it.hasNext())
		{
			Command command = (Command) it.next();
			String path = command.getOptions();
			result = hasVolumeInfo(path);
		}
		if (result)
		{
			return true;
		}

		// check post commands
		it = getPostCommands().iterator();
		while (!result && it.hasNext())
		{
			Command command = (Command) it.next();
			String path = command.getOptions();
			result = hasVolumeInfo(path);
		}

		return result;
	} // End public boolean containsVolumeRoot()

	public boolean needsVolumeMapping()
	{
		// Only local Windows servers map volumes, and only for virtual sets or when some path
		// carries a volume id.
		if (Platform.isWindows && isServerLocal())
		{
			return isVirtualBackupSet() || containsVolumeRoot();
		}
		return false;
	}

	/**
	 * This method uses the appConfig from this backup set.
	 */
	public void loadVolumeMapping()
	{
		// Uses the local path of this set's local-backup settings.
		mapVolumeFiles(getResourcePath());
	}

	/**
	 * Maps the source folder of the given resource path to a matching CDP volume folder when the source folder does not exist.
	 */
	public static void mapVolumeFiles(ResourcePath resourcePath)
	{
		// Runs only when the source folder is missing and the CDP root exists. Each folder under
		// the root is searched with findCdpFiles for entries matching the set id; the folder named
		// after the set wins, else whichever folder the HashMap yields first. The first match of
		// that folder is linked at the source path after its parent folder is made.
		String sourcePath = (resourcePath != null) ? resourcePath.toFullPath() : null;

		if (sourcePath == null)
		{
			return;
		}

		File sourceDir = new File(sourcePath);

		// only set up volume mapping if folder does not exist
		if (FileUtil.exists(sourceDir))
		{
			return;
		}

		File rootDir = new File(resourcePath.getRoot());

		// check CDP root folder exists
		if (!FileUtil.exists(rootDir))
		{
			return;
		}

		String backupSetName = resourcePath.getName();
		String backupSetId = resourcePath.getPrefix();

		HashMap<String, ArrayList> matchMap = new HashMap<String, ArrayList>();

		// list all directories under root folder and match with backup set name and id
		File volumeFiles[] = rootDir.listFiles();
		for (int i = 0; i < volumeFiles.length; i++)
		{
			ArrayList cdpMatchList = findCdpFiles(volumeFiles[i], backupSetId);
			if (cdpMatchList != null && cdpMatchList.size() > 0)
			{
				matchMap.put(volumeFiles[i].getName(), cdpMatchList);
			}
		}

		if (matchMap.isEmpty())
		{
			return;
		}

		ArrayList matchFiles = null;

		// check first if there is a value by name
		matchFiles = matchMap.get(backupSetName);
		if (matchFiles == null)
		{
			// no other choice - pick first one
			Iterator it = matchMap.values().iterator();
			while (it.hasNext())
			{
				matchFiles = (ArrayList) it.next();
				if (matchFiles != null)
				{
					break;
				}
			} // End while (it.hasNext())
		} // End if (matchFiles == null)

		if (matchFiles == null)
		{
			return;
		}

		File cdpFile = (File) matchFiles.get(0);

		FileUtil.mkdirs(sourceDir.getParentFile());// make sure the parent exists
		FileUtil.link(cdpFile, sourceDir);
	} // End public static void mapVolumeFiles(ResourcePath resourcePath)

	/**
	 * Returns a list of directories under a volume directory that contain a "files" folder and match the given ID
	 * 
	 * @param dir the volume directory to search under
	 * @param cdpId the ID to match
	 * @return list of File objects to each match
	 */
	private static ArrayList findCdpFiles(File dir, String cdpId)
	{
		// Lists subfolders that contain a folder named files and whose name is the id or starts
		// with the id and #; a null id accepts all. Example: with id 123, 123 and 123#2 match
		// while 1234 does not. Null when dir is null or cannot be listed.
		if (dir == null)
		{
			return null;
		}
		ArrayList list = new ArrayList();
		File files[] = dir.listFiles();
		if (files == null)
		{
			return null;
		}
		for (int j = 0; j < files.length; j++)
		{
			// check if it is a directory
			if (FileUtil.isDirectory(files[j]))
			{
				// only check directories containing "files" as their children
				File folder = new File(files[j], "files");
				if (FileUtil.exists(folder) && FileUtil.isDirectory(folder))
				{
					// check for match before putting in list
					if (cdpId != null)
					{
						String fileName = files[j].getName();
						if ((fileName != null) && !fileName.equals(cdpId) && !fileName.startsWith(cdpId + "#"))
						{
							continue;
						}
					}
					list.add(files[j]);
				}
			}
		}
		return list;
	} // End private static ArrayList findCdpFiles(File dir, String cdpId)

	/**
	 * Makes sure a folder exists
	 * 
	 * @param dir the folder that needs to be see if it exists or not
	 */
	public boolean ensureDir(File dir)
	{
		// True when the folder exists or was made; a failure to create is swallowed and gives
		// false.
		if (!FileUtil.exists(dir))
		{
			try
			{
				FileUtil.mkdirs(dir);
				return FileUtil.exists(dir);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Cluster status depends on the type and on serverName, checked by the managers' static
	 * helpers.
	 */
	public boolean isSupportedServerType()
	{
		return isClusterType(getType(), getServerName());
	}

	/**
	 * && binds tighter than ||, so each type is paired with its own cluster check on serverName.
	 */
	public static boolean isClusterType(String type, String serverName)
	{
		return "Microsoft Exchange Server".equals(type) && MSExchangeBackupManager.isDAGVersion(serverName) 
				|| "Microsoft Exchange Mail (MAPI)".equals(type) && MAPIExMessageBackupManager.isDAGVersion(serverName)
				|| "Microsoft Windows Virtualization".equals(type) && MSHyperVMgr.isClusterBackupSet(serverName);
	}

	public TimeZone getTimeZone()
	{
		return this.timeZone;
	}

	public void setTimeZone(TimeZone timeZone)
	{
		// Ignored for non-cluster sets, which keep the JVM default zone.
		if (isSupportedServerType())
		{
			this.timeZone = timeZone;
		}
	}

	public String getCurrentTimestamp()
	{
		return DebugUtil.formatTimestamp(System.currentTimeMillis(), timeZone);
	}

	public boolean matchesServerPattern(String serverName)
	{
		return matchesHost(serverPattern, serverName);
	}

	/**
	 * The VM type answers from DebugFlags.virtualFlags at its type index, false when the type is
	 * unknown; other sets are virtual when enforced, of the two types named below, of the
	 * server-mail type with a VSS server, or of a cluster type.
	 */
	public boolean isVirtualBackupSet()
	{
		if ("VMware Virtualization".equals(getType()))
		{
			int vmTypeIndex = getVmTypeIndex();
			return vmTypeIndex != -1 ? DebugFlags.virtualFlags[vmTypeIndex] : false;
		}

		return isEnforced()
				|| "Microsoft Exchange Mail (MAPI)".equals(getType())
				|| "Microsoft Windows Virtualization".equals(getType())
				|| "Microsoft Exchange Server".equals(getType()) && MSExchangeBackupManager.isExchangeVSSType(serverName)
				|| isSupportedServerType();
	}

	public String[] getServerPatternList()
	{
		// Null for a null or blank pattern; otherwise the comma-separated parts, untrimmed.
		if (this.serverPattern == null || "".equals(this.serverPattern.trim()))
		{
			return null;
		}

		return StringUtil.split(this.serverPattern, ",");
	} // End public String[] getServerPatternList()

	/**
	 * Only "FILE" sets check size, and only for regular files; the limit is exclusive, so with a
	 * limit of 100 a 99-byte file passes and a 100-byte file fails. Needs appConfig and its
	 * catalog.
	 */
	public boolean isFileSizeOk(File file)
	{
		if ("FILE".equals(getType()))
		{// only FILE backup sets check the file size
			long limit = appConfig.getBackupSetList().getFileSizeLimit();
			if (file.isFile())
			{
				return file.length() < limit; // a file below the limit is accepted
			}
		}
		return true;
	}

	/* ---- The names the tasks, commands and dialogs use for this set's settings. Several are
	   other names of the settings above; the rest are kept here with their defaults. ---- */

	private String domain = "";
	/**
	 * The fields from here down back the alias accessors and keep their defaults until a setter
	 * changes them.
	 */
	private String sshPort = "";
	private String hypervisorType = "";
	private String version = "";
	private String settings = "";
	private String instanceName = "";
	private String authenticationType = "";
	private String shadowProtectPath = "";
	private String localCopyPath = "";
	private String description = "";
	private String backupJobName = "";
	private String mailStore = "";
	private boolean shadowCopyEnabled = true;
	private boolean scheduleEnabled = true;
	private boolean checkCpu = false;
	private boolean checkNetwork = false;
	private boolean checkDisk = false;
	private int maxCpu = 0;
	private int maxNetwork = 0;
	private int diskMinutes = 0;
	/**
	 * Default 100; setMaxDeltaCount writes it.
	 */
	private int maxDeltaCount = 100;
	private long minDeltaFileSize = 0L;
	/**
	 * A percentage of the file size; 50 by default.
	 */
	private long maxDeltaRatio = 50L;
	private long lastBackupTime = 0L;

	/**
	 * The getters from here on mostly give other names to the plain accessors.
	 */
	public String getID() { return getId(); }
	public String getBackupSetId() { return getId(); }
	public String getBackupSetName() { return getName(); }
	public String getDisplayName() { return getName(); }
	public String getBackupSetType() { return getType(); }
	public String getApplicationType() { return getType(); }
	public String getApplicationName() { return getType(); }
	public String getProduct() { return getType(); }
	public String getTypeName() { return getType(); }
	public String getTypeDisplayName() { return getType(); }

	/** The kind of backup the set makes: its type. */
	public String getBackupType() { return getType(); }

	public String getUsername() { return getUser(); }
	public String getUserName() { return getUser(); }
	public String getWindowsUsername() { return getUser(); }
	public String getNetworkUser() { return getUser(); }
	public String getLanLoginName() { return getUser(); }
	public String getHostUser() { return getUser(); }
	public void setUsername(String user) { setUser(user); }
	public String getNetworkPassword() { return getPassword(); }
	public String getLanPassword() { return getPassword(); }
	public String getHostPassword() { return getPassword(); }
	public String getHostName() { return getHost(); }

	public String getDomain() { return domain; }
	public String getDomainName() { return domain; }
	public String getNetworkDomain() { return domain; }
	public String getLanDomain() { return domain; }
	public String getWindowsDomain() { return domain; }
	public void setDomainName(String domain) { this.domain = domain == null ? "" : domain; }

	public String getSshPort() { return sshPort; }
	public void setSshPort(String sshPort) { this.sshPort = sshPort == null ? "" : sshPort; }
	public String getHypervisorType() { return hypervisorType; }
	public void setHypervisorType(String type) { this.hypervisorType = type == null ? "" : type; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version == null ? "" : version; }
	public String getSettings() { return settings; }
	public String getInstanceName() { return instanceName; }
	public String getAuthenticationType() { return authenticationType; }
	public String getShadowProtectPath() { return shadowProtectPath; }
	public String getMailStore() { return mailStore; }
	public String getDescription() { return description; }

	/** The set's working folder (its home), or the client's when the set names none. */
	public String getHomeDir()
	{
		// Reads the raw field, so an empty work dir falls back to the client's work dir, not to
		// the temp dir that getWorkDir substitutes; with no appConfig the process's user.dir is
		// used.
		if (workDir != null && workDir.length() > 0)
			return workDir;
		return appConfig != null ? appConfig.getWorkDir().getAbsolutePath() : System.getProperty("user.dir");
	}

	public String getBackupDir() { return getHomeDir(); }
	public String getLocation() { return getHomeDir(); }

	/** The folder for the set's temporary files: temp under its home. */
	public String getTempDir() { return new File(getHomeDir(), "temp").getAbsolutePath(); }
	public String getTempDirectory() { return getTempDir(); }
	public String getTempDirPath() { return getTempDir(); }
	public String getTempPath() { return getTempDir(); }

	/**
	 * The localCopy flag has no effect here; the file is always under the set's temp folder.
	 */
	public File getTempFile(String name, boolean localCopy)
	{
		return new File(getTempDir(), name);
	}

	/**
	 * name is hashed as the source path by the temp-file naming.
	 */
	public File getChecksumFile(String name, boolean localCopy) { return getChecksumTempFile(name, localCopy); }
	public File getDeltaFile(String name, boolean localCopy) { return getDeltaTempFile(name, localCopy); }

	/* ---- what is selected ---- */

	public ArrayList getSelectedSources() { return getSelectedPaths(); }
	public void setSelectedSources(ArrayList paths) { setSelectedPaths(paths); }
	public ArrayList getDeselectedSources() { return getExcludedPaths(); }
	public void setDeselectedSources(ArrayList paths) { setExcludedPaths(paths); }
	public ArrayList getSourceList() { return getSelectedPaths(); }
	public ArrayList getSelectedFiles() { return getSelectedPaths(); }
	public ArrayList getSelectedDatabases() { return getSelectedPaths(); }
	public ArrayList getVolumeList() { return getSelectedPaths(); }
	/**
	 * Returns a copy, so edits to the result leave the selection alone.
	 */
	public java.util.Collection getSourcePaths() { return new ArrayList(getSelectedPaths()); }
	/**
	 * The argument is ignored: normalized paths are built with the case-insensitive flag set to
	 * true.
	 */
	public java.util.Collection getSourcePaths(boolean isCaseInsensitive) { return getNormalizedPaths(true); }
	public ArrayList getFilterList() { return getFileFilters(); }
	public ArrayList getFilters() { return getFileFilters(); }
	public ArrayList getPathFilters() { return getFileFilters(); }
	public ArrayList getSourceFilters() { return getFileFilters(); }
	public void setSourceFilters(ArrayList filters) { setFileFilters(filters); }

	/**
	 * Goes through selectPath, so the type's handler applies and a partly selected path ends fully
	 * selected.
	 */
	public void addSelectedSource(String path) { selectPath(path); }
	public void addVolume(String root) { selectPath(root); }
	public boolean isSourceEmpty() { return getSelectedPaths().isEmpty(); }
	public boolean isPathIncluded(String path) { return isIncludedPath(path); }
	public boolean isIncluded(String path) { return isIncludedPath(path); }
	public boolean isSelectedPath(String path) { return isSelected(path); }
	public boolean isBackupSource(String path) { return isSelected(path); }
	public boolean isDirectorySelected(String path) { return isSelected(path); }
	public boolean isChildSelected(String path) { return isPartial(path); }
	public boolean isPartiallySelected(String path) { return isPartial(path); }
	/**
	 * Exact, case-sensitive list lookup; blank entries are stripped first.
	 */
	public boolean isSystemStateSelected() { return getSelectedPaths().contains("System State"); }

	/* ---- options ---- */

	/** Whether files are uploaded compressed: as the set's crypto settings (whose flags go with each file) say. */
	public boolean isCompressionEnabled() { return !getCrypto().isNoCompression(); }

	/** 1 when the files are compressed, else 0. */
	public int getCompressionType() { return isCompress() ? 1 : 0; }

	public boolean isDeltaEnabled() { return isAllowIncremental(); }
	public int getMaxDeltaCount() { return maxDeltaCount; }
	public long getMinDeltaFileSize() { return minDeltaFileSize; }

	/** The largest delta, in percent of the file, still sent as a delta. */
	public long getMaxDeltaRatio() { return maxDeltaRatio; }

	public boolean isShadowCopyEnabled() { return shadowCopyEnabled; }
	public boolean isReadOnly() { return isEnforced(); }
	/** Items of the set can be ticked in or out unless the set is read-only. */
	public boolean isSelectable() { return !isReadOnly(); }
	public boolean isScheduleEnabled() { return scheduleEnabled; }
	public void setScheduleEnabled(boolean enabled) { this.scheduleEnabled = enabled; }
	/** True when the account's Exchange DAG server quota is negative, that is, not limited. */
	public boolean isUnlimited() { return appConfig != null && appConfig.getBackupSetList() != null && appConfig.getBackupSetList().getProfileSetting3() < 0; }

	/** True when the schedule is on and names at least one time to run. */
	public boolean isScheduled()
	{
		// Schedules count only when scheduleEnabled is on and at least one of the four lists holds
		// an entry.
		return scheduleEnabled && !(getDailySchedules().isEmpty() && getWeeklySchedules().isEmpty()
			&& getMonthlySchedules().isEmpty() && getCustomSchedules().isEmpty());
	}

	public boolean isCheckCpu() { return checkCpu; }
	public boolean isCheckNetwork() { return checkNetwork; }
	public boolean isCheckDisk() { return checkDisk; }
	public int getMaxCpu() { return maxCpu; }
	public int getMaxNetwork() { return maxNetwork; }
	public int getDiskMinutes() { return diskMinutes; }

	/* CDP: the CDP options hold the job length (a new CDP job starts at each multiple of it in the
	   hour) and the shortest time between two uploads of one file, both in minutes. */
	public int getCdpInterval() { return getTimeoutSeconds(); }
	/**
	 * The CDP update interval lives in the options' retry count, as the job length lives in their
	 * timeout seconds.
	 */
	public int getUpdateInterval() { return getRetryCount(); }

	/** CDP uploads of this set wait for an idle computer: it checks the CPU, network or disk load. */
	public boolean isUploadOnIdle() { return isCheckCpu() || isCheckNetwork() || isCheckDisk(); }
	/** No setting of the profile makes a set wait for a locked screen or a screen saver. */
	public boolean isUploadOnScreenLock() { return false; }
	public boolean isUploadOnScreenSaver() { return false; }

	/** The CDP options of the profile's CDP element. */
	public void setCdpOptions(BackupOptions3 options)
	{
		// The field is set before updateCdpRun, which reads the CDP host from it.
		this.backupOptions = options;
		updateCdpRun(options);
	}

	/** The idle checks that hold CDP uploads back: CPU and network thresholds, disk quiet for a while. */
	public void setIdleChecks(boolean checkCpu, int maxCpu, boolean checkNetwork, int maxNetwork, boolean checkDisk, int diskMinutes)
	{
		this.checkCpu = checkCpu;
		this.maxCpu = maxCpu;
		this.checkNetwork = checkNetwork;
		this.maxNetwork = maxNetwork;
		this.checkDisk = checkDisk;
		this.diskMinutes = diskMinutes;
	}

	/** True when the path is one of the paths given or lies under one of them. */
	public boolean isInPaths(String path, ArrayList paths)
	{
		// Case-sensitive; a separator is appended to entries that lack one, so "C:\Data" does not
		// cover "C:\Data1".
		for (int i = 0; i < paths.size(); i++)
		{
			String p = (String) paths.get(i);
			if (path.equals(p) || path.startsWith(p.endsWith(File.separator) ? p : p + File.separator))
				return true;
		}
		return false;
	}

	public CryptoSettings getCryptoSettings() { return getCrypto(); }
	/** The encryption a file of this set is sent with; its getCryptoType() is what each backup file records. */
	public CryptoSettings getEncryptor() { return getCrypto(); }
	public void setCryptoSettings(CryptoSettings crypto) { setCrypto(crypto); }
	public boolean hasCryptoSettings() { return getCrypto() != null; }
	public EncryptionSettings getEncryptionSettings() { return getEncryption(); }

	public long getLastBackupTime() { return lastBackupTime; }
	public void setLastBackupTime(long time) { this.lastBackupTime = time; }
	/**
	 * Only records the time in memory; nothing here writes it to disk.
	 */
	public void writeLastBackupTime(long time) { setLastBackupTime(time); }

	/** The name of the running job: its start time, yyyy-MM-dd-HH-mm-ss. */
	public String getBackupJobName() { return backupJobName; }

	/**
	 * Local time to the second in the form yyyy-MM-dd-HH-mm-ss. Each call overwrites
	 * backupJobName, so getUniqueId and getDefaultBackupJob make a new name every time they are
	 * called, and two calls within one second give the same name.
	 */
	public String createJobName()
	{
		backupJobName = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date());
		return backupJobName;
	}

	/** The local copy's folder, as the local copy settings keep it. */
	public String getLocalCopyPath() { return getLocalBackup() != null && getLocalBackup().getLocalPath() != null ? getLocalBackup().getLocalPath() : localCopyPath; }
	public ExtraLocalBackup getLocalCopySettings() { return getLocalBackup(); }
	public ExtraLocalBackup getLocalCopy() { return getLocalBackup(); }
	/**
	 * False when there are no local-backup settings.
	 */
	public boolean isLocalCopyEnabled() { return getLocalBackup() != null && getLocalBackup().isEnabled(); }
	public File getLocalCopyTempDir() { return getLocalCopyDir(); }

	public boolean isDirExist(File dir) { return dir != null && dir.isDirectory(); }
	public boolean isDirWritable(File dir) { return canWriteTo(dir); }
	/**
	 * The file must exist and be readable; null gives false.
	 */
	public boolean canAccess(File f) { return f != null && f.exists() && f.canRead(); }
	public boolean isAccessible(File f) { return canAccess(f); }

	private boolean offlineBackupEnabled = false;
	private boolean logoutModeEnabled = false;
	private boolean serverInitiated = false;
	private boolean deleteTempFiles = true;
	private boolean cbtEnabled = true;
	private String options = "";

	/** The path of a set that backs up one location (its data path). */
	public String getPath() { return getDataPath(); }
	public String getLotusPath() { return getDataPath(); }
	public String getDestination() { return getTargetDir(); }
	public String getDestinationDir() { return getTargetDir(); }
	public String getDestinationPath() { return getTargetDir(); }
	public String getDirectory() { return getHomeDir(); }
	public String getWorkingDirectory() { return getHomeDir(); }
	public String getBackupSetRoot() { return getRootDir(); }
	public String getConnectId() { return getConnectString(); }
	public String getAccountName() { return getUser(); }
	public String getDefaultInstanceName() { return getSid(); }
	public String getOptions() { return options; }

	public ArrayList getPreCommandList() { return getPreCommands(); }
	public ArrayList getPostCommandList() { return getPostCommands(); }

	public boolean isOfflineBackupEnabled() { return offlineBackupEnabled; }
	public boolean isOfflineBackup() { return offlineBackupEnabled; }
	public void setOfflineBackupEnabled(boolean enabled) { this.offlineBackupEnabled = enabled; }
	public boolean isLogoutModeEnabled() { return logoutModeEnabled; }
	public boolean isLogoutBackup() { return logoutModeEnabled; }
	public void setLogoutModeEnabled(boolean enabled) { this.logoutModeEnabled = enabled; }

	/** Job dates are compared to the second only when set. */
	public boolean isStrictDateCheck() { return isCheckFlag(); }
	public boolean isAllFileRead() { return isCheckEnabled(); }
	public boolean isServerInitiated() { return serverInitiated; }
	public void setServerInitiated(boolean serverInitiated) { this.serverInitiated = serverInitiated; }
	public boolean isDeleteTempFiles() { return deleteTempFiles; }
	public boolean isDeleteTempFilesAfterBackup() { return deleteTempFiles; }
	/** VMware: change tracking may be turned on for a VM that lacks it. */
	public boolean isCbtEnabled() { return cbtEnabled; }
	public void setCbtEnabled(boolean cbtEnabled) { this.cbtEnabled = cbtEnabled; }
	/**
	 * Null when there are no local-backup settings, unlike getLocalCopyPath, which falls back to
	 * its own field.
	 */
	public String getLocalPath() { return getLocalBackup() == null ? null : getLocalBackup().getLocalPath(); }
	public ExtraLocalBackup getExtraLocalBackup() { return getLocalBackup(); }
	public boolean isFollowLink() { return linkFlag; }
	/** The Lotus program folder the Domino manager is opened with. */
	public String getLotusDir() { return getDataPath(); }
	public String getNote() { return getVersion(); }
	/** The folders whose whole content is backed up: the selected paths. */
	public ArrayList getSyncedPaths() { return getSelectedPaths(); }
	/** Files above this size get a delta file when delta and encryption are on. */
	public long getMinFileSize() { return getMinDeltaFileSize(); }
	/** The set's own folder in the working folder (WORK_DIR/ID), so sets running at once keep apart indexes. */
	public File getWorkingDir() { return new File(getWorkDir(), getId()); }
	public boolean isDeltaMergeAllowed() { return isAllowIncremental(); }
	/**
	 * Any selected entry counts, whatever its kind.
	 */
	public boolean isDatabaseSelected() { return !getSelectedPaths().isEmpty(); }

	/** The job to run when none is named: a new one, named by the time now. */
	public String getDefaultBackupJob() { return createJobName(); }

	private long totalFileSize = 0L;

	/** The size of the files selected, when known (0 until counted). */
	public long getTotalFileSize() { return totalFileSize; }
	public void setTotalFileSize(long size) { this.totalFileSize = size; }

	/** The folder of the set's request tables: its folder under the temp folder. */
	/** Beside the spool folder of the set (temp/ID), which the upload of a database set lists as its data. */
	public String getTableDirectory() { return new File(getTempDir(), getId() + ".queue").getAbsolutePath(); }
	/**
	 * The home folder as a File; see getHomeDir for its fallbacks.
	 */
	public File getSettingDir() { return new File(getHomeDir()); }
	/**
	 * The running marker under the set's ipc folder.
	 */
	public File getIpcFile() { return getRunningFile(); }

	/** The delta mode of today (see getCurrentDay). */
	public String getDeltaType() { return getCurrentDay(); }
	public boolean isDeltaMerge() { return isAllowIncremental(); }

	/**
	 * These answers are fixed; no field backs them.
	 */
	public boolean isPermissionBackup() { return false; }
	public boolean hasExtraLocalUpdates() { return false; }
	public boolean hasOtherSelection() { return false; }
	public boolean isSeedLoad() { return false; }
	public boolean isLocalSeedLoad() { return false; }
	public boolean isNotificationEnabled() { return false; }
	public boolean isReminderEnabled() { return false; }
	public int getScheduleDays() { return 0; }
	public int getScheduleHours() { return 0; }

	/** The largest block sent in one request: the set's buffer size. */
	public long getMaxBlockSize() { return getBufferSize(); }

	public String getLocalCopyDestination() { return getLocalCopyPath(); }

	/** A scan that found the file index incomplete drops the change table it queued (off: the queue is sent). */
	public boolean isFlushIndex() { return false; }
	/** Virtual machine, Exchange database and public folder entries are marked finished once backed up. */
	public boolean isFlushFinishedEntry() { return true; }

	/** The selected paths on other computers (UNC paths), mounted before a backup reads them. */
	public ArrayList getMountPoints()
	{
		// Picks the selected entries that PathUtil reports as network paths, after blank entries
		// are stripped.
		ArrayList list = new ArrayList();
		for(Object p : getSelectedPaths())
			if(isNetworkPath((String) p))
				list.add(p);
		return list;
	}

	/** The seed-load folder, as an absolute path. */
	public static String getSeedLoadPath(AppConfig context, String loadPath)
	{
		// context is not used; a relative path is resolved against the process's current
		// directory.
		return new File(loadPath).getAbsolutePath();
	}

	public void setBackupPathList(ArrayList paths, boolean isCaseInsensitive)
	{
		// isCaseInsensitive is not used; the list is stored by reference, as with
		// setSelectedPaths.
		setSelectedPaths(paths);
	}
}
