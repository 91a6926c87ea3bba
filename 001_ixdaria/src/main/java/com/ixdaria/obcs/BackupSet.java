/*
 * Holds one backup set in two forms. The short constructor sets five values read from the server
 * configuration file. The long constructor sets the full set from a user's account and first
 * chains to the short one with empty text and a key size of 128. Account values are read and
 * replaced through plain getters and setters, while the CDP getters read through the held
 * CdpSettings. Computer-name checks compare the set's host fields with AppConfig.getComputerName;
 * clone copies through the long constructor, equals compares the account settings and hashCode
 * uses the id alone.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * A backup set: as the server configuration file records it (retention, encryption and its key
 * size, resumable flag and description), and as the user's account gives it.
 */
public class BackupSet
{
    /**
     * Only the five-value constructor fills these. The account constructor leaves description,
     * encryption, resumableBackup and retention as "" and keySize as 128. No setter changes them,
     * clone does not carry them over and equals does not compare them.
     */
    private String description;
    private String encryption;
    private String resumableBackup;
    private String retention;
    private int keySize;

    /**
     * Stores the five values as given, null included; the account fields keep their defaults of
     * null references, zero and false.
     */
    public BackupSet(String description, String encryption, String resumableBackup, String retention, int keySize)
    {
        this.description = description;
        this.encryption = encryption;
        this.resumableBackup = resumableBackup;
        this.retention = retention;
        this.keySize = keySize;
    }

    public String getDescription() { return description; }

    public String getEncryption() { return encryption; }

    public String getResumableBackup() { return resumableBackup; }

    public String getRetention() { return retention; }

    public int getKeySize() { return keySize; }

    /**
     * Compares with 128, which the account constructor always passes through, so every set built
     * from the account reports the default key size.
     */
    public boolean isDefaultKeySize()
    {
        return keySize == 128;
    }

    // ---- The backup set as the user's account (014 account XML) gives it ----

    private BackupContext server;
    /**
     * The only field hashCode uses; isSelfManaged also looks up the encryption key information by
     * it.
     */
    private String id;
    private String name;
    private long transferBlockSize;
    private String followLink;
    /**
     * The list fields are raw ArrayLists kept by reference. The constructor, getters and setters
     * hand over the same list object, so changing a returned list changes this set. Any of them
     * may be null.
     */
    private ArrayList selectedSources;
    private ArrayList deselectedSources;
    private ArrayList dailySchedules;
    private ArrayList weeklySchedules;
    private ArrayList monthSchedules;
    private ArrayList customSchedules;
    private ArrayList filters;
    /**
     * equals looks only at its unit and period, so two different policy objects with the same unit
     * and period count as equal.
     */
    private RetentionPolicy retentionPolicy;
    private FastBackup fastBackup;
    private ArrayList sharings;
    private ArrayList preCommands;
    private ArrayList postCommands;
    private Archive archive;
    private IntegrityCheck integrityCheck;
    private ArrayList allowedIps;
    private String type;
    private String adminUsername;
    private String adminPassword;
    private String workingDir;
    private String oracleSid;
    private String tnsPort;
    private String oracleHost;
    private int logRetentionDays;
    private ExtraLocalBackup extraLocalBackup;
    private String notesIni;
    private boolean backupSystemState;
    private String lanDomain;
    private String lanUsername;
    private String lanPassword;
    private boolean enableDeltaBlock;
    private long minDeltaFileSize;
    private int deltaBlockSize;
    private int maxDeltaNo;
    private int maxDeltaRatio;
    private boolean enabledShadowCopy;
    /**
     * isLogoutBackupLocal and isOfflineBackupLocal compare these with this computer's name,
     * ignoring case, and only while the matching enabled flag is set.
     */
    private String logoutBackupComputerName;
    private String offlineBackupComputerName;
    private int backupIntervalDay;
    private int backupIntervalHour;
    private long lastBackupComplete;
    private long lastBackupRun;
    private String logOutType;
    private int offlineNotificationDay;
    private boolean deleteTempFile;
    private DeltaWeeklySchedule deltaWeeklySchedule;
    private DeltaMonthlySchedule deltaMonthlySchedule;
    private String defaultDeltaType;
    /**
     * Either empty, "*" for any computer, or computer names separated by commas;
     * isMultiHostSchedule and isLocalScheduleEnabled read it.
     */
    private String scheduleHost;
    private boolean uploadPermissionEnabled;
    private RunBackup runBackup;
    /**
     * Every CDP getter below and isCdpLocal call through it, so it must be set before any of them
     * is used.
     */
    private CdpSettings cdpSettings;
    private boolean enabledDeltaMerge;
    private EncryptingKey encryptingKey;
    private String compressType;
    /**
     * From here to compressedIndex the fields are not constructor parameters. They start at 0,
     * false or null and change only through their setters. clone copies them one by one, and
     * equals leaves them out.
     */
    private int fileCount;
    private long totalSize;
    private long totalUncompressFileSize;
    private long totalRetainUncompress;
    private long totalRetainFileSize;
    private int totalRetainFileNo;
    private String version;
    /**
     * Starts false, so isLogoutBackupLocal stays false until setEnabledLogoutBackup(true) is
     * called; enabledOfflineBackup and isOfflineBackupLocal work the same way.
     */
    private boolean enabledLogoutBackup;
    private boolean enabledOfflineBackup;
    private boolean compressedIndex;

