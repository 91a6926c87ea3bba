/*
 * Plain getters and setters that store values as given, except for the text properties. Every text
 * setter turns null into "", and text fields start as "", so a text getter never returns null.
 * Each add-on module is held as text with an isEnabled method that tests it. Dates, lists and the
 * group quota are stored without a null guard, and the nested GroupQuota is an immutable pair.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Date;

/**
 * The properties of a user account as the backup server keeps them: login, settings, usage
 * statistics, quotas, the add-on modules it may use ("Y"/"N"), contacts and backup sets. A text
 * property that is absent is "".
 */
public class BaseAccount
{
    /**
     * Text fields start as "" so callers can compare or concatenate them without a null check.
     */
    private String loginName = "";
    /**
     * Held as the plain String it was set to; nothing here encodes it.
     */
    private String password = "";
    private String alias = "";
    private String language = "";
    private String type = "";
    private String timezone = "";
    private String backupHost = "";
    /**
     * Kept as text, not a boolean; nothing in this class reads its value.
     */
    private String disabled = "";
    /**
     * The three dates start at time 0 ms (the epoch) rather than null. Code reading them should
     * treat that value as unset.
     */
    private Date registrationDate = new Date(0);
    private Date lastLogin = new Date(0);
    private Date lastBackup = new Date(0);
    /**
     * The statistics come in Size/File pairs with the same prefix. All of them are longs starting
     * at 0, and their setters store any value, negative included.
     */
    private long dataSize = 0;
    private long dataFile = 0;
    private long retainSize = 0;
    private long retainFile = 0;
    private long totalUploadSize = 0;
    private long totalUploadFile = 0;
    private long totalRestoreSize = 0;
    private long totalRestoreFile = 0;
    private long lastUploadSize = 0;
    private long lastUploadFile = 0;
    /**
     * A long like the statistics; 0 is only the default, and no member here reads it as a limit.
     */
    private long quota = 0;
    private String upgrade = "";
    /**
     * The job totals are ints while the size statistics are longs; the setters store whatever they
     * are given.
     */
    private int totalBackupJob = 0;
    /**
     * The two report times are longs rather than Dates, unlike the three date fields above, and
     * default to 0.
     */
    private long lastInactiveReport = 0;
    private int totalRestoreJob = 0;
    private long lastBackupReminderReport = 0;
    private String emailNotify = "";
    /**
     * Each add-on flag is text whose matching isEnabled method is true only for exactly "Y".
     */
    private String enabledMsSql = "";
    private String enabledMsExchange = "";
    private String enabledOracle = "";
    private String enabledLotusDomino = "";
    private String enabledLotusNotes = "";
    private String enabledMySql = "";
    private String enabledDeltaBlock = "";
    private String enabledDeltaMerge = "";
    private String enabledNasClient = "";
    private String enabledShadowCopy = "";
    private String enabledOfflineBackup = "";
    private String enabledLogoutBackup = "";
    /**
     * An int with no range check; 0 is just the default.
     */
    private int licenseType = 0;
    private String enabledExchangeMailbox = "";
    /**
     * The per-module quotas (Exchange mailbox, MS VM, VMware, MS Exchange) are ints, while the
     * account quota is a long.
     */
    private int exchangeMailboxQuota = 0;
    private long totalUncompressFileSize = 0;
    private long totalRetainUncompress = 0;
    private String enabledCdp = "";
    private String enabledWinServer2008BareMetal = "";
    private String enabledShadowProtectBareMetal = "";
    private String enabledMsVm = "";
    private int msVmQuota = 0;
    private String enabledVmware = "";
    private int vmwareQuota = 0;
    private String userId = "";
    private int msExchangeQuota = 0;
    /**
     * Both lists start empty, but their setters accept any list, null included.
     */
    private ArrayList contacts = new ArrayList();
    private ArrayList backupSets = new ArrayList();
    /**
     * Null until setGroupQuota is first called.
     */
    private GroupQuota groupQuota = null;

    /** Whether the account's backup indexes are stored compressed. */
    protected boolean compressedIndex = false;

    public String getLoginName() { return loginName; }