    /**
     * A backup set of a user account, with its sources, schedules, filters, retention and
     * options in the order the account XML gives them. An absent text value is "".
     */
    public BackupSet(BackupContext server,
        String id,
        String name,
        long transferBlockSize,
        String followLink,
        ArrayList selectedSources,
        ArrayList deselectedSources,
        ArrayList dailySchedules,
        ArrayList weeklySchedules,
        ArrayList monthSchedules,
        ArrayList customSchedules,
        ArrayList filters,
        RetentionPolicy retentionPolicy,
        FastBackup fastBackup,
        ArrayList sharings,
        ArrayList preCommands,
        ArrayList postCommands,
        Archive archive,
        IntegrityCheck integrityCheck,
        ArrayList allowedIps,
        String type,
        String adminUsername,
        String adminPassword,
        String workingDir,
        String oracleSid,
        String tnsPort,
        String oracleHost,
        int logRetentionDays,
        ExtraLocalBackup extraLocalBackup,
        String notesIni,
        boolean backupSystemState,
        String lanDomain,
        String lanUsername,
        String lanPassword,
        boolean enableDeltaBlock,
        long minDeltaFileSize,
        int deltaBlockSize,
        int maxDeltaNo,
        int maxDeltaRatio,
        boolean enabledShadowCopy,
        String logoutBackupComputerName,
        String offlineBackupComputerName,
        int backupIntervalDay,
        int backupIntervalHour,
        long lastBackupComplete,
        long lastBackupRun,
        String logOutType,
        int offlineNotificationDay,
        boolean deleteTempFile,
        DeltaWeeklySchedule deltaWeeklySchedule,
        DeltaMonthlySchedule deltaMonthlySchedule,
        String defaultDeltaType,
        String scheduleHost,
        boolean uploadPermissionEnabled,
        RunBackup runBackup,
        CdpSettings cdpSettings,
        boolean enabledDeltaMerge,
        EncryptingKey encryptingKey,
        String compressType)
    {
        // Chains to the configuration-file constructor, so those five fields hold "" and 128
        // rather than null and 0; the lines after it then overwrite the account fields.
        this("", "", "", "", 128);
        this.server = server;
        // Each text parameter passes through a null-to-"" step, so right after construction no
        // account text getter returns null; an id of null is stored as "".
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.transferBlockSize = transferBlockSize;
        this.followLink = followLink == null ? "" : followLink;
        // Lists and nested objects get no such step, so a null argument stays null.
        this.selectedSources = selectedSources;
        this.deselectedSources = deselectedSources;
        this.dailySchedules = dailySchedules;
        this.weeklySchedules = weeklySchedules;
        this.monthSchedules = monthSchedules;
        this.customSchedules = customSchedules;
        this.filters = filters;
        this.retentionPolicy = retentionPolicy;
        this.fastBackup = fastBackup;
        this.sharings = sharings;
        this.preCommands = preCommands;
        this.postCommands = postCommands;
        this.archive = archive;
        this.integrityCheck = integrityCheck;
        this.allowedIps = allowedIps;
        this.type = type == null ? "" : type;
        this.adminUsername = adminUsername == null ? "" : adminUsername;
        this.adminPassword = adminPassword == null ? "" : adminPassword;
        this.workingDir = workingDir == null ? "" : workingDir;
        this.oracleSid = oracleSid == null ? "" : oracleSid;
        this.tnsPort = tnsPort == null ? "" : tnsPort;
        this.oracleHost = oracleHost == null ? "" : oracleHost;
        this.logRetentionDays = logRetentionDays;
        this.extraLocalBackup = extraLocalBackup;
        this.notesIni = notesIni == null ? "" : notesIni;
        this.backupSystemState = backupSystemState;
        this.lanDomain = lanDomain == null ? "" : lanDomain;
        this.lanUsername = lanUsername == null ? "" : lanUsername;
        this.lanPassword = lanPassword == null ? "" : lanPassword;
        this.enableDeltaBlock = enableDeltaBlock;
        this.minDeltaFileSize = minDeltaFileSize;
        this.deltaBlockSize = deltaBlockSize;
        this.maxDeltaNo = maxDeltaNo;
        this.maxDeltaRatio = maxDeltaRatio;
        this.enabledShadowCopy = enabledShadowCopy;
        this.logoutBackupComputerName = logoutBackupComputerName == null ? "" : logoutBackupComputerName;
        this.offlineBackupComputerName = offlineBackupComputerName == null ? "" : offlineBackupComputerName;
        this.backupIntervalDay = backupIntervalDay;
        this.backupIntervalHour = backupIntervalHour;
        this.lastBackupComplete = lastBackupComplete;
        this.lastBackupRun = lastBackupRun;
        this.logOutType = logOutType == null ? "" : logOutType;
        this.offlineNotificationDay = offlineNotificationDay;
        this.deleteTempFile = deleteTempFile;
        this.deltaWeeklySchedule = deltaWeeklySchedule;
        this.deltaMonthlySchedule = deltaMonthlySchedule;
        this.defaultDeltaType = defaultDeltaType == null ? "" : defaultDeltaType;
        this.scheduleHost = scheduleHost == null ? "" : scheduleHost;
        this.uploadPermissionEnabled = uploadPermissionEnabled;
        this.runBackup = runBackup;
        this.cdpSettings = cdpSettings;
        this.enabledDeltaMerge = enabledDeltaMerge;
        this.encryptingKey = encryptingKey;
        this.compressType = compressType == null ? "" : compressType;
    }

    /**
     * The context given to the constructor. isSelfManaged reads the login through it, and clone
     * passes the same object to the copy.
     */
    public BackupContext getContext() { return server; }

    public String getId() { return id; }

    /**
     * Setters store the value as given, so setId(null) leaves a null id where the constructor
     * would store "". Changing the id of a set already held in a hash-based collection changes its
     * hash code there.
     */
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public long getTransferBlockSize() { return transferBlockSize; }

    public void setTransferBlockSize(long transferBlockSize) { this.transferBlockSize = transferBlockSize; }

    public String getFollowLink() { return followLink; }

    public void setFollowLink(String followLink) { this.followLink = followLink; }

    public ArrayList getSelectedSources() { return selectedSources; }

    public void setSelectedSources(ArrayList selectedSources) { this.selectedSources = selectedSources; }

    public ArrayList getDeselectedSources() { return deselectedSources; }

    public void setDeselectedSources(ArrayList deselectedSources) { this.deselectedSources = deselectedSources; }

    public ArrayList getDailySchedules() { return dailySchedules; }

    public void setDailySchedules(ArrayList dailySchedules) { this.dailySchedules = dailySchedules; }

    public ArrayList getWeeklySchedules() { return weeklySchedules; }

    public void setWeeklySchedules(ArrayList weeklySchedules) { this.weeklySchedules = weeklySchedules; }

    public ArrayList getMonthSchedules() { return monthSchedules; }

    public void setMonthSchedules(ArrayList monthSchedules) { this.monthSchedules = monthSchedules; }

    public ArrayList getCustomSchedules() { return customSchedules; }

    public void setCustomSchedules(ArrayList customSchedules) { this.customSchedules = customSchedules; }

    public ArrayList getFilters() { return filters; }

    public void setFilters(ArrayList filters) { this.filters = filters; }

    public RetentionPolicy getRetentionPolicy() { return retentionPolicy; }

    public void setRetentionPolicy(RetentionPolicy retentionPolicy) { this.retentionPolicy = retentionPolicy; }

    public FastBackup getFastBackup() { return fastBackup; }

    public void setFastBackup(FastBackup fastBackup) { this.fastBackup = fastBackup; }