    /**
     * Example: setLoginName(null) followed by getLoginName() gives "", the same as a fresh
     * account.
     */
    public void setLoginName(String loginName) { this.loginName = loginName == null ? "" : loginName; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password == null ? "" : password; }

    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias == null ? "" : alias; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language == null ? "" : language; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type == null ? "" : type; }

    public String getTimezone() { return timezone; }

    public void setTimezone(String timezone) { this.timezone = timezone == null ? "" : timezone; }

    public String getBackupHost() { return backupHost; }

    public void setBackupHost(String backupHost) { this.backupHost = backupHost == null ? "" : backupHost; }

    public String getDisabled() { return disabled; }

    public void setDisabled(String disabled) { this.disabled = disabled == null ? "" : disabled; }

    public Date getRegistrationDate() { return registrationDate; }

    /**
     * Stores the caller's Date object itself and accepts null. After setRegistrationDate(null) the
     * getter returns null, and later changes to the passed Date show here.
     */
    public void setRegistrationDate(Date registrationDate) { this.registrationDate = registrationDate; }

    public Date getLastLogin() { return lastLogin; }

    public void setLastLogin(Date lastLogin) { this.lastLogin = lastLogin; }

    public Date getLastBackup() { return lastBackup; }

    public void setLastBackup(Date lastBackup) { this.lastBackup = lastBackup; }

    /**
     * Stores any long, negative included; nothing derives or checks one statistic from another.
     */
    public long getDataSize() { return dataSize; }

    public void setDataSize(long dataSize) { this.dataSize = dataSize; }

    public long getDataFile() { return dataFile; }

    public void setDataFile(long dataFile) { this.dataFile = dataFile; }

    public long getRetainSize() { return retainSize; }

    public void setRetainSize(long retainSize) { this.retainSize = retainSize; }

    public long getRetainFile() { return retainFile; }

    public void setRetainFile(long retainFile) { this.retainFile = retainFile; }

    public long getTotalUploadSize() { return totalUploadSize; }

    public void setTotalUploadSize(long totalUploadSize) { this.totalUploadSize = totalUploadSize; }

    public long getTotalUploadFile() { return totalUploadFile; }

    public void setTotalUploadFile(long totalUploadFile) { this.totalUploadFile = totalUploadFile; }

    public long getTotalRestoreSize() { return totalRestoreSize; }

    public void setTotalRestoreSize(long totalRestoreSize) { this.totalRestoreSize = totalRestoreSize; }

    public long getTotalRestoreFile() { return totalRestoreFile; }

    public void setTotalRestoreFile(long totalRestoreFile) { this.totalRestoreFile = totalRestoreFile; }

    public long getLastUploadSize() { return lastUploadSize; }

    public void setLastUploadSize(long lastUploadSize) { this.lastUploadSize = lastUploadSize; }

    public long getLastUploadFile() { return lastUploadFile; }

    public void setLastUploadFile(long lastUploadFile) { this.lastUploadFile = lastUploadFile; }

    public long getQuota() { return quota; }

    public void setQuota(long quota) { this.quota = quota; }

    public String getUpgrade() { return upgrade; }

    public void setUpgrade(String upgrade) { this.upgrade = upgrade == null ? "" : upgrade; }

    public int getTotalBackupJob() { return totalBackupJob; }

    public void setTotalBackupJob(int totalBackupJob) { this.totalBackupJob = totalBackupJob; }

    public long getLastInactiveReport() { return lastInactiveReport; }

    public void setLastInactiveReport(long lastInactiveReport) { this.lastInactiveReport = lastInactiveReport; }

    public int getTotalRestoreJob() { return totalRestoreJob; }

    public void setTotalRestoreJob(int totalRestoreJob) { this.totalRestoreJob = totalRestoreJob; }

    public long getLastBackupReminderReport() { return lastBackupReminderReport; }

    public void setLastBackupReminderReport(long lastBackupReminderReport) { this.lastBackupReminderReport = lastBackupReminderReport; }

    public String getEmailNotify() { return emailNotify; }

    public void setEmailNotify(String emailNotify) { this.emailNotify = emailNotify == null ? "" : emailNotify; }

    public String getEnabledMsSql() { return enabledMsSql; }

    public void setEnabledMsSql(String enabledMsSql) { this.enabledMsSql = enabledMsSql == null ? "" : enabledMsSql; }

    /**
     * "Y".equals is null-safe and case-sensitive. The stored value is never null anyway, and "y",
     * "yes" and "" all give false.
     */
    public boolean isEnabledMsSql() { return "Y".equals(enabledMsSql); }

    public String getEnabledMsExchange() { return enabledMsExchange; }

    public void setEnabledMsExchange(String enabledMsExchange) { this.enabledMsExchange = enabledMsExchange == null ? "" : enabledMsExchange; }

    public boolean isEnabledMsExchange() { return "Y".equals(enabledMsExchange); }

    public String getEnabledOracle() { return enabledOracle; }

    public void setEnabledOracle(String enabledOracle) { this.enabledOracle = enabledOracle == null ? "" : enabledOracle; }

    public boolean isEnabledOracle() { return "Y".equals(enabledOracle); }

    public String getEnabledLotusDomino() { return enabledLotusDomino; }

    public void setEnabledLotusDomino(String enabledLotusDomino) { this.enabledLotusDomino = enabledLotusDomino == null ? "" : enabledLotusDomino; }

    public boolean isEnabledLotusDomino() { return "Y".equals(enabledLotusDomino); }

    public String getEnabledLotusNotes() { return enabledLotusNotes; }

    public void setEnabledLotusNotes(String enabledLotusNotes) { this.enabledLotusNotes = enabledLotusNotes == null ? "" : enabledLotusNotes; }

    public boolean isEnabledLotusNotes() { return "Y".equals(enabledLotusNotes); }

    public String getEnabledMySql() { return enabledMySql; }

    public void setEnabledMySql(String enabledMySql) { this.enabledMySql = enabledMySql == null ? "" : enabledMySql; }

    public boolean isEnabledMySql() { return "Y".equals(enabledMySql); }

    public String getEnabledDeltaBlock() { return enabledDeltaBlock; }

    public void setEnabledDeltaBlock(String enabledDeltaBlock) { this.enabledDeltaBlock = enabledDeltaBlock == null ? "" : enabledDeltaBlock; }

    public boolean isEnabledDeltaBlock() { return "Y".equals(enabledDeltaBlock); }

    public String getEnabledDeltaMerge() { return enabledDeltaMerge; }

    public void setEnabledDeltaMerge(String enabledDeltaMerge) { this.enabledDeltaMerge = enabledDeltaMerge == null ? "" : enabledDeltaMerge; }

    public boolean isEnabledDeltaMerge() { return "Y".equals(enabledDeltaMerge); }

    public String getEnabledNasClient() { return enabledNasClient; }

    public void setEnabledNasClient(String enabledNasClient) { this.enabledNasClient = enabledNasClient == null ? "" : enabledNasClient; }

    public boolean isEnabledNasClient() { return "Y".equals(enabledNasClient); }

    public String getEnabledShadowCopy() { return enabledShadowCopy; }

    public void setEnabledShadowCopy(String enabledShadowCopy) { this.enabledShadowCopy = enabledShadowCopy == null ? "" : enabledShadowCopy; }

    public boolean isEnabledShadowCopy() { return "Y".equals(enabledShadowCopy); }

    public String getEnabledOfflineBackup() { return enabledOfflineBackup; }

    public void setEnabledOfflineBackup(String enabledOfflineBackup) { this.enabledOfflineBackup = enabledOfflineBackup == null ? "" : enabledOfflineBackup; }

    public boolean isEnabledOfflineBackup() { return "Y".equals(enabledOfflineBackup); }

    public String getEnabledLogoutBackup() { return enabledLogoutBackup; }

    public void setEnabledLogoutBackup(String enabledLogoutBackup) { this.enabledLogoutBackup = enabledLogoutBackup == null ? "" : enabledLogoutBackup; }

    public boolean isEnabledLogoutBackup() { return "Y".equals(enabledLogoutBackup); }

    /**
     * Any int is stored; no member here maps the number to a meaning.
     */
    public int getLicenseType() { return licenseType; }

    public void setLicenseType(int licenseType) { this.licenseType = licenseType; }

    public String getEnabledExchangeMailbox() { return enabledExchangeMailbox; }

    public void setEnabledExchangeMailbox(String enabledExchangeMailbox) { this.enabledExchangeMailbox = enabledExchangeMailbox == null ? "" : enabledExchangeMailbox; }

    public boolean isEnabledExchangeMailbox() { return "Y".equals(enabledExchangeMailbox); }

    public int getExchangeMailboxQuota() { return exchangeMailboxQuota; }

    public void setExchangeMailboxQuota(int exchangeMailboxQuota) { this.exchangeMailboxQuota = exchangeMailboxQuota; }

    public long getTotalUncompressFileSize() { return totalUncompressFileSize; }

    public void setTotalUncompressFileSize(long totalUncompressFileSize) { this.totalUncompressFileSize = totalUncompressFileSize; }

    public long getTotalRetainUncompress() { return totalRetainUncompress; }

    public void setTotalRetainUncompress(long totalRetainUncompress) { this.totalRetainUncompress = totalRetainUncompress; }

    public String getEnabledCdp() { return enabledCdp; }

    public void setEnabledCdp(String enabledCdp) { this.enabledCdp = enabledCdp == null ? "" : enabledCdp; }

    public boolean isEnabledCdp() { return "Y".equals(enabledCdp); }

    public String getEnabledWinServer2008BareMetal() { return enabledWinServer2008BareMetal; }

    public void setEnabledWinServer2008BareMetal(String enabledWinServer2008BareMetal) { this.enabledWinServer2008BareMetal = enabledWinServer2008BareMetal == null ? "" : enabledWinServer2008BareMetal; }

    public boolean isEnabledWinServer2008BareMetal() { return "Y".equals(enabledWinServer2008BareMetal); }

    public String getEnabledShadowProtectBareMetal() { return enabledShadowProtectBareMetal; }

    public void setEnabledShadowProtectBareMetal(String enabledShadowProtectBareMetal) { this.enabledShadowProtectBareMetal = enabledShadowProtectBareMetal == null ? "" : enabledShadowProtectBareMetal; }

    public boolean isEnabledShadowProtectBareMetal() { return "Y".equals(enabledShadowProtectBareMetal); }

    public String getEnabledMsVm() { return enabledMsVm; }

    public void setEnabledMsVm(String enabledMsVm) { this.enabledMsVm = enabledMsVm == null ? "" : enabledMsVm; }

    public boolean isEnabledMsVm() { return "Y".equals(enabledMsVm); }

    public int getMsVmQuota() { return msVmQuota; }

    public void setMsVmQuota(int msVmQuota) { this.msVmQuota = msVmQuota; }

    public String getEnabledVmware() { return enabledVmware; }

    public void setEnabledVmware(String enabledVmware) { this.enabledVmware = enabledVmware == null ? "" : enabledVmware; }

    public boolean isEnabledVmware() { return "Y".equals(enabledVmware); }

    public int getVmwareQuota() { return vmwareQuota; }

    public void setVmwareQuota(int vmwareQuota) { this.vmwareQuota = vmwareQuota; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId == null ? "" : userId; }

    public int getMsExchangeQuota() { return msExchangeQuota; }

    public void setMsExchangeQuota(int msExchangeQuota) { this.msExchangeQuota = msExchangeQuota; }

    /**
     * Returns the account's own list, so adding to it changes the account's contacts.
     */
    public ArrayList getContacts() { return contacts; }

    /**
     * Stores the given list as is, so the caller and the account share it; null is accepted and
     * then returned by getContacts.
     */
    public void setContacts(ArrayList contacts) { this.contacts = contacts; }

    /**
     * Like getContacts, this returns the live list rather than a copy.
     */
    public ArrayList getBackupSets() { return backupSets; }

    /**
     * Replaces the whole list with the caller's object, which may be null.
     */
    public void setBackupSets(ArrayList backupSets) { this.backupSets = backupSets; }

    /**
     * There is no setter. The field is protected, so only subclasses and classes in this package
     * can change it, and it is false until they do.
     */
    public boolean isCompressedIndex() { return compressedIndex; }

    /** The quota the account shares with its group: used and total bytes; null when none. */
    public GroupQuota getGroupQuota() { return groupQuota; }

    /**
     * Each call replaces the quota with a new immutable pair, storing used and total as given. No
     * member of this class sets it back to null.
     */
    public void setGroupQuota(long used, long total) { this.groupQuota = new GroupQuota(used, total); }

    /** Used and total bytes of a group quota. */
    public static class GroupQuota
    {
        /**
         * Final fields, so an instance never changes; updating the quota means calling
         * setGroupQuota again.
         */
        private final long used;
        private final long total;

        /**
         * Stores both numbers unchanged; for example, used 5 and total 3 are kept as they are.
         */
        public GroupQuota(long used, long total)
        {
            this.used = used;
            this.total = total;
        }

        public long getUsed() { return used; }

        public long getTotal() { return total; }
    }
}