    public ArrayList getSharings() { return sharings; }

    public void setSharings(ArrayList sharings) { this.sharings = sharings; }

    public ArrayList getPreCommands() { return preCommands; }

    public void setPreCommands(ArrayList preCommands) { this.preCommands = preCommands; }

    public ArrayList getPostCommands() { return postCommands; }

    public void setPostCommands(ArrayList postCommands) { this.postCommands = postCommands; }

    public Archive getArchive() { return archive; }

    public void setArchive(Archive archive) { this.archive = archive; }

    public IntegrityCheck getIntegrityCheck() { return integrityCheck; }

    public void setIntegrityCheck(IntegrityCheck integrityCheck) { this.integrityCheck = integrityCheck; }

    public ArrayList getAllowedIps() { return allowedIps; }

    public void setAllowedIps(ArrayList allowedIps) { this.allowedIps = allowedIps; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getAdminUsername() { return adminUsername; }

    public void setAdminUsername(String adminUsername) { this.adminUsername = adminUsername; }

    /**
     * The administrator password is stored, returned and compared in equals exactly as given.
     */
    public String getAdminPassword() { return adminPassword; }

    public void setAdminPassword(String adminPassword) { this.adminPassword = adminPassword; }

    public String getWorkingDir() { return workingDir; }

    public void setWorkingDir(String workingDir) { this.workingDir = workingDir; }

    public String getOracleSid() { return oracleSid; }

    public void setOracleSid(String oracleSid) { this.oracleSid = oracleSid; }

    public String getTnsPort() { return tnsPort; }

    public void setTnsPort(String tnsPort) { this.tnsPort = tnsPort; }

    public String getOracleHost() { return oracleHost; }

    public void setOracleHost(String oracleHost) { this.oracleHost = oracleHost; }

    public int getLogRetentionDays() { return logRetentionDays; }

    public void setLogRetentionDays(int logRetentionDays) { this.logRetentionDays = logRetentionDays; }

    public ExtraLocalBackup getExtraLocalBackup() { return extraLocalBackup; }

    public void setExtraLocalBackup(ExtraLocalBackup extraLocalBackup) { this.extraLocalBackup = extraLocalBackup; }

    public String getNotesIni() { return notesIni; }

    public void setNotesIni(String notesIni) { this.notesIni = notesIni; }

    public boolean isBackupSystemState() { return backupSystemState; }

    public void setBackupSystemState(boolean backupSystemState) { this.backupSystemState = backupSystemState; }

    public String getLanDomain() { return lanDomain; }

    public void setLanDomain(String lanDomain) { this.lanDomain = lanDomain; }

    public String getLanUsername() { return lanUsername; }

    public void setLanUsername(String lanUsername) { this.lanUsername = lanUsername; }

    public String getLanPassword() { return lanPassword; }

    public void setLanPassword(String lanPassword) { this.lanPassword = lanPassword; }

    public boolean isEnableDeltaBlock() { return enableDeltaBlock; }

    public void setEnableDeltaBlock(boolean enableDeltaBlock) { this.enableDeltaBlock = enableDeltaBlock; }

    public long getMinDeltaFileSize() { return minDeltaFileSize; }

    public void setMinDeltaFileSize(long minDeltaFileSize) { this.minDeltaFileSize = minDeltaFileSize; }

    public int getDeltaBlockSize() { return deltaBlockSize; }

    public void setDeltaBlockSize(int deltaBlockSize) { this.deltaBlockSize = deltaBlockSize; }

    public int getMaxDeltaNo() { return maxDeltaNo; }

    public void setMaxDeltaNo(int maxDeltaNo) { this.maxDeltaNo = maxDeltaNo; }

    public int getMaxDeltaRatio() { return maxDeltaRatio; }

    public void setMaxDeltaRatio(int maxDeltaRatio) { this.maxDeltaRatio = maxDeltaRatio; }

    public boolean isEnabledShadowCopy() { return enabledShadowCopy; }

    public void setEnabledShadowCopy(boolean enabledShadowCopy) { this.enabledShadowCopy = enabledShadowCopy; }

    public String getLogoutBackupComputerName() { return logoutBackupComputerName; }

    public void setLogoutBackupComputerName(String logoutBackupComputerName) { this.logoutBackupComputerName = logoutBackupComputerName; }

    public String getOfflineBackupComputerName() { return offlineBackupComputerName; }

    public void setOfflineBackupComputerName(String offlineBackupComputerName) { this.offlineBackupComputerName = offlineBackupComputerName; }

    public int getBackupIntervalDay() { return backupIntervalDay; }

    public void setBackupIntervalDay(int backupIntervalDay) { this.backupIntervalDay = backupIntervalDay; }

    public int getBackupIntervalHour() { return backupIntervalHour; }

    public void setBackupIntervalHour(int backupIntervalHour) { this.backupIntervalHour = backupIntervalHour; }

    /**
     * equals compares lastBackupComplete and lastBackupRun too. A copy becomes unequal to its
     * original once either time is changed on one of them.
     */
    public long getLastBackupComplete() { return lastBackupComplete; }

    public void setLastBackupComplete(long lastBackupComplete) { this.lastBackupComplete = lastBackupComplete; }

    public long getLastBackupRun() { return lastBackupRun; }

    public void setLastBackupRun(long lastBackupRun) { this.lastBackupRun = lastBackupRun; }

    public String getLogOutType() { return logOutType; }

    public void setLogOutType(String logOutType) { this.logOutType = logOutType; }

    public int getOfflineNotificationDay() { return offlineNotificationDay; }

    public void setOfflineNotificationDay(int offlineNotificationDay) { this.offlineNotificationDay = offlineNotificationDay; }

    public boolean isDeleteTempFile() { return deleteTempFile; }

    public void setDeleteTempFile(boolean deleteTempFile) { this.deleteTempFile = deleteTempFile; }

    public DeltaWeeklySchedule getDeltaWeeklySchedule() { return deltaWeeklySchedule; }

    public void setDeltaWeeklySchedule(DeltaWeeklySchedule deltaWeeklySchedule) { this.deltaWeeklySchedule = deltaWeeklySchedule; }

    public DeltaMonthlySchedule getDeltaMonthlySchedule() { return deltaMonthlySchedule; }

    public void setDeltaMonthlySchedule(DeltaMonthlySchedule deltaMonthlySchedule) { this.deltaMonthlySchedule = deltaMonthlySchedule; }

    public String getDefaultDeltaType() { return defaultDeltaType; }

    public void setDefaultDeltaType(String defaultDeltaType) { this.defaultDeltaType = defaultDeltaType; }

    public String getScheduleHost() { return scheduleHost; }

    public void setScheduleHost(String scheduleHost) { this.scheduleHost = scheduleHost; }

    public boolean isUploadPermissionEnabled() { return uploadPermissionEnabled; }

    public void setUploadPermissionEnabled(boolean uploadPermissionEnabled) { this.uploadPermissionEnabled = uploadPermissionEnabled; }

    public RunBackup getRunBackup() { return runBackup; }

    public void setRunBackup(RunBackup runBackup) { this.runBackup = runBackup; }

    /**
     * Returns the shared CdpSettings object. clone passes the same object to the copy, so a change
     * made through it shows in both.
     */
    public CdpSettings getCdpSettings() { return cdpSettings; }

    public void setCdpSettings(CdpSettings cdpSettings) { this.cdpSettings = cdpSettings; }

    public boolean isEnabledDeltaMerge() { return enabledDeltaMerge; }

    public void setEnabledDeltaMerge(boolean enabledDeltaMerge) { this.enabledDeltaMerge = enabledDeltaMerge; }

    public EncryptingKey getEncryptingKey() { return encryptingKey; }

    public void setEncryptingKey(EncryptingKey encryptingKey) { this.encryptingKey = encryptingKey; }

    public String getCompressType() { return compressType; }

    public void setCompressType(String compressType) { this.compressType = compressType; }

    public int getFileCount() { return fileCount; }

    public void setFileCount(int fileCount) { this.fileCount = fileCount; }

    public long getTotalSize() { return totalSize; }

    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }

    public long getTotalUncompressFileSize() { return totalUncompressFileSize; }

    public void setTotalUncompressFileSize(long totalUncompressFileSize) { this.totalUncompressFileSize = totalUncompressFileSize; }

    public long getTotalRetainUncompress() { return totalRetainUncompress; }

    public void setTotalRetainUncompress(long totalRetainUncompress) { this.totalRetainUncompress = totalRetainUncompress; }

    public long getTotalRetainFileSize() { return totalRetainFileSize; }

    public void setTotalRetainFileSize(long totalRetainFileSize) { this.totalRetainFileSize = totalRetainFileSize; }

    public int getTotalRetainFileNo() { return totalRetainFileNo; }

    public void setTotalRetainFileNo(int totalRetainFileNo) { this.totalRetainFileNo = totalRetainFileNo; }

    /**
     * version is copied by clone but not compared in equals, so two sets that differ only in
     * version are equal.
     */
    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public boolean isEnabledLogoutBackup() { return enabledLogoutBackup; }

    public void setEnabledLogoutBackup(boolean enabledLogoutBackup) { this.enabledLogoutBackup = enabledLogoutBackup; }

    public boolean isEnabledOfflineBackup() { return enabledOfflineBackup; }

    public void setEnabledOfflineBackup(boolean enabledOfflineBackup) { this.enabledOfflineBackup = enabledOfflineBackup; }

    public boolean isCompressedIndex() { return compressedIndex; }

    public void setCompressedIndex(boolean compressedIndex) { this.compressedIndex = compressedIndex; }

    // continuous data protection, from the set's CDP settings

    public String getCdpComputerName() { return cdpSettings.getComputerName(); }

    /**
     * Each CDP getter reads through cdpSettings on every call instead of keeping a copy, so a
     * change to that object shows at once. With cdpSettings null these calls throw
     * NullPointerException.
     */
    public ArrayList getCdpFilters() { return cdpSettings.getFilters(); }

    public int getCdpMinUpdateInterval() { return cdpSettings.getMinUpdateInterval(); }

    public ArrayList getCdpSelectedSources() { return cdpSettings.getSelectedSources(); }

    public int getCdpTimeMarkInterval() { return cdpSettings.getTimeMarkInterval(); }

    public String getCdpType() { return cdpSettings.getType(); }

    public boolean isEnabledCdp() { return cdpSettings.isEnabled(); }

    public boolean isConsiderCpu() { return cdpSettings.isConsiderCpu(); }

    public long getCpuThreshold() { return cdpSettings.getCpuThreshold(); }

    public boolean isConsiderNetwork() { return cdpSettings.isConsiderNetwork(); }

    public long getNetworkThreshold() { return cdpSettings.getNetworkThreshold(); }

    public boolean isConsiderIoThroughput() { return cdpSettings.isConsiderIoThroughput(); }

    public int getIoObserveSeconds() { return cdpSettings.getIoObserveSeconds(); }

    public boolean isExcludeSystemFiles() { return cdpSettings.isExcludeSystemFiles(); }

    /**
     * A null name never matches. Otherwise the comparison ignores case, so "pc1" matches when
     * AppConfig.getComputerName returns "PC1".
     */
    private static boolean isThisComputer(String name)
    {
        return name != null && name.equalsIgnoreCase(AppConfig.getComputerName());
    }

    /** Whether continuous data protection of the set runs on this computer. */
    public boolean isCdpLocal()
    {
        // Both parts must hold, so an enabled setting that names another computer gives false.
        // When CDP is off, && stops at the first false and the name is not checked.
        return cdpSettings.isEnabled() && isThisComputer(cdpSettings.getComputerName());
    }

    /** Whether the logout backup reminder of the set is for this computer. */
    public boolean isLogoutBackupLocal()
    {
        // Uses the flag set only through setEnabledLogoutBackup together with the computer name
        // given to the constructor or its setter.
        return enabledLogoutBackup && isThisComputer(logoutBackupComputerName);
    }

    /** Whether the offline backup of the set is for this computer. */
    public boolean isOfflineBackupLocal()
    {
        // Same rule as isLogoutBackupLocal, applied to the offline flag and offline computer name.
        return enabledOfflineBackup && isThisComputer(offlineBackupComputerName);
    }

    /** Whether the set's schedules run on more than one computer ("*" is any computer). */
    public boolean isMultiHostSchedule()
    {
        // A comma means more than one name: "PC1,PC2" gives true, "PC1" and "" give false, and "*"
        // gives true. null gives false without any further check.
        return scheduleHost != null && (scheduleHost.indexOf(',') != -1 || "*".equals(scheduleHost));
    }

    /** Whether the set's schedules run on this computer: no host named, any, or this one listed. */
    public boolean isLocalScheduleEnabled()
    {
        // Null, empty and "*" all mean no restriction, so the method returns true at once.
        if (scheduleHost == null || "".equals(scheduleHost) || "*".equals(scheduleHost))
            return true;
        // Splits at each comma. A "*" inside a list such as "PC1,*" is compared as a name and does
        // not stand for any computer.
        String[] hosts = scheduleHost.split(",");
        // Each name is trimmed before the case-insensitive compare. For "PC1, pc2" on a computer
        // named PC2, the second name " pc2" becomes "pc2", matches, and the method returns true.
        for (int i = 0; i < hosts.length; i++)
            if (isThisComputer(hosts[i].trim()))
                return true;
        // Reached only when no listed name matches this computer.
        return false;
    }

    /** Whether the names of the other computers of the set may be shown. */
    public boolean isComputerNameVisible()
    {
        // Returns true whatever the set holds, without reading any field.
        return true;
    }

    /** Whether the user keeps the set's encryption key (the login records none for the set). */
    public boolean isSelfManaged()
    {
        // Without a BackupContext the set counts as self-managed. Otherwise the result depends
        // only on whether the login returns null key information for this id.
        return server == null || server.getServerLogin().getEncryptingKeyInfo(id) == null;
    }

    public Object clone()
    {
        // Builds the copy through the account constructor rather than super.clone, so the class
        // need not implement Cloneable. copy duplicates the lists one level deep, while the nested
        // objects (retention policy, CDP settings, encrypting key and the rest) and the context
        // are shared with the original. A text field set to null through a setter comes back as ""
        // in the copy, and the five configuration-file fields come back as "" and 128.
        BackupSet b = new BackupSet(server, id, name, transferBlockSize, followLink, copy(selectedSources),
            copy(deselectedSources), copy(dailySchedules), copy(weeklySchedules), copy(monthSchedules),
            copy(customSchedules), copy(filters), retentionPolicy, fastBackup, copy(sharings), copy(preCommands),
            copy(postCommands), archive, integrityCheck, copy(allowedIps), type, adminUsername, adminPassword, workingDir,
            oracleSid, tnsPort, oracleHost, logRetentionDays, extraLocalBackup, notesIni, backupSystemState, lanDomain,
            lanUsername, lanPassword, enableDeltaBlock, minDeltaFileSize, deltaBlockSize, maxDeltaNo, maxDeltaRatio,
            enabledShadowCopy, logoutBackupComputerName, offlineBackupComputerName, backupIntervalDay, backupIntervalHour,
            lastBackupComplete, lastBackupRun, logOutType, offlineNotificationDay, deleteTempFile, deltaWeeklySchedule,
            deltaMonthlySchedule, defaultDeltaType, scheduleHost, uploadPermissionEnabled, runBackup, cdpSettings,
            enabledDeltaMerge, encryptingKey, compressType);
        // These fields are not constructor parameters, so they are copied by hand; any one left
        // out here would start at 0, false or null in the copy.
        b.fileCount = fileCount;
        b.totalSize = totalSize;
        b.totalUncompressFileSize = totalUncompressFileSize;
        b.totalRetainUncompress = totalRetainUncompress;
        b.totalRetainFileSize = totalRetainFileSize;
        b.totalRetainFileNo = totalRetainFileNo;
        b.version = version;
        b.enabledLogoutBackup = enabledLogoutBackup;
        b.enabledOfflineBackup = enabledOfflineBackup;
        b.compressedIndex = compressedIndex;
        return b;
    }

    /**
     * Sets are equal when their settings are: the values, sources, schedules, filters, sharings,
     * commands and allowed addresses, and the retention unit and period.
     */
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false, while an instance of a
        // subclass can still compare equal.
        if (!(o instanceof BackupSet))
            return false;
        BackupSet b = (BackupSet) o;
        // When either policy is null, the two are equal only if both are null. Otherwise the units
        // are compared with equals on this side's getUnit, which must not return null, and the
        // periods with ==.
        boolean sameRetention = (retentionPolicy == null || b.retentionPolicy == null) ? retentionPolicy == b.retentionPolicy
            : retentionPolicy.getUnit().equals(b.retentionPolicy.getUnit()) && retentionPolicy.getPeriod() == b.retentionPolicy.getPeriod();
        // Objects.equals boxes the primitive fields and compares them by value. For the lists it
        // uses ArrayList.equals, which needs equal elements in the same order. Left out are the
        // context, the five configuration-file fields, the nested fast backup, archive, integrity
        // check, extra local backup, delta schedules, run backup, CDP settings and encrypting key,
        // and the fields from fileCount to compressedIndex.
        return sameRetention &&
            java.util.Objects.equals(id, b.id) &&
            java.util.Objects.equals(name, b.name) &&
            java.util.Objects.equals(transferBlockSize, b.transferBlockSize) &&
            java.util.Objects.equals(followLink, b.followLink) &&
            java.util.Objects.equals(type, b.type) &&
            java.util.Objects.equals(adminUsername, b.adminUsername) &&
            java.util.Objects.equals(adminPassword, b.adminPassword) &&
            java.util.Objects.equals(workingDir, b.workingDir) &&
            java.util.Objects.equals(oracleSid, b.oracleSid) &&
            java.util.Objects.equals(tnsPort, b.tnsPort) &&
            java.util.Objects.equals(oracleHost, b.oracleHost) &&
            java.util.Objects.equals(logRetentionDays, b.logRetentionDays) &&
            java.util.Objects.equals(notesIni, b.notesIni) &&
            java.util.Objects.equals(backupSystemState, b.backupSystemState) &&
            java.util.Objects.equals(lanDomain, b.lanDomain) &&
            java.util.Objects.equals(lanUsername, b.lanUsername) &&
            java.util.Objects.equals(lanPassword, b.lanPassword) &&
            java.util.Objects.equals(enableDeltaBlock, b.enableDeltaBlock) &&
            java.util.Objects.equals(minDeltaFileSize, b.minDeltaFileSize) &&
            java.util.Objects.equals(deltaBlockSize, b.deltaBlockSize) &&
            java.util.Objects.equals(maxDeltaNo, b.maxDeltaNo) &&
            java.util.Objects.equals(maxDeltaRatio, b.maxDeltaRatio) &&
            java.util.Objects.equals(enabledShadowCopy, b.enabledShadowCopy) &&
            java.util.Objects.equals(logoutBackupComputerName, b.logoutBackupComputerName) &&
            java.util.Objects.equals(offlineBackupComputerName, b.offlineBackupComputerName) &&
            java.util.Objects.equals(backupIntervalDay, b.backupIntervalDay) &&
            java.util.Objects.equals(backupIntervalHour, b.backupIntervalHour) &&
            java.util.Objects.equals(lastBackupComplete, b.lastBackupComplete) &&
            java.util.Objects.equals(lastBackupRun, b.lastBackupRun) &&
            java.util.Objects.equals(logOutType, b.logOutType) &&
            java.util.Objects.equals(offlineNotificationDay, b.offlineNotificationDay) &&
            java.util.Objects.equals(deleteTempFile, b.deleteTempFile) &&
            java.util.Objects.equals(defaultDeltaType, b.defaultDeltaType) &&
            java.util.Objects.equals(scheduleHost, b.scheduleHost) &&
            java.util.Objects.equals(uploadPermissionEnabled, b.uploadPermissionEnabled) &&
            java.util.Objects.equals(enabledDeltaMerge, b.enabledDeltaMerge) &&
            java.util.Objects.equals(compressType, b.compressType) &&
            java.util.Objects.equals(selectedSources, b.selectedSources) &&
            java.util.Objects.equals(deselectedSources, b.deselectedSources) &&
            java.util.Objects.equals(dailySchedules, b.dailySchedules) &&
            java.util.Objects.equals(weeklySchedules, b.weeklySchedules) &&
            java.util.Objects.equals(monthSchedules, b.monthSchedules) &&
            java.util.Objects.equals(customSchedules, b.customSchedules) &&
            java.util.Objects.equals(filters, b.filters) &&
            java.util.Objects.equals(sharings, b.sharings) &&
            java.util.Objects.equals(preCommands, b.preCommands) &&
            java.util.Objects.equals(postCommands, b.postCommands) &&
            java.util.Objects.equals(allowedIps, b.allowedIps);
    }

    /**
     * Uses only the id, which equals also compares, so equal sets always hash alike; a null id
     * hashes to 0. Sets with the same id but other differences share a hash, and equals then tells
     * them apart.
     */
    public int hashCode()
    {
        return java.util.Objects.hashCode(id);
    }

    /**
     * Makes a new ArrayList holding the same elements, so adding to or removing from the copy
     * leaves the original list unchanged while the elements themselves stay shared. A null list
     * stays null.
     */
    private static ArrayList copy(ArrayList list)
    {
        return list == null ? null : new ArrayList(list);
    }
}
