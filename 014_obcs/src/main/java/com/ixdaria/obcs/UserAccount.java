/*
 * Converts a backup user account, with its contacts and backup sets, to and from an XML document,
 * holding the values in the properties inherited from BaseAccount. Reading runs read, then parse,
 * which turns a server ERROR attribute into a typed exception, fills the USER attributes and
 * contacts, and then walks the BACKUP_SET siblings through a cursor that all read helpers share:
 * the enumerator and currentNode fields, which the section readers consume in a fixed order.
 * Writing runs write(File) or write(OutputStream) into write(Writer, boolean), which emits
 * elements in the same order the readers expect, so both sides must change together. Computer
 * names for schedule hosts, logout and offline reminders and CDP are rewritten relative to this
 * machine's name on load and on save, and the mask flag turns hidden names into "?". Copying,
 * equality and the server's single-set limit complete the account's behaviour.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * The account values themselves live in BaseAccount behind its getters and setters. This subclass
 * adds only parse state (server, enumerator, currentNode) and the two comparators that equals
 * uses.
 */
public class UserAccount extends BaseAccount implements AccountHolder
{
    /**
     * Both comparators are built with this account as argument. Only equals uses them, to put two
     * accounts' backup sets and contacts into the same order before comparing them pair by pair.
     */
    private Comparator backupSetComparator = new BackupSetComparator(this);
    private Comparator contactComparator = new ContactComparator(this);

    /**
     * Written after most elements so each one sits on its own line. The static initializer at the
     * end of the class sets it once from the platform, for example "\n" on Unix-like systems and
     * "\r\n" on Windows, so output bytes differ by platform.
     */
    public static final String lineSeparator;

    /**
     * Context handed to every BackupSet and ExtraLocalBackup built while parsing, asked for the
     * server login and told the server version. Only the stream constructor assigns it, so
     * accounts made by the copy or no-argument constructor have none, and setBackupSets then keeps
     * every set.
     */
    private BackupContext server;
    /**
     * Cursor over the elements being read. parse points it at the children of ROOT, and
     * readBackupSets swaps in each BACKUP_SET's children. Every reader checks hasMoreElements
     * before calling nextElement, so the cursor never steps past the last element.
     */
    private Enumeration enumerator;

    /**
     * Element under the cursor. Each section reader first compares this element's name with its
     * own section and returns its default when they differ, so sections absent from the XML are
     * skipped without error.
     */
    private XmlElement currentNode;

    /**
     * Creates a clone of the given user account instance. The server context of the clone instance is not set.
     * 
     * @param source - the user account to clone with
     */
    public UserAccount(UserAccount source)
    {
        // add properties of parent class - BaseAccount
        setLoginName(source.getLoginName());
        setPassword(source.getPassword());
        setAlias(source.getAlias());
        setLanguage(source.getLanguage());
        setType(source.getType());
        setTimezone(source.getTimezone());
        setBackupHost(source.getBackupHost());
        setDisabled(source.getDisabled());

        setRegistrationDate(source.getRegistrationDate());
        setLastLogin(source.getLastLogin());
        setLastBackup(source.getLastBackup());
        setDataSize(source.getDataSize());
        setDataFile(source.getDataFile());
        setRetainSize(source.getRetainSize());
        setRetainFile(source.getRetainFile());
        setTotalUploadSize(source.getTotalUploadSize());
        setTotalUploadFile(source.getTotalUploadFile());
        setTotalRestoreSize(source.getTotalRestoreSize());
        setTotalRestoreFile(source.getTotalRestoreFile());
        setLastUploadSize(source.getLastUploadSize());
        setLastUploadFile(source.getLastUploadFile());

        setQuota(source.getQuota());

        setUpgrade(source.getUpgrade());
        setTotalBackupJob(source.getTotalBackupJob());
        setLastInactiveReport(source.getLastInactiveReport());
        setTotalRestoreJob(source.getTotalRestoreJob());
        setLastBackupReminderReport(source.getLastBackupReminderReport());
        setEmailNotify(source.getEmailNotify());

        setEnabledMsSql(source.getEnabledMsSql());
        setEnabledMsExchange(source.getEnabledMsExchange());
        setEnabledOracle(source.getEnabledOracle());
        setEnabledLotusDomino(source.getEnabledLotusDomino());
        setEnabledLotusNotes(source.getEnabledLotusNotes());
        setEnabledMySql(source.getEnabledMySql());
        setEnabledDeltaBlock(source.getEnabledDeltaBlock());
        setEnabledDeltaMerge(source.getEnabledDeltaMerge());
        setEnabledNasClient(source.getEnabledNasClient());
        setEnabledShadowCopy(source.getEnabledShadowCopy());
        setEnabledOfflineBackup(source.getEnabledOfflineBackup());
        setEnabledLogoutBackup(source.getEnabledLogoutBackup());
        setLicenseType(source.getLicenseType());
        setEnabledExchangeMailbox(source.getEnabledExchangeMailbox());
        setExchangeMailboxQuota(source.getExchangeMailboxQuota());
        setTotalUncompressFileSize(source.getTotalUncompressFileSize());
        setTotalRetainUncompress(source.getTotalRetainUncompress());
        setEnabledCdp(source.getEnabledCdp());
        setEnabledWinServer2008BareMetal(source.getEnabledWinServer2008BareMetal());
        setEnabledShadowProtectBareMetal(source.getEnabledShadowProtectBareMetal());
        setEnabledMsVm(source.getEnabledMsVm());
        setMsVmQuota(source.getMsVmQuota());
        setEnabledVmware(source.getEnabledVmware());
        setVmwareQuota(source.getVmwareQuota());

        // The group quota is copied as its used and total pair, and only when the source has one;
        // otherwise the copy's group quota is never set.
        if(source.getGroupQuota() != null)
            setGroupQuota(source.getGroupQuota().getUsed(), source.getGroupQuota().getTotal());

        // Each contact is cloned into a fresh list, so the copy does not share the source's list
        // object.
        ArrayList contacts = source.getContacts(), clonedContacts = new ArrayList();
        for(int i = 0; i < contacts.size(); i++)
            clonedContacts.add(((Contact) contacts.get(i)).clone());
        setContacts(clonedContacts);

        // Backup sets are cloned the same way. Because server is still null here, the
        // setBackupSets override does not trim the list, and the copy keeps every set even when
        // the server allows only one.
        ArrayList bsets = source.getBackupSets(), clonedBsets = new ArrayList();
        for(int i = 0; i < bsets.size(); i++)
            clonedBsets.add(((BackupSet) bsets.get(i)).clone());
        setBackupSets(clonedBsets);
    }

    /**
     * Creates an empty/null user account instance.
     */
    public UserAccount()
    {}

    /**
     * Creates a user account instance from the given XML data.
     * 
     * @param server
     *            - the backup server
     * @param in
     *            - the XML input stream to parse with
     * @exception com.ixdaria.obcs.XmlParseException
     *                , com.ixdaria.obcs.AddOnModulesQuotaExceededException ,
     *                com.ixdaria.obcs.ClientTypeIncorrectException ,
     *                com.ixdaria.obcs.PasswordIncorrectException ,
     *                com.ixdaria.obcs.ServerStoppedException , com.ixdaria.obcs.UserLockedException ,
     *                com.ixdaria.obcs.UserNotExistException , com.ixdaria.obcs.UserQuotaExceededException ,
     *                com.ixdaria.obcs.UserSuspendedException , java.io.IOException - if any error occurs
     * @see #write(OutputStream)
     */
    public UserAccount(BackupContext server, InputStream in) throws XmlParseException,
            AddOnModulesQuotaExceededException, ClientTypeIncorrectException,
            PasswordIncorrectException, ServerStoppedException, UserLockedException,
            UserNotExistException, UserQuotaExceededException, UserSuspendedException, IOException
    {
        // The server must be assigned before read, because parse asks it for the server login and
        // passes it to every backup set it builds.
        this.server = server;
        read(in);
    }

    /**
     * Parses the given XML data to initialize the user account properties.
     * 
     * @param in
     *            - the XML input stream to parse with
     * @exception com.ixdaria.obcs.XmlParseException
     *                , com.ixdaria.obcs.AddOnModulesQuotaExceededException ,
     *                com.ixdaria.obcs.ClientTypeIncorrectException ,
     *                com.ixdaria.obcs.PasswordIncorrectException ,
     *                com.ixdaria.obcs.ServerStoppedException , com.ixdaria.obcs.UserLockedException ,
     *                com.ixdaria.obcs.UserNotExistException , com.ixdaria.obcs.UserQuotaExceededException ,
     *                com.ixdaria.obcs.UserSuspendedException , java.io.IOException - if any error occurs
     * @see #write(OutputStream)
     */
    public void read(InputStream in) throws XmlParseException, AddOnModulesQuotaExceededException,
            ClientTypeIncorrectException, PasswordIncorrectException, ServerStoppedException,
            UserLockedException, UserNotExistException, UserQuotaExceededException,
            UserSuspendedException, IOException
    {
        // The first element of the parsed document is taken as the root and checked against the
        // name ROOT before parse walks its children.
        XmlElement root = (XmlElement) XmlUtil.parse(in).elements().nextElement();
        XmlUtil.checkName(root, "ROOT");
        parse(root);
    }

    /**
     * Writes the XML data of the user account properties into a file with UTF-8 encoding.
     * 
     * @param file
     *            - the file to write to
     * @exception java.io.IOException
     *                - if an I/O error occurs
     * @see #write(OutputStream)
     */
    public void write(File file) throws IOException
    {
        // FileOutputStream creates the file or truncates an existing one before any XML is
        // written.
        OutputStream out = new FileOutputStreamWrapper(new FileOutputStream(file));
        try
        {
            write(out);
        }
        finally
        {
            // Runs in finally so the file handle is released even when writing throws.
            out.close();
        }
    }

    /**
     * Writes the XML data of the user account properties using a BufferedWriter with UTF-8 encoding.
     * 
     * @param out
     *            - the output stream to write to
     * @exception java.io.IOException
     *                - if an I/O error occurs
     * @see #write(Writer, boolean)
     * @see #write(File)
     */
    public void write(OutputStream out) throws IOException
    {
        // "UTF8" is Java's alias for the UTF-8 charset. Closing the BufferedWriter flushes it and
        // also closes the given stream, so the caller cannot write more to that stream after this
        // returns.
        Writer w = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
        try
        {
            // mask is false here, so schedule hosts and CDP computer names are written without "?"
            // substitution.
            write(w, false);
        }
        finally
        {
            w.close();
        }
    }

    /**
     * Writes the XML data of the user account properties by encoding the strings before writing to the given output.
     * 
     * @param w
     *            - the output with which to write the data to
     * @param mask
     *            - indicates whether to mask computer name related values
     * @exception java.io.IOException
     *                - if an I/O error occurs
     * @see #write(OutputStream)
     * @see #write(File)
     */
    public void write(Writer w, boolean mask) throws IOException
    {
        // The layout is ROOT, one USER element holding CONTACT children, then BACKUP_SET elements
        // as siblings of USER; parse expects USER first and the sets directly after it.
        w.write("<ROOT>");
        w.write("<USER");
        w.write(attribute("LOGIN_NAME", getLoginName()));
        w.write(attribute("PASSWORD", getPassword()));
        w.write(attribute("ALIAS", getAlias()));
        w.write(attribute("LANGUAGE", getLanguage()));
        w.write(attribute("TYPE", getType()));
        w.write(attribute("TIMEZONE", getTimezone()));
        w.write(attribute("BACKUP_HOST", getBackupHost()));
        // The typed attribute overloads decide the text: booleans become Y or N, numbers their
        // decimal form, and dates their epoch milliseconds.
        w.write(attribute("DISABLED", getDisabled()));
        // For example, a registration date 1000 ms after the epoch is written as
        // REGISTRATION_DATE="1000", which parse turns back into a Date with Long.parseLong.
        w.write(attribute("REGISTRATION_DATE", getRegistrationDate()));
        w.write(attribute("LAST_LOGIN", getLastLogin()));
        w.write(attribute("LAST_BACKUP", getLastBackup()));
        w.write(attribute("DATA_SIZE", getDataSize()));
        w.write(attribute("RETAIN_SIZE", getRetainSize()));
        w.write(attribute("DATA_FILE", getDataFile()));
        w.write(attribute("RETAIN_FILE", getRetainFile()));
        w.write(attribute("TOTAL_UPLOAD_SIZE", getTotalUploadSize()));
        w.write(attribute("TOTAL_UPLOAD_FILE", getTotalUploadFile()));
        w.write(attribute("TOTAL_RESTORE_SIZE", getTotalRestoreSize()));
        w.write(attribute("TOTAL_RESTORE_FILE", getTotalRestoreFile()));
        w.write(attribute("LAST_UPLOAD_SIZE", getLastUploadSize()));
        w.write(attribute("LAST_UPLOAD_FILE", getLastUploadFile()));
        w.write(attribute("LAST_BACKUP_REMINDER_REPORT", getLastBackupReminderReport()));
        w.write(attribute("QUOTA", getQuota()));
        w.write(attribute("UPGRADE", getUpgrade()));
        w.write(attribute("EMAIL_NOTIFY", getEmailNotify()));
        w.write(attribute("TOTAL_BACKUP_JOB", getTotalBackupJob()));
        w.write(attribute("LAST_INACTIVE_REPORT", getLastInactiveReport()));
        w.write(attribute("TOTAL_RESTORE_JOB", getTotalRestoreJob()));
        w.write(attribute("ENABLED_MSSQL", getEnabledMsSql()));
        w.write(attribute("ENABLED_MSEXCHANGE", getEnabledMsExchange()));
        w.write(attribute("ENABLED_ORACLE", getEnabledOracle()));
        w.write(attribute("ENABLED_LOTUS_DOMINO", getEnabledLotusDomino()));
        w.write(attribute("ENABLED_LOTUS_NOTES", getEnabledLotusNotes()));
        w.write(attribute("ENABLED_MYSQL", getEnabledMySql()));
        w.write(attribute("ENABLED_DELTA_BLOCK", getEnabledDeltaBlock()));
        w.write(attribute("ENABLED_DELTA_MERGE", getEnabledDeltaMerge()));
        w.write(attribute("ENABLED_SHADOW_COPY", getEnabledShadowCopy()));
        w.write(attribute("ENABLED_OFFLINE_BACKUP", getEnabledOfflineBackup()));
        w.write(attribute("ENABLED_LOGOUT_BACKUP", getEnabledLogoutBackup()));
        w.write(attribute("LICENSE_TYPE", getLicenseType()));
        w.write(attribute("ENABLED_EXCHANGE_MAILBOX", getEnabledExchangeMailbox())); // For Exchange Mailbox add on
        w.write(attribute("ENABLED_NAS_CLIENT", getEnabledNasClient())); // NAS client add on
        w.write(attribute("EXCHANGE_MAILBOX_QUOTA", getExchangeMailboxQuota()));
        w.write(attribute("TOTAL_UNCOMPRESS_FILE_SIZE", getTotalUncompressFileSize()));
        w.write(attribute("TOTAL_RETAIN_UNCOMPRESS", getTotalRetainUncompress()));
        w.write(attribute("ENABLED_CDP", getEnabledCdp()));
        w.write(attribute("ENABLED_WIN_SERVER_2008_BARE_METAL", getEnabledWinServer2008BareMetal()));
        w.write(attribute("ENABLED_SHADOWPROTECT_BARE_METAL", getEnabledShadowProtectBareMetal()));
        w.write(attribute("ENABLED_MS_VM", getEnabledMsVm()));
        w.write(attribute("MS_VM_QUOTA", getMsVmQuota()));
        w.write(attribute("ENABLED_VMWARE", getEnabledVmware()));
        w.write(attribute("VMWARE_QUOTA", getVmwareQuota()));
        
        // USER_ID and MSEXCHANGE_QUOTA are written last, and parse also reads them last, after the
        // backup sets.
        w.write(attribute("USER_ID", getUserId()));
        w.write(attribute("MSEXCHANGE_QUOTA", getMsExchangeQuota()));
        w.write(">");
        w.write(lineSeparator);

        // writes out <CONTACT>
        writeContacts(w);

        // Contacts are written between the opening and closing USER tags because readContacts
        // looks for them among USER's children.
        w.write("</USER>");
        w.write(lineSeparator);

        // writes out <BACKUP_SET>
        writeBackupSets(w, mask);
        // Each set already ends with a line separator, so a blank line separates the last set from
        // the closing ROOT tag.
        w.write(lineSeparator);
        w.write("</ROOT>");

    }

    /**
     * Takes the first child of ROOT as USER; the remaining children are read as backup sets and a
     * trailing SERVER element through the enumerator and currentNode cursor.
     */
    private void parse(XmlElement root) throws XmlException, AddOnModulesQuotaExceededException,
            ClientTypeIncorrectException, PasswordIncorrectException, ServerStoppedException,
            UserLockedException, UserNotExistException, UserQuotaExceededException,
            UserSuspendedException, IOException
    {
        Enumeration e1 = root.elements();
        XmlElement user = (XmlElement) e1.nextElement();
        // A login or lookup failure comes back as an ERROR attribute on USER instead of account
        // data.
        String error = XmlUtil.getAttribute(user, "ERROR");
        // Any non-empty ERROR throws before a single property is set, leaving this account as it
        // was. Known codes map to their own exception, for example ERROR="USER_LOCKED" gives
        // UserLockedException, and an unknown code gives a plain IOException.
        // PasswordLockWarnException is not in the throws clause, so the language requires it to be
        // unchecked or a subtype of a declared exception.
        if(!"".equals(error) && error != null)
        {
            // raises an exception to indicate the error
            if("CLIENT_TYPE_INCORRECT".equals(error))
                throw new ClientTypeIncorrectException();
            else if("PASSWORD_INCORRECT".equals(error))
                throw new PasswordIncorrectException();
            else if("PASSWORD_INCORRECT_LOCK_WARN".equals(error))
                throw new PasswordLockWarnException();
            else if("USER_NOT_EXIST".equals(error))
                throw new UserNotExistException();
            else if("USER_SUSPENDED".equals(error))
                throw new UserSuspendedException();
            else if("USER_LOCKED".equals(error))
                throw new UserLockedException();
            else if("SERVER_STOPPED".equals(error))
                throw new ServerStoppedException();
            else if("USER_QUOTA_EXCEEDED".equals(error))
                throw new UserQuotaExceededException();
            else if("ADD_ON_MODULES_QUOTA_EXCEEDED".equals(error))
                throw new AddOnModulesQuotaExceededException();
            else
                throw new IOException();
        }

        // Attributes from LOGIN_NAME to LAST_BACKUP_REMINDER_REPORT have no defaults: a missing,
        // empty or non-numeric value for any numeric one makes parseLong or parseInt throw
        // NumberFormatException and stops the parse.
        setLoginName(XmlUtil.getAttribute(user, "LOGIN_NAME"));
        setPassword(XmlUtil.getAttribute(user, "PASSWORD"));
        setAlias(XmlUtil.getAttribute(user, "ALIAS"));
        setLanguage(XmlUtil.getAttribute(user, "LANGUAGE"));
        setType(XmlUtil.getAttribute(user, "TYPE"));
        setTimezone(XmlUtil.getAttribute(user, "TIMEZONE"));
        setBackupHost(XmlUtil.getAttribute(user, "BACKUP_HOST"));
        setDisabled(XmlUtil.getAttribute(user, "DISABLED"));
        String sTemp = XmlUtil.getAttribute(user, "REGISTRATION_DATE");
        // Dates travel as epoch milliseconds, the same form the Date overload of attribute writes;
        // "0" gives the epoch itself.
        setRegistrationDate(new Date(Long.parseLong(sTemp)));
        sTemp = XmlUtil.getAttribute(user, "LAST_LOGIN");
        setLastLogin(new Date(Long.parseLong(sTemp)));
        sTemp = XmlUtil.getAttribute(user, "LAST_BACKUP");
        setLastBackup(new Date(Long.parseLong(sTemp)));
        setDataSize(Long.parseLong(XmlUtil.getAttribute(user, "DATA_SIZE")));
        setDataFile(Long.parseLong(XmlUtil.getAttribute(user, "DATA_FILE")));
        setRetainSize(Long.parseLong(XmlUtil.getAttribute(user, "RETAIN_SIZE")));
        setRetainFile(Long.parseLong(XmlUtil.getAttribute(user, "RETAIN_FILE")));
        setTotalUploadSize(Long.parseLong(XmlUtil.getAttribute(user, "TOTAL_UPLOAD_SIZE")));
        setTotalUploadFile(Long.parseLong(XmlUtil.getAttribute(user, "TOTAL_UPLOAD_FILE")));
        setTotalRestoreSize(Long.parseLong(XmlUtil.getAttribute(user, "TOTAL_RESTORE_SIZE")));
        setTotalRestoreFile(Long.parseLong(XmlUtil.getAttribute(user, "TOTAL_RESTORE_FILE")));
        setLastUploadSize(Long.parseLong(XmlUtil.getAttribute(user, "LAST_UPLOAD_SIZE")));
        setLastUploadFile(Long.parseLong(XmlUtil.getAttribute(user, "LAST_UPLOAD_FILE")));
        setQuota(Long.parseLong(XmlUtil.getAttribute(user, "QUOTA")));
        setUpgrade(XmlUtil.getAttribute(user, "UPGRADE"));
        setTotalBackupJob(Integer.parseInt(XmlUtil.getAttribute(user, "TOTAL_BACKUP_JOB")));
        setLastInactiveReport(Long.parseLong(XmlUtil.getAttribute(user, "LAST_INACTIVE_REPORT")));
        setTotalRestoreJob(Integer.parseInt(XmlUtil.getAttribute(user, "TOTAL_RESTORE_JOB")));
        setLastBackupReminderReport(Long.parseLong(XmlUtil.getAttribute(user, "LAST_BACKUP_REMINDER_REPORT")));
        setEmailNotify(XmlUtil.getAttribute(user, "EMAIL_NOTIFY"));
        setEnabledMsSql(XmlUtil.getAttribute(user, "ENABLED_MSSQL"));
        setEnabledMsExchange(XmlUtil.getAttribute(user, "ENABLED_MSEXCHANGE"));
        setEnabledOracle(XmlUtil.getAttribute(user, "ENABLED_ORACLE"));
        setEnabledLotusDomino(XmlUtil.getAttribute(user, "ENABLED_LOTUS_DOMINO"));
        setEnabledLotusNotes(XmlUtil.getAttribute(user, "ENABLED_LOTUS_NOTES"));
        setEnabledMySql(XmlUtil.getAttribute(user, "ENABLED_MYSQL"));
        setEnabledDeltaBlock(XmlUtil.getAttribute(user, "ENABLED_DELTA_BLOCK"));
        setEnabledDeltaMerge(XmlUtil.getAttribute(user, "ENABLED_DELTA_MERGE"));
        setEnabledNasClient(XmlUtil.getAttribute(user, "ENABLED_NAS_CLIENT"));
        setEnabledShadowCopy(XmlUtil.getAttribute(user, "ENABLED_SHADOW_COPY"));
        setEnabledOfflineBackup(XmlUtil.getAttribute(user, "ENABLED_OFFLINE_BACKUP"));
        setEnabledLogoutBackup(XmlUtil.getAttribute(user, "ENABLED_LOGOUT_BACKUP"));

        // From LICENSE_TYPE on, numeric attributes are optional: a missing or empty value takes a
        // default, -1 for LICENSE_TYPE and 0 for the quotas and sizes below.
        String sTemp1 = XmlUtil.getAttribute(user, "LICENSE_TYPE");
        // For example LICENSE_TYPE="" gives -1, and LICENSE_TYPE="3" gives 3.
        int iTemp = (sTemp1 == null || "".equals(sTemp1)) ? -1 : Integer.parseInt(sTemp1);
        setLicenseType(iTemp);
        setEnabledExchangeMailbox(XmlUtil.getAttribute(user, "ENABLED_EXCHANGE_MAILBOX"));
        // For Exchange Mailbox quota
        sTemp1 = XmlUtil.getAttribute(user, "EXCHANGE_MAILBOX_QUOTA");
        iTemp = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Integer.parseInt(sTemp1);
        setExchangeMailboxQuota(iTemp);

        sTemp1 = XmlUtil.getAttribute(user, "TOTAL_UNCOMPRESS_FILE_SIZE");
        long lTemp1 = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Long.parseLong(sTemp1);
        setTotalUncompressFileSize(lTemp1);

        sTemp1 = XmlUtil.getAttribute(user, "TOTAL_RETAIN_UNCOMPRESS");
        lTemp1 = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Long.parseLong(sTemp1);
        setTotalRetainUncompress(lTemp1);

        setEnabledCdp(XmlUtil.getAttribute(user, "ENABLED_CDP"));
        setEnabledWinServer2008BareMetal(XmlUtil.getAttribute(user, "ENABLED_WIN_SERVER_2008_BARE_METAL"));
        setEnabledShadowProtectBareMetal(XmlUtil.getAttribute(user, "ENABLED_SHADOWPROTECT_BARE_METAL"));

        // Group Quota add on
        sTemp1 = XmlUtil.getAttribute(user, "USED_GROUP_QUOTA");
        if(sTemp1 != null && !"".equals(sTemp1))
        {
            long usedGroupQuota = Long.parseLong(sTemp1);

            sTemp1 = XmlUtil.getAttribute(user, "GROUP_QUOTA");
            long totalGroupQuota = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Long.parseLong(sTemp1);
            setGroupQuota(usedGroupQuota, totalGroupQuota);
        }

        setEnabledMsVm(XmlUtil.getAttribute(user, "ENABLED_MS_VM"));
        // For Microsoft virtualization quota
        sTemp1 = XmlUtil.getAttribute(user, "MS_VM_QUOTA");
        iTemp = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Integer.parseInt(sTemp1);
        setMsVmQuota(iTemp);

        setEnabledVmware(XmlUtil.getAttribute(user, "ENABLED_VMWARE"));
        // For VMware quota
        sTemp1 = XmlUtil.getAttribute(user, "VMWARE_QUOTA");
        // The compressed-index flag is set before readBackupSets runs, because each set copies
        // isCompressedIndex() when it is built; any value other than exactly "Y" gives false.
        compressedIndex = "Y".equals(XmlUtil.getAttribute(user, "COMPRESSED_INDEX"));
        iTemp = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Integer.parseInt(sTemp1);
        setVmwareQuota(iTemp);

        // Contacts come from USER's own children through a separate enumeration, so this step
        // leaves the ROOT cursor untouched.
        readContacts(user);
        // The ROOT enumerator, already past USER, becomes the shared cursor that readBackupSets
        // starts from.
        enumerator = e1;
        // server must not be null here, so read needs a context; the stream constructor sets it
        // before calling read.
        ServerLogin login = server.getServerLogin();
        boolean isTagged = false;

        // When the login carries the tag "Y", readBackupSets keeps each stored schedule host as
        // loaded instead of rewriting it for this computer.
        if(login != null)
            isTagged = "Y".equals(login.getProperty("SET_VERSION_52_SCHEDULE_TAG"));

        // Sets are read only if ROOT has another element after USER; otherwise the account's
        // backup sets stay as they were.
        if(enumerator.hasMoreElements())
        {
            currentNode = (XmlElement) enumerator.nextElement();
            setBackupSets(readBackupSets(isTagged));
        }

        // After the first untagged load the tag is written and saved, so later loads keep the
        // stored hosts. A save failure surfaces as IOException from parse after the sets are
        // already in place.
        if(isTagged == false && login != null)
            setScheduleTag(login);

        // readServer starts from whatever element readBackupSets left in currentNode, which is the
        // first non-BACKUP_SET sibling when one follows the sets.
        readServer();

        // Missing or empty MSEXCHANGE_QUOTA below defaults to 0 like the other optional quotas.
        setUserId(XmlUtil.getAttribute(user, "USER_ID"));
        // For Exchange quota
        sTemp1 = XmlUtil.getAttribute(user, "MSEXCHANGE_QUOTA");
        iTemp = (sTemp1 == null || "".equals(sTemp1)) ? 0 : Integer.parseInt(sTemp1);
        setMsExchangeQuota(iTemp);
    }

    /**
     * Children of USER that are not CONTACT are skipped. The result replaces the whole contact
     * list, and it is an empty list when USER has no contacts.
     */
    private void readContacts(XmlElement user) throws XmlException
    {
        ArrayList vector = new ArrayList();
        for(Enumeration e = XmlUtil.children(user); e.hasMoreElements();)
        {
            XmlElement contact = (XmlElement) e.nextElement();
            if(!"CONTACT".equals(XmlUtil.getName(contact)))
                continue;

            String sId = XmlUtil.getAttribute(contact, "ID");
            String sName = XmlUtil.getAttribute(contact, "NAME");
            String sEmail = XmlUtil.getAttribute(contact, "EMAIL");
            vector.add(new Contact(sId, sName, sEmail));
        }

        setContacts(vector);
    }

    /**
     * A null contact list writes nothing; each contact becomes one self-closing CONTACT element on
     * its own line.
     */
    private void writeContacts(Writer out) throws IOException
    {
        ArrayList list = getContacts();
        if(list != null)
        {
            for(Iterator iter = list.iterator(); iter.hasNext();)
            {
                Contact contact = (Contact) iter.next();
                out.write("<");
                out.write("CONTACT");
                out.write(attribute("ID", contact.getId()));
                out.write(attribute("NAME", contact.getName()));
                out.write(attribute("EMAIL", contact.getEmail()));
                out.write("/>");
                out.write(lineSeparator);
            }
        }
    }

    /**
     * Needs currentNode on the first element after USER and enumerator over ROOT's children.
     * Builds one BackupSet per consecutive BACKUP_SET element and stops at the first sibling with
     * another name.
     */
    private ArrayList readBackupSets(boolean isTagged) throws XmlException
    {
        ArrayList bsetVector = new ArrayList();
        // The ROOT enumeration is kept in a local because the section readers replace
        // this.enumerator with each set's children; without it the loop could not return to the
        // next sibling.
        Enumeration enumeration = this.enumerator;
        XmlElement schedule = this.currentNode;
        // The loop ends at the first sibling that is not a BACKUP_SET, for example a SERVER
        // element, and leaves currentNode on it for readServer.
        while(XmlUtil.getName(schedule).equals("BACKUP_SET"))
        {
            String sId = XmlUtil.getAttribute(schedule, "ID");
            String sName = XmlUtil.getAttribute(schedule, "NAME");
            String sType = XmlUtil.getAttribute(schedule, "TYPE");
            String sTemp = XmlUtil.getAttribute(schedule, "TRANSFER_BLOCK_SIZE");
            // A missing or empty TRANSFER_BLOCK_SIZE defaults to 256 * 1024 = 262144.
            long lTransferBlockSize = (sTemp == null || "".equals(sTemp)) ? (256L * 1024L) : Long
                    .parseLong(sTemp);
            // The attribute name depends on the platform: Windows reads WIN_FOLLOW_LINK, other
            // systems FOLLOW_LINK. On Windows a missing value becomes "Y"; elsewhere it stays
            // null.
            String sFollowLink = XmlUtil.getAttribute(schedule, AppConfig.isWindows ? "WIN_FOLLOW_LINK" : "FOLLOW_LINK");
            if(sFollowLink == null && AppConfig.isWindows)
                sFollowLink = "Y";

            String userName = XmlUtil.getAttribute(schedule, "ADMIN_USERNAME");
            String password = XmlUtil.getAttribute(schedule, "ADMIN_PASSWORD");
            String workingDir = XmlUtil.getAttribute(schedule, "WORKING_DIR");
            String oracleSid = XmlUtil.getAttribute(schedule, "ORACLE_SID");
            String tnsPort = XmlUtil.getAttribute(schedule, "TNS_PORT");
            String oracleHost = XmlUtil.getAttribute(schedule, "ORACLE_HOST");
            sTemp = XmlUtil.getAttribute(schedule, "LOG_RETENTION_DAYS");
            // A missing or empty LOG_RETENTION_DAYS defaults to 60.
            int iLogRetentionDays = (sTemp == null || "".equals(sTemp)) ? 60 : Integer
                    .parseInt(sTemp);
            String sNotesIni = XmlUtil.getAttribute(schedule, "NOTES_INI");
            String sLogOutType = XmlUtil.getAttribute(schedule, "LOG_OUT_TYPE");
            boolean isBackupSystemState = "Y".equals(XmlUtil.getAttribute(schedule, "BACKUP_SYSTEM_STATE"));
            
            String lanDomain = XmlUtil.getAttribute(schedule, "LAN_DOMAIN");
            String lanUsername = XmlUtil.getAttribute(schedule, "LAN_USERNAME");
            String lanPassword = XmlUtil.getAttribute(schedule, "LAN_PASSWORD");
            
            boolean enableDeltaBlock = "Y".equals(XmlUtil.getAttribute(schedule, "ENABLE_DELTA_BLOCK"));
            
            sTemp = XmlUtil.getAttribute(schedule, "MIN_DELTA_FILE_SIZE");
            // Missing or empty delta attributes take fixed defaults here and below: this constant
            // for MIN_DELTA_FILE_SIZE, -1 for DELTA_BLOCK_SIZE, 100 for MAX_DELTA_NO and 50 for
            // MAX_DELTA_RATIO.
            long minDeltaFileSize = sTemp == null || "".equals(sTemp)?
            		26214400L : Long.parseLong(sTemp);
            
            sTemp = XmlUtil.getAttribute(schedule, "DELTA_BLOCK_SIZE");
            int deltaBlockSize = sTemp == null || "".equals(sTemp)?
                    -1 : Integer.parseInt(sTemp);
                    
            boolean enabledDeltaMerge = "Y".equals(XmlUtil.getAttribute(schedule, "ENABLED_DELTA_MERGE"));
            
            sTemp = XmlUtil.getAttribute(schedule, "MAX_DELTA_NO");
            int maxDeltaNo = sTemp == null || "".equals(sTemp)?
                    100 : Integer.parseInt(sTemp);
            
            sTemp = XmlUtil.getAttribute(schedule, "MAX_DELTA_RATIO");
            int maxDeltaRatio = sTemp == null || "".equals(sTemp)?
                    50 : Integer.parseInt(sTemp);
                    
            boolean enabledShadowCopy = "Y".equals(XmlUtil.getAttribute(schedule, "ENABLED_SHADOW_COPY"));
            
            // sTemp is reused to hold the logout reminder computer name that goes into the
            // BackupSet constructor.
            sTemp = XmlUtil.getAttribute(schedule, "LOGOUT_BACKUP_REMINDER_COMPUTER_NAME"); // logout backup reminder
            
            boolean isEnabledLogoutBkupReminder = "Y".equals(XmlUtil.getAttribute(schedule, "ENABLED_LOGOUT_BACKUP"));
            
            // A present value, even an empty one, is kept. When it is missing, the name becomes
            // this computer's name if ENABLED_LOGOUT_BACKUP is "Y", else "".
            sTemp = sTemp != null ? sTemp : isEnabledLogoutBkupReminder ? AppConfig.getComputerName() : "";
            
            String sOfflineComputerName = null;
            
            sOfflineComputerName = XmlUtil.getAttribute(schedule, "OFFLINE_BACKUP_COMPUTER_NAME");
            
            boolean enabledOfflineBackup = ("Y".equals(XmlUtil.getAttribute(schedule, "ENABLED_OFFLINE_BACKUP")));

            // The offline backup computer name follows the same rule: kept if present, this
            // computer's name if missing and ENABLED_OFFLINE_BACKUP is "Y", else "".
            sOfflineComputerName = sOfflineComputerName == null ? enabledOfflineBackup ? AppConfig.getComputerName() : "" : sOfflineComputerName;
            
            boolean isDeleteTempFile = "Y".equals(XmlUtil.getAttribute(schedule, "DELETE_TEMP_FILE")); 
            
            String s = XmlUtil.getAttribute(schedule, "BACKUP_INTERVAL_DAY");
            // A missing or empty BACKUP_INTERVAL_DAY defaults to 1, and the hour interval and both
            // timestamps below default to 0.
            int backupIntervalDay = s == null || "".equals(s) ? 1 : Integer
                    .parseInt(s);
            
            s = XmlUtil.getAttribute(schedule, "BACKUP_INTERVAL_HOUR");
            int backupIntervalHour = s == null || "".equals(s) ? 0 : Integer
                    .parseInt(s);
            s = XmlUtil.getAttribute(schedule, "LAST_BACKUP_COMPLETE");
            long lastBackupComplete = s == null || "".equals(s) ? 0 : Long
                    .parseLong(s);
            s = XmlUtil.getAttribute(schedule, "LAST_BACKUP_RUN");
            long lastBackupRun = s == null || "".equals(s) ? 0 : Long
                    .parseLong(s);
            
            s = XmlUtil.getAttribute(schedule, "OFFLINE_NOTIFICATION_DAY");
            // "0", empty or missing all give 7; for example "3" gives 3.
            int offlineNotificationDay = s == null || "".equals(s) || s.equals("0") ? 7 : Integer.parseInt(s);
            
            String sDeltaType = XmlUtil.getAttribute(schedule, "DEFAULT_DELTA_TYPE");     
            
            // A missing SCHEDULE_HOST becomes "" so resolveLoadedScheduleHost and the set never
            // see null.
            String sScheduleHost = XmlUtil.getAttribute(schedule, "SCHEDULE_HOST") == null? ""
                    : XmlUtil.getAttribute(schedule, "SCHEDULE_HOST");

            // Untagged logins rewrite each set's hosts relative to this computer; parse sets the
            // tag afterwards so this happens only on untagged loads.
            if(!isTagged)
            {
                sScheduleHost = resolveLoadedScheduleHost(sScheduleHost, sId);
            }

            String s1 = XmlUtil.getAttribute(schedule, "BSET_UPLOAD_PERMISSION");
            // Upload permission is on unless an explicit other value is given: missing, empty or
            // "Y" give true, while "N" gives false.
            boolean isUploadPermissionEnabled = s1 == null || "".equals(s1) || "Y".equals(s1);
            
            // walk through the child elements of this backup set
            this.enumerator = XmlUtil.children(schedule);
            // The first child becomes currentNode with no hasMoreElements check, so each
            // BACKUP_SET is expected to have at least one child element.
            this.currentNode = (XmlElement) this.enumerator.nextElement();
            // The call order below must match the order writeBackupSets writes the sections. Each
            // reader consumes only elements of its own name at currentNode, so a section found out
            // of order is skipped by every later reader and keeps its default.
            ArrayList selSources = readSelectedSources();
            ArrayList deSources = readDeselectedSources();
            RunBackup runBackup = readRunBackup();
            ArrayList dailySchedules = readDailySchedules();
            ArrayList weeklySchedules = readWeeklySchedules();
            ArrayList monthSchedules = readMonthSchedules();

            ArrayList customSchedule = readCustomSchedules();
            ArrayList filters = readFilters();
            RetentionPolicy retentionPolicy = readRetentionPolicy();
            FastBackup fastBackup = readFastBackup();
            ArrayList sharings = readSharings();
            ArrayList preCommands = readPreCommands();
            ArrayList postCommands = readPostCommands();
            Archive archive = readArchive();
            IntegrityCheck integrityCheck = readIntegrityCheck();
            ArrayList allowedIps = readAllowedIps();
            ExtraLocalBackup extraLocalBackup = readExtraLocalBackup();
            DeltaWeeklySchedule deltaWeeklySchedule = readDeltaWeeklySchedule();
            DeltaMonthlySchedule deltaMonthlySchedule = readDeltaMonthlySchedule();
            // readCdp reads its selected sources and filters from the CDP element's own children
            // before it moves the cursor.
            CdpSettings cdpSettings = readCdp();
            EncryptingKey encryptingKey = readEncryptingKey();
            // Only the two types that filterLotusPaths recognises lose selections here; any other
            // type keeps the list as read.
            selSources = filterLotusPaths(selSources, sType);

            String version = XmlUtil.getAttribute(schedule, "VERSION");
            // A missing VERSION becomes "", so VersionParser and setVersion both receive a
            // non-null string.
            version = (version == null)?"":version;
            
            // For this virtualization type, selections lose a leading part that contains "@". If
            // the version does not parse, the exception is caught and the selections stay as read.
            if("VMware Virtualization".equals(sType))
            {
                try
                {
                    stripDomainPrefix(selSources, VersionParser.parse(version).toString(), oracleHost);
                }
                catch(VersionParseException e)
                {                   
                }
            }
            
            // For this virtualization type, path segments shaped like a UUID are upper-cased
            // before the set is built.
            if("Microsoft Windows Virtualization".equals(sType))
            {
                replaceUuidFolders(selSources);
            }
            
            String compressType = XmlUtil.getAttribute(schedule, "COMPRESS_TYPE");

            // The set receives the server context; sTemp at this point is the logout reminder
            // computer name resolved above.
            BackupSet bset = new BackupSet(server, sId, sName, lTransferBlockSize, sFollowLink,
                    selSources, deSources, dailySchedules,
                    weeklySchedules, monthSchedules, customSchedule,
                    filters, retentionPolicy, fastBackup, sharings,
                    preCommands, postCommands,
                    archive, integrityCheck, allowedIps, sType,
                    userName, password, workingDir, oracleSid, tnsPort, oracleHost,
                    iLogRetentionDays, extraLocalBackup, sNotesIni, isBackupSystemState, lanDomain, lanUsername, lanPassword, enableDeltaBlock, 
                    minDeltaFileSize, deltaBlockSize, maxDeltaNo, maxDeltaRatio, enabledShadowCopy,
                    sTemp, sOfflineComputerName, backupIntervalDay, backupIntervalHour,
                    lastBackupComplete, lastBackupRun, sLogOutType, offlineNotificationDay, isDeleteTempFile, deltaWeeklySchedule, 
                    deltaMonthlySchedule, sDeltaType, sScheduleHost, isUploadPermissionEnabled, runBackup, cdpSettings, enabledDeltaMerge,
                    encryptingKey, compressType);

            // Sets of this database-server type get the local host name filled in by the helper
            // below.
            if(bset.getType().equals("Microsoft SQL Server"))
            {
                fixSqlServerHost(bset);
            }
             
            s = XmlUtil.getAttribute(schedule, "NO_BSET_OF_FILES");
            // The statistics below default to 0 when their attribute is missing or empty.
            bset.setFileCount((s == null) || "".equals(s) ? 0 : Integer.parseInt(s));

            s = XmlUtil.getAttribute(schedule, "TOTAL_BSET_SIZE");
            bset.setTotalSize((s == null) || "".equals(s) ? 0 : Long.parseLong(s));

            s = XmlUtil.getAttribute(schedule, "TOTAL_BEST_UNCOMPRESS_FILE_SIZE");
            bset.setTotalUncompressFileSize((s == null) || "".equals(s) ? 0 : Long.parseLong(s));

            s = XmlUtil.getAttribute(schedule, "TOTAL_BSET_RETAIN_UNCOMPRESS");
            bset.setTotalRetainUncompress((s == null) || "".equals(s) ? 0 : Long.parseLong(s));
            
            s = XmlUtil.getAttribute(schedule, "TOTAL_BSET_RETAIN_FILE_SIZE");
            bset.setTotalRetainFileSize((s == null) || "".equals(s) ? 0 : Long.parseLong(s));

            s = XmlUtil.getAttribute(schedule, "TOTAL_BSET_RETAIN_FILE_NO");
            bset.setTotalRetainFileNo((s == null) || "".equals(s) ? 0 : Integer.parseInt(s));
            
            // The two reminder flags are applied after construction from the values read above.
            bset.setEnabledLogoutBackup(isEnabledLogoutBkupReminder);
            bset.setEnabledOfflineBackup(enabledOfflineBackup);

            bset.setVersion(version);

            // Copies the account-level flag that parse read before calling this method.
            bset.setCompressedIndex(isCompressedIndex());
            
            // BackupSetHelper.prepare runs on every fully built set before it is added to the
            // result.
            BackupSetHelper.prepare(bset);
            bsetVector.add(bset);

            // When ROOT has no more elements the loop ends with currentNode still on this
            // BACKUP_SET, so readServer then finds no SERVER element.
            if(enumeration.hasMoreElements() == false)
                break;

            // Moves the outer cursor to the next ROOT child; the while condition then decides
            // whether it is another set.
            this.currentNode = (XmlElement) enumeration.nextElement();
            schedule = this.currentNode;
        }

        return bsetVector;
    }

    /**
     * isMask reaches only the schedule host and the CDP section; every other attribute is written
     * the same way in both modes.
     */
    private void writeBackupSets(Writer out, boolean isMask) throws IOException
    {
        ArrayList bsetVector = getBackupSets();
        for(int i = 0; (bsetVector != null) && (i < bsetVector.size()); i++)
        {
        	BackupSet bset = (BackupSet) bsetVector.get(i);
            
            out.write("<BACKUP_SET");
            out.write(attribute("ID", bset.getId()));
            out.write(attribute("NAME", bset.getName()));
            // The follow-link attribute name is chosen by the same platform test readBackupSets
            // uses.
            out.write(attribute("TRANSFER_BLOCK_SIZE", bset.getTransferBlockSize()));
            out.write(attribute(AppConfig.isWindows ? "WIN_FOLLOW_LINK" : "FOLLOW_LINK", bset.getFollowLink()));
            out.write(attribute("TYPE", bset.getType()));
            out.write(attribute("ADMIN_USERNAME", bset.getAdminUsername()));
            out.write(attribute("ADMIN_PASSWORD", bset.getAdminPassword()));
            out.write(attribute("WORKING_DIR", bset.getWorkingDir()));
            out.write(attribute("ORACLE_SID", bset.getOracleSid()));
            out.write(attribute("TNS_PORT", bset.getTnsPort()));
            out.write(attribute("ORACLE_HOST", bset.getOracleHost()));
            out.write(attribute("LOG_RETENTION_DAYS", bset.getLogRetentionDays()));
            out.write(attribute("NOTES_INI", bset.getNotesIni()));
            out.write(attribute("BACKUP_SYSTEM_STATE", bset.isBackupSystemState()));
            
            out.write(attribute("LAN_DOMAIN", bset.getLanDomain()));
            out.write(attribute("LAN_USERNAME", bset.getLanUsername()));
            out.write(attribute("LAN_PASSWORD", bset.getLanPassword()));
            
            out.write(attribute("ENABLE_DELTA_BLOCK",bset.isEnableDeltaBlock()));
            
            out.write(attribute("MIN_DELTA_FILE_SIZE", bset.getMinDeltaFileSize()));
            out.write(attribute("DELTA_BLOCK_SIZE", bset.getDeltaBlockSize()));
            out.write(attribute("ENABLED_DELTA_MERGE", bset.isEnabledDeltaMerge()));
            out.write(attribute("MAX_DELTA_NO", bset.getMaxDeltaNo()));
            out.write(attribute("MAX_DELTA_RATIO", bset.getMaxDeltaRatio()));
            
            out.write(attribute("ENABLED_SHADOW_COPY", bset.isEnabledShadowCopy()));
            
            out.write(attribute("BACKUP_INTERVAL_DAY", bset.getBackupIntervalDay()));
            out.write(attribute("BACKUP_INTERVAL_HOUR", bset.getBackupIntervalHour()));
            out.write(attribute("LAST_BACKUP_COMPLETE", bset.getLastBackupComplete()));
            out.write(attribute("LAST_BACKUP_RUN", bset.getLastBackupRun()));
            out.write(attribute("LOG_OUT_TYPE", bset.getLogOutType()));
            out.write(attribute("OFFLINE_NOTIFICATION_DAY", bset.getOfflineNotificationDay()));
            out.write(attribute("DELETE_TEMP_FILE", bset.isDeleteTempFile()));
            
            out.write(attribute("DEFAULT_DELTA_TYPE", bset.getDefaultDeltaType()));
            out.write(attribute("NO_BSET_OF_FILES", bset.getFileCount()));
            out.write(attribute("TOTAL_BSET_SIZE", bset.getTotalSize()));
            out.write(attribute("TOTAL_BEST_UNCOMPRESS_FILE_SIZE", bset.getTotalUncompressFileSize()));
            out.write(attribute("TOTAL_BSET_RETAIN_UNCOMPRESS", bset.getTotalRetainUncompress()));

            out.write(attribute("TOTAL_BSET_RETAIN_FILE_SIZE", bset.getTotalRetainFileSize()));
            out.write(attribute("TOTAL_BSET_RETAIN_FILE_NO", bset.getTotalRetainFileNo()));

            // The schedule host list is rewritten for this computer, and with isMask a hidden name
            // becomes "?".
            out.write(attribute("SCHEDULE_HOST", resolveScheduleHost(bset, isMask)));

            out.write(attribute("BSET_UPLOAD_PERMISSION", bset.isUploadPermissionEnabled()));

            // resolveLogoutComputerName can switch the set's logout flag off. Because it runs
            // before ENABLED_LOGOUT_BACKUP is written, that "N" appears in this same output, and
            // the set stays changed after writing ends.
            out.write(attribute("LOGOUT_BACKUP_REMINDER_COMPUTER_NAME", resolveLogoutComputerName(bset))); // logout backup reminder

            out.write(attribute("ENABLED_LOGOUT_BACKUP", bset.isEnabledLogoutBackup())); // logout backup reminder

            // Same order for offline backup: the name is resolved first, possibly disabling the
            // flag that the next attribute writes.
            out.write(attribute("OFFLINE_BACKUP_COMPUTER_NAME", resolveOfflineComputerName(bset)));

            out.write(attribute("ENABLED_OFFLINE_BACKUP", bset.isEnabledOfflineBackup()));

            out.write(attribute("VERSION", bset.getVersion()));

            out.write(attribute("COMPRESS_TYPE", bset.getCompressType()));

            out.write(">");
            out.write(lineSeparator);

            // The child sections below follow the order that readBackupSets consumes them; add a
            // new section at the same position on both sides.
            writeSelectedSources(out, bset);

            writeDeselectedSources(out, bset);

            writeRunBackup(out, bset);

            writeDailySchedules(out, bset);

            writeWeeklySchedules(out, bset);

            writeMonthSchedules(out, bset);

            writeCustomSchedules(out, bset);

            writeFilters(out, bset);

            writeRetentionPolicy(out, bset);

            writeFastBackup(out, bset);

            writeSharings(out, bset);

            writePreCommands(out, bset);

            writePostCommands(out, bset);

            writeArchive(out, bset);

            writeIntegrityCheck(out, bset);

            writeAllowedIps(out, bset);

            writeExtraLocalBackup(out, bset);

            writeDeltaWeeklySchedule(out, bset);

            writeDeltaMonthlySchedule(out, bset);

            // CDP is the only child section whose output depends on isMask.
            writeCdp(out, bset, isMask);

            writeEncryptingKey(out, bset);

            out.write("</BACKUP_SET>");
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive SEL-SOURCE elements from the cursor and normalises each path before
     * canonicalizePaths adjusts letter case.
     */
    private ArrayList readSelectedSources() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "SEL-SOURCE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sSource = XmlUtil.getText(this.currentNode, "SEL-SOURCE");
            // Empty text, or a single character other than "/", ends the list: "/" is kept, while
            // "C" stops reading.
            if("".equals(sSource) || ((sSource.length() == 1) && !"/".equals(sSource)))
                break;

            // patch to support using just the drive letter as the file system selection
            if(AppConfig.isWindows && sSource.endsWith(":"))
                sSource = sSource + File.separator;

            // On Windows a bare drive such as "C:" has already become "C:\", so this test keeps
            // its trailing backslash. isDriveRootOs applies the same rule on other systems for
            // drive-style roots.
            boolean isWindowsBackup = AppConfig.isWindows && sSource.endsWith(":\\");
            boolean isUnixBackup = AppConfig.isDriveRootOs && sSource.endsWith(":\\");
            // Other paths lose one trailing separator, for example "/home/data/" becomes
            // "/home/data" and "D:\work\" becomes "D:\work"; the roots "/" and "\\" are kept.
            if(!isWindowsBackup && !isUnixBackup && !sSource.equals("\\\\") && !sSource.equals("/"))
            {
                if(sSource.endsWith("\\"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("\\"));
                else if(sSource.endsWith("/"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("/"));
            }

            result.add(sSource);
            // With no sibling left, the loop stops without advancing, leaving currentNode on this
            // element; later readers then see a different name and return their defaults.
            if(!this.enumerator.hasMoreElements())
                break;
        }

        // Entries that differ from their canonical form only in letter case are replaced in place.
        canonicalizePaths(result);

        return result;
    }

    /**
     * Each source is written as its own SEL-SOURCE element with escaped text, one per line.
     */
    private void writeSelectedSources(Writer out, BackupSet bset) throws IOException
    {
        ArrayList vector = bset.getSelectedSources();
        for(int i = 0; (vector != null) && (i < vector.size()); i++)
        {
            writeElement(out, "SEL-SOURCE", (String) vector.get(i));
            out.write(lineSeparator);
        }
    }

    /**
     * Same walk as readSelectedSources, but only empty text ends the list, and a bare drive letter
     * such as "C:" is not given a trailing separator.
     */
    private ArrayList readDeselectedSources() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "DE-SOURCE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sSource = XmlUtil.getText(this.currentNode, "DE-SOURCE");
            if("".equals(sSource))
                break;

            boolean isWindowsBackup = AppConfig.isWindows && sSource.endsWith(":\\");
            boolean isUnixBackup = AppConfig.isDriveRootOs && sSource.endsWith(":\\");
            if(!isWindowsBackup && !isUnixBackup && !sSource.equals("\\\\") && !sSource.equals("/"))
            {
                if(sSource.endsWith("\\"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("\\"));
                else if(sSource.endsWith("/"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("/"));
            }

            result.add(sSource);
            if(!this.enumerator.hasMoreElements())
                break;
        }

        canonicalizePaths(result);

        return result;
    }

    private void writeDeselectedSources(Writer out, BackupSet bset) throws IOException
    {
        ArrayList vector = bset.getDeselectedSources();
        for(int i = 0; (vector != null) && (i < vector.size()); i++)
        {
            writeElement(out, "DE-SOURCE", (String) vector.get(i));
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive DAILY_SCHEDULE elements. Time fields pass through as strings; a missing
     * BACKUP_INTERVAL gives -1, and ENABLED_SKIP_BACKUP is true only for "Y".
     */
    private ArrayList readDailySchedules() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "DAILY_SCHEDULE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sHour = XmlUtil.getAttribute(this.currentNode, "HOUR");
            String sMinute = XmlUtil.getAttribute(this.currentNode, "MINUTE");
            String sDuration = XmlUtil.getAttribute(this.currentNode, "DURATION");
            String sBackupType = XmlUtil.getAttribute(this.currentNode, "BACKUP_TYPE");
            String s = XmlUtil.getAttribute(this.currentNode, "BACKUP_INTERVAL");
            int iBackupInterval = (s == null || "".equals(s)) ? -1 : Integer.parseInt(s);
            boolean isEnableSkipBackup = "Y".equals(XmlUtil.getAttribute(this.currentNode,
                    "ENABLED_SKIP_BACKUP"));

            result.add(new DailySchedule(sId, sName, sHour, sMinute, sDuration,
                    sBackupType, iBackupInterval, isEnableSkipBackup));
            if(!this.enumerator.hasMoreElements())
                break;
        }

        return result;
    }

    private void writeDailySchedules(Writer out, BackupSet bset) throws IOException
    {
        ArrayList dailySchedules = bset.getDailySchedules();
        for(int i = 0; (dailySchedules != null) && (i < dailySchedules.size()); i++)
        {
            DailySchedule schedule = (DailySchedule) dailySchedules.get(i);
            out.write("<");
            out.write("DAILY_SCHEDULE");
            out.write(attribute("ID", schedule.getId()));
            out.write(attribute("NAME", schedule.getName()));
            // Hour, minute and duration come from the schedule's time object, matching the
            // separate attributes readDailySchedules reads.
            out.write(attribute("HOUR", schedule.getTime().getHour()));
            out.write(attribute("MINUTE", schedule.getTime().getMinute()));
            out.write(attribute("DURATION", schedule.getTime().getDuration()));
            out.write(attribute("BACKUP_TYPE", schedule.getBackupType()));
            out.write(attribute("BACKUP_INTERVAL", schedule.getBackupInterval()));
            out.write(attribute("ENABLED_SKIP_BACKUP", schedule.isEnabledSkipBackup()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive WEEKLY_SCHEDULE elements. Each day is on only for "Y", and the days go
     * to the constructor from Sunday to Saturday.
     */
    private ArrayList readWeeklySchedules() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "WEEKLY_SCHEDULE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sSun = XmlUtil.getAttribute(this.currentNode, "SUN");
            String sMon = XmlUtil.getAttribute(this.currentNode, "MON");
            String sTue = XmlUtil.getAttribute(this.currentNode, "TUE");
            String sWed = XmlUtil.getAttribute(this.currentNode, "WED");
            String sThu = XmlUtil.getAttribute(this.currentNode, "THU");
            String sFri = XmlUtil.getAttribute(this.currentNode, "FRI");
            String sSat = XmlUtil.getAttribute(this.currentNode, "SAT");
            String sHour = XmlUtil.getAttribute(this.currentNode, "HOUR");
            String sMinute = XmlUtil.getAttribute(this.currentNode, "MINUTE");
            String sDuration = XmlUtil.getAttribute(this.currentNode, "DURATION");
            String sBackupType = XmlUtil.getAttribute(this.currentNode, "BACKUP_TYPE");
            String s = XmlUtil.getAttribute(this.currentNode, "BACKUP_INTERVAL");
            int iBackupInterval = (s == null || "".equals(s)) ? -1 : Integer.parseInt(s);
            boolean isEnabledSkipBackup = "Y".equals(XmlUtil.getAttribute(this.currentNode,
                    "ENABLED_SKIP_BACKUP"));

            result.add(new WeeklySchedule(sId, sName, "Y".equals(sSun), "Y".equals(sMon),
                    "Y".equals(sTue), "Y".equals(sWed), "Y".equals(sThu), "Y".equals(sFri),
                    "Y".equals(sSat), sHour, sMinute, sDuration, sBackupType, iBackupInterval,
                    isEnabledSkipBackup));
            if(!this.enumerator.hasMoreElements())
                break;
        }

        return result;
    }

    private void writeWeeklySchedules(Writer out, BackupSet bset) throws IOException
    {
        ArrayList weeklySchedules = bset.getWeeklySchedules();
        for(int i = 0; (weeklySchedules != null) && (i < weeklySchedules.size()); i++)
        {
            WeeklySchedule schedule = (WeeklySchedule) weeklySchedules.get(i);
            out.write("<");
            // days[0] is Sunday and days[6] Saturday, the same order readWeeklySchedules passes
            // them to the constructor.
            boolean[] days = schedule.getDays();
            out.write("WEEKLY_SCHEDULE");
            out.write(attribute("ID", schedule.getId()));
            out.write(attribute("NAME", schedule.getName()));
            out.write(attribute("SUN", days[0]));
            out.write(attribute("MON", days[1]));
            out.write(attribute("TUE", days[2]));
            out.write(attribute("WED", days[3]));
            out.write(attribute("THU", days[4]));
            out.write(attribute("FRI", days[5]));
            out.write(attribute("SAT", days[6]));
            out.write(attribute("HOUR", schedule.getTime().getHour()));
            out.write(attribute("MINUTE", schedule.getTime().getMinute()));
            out.write(attribute("DURATION", schedule.getTime().getDuration()));
            out.write(attribute("BACKUP_TYPE", schedule.getBackupType()));
            out.write(attribute("BACKUP_INTERVAL", schedule.getBackupInterval()));
            out.write(attribute("ENABLED_SKIP_BACKUP", schedule.isEnabledSkipBackup()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive MONTH_SCHEDULE elements and turns a "day N of the month" rule stored
     * with DATE 0 into a plain date.
     */
    private ArrayList readMonthSchedules() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "MONTH_SCHEDULE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sDate = XmlUtil.getAttribute(this.currentNode, "DATE");
            String sOccurrence = XmlUtil.getAttribute(this.currentNode, "OCCURRENCE");
            String sCriteria = XmlUtil.getAttribute(this.currentNode, "CRITERIA");
            String sHour = XmlUtil.getAttribute(this.currentNode, "HOUR");
            String sMinute = XmlUtil.getAttribute(this.currentNode, "MINUTE");
            String sDuration = XmlUtil.getAttribute(this.currentNode, "DURATION");
            String sBackupType = XmlUtil.getAttribute(this.currentNode, "BACKUP_TYPE");
            String s = XmlUtil.getAttribute(this.currentNode, "BACKUP_INTERVAL");
            int iBackupInterval = (s == null || "".equals(s)) ? -1 : Integer.parseInt(s);
            boolean isEnabledSkipBackup = "Y".equals(XmlUtil.getAttribute(this.currentNode,
                    "ENABLED_SKIP_BACKUP"));

            // Only DATE "0" with CRITERIA "Day" is rewritten. For example DATE="0",
            // OCCURRENCE="Second", CRITERIA="Day" becomes DATE "2".
            if("0".equals(sDate) && "Day".equals(sCriteria))
            {
                if(!"Last".equals(sOccurrence))
                {
                    if("First".equals(sOccurrence))
                        sDate = "1";
                    else if("Second".equals(sOccurrence))
                        sDate = "2";
                    else if("Third".equals(sOccurrence))
                        sDate = "3";
                    else if("Fourth".equals(sOccurrence))
                        sDate = "4";
                }
                // Once the date is no longer "0", occurrence and criteria are cleared, so the
                // example ends as DATE "2", OCCURRENCE "", CRITERIA "". "Last", or an occurrence
                // outside First to Fourth, keeps DATE "0" with its occurrence and criteria.
                if(!"0".equals(sDate))
                {
                    sOccurrence = "";
                    sCriteria = "";
                }
            }

            result.add(new MonthSchedule(sId, sName, sDate, sOccurrence, sCriteria, sHour,
                    sMinute, sDuration, sBackupType, iBackupInterval, isEnabledSkipBackup));
            if(!this.enumerator.hasMoreElements())
                break;
        }

        return result;
    }

    private void writeMonthSchedules(Writer out, BackupSet bset) throws IOException
    {
        ArrayList monthSchedules = bset.getMonthSchedules();
        for(int i = 0; (monthSchedules != null) && (i < monthSchedules.size()); i++)
        {
            MonthSchedule schedule = (MonthSchedule) monthSchedules.get(i);
            out.write("<");
            out.write("MONTH_SCHEDULE");
            out.write(attribute("ID", schedule.getId()));
            out.write(attribute("NAME", schedule.getName()));
            out.write(attribute("OCCURRENCE", schedule.getOccurrence()));
            out.write(attribute("CRITERIA", schedule.getCriteria()));
            out.write(attribute("DATE", schedule.getDate()));
            out.write(attribute("HOUR", schedule.getTime().getHour()));
            out.write(attribute("MINUTE", schedule.getTime().getMinute()));
            out.write(attribute("DURATION", schedule.getTime().getDuration()));
            out.write(attribute("BACKUP_TYPE", schedule.getBackupType()));
            out.write(attribute("BACKUP_INTERVAL", schedule.getBackupInterval()));
            out.write(attribute("ENABLED_SKIP_BACKUP", schedule.isEnabledSkipBackup()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive CUSTOM_SCHEDULE elements; as with the other schedules, a missing
     * BACKUP_INTERVAL gives -1.
     */
    private ArrayList readCustomSchedules() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "CUSTOM_SCHEDULE".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sBackupType = XmlUtil.getAttribute(this.currentNode, "BACKUP_TYPE");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sDate = XmlUtil.getAttribute(this.currentNode, "DATE");
            String sHour = XmlUtil.getAttribute(this.currentNode, "HOUR");
            String sMinute = XmlUtil.getAttribute(this.currentNode, "MINUTE");
            String sDuration = XmlUtil.getAttribute(this.currentNode, "DURATION");

            String s = XmlUtil.getAttribute(this.currentNode, "BACKUP_INTERVAL");
            int iBackupInterval = (s == null || "".equals(s)) ? -1 : Integer.parseInt(s);

            boolean isEnabledSkipBackup = "Y".equals(XmlUtil.getAttribute(this.currentNode,
                    "ENABLED_SKIP_BACKUP"));

            result.add(new CustomSchedule(sId, sName, sDate, sHour, sMinute, sDuration,
                    sBackupType, iBackupInterval, isEnabledSkipBackup));
            if(!this.enumerator.hasMoreElements())
                break;
        }

        return result;
    }

    private void writeCustomSchedules(Writer out, BackupSet bset) throws IOException
    {
        ArrayList customSchedules = bset.getCustomSchedules();
        for(int i = 0; (customSchedules != null) && (i < customSchedules.size()); i++)
        {
            CustomSchedule schedule = (CustomSchedule) customSchedules.get(i);
            out.write("<");
            out.write("CUSTOM_SCHEDULE");
            out.write(attribute("ID", schedule.getId()));
            out.write(attribute("NAME", schedule.getName()));
            out.write(attribute("BACKUP_TYPE", schedule.getBackupType()));
            // The cast selects the Object overload of attribute, so the date is written through
            // its toString and escaped.
            out.write(attribute("DATE", (Object) schedule.getDate()));
            out.write(attribute("HOUR", schedule.getTime().getHour()));
            out.write(attribute("MINUTE", schedule.getTime().getMinute()));
            out.write(attribute("DURATION", schedule.getTime().getDuration()));
            out.write(attribute("BACKUP_INTERVAL", schedule.getBackupInterval()));
            out.write(attribute("ENABLED_SKIP_BACKUP", schedule.isEnabledSkipBackup()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Consumes consecutive FILTER elements; each filter's PATTERN texts come from that element's
     * own children, so the cursor is not moved by the pattern scan.
     */
    private ArrayList readFilters() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(; "FILTER".equals(XmlUtil.getName(this.currentNode)); this.currentNode = (XmlElement) this.enumerator
                .nextElement())
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sTopDir = XmlUtil.getAttribute(this.currentNode, "TOP_DIR");
            String sType = XmlUtil.getAttribute(this.currentNode, "TYPE");
            String isInclude = XmlUtil.getAttribute(this.currentNode, "INCLUDE");
            String isOnly = XmlUtil.getAttribute(this.currentNode, "ONLY");
            String isApplyDir = XmlUtil.getAttribute(this.currentNode, "APPLY_DIR");
            String isApplyFile = XmlUtil.getAttribute(this.currentNode, "APPLY_FILE");

            ArrayList patterns = new ArrayList();
            for(Enumeration e2 = XmlUtil.children(this.currentNode); e2.hasMoreElements();)
            {
                XmlElement pattern = (XmlElement) e2.nextElement();
                if("PATTERN".equals(XmlUtil.getName(pattern)))
                    patterns.add(XmlUtil.getText(pattern, "PATTERN"));
            }

            // TOP_DIR gets the same trailing-separator rule as selected sources, keeping drive
            // roots, "\\" and "/".
            boolean isWindowsBackup = AppConfig.isWindows && sTopDir.endsWith(":\\");
            boolean isUnixBackup = AppConfig.isDriveRootOs && sTopDir.endsWith(":\\");
            if(!isWindowsBackup && !isUnixBackup && !sTopDir.equals("\\\\") && !sTopDir.equals("/"))
            {
                if(sTopDir.endsWith("\\"))
                    sTopDir = sTopDir.substring(0, sTopDir.lastIndexOf("\\"));
                else if(sTopDir.endsWith("/"))
                    sTopDir = sTopDir.substring(0, sTopDir.lastIndexOf("/"));
            }

            // Each flag is true only for "Y"; any other value, or none, gives false.
            result.add(new Filter(sId, sName, sTopDir, sType, "Y".equals(isInclude), "Y"
                    .equals(isOnly), "Y".equals(isApplyDir), "Y".equals(isApplyFile),
                    patterns));
            if(!this.enumerator.hasMoreElements())
                break;
        }

        return result;
    }

    /**
     * Each filter's PATTERN elements are written inline after the opening tag, without line
     * separators, followed by the closing tag.
     */
    private void writeFilters(Writer out, BackupSet bset) throws IOException
    {
        ArrayList filters = bset.getFilters();
        for(int i = 0; (filters != null) && (i < filters.size()); i++)
        {
            Filter filter = (Filter) filters.get(i);
            out.write("<");
            out.write("FILTER");
            out.write(attribute("ID", filter.getId()));
            out.write(attribute("NAME", filter.getName()));
            out.write(attribute("TYPE", filter.getType()));
            out.write(attribute("TOP_DIR", filter.getTopDir()));
            out.write(attribute("INCLUDE", filter.isInclude()));
            out.write(attribute("ONLY", filter.isOnly()));
            out.write(attribute("APPLY_DIR", filter.isApplyDir()));
            out.write(attribute("APPLY_FILE", filter.isApplyFile()));
            out.write(">");

            ArrayList patns = filter.getPatterns();
            for(int j = 0; (patns != null) && (j < patns.size()); j++)
                writeElement(out, "PATTERN", (String) patns.get(j));

            out.write("</FILTER>");
            out.write(lineSeparator);
        }
    }

    /**
     * Returns at once for any type other than this database-server type.
     */
    private void fixSqlServerHost(BackupSet bset)
    {
        if(!"Microsoft SQL Server".equals(bset.getType()))
            return;

        try
        {
            // The local host name is upper-cased, for example "pc1" becomes "PC1".
            String sHost = InetAddress.getLocalHost().getHostName().toUpperCase();

            String sServer = bset.getOracleHost();
            // The set's host field is filled only when empty, so a host already stored is kept.
            if(sServer == null || "".equals(sServer))
                bset.setOracleHost(sHost);

            ArrayList sources = bset.getSelectedSources();
            for(int i = 0; (sources != null) && (i < sources.size()); i++)
            {
                String sSource = (String) sources.get(i);
                // Only a selection exactly equal to the type string is extended with the host,
                // giving the type string, the separator and "PC1"; other selections are left
                // alone.
                if(sSource.equals("Microsoft SQL Server"))
                    sources.set(i, sSource + File.separator + sHost);
            }
        }
        catch(UnknownHostException e)
        {}
    }

    /**
     * Returns a default RetentionPolicy when no RETENTION_POLICY element is at the cursor. PERIOD
     * is required and goes straight to parseInt; if several elements follow one another, the last
     * one wins.
     */
    private RetentionPolicy readRetentionPolicy() throws XmlException
    {
        RetentionPolicy result = new RetentionPolicy();
        while("RETENTION_POLICY".equals(XmlUtil.getName(this.currentNode)))
        {
            String unit = XmlUtil.getAttribute(this.currentNode, "UNIT");
            String s = XmlUtil.getAttribute(this.currentNode, "PERIOD");
            result = new RetentionPolicy(unit, Integer.parseInt(s));

            // Only the unit "CUSTOMIZE" reads RETENTION_SETTING children, which
            // readRetentionSettings stores into this policy in place.
            if(unit.equals("CUSTOMIZE"))
                readRetentionSettings(result);

            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    /**
     * The policy element is always written, even for a default policy, with its retention settings
     * nested inside.
     */
    private void writeRetentionPolicy(Writer out, BackupSet bset) throws IOException
    {
        RetentionPolicy policy = bset.getRetentionPolicy();
        out.write("<");
        out.write("RETENTION_POLICY");
        out.write(attribute("UNIT", policy.getUnit()));
        out.write(attribute("PERIOD", policy.getPeriod()));
        out.write(">");
        out.write(lineSeparator);

        writeRetentionSettings(out, bset);

        out.write("</");
        out.write("RETENTION_POLICY");
        out.write(">");
        out.write(lineSeparator);
    }

    /**
     * START_HOUR and START_MINUTE go straight to parseInt, so a present INTEGRITY_CHECK element
     * must carry both; without the element a default IntegrityCheck is returned.
     */
    private IntegrityCheck readIntegrityCheck() throws XmlException
    {
        IntegrityCheck result = new IntegrityCheck();
        while("INTEGRITY_CHECK".equals(XmlUtil.getName(this.currentNode)))
        {
            String isEnabled = XmlUtil.getAttribute(this.currentNode, "ENABLED");
            String frequency = XmlUtil.getAttribute(this.currentNode, "FREQUENCY");
            String startHour = XmlUtil.getAttribute(this.currentNode, "START_HOUR");
            String startMinute = XmlUtil.getAttribute(this.currentNode, "START_MINUTE");
            result = new IntegrityCheck(isEnabled, frequency, Integer.parseInt(startHour),
                    Integer.parseInt(startMinute));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeIntegrityCheck(Writer out, BackupSet bset) throws IOException
    {
        IntegrityCheck policy = bset.getIntegrityCheck();
        out.write("<");
        out.write("INTEGRITY_CHECK");
        out.write(attribute("ENABLED", policy.isEnabled()));
        out.write(attribute("FREQUENCY", policy.getFrequency()));
        out.write(attribute("START_HOUR", policy.getStartHour()));
        out.write(attribute("START_MINUTE", policy.getStartMinute()));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Returns a default FastBackup when no FAST_BACKUP element is at the cursor; ENABLED is true
     * only for "Y".
     */
    private FastBackup readFastBackup() throws XmlException
    {
        FastBackup result = new FastBackup();
        while("FAST_BACKUP".equals(XmlUtil.getName(this.currentNode)))
        {
            String isEnabled = XmlUtil.getAttribute(this.currentNode, "ENABLED");
            String workingDirectory = XmlUtil.getAttribute(this.currentNode, "WORKING_DIR");
            result = new FastBackup("Y".equals(isEnabled), workingDirectory);

            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeFastBackup(Writer out, BackupSet bset) throws IOException
    {
        FastBackup fastBackup = bset.getFastBackup();
        out.write("<");
        out.write("FAST_BACKUP");
        out.write(attribute("ENABLED", fastBackup.isEnabled()));
        out.write(attribute("WORKING_DIR", fastBackup.getWorkingDir()));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Collects every consecutive SHARING element; the PWD attribute carries the sharing password
     * that writeSharings writes back.
     */
    private ArrayList readSharings() throws XmlException
    {
        ArrayList result = new ArrayList();
        while("SHARING".equals(XmlUtil.getName(this.currentNode)))
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sDir = XmlUtil.getAttribute(this.currentNode, "DIR");
            String sPwd = XmlUtil.getAttribute(this.currentNode, "PWD");
            String sPriv = XmlUtil.getAttribute(this.currentNode, "PRIV");

            result.add(new Sharing(sId, sDir, sPwd, sPriv));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeSharings(Writer out, BackupSet bset) throws IOException
    {
        ArrayList sharings = bset.getSharings();
        for(int i = 0; (sharings != null) && (i < sharings.size()); i++)
        {
            Sharing sharing = (Sharing) sharings.get(i);
            out.write("<");
            out.write("SHARING");
            out.write(attribute("ID", sharing.getId()));
            out.write(attribute("DIR", sharing.getDir()));
            out.write(attribute("PWD", sharing.getPassword()));
            out.write(attribute("PRIV", sharing.getPrivilege()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Collects consecutive PRE_CMD elements into Command objects; readPostCommands does the same
     * for POST_CMD.
     */
    private ArrayList readPreCommands() throws XmlException
    {
        ArrayList result = new ArrayList();
        while("PRE_CMD".equals(XmlUtil.getName(this.currentNode)))
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sPath = XmlUtil.getAttribute(this.currentNode, "PATH");
            String sWorkingDir = XmlUtil.getAttribute(this.currentNode, "WORKING_DIR");

            result.add(new Command(sId, sName, sPath, sWorkingDir));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writePreCommands(Writer out, BackupSet bset) throws IOException
    {
        ArrayList preCommands = bset.getPreCommands();
        for(int i = 0; (preCommands != null) && (i < preCommands.size()); i++)
        {
            Command command = (Command) preCommands.get(i);
            out.write("<");
            out.write("PRE_CMD");
            out.write(attribute("ID", command.getId()));
            out.write(attribute("NAME", command.getName()));
            out.write(attribute("PATH", command.getPath()));
            out.write(attribute("WORKING_DIR", command.getWorkingDir()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    private ArrayList readPostCommands() throws XmlException
    {
        ArrayList result = new ArrayList();
        while("POST_CMD".equals(XmlUtil.getName(this.currentNode)))
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sName = XmlUtil.getAttribute(this.currentNode, "NAME");
            String sPath = XmlUtil.getAttribute(this.currentNode, "PATH");
            String sWorkingDir = XmlUtil.getAttribute(this.currentNode, "WORKING_DIR");

            result.add(new Command(sId, sName, sPath, sWorkingDir));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writePostCommands(Writer out, BackupSet bset) throws IOException
    {
        ArrayList postCommands = bset.getPostCommands();
        for(int i = 0; (postCommands != null) && (i < postCommands.size()); i++)
        {
            Command command = (Command) postCommands.get(i);
            out.write("<");
            out.write("POST_CMD");
            out.write(attribute("ID", command.getId()));
            out.write(attribute("NAME", command.getName()));
            out.write(attribute("PATH", command.getPath()));
            out.write(attribute("WORKING_DIR", command.getWorkingDir()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * Each archive period is on only for "Y"; without an ARCHIVE element a default Archive is
     * returned.
     */
    private Archive readArchive() throws XmlException
    {
        Archive result = new Archive();
        while("ARCHIVE".equals(XmlUtil.getName(this.currentNode)))
        {
            String sWeekly = XmlUtil.getAttribute(this.currentNode, "WEEKLY");
            String sMonthly = XmlUtil.getAttribute(this.currentNode, "MONTHLY");
            String sQuarterly = XmlUtil.getAttribute(this.currentNode, "QUARTERLY");
            String sYearly = XmlUtil.getAttribute(this.currentNode, "YEARLY");
            result = new Archive("Y".equals(sWeekly), "Y".equals(sMonthly), "Y"
                    .equals(sQuarterly), "Y".equals(sYearly));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeArchive(Writer out, BackupSet bset) throws IOException
    {
        Archive archive = bset.getArchive();
        out.write("<");
        out.write("ARCHIVE");
        out.write(attribute("WEEKLY", archive.isWeekly()));
        out.write(attribute("MONTHLY", archive.isMonthly()));
        out.write(attribute("QUARTERLY", archive.isQuarterly()));
        out.write(attribute("YEARLY", archive.isYearly()));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Collects consecutive ALLOWED_IP ranges as given, start and end as strings.
     */
    private ArrayList readAllowedIps() throws XmlException
    {
        ArrayList result = new ArrayList();
        while("ALLOWED_IP".equals(XmlUtil.getName(this.currentNode)))
        {
            String sId = XmlUtil.getAttribute(this.currentNode, "ID");
            String sStartIp = XmlUtil.getAttribute(this.currentNode, "START_IP");
            String sEndIp = XmlUtil.getAttribute(this.currentNode, "END_IP");

            result.add(new AllowedIp(sId, sStartIp, sEndIp));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeAllowedIps(Writer out, BackupSet bset) throws IOException
    {
        ArrayList allowedIps = bset.getAllowedIps();
        for(int i = 0; (allowedIps != null) && (i < allowedIps.size()); i++)
        {
            AllowedIp allowedIp = (AllowedIp) allowedIps.get(i);
            out.write("<");
            out.write("ALLOWED_IP");
            out.write(attribute("ID", allowedIp.getId()));
            out.write(attribute("START_IP", allowedIp.getStartIp()));
            out.write(attribute("END_IP", allowedIp.getEndIp()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    /**
     * The result is built with the server context even when no EXTRA_LOCAL_BACKUP element is
     * present.
     */
    private ExtraLocalBackup readExtraLocalBackup() throws XmlException
    {
        ExtraLocalBackup result = new ExtraLocalBackup(this.server);
        while("EXTRA_LOCAL_BACKUP".equals(XmlUtil.getName(this.currentNode)))
        {
            result.setEnabled("Y".equals(XmlUtil.getAttribute(this.currentNode, "ENABLED")));
            result.setZip("Y".equals(XmlUtil.getAttribute(this.currentNode, "ZIP")));
            result.setBackupTo(XmlUtil.getAttribute(this.currentNode, "BACKUP_TO"));
            result.setSkipOffsiteBackup("Y".equals(XmlUtil.getAttribute(this.currentNode, "SKIP_OFFSITE_BACKUP")));
            // Local copy permission is on unless the attribute is exactly "N", so a missing
            // attribute gives true.
            result.setLocalCopyPermission(!"N".equals(XmlUtil.getAttribute(this.currentNode, "SET_LOCAL_COPY_PERMISSION")));
            result.setRetentionEnabled("Y".equals(XmlUtil.getAttribute(this.currentNode, "ENABLE_RETENTION")));
            result.setUnit(XmlUtil.getAttribute(this.currentNode, "UNIT"));
            String s = XmlUtil.getAttribute(this.currentNode, "PERIOD");
            // A missing or empty PERIOD gives 0.
            result.setPeriod(("".equals(s) || s == null) ? 0 : Integer.parseInt(s));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeExtraLocalBackup(Writer out, BackupSet bset) throws IOException
    {
        ExtraLocalBackup extraLocalBackup = bset.getExtraLocalBackup();
        out.write("<");
        out.write("EXTRA_LOCAL_BACKUP");
        out.write(attribute("ENABLED", extraLocalBackup.isEnabled()));
        out.write(attribute("ZIP", extraLocalBackup.isZip()));
        out.write(attribute("BACKUP_TO", extraLocalBackup.getBackupTo()));
        out.write(attribute("SKIP_OFFSITE_BACKUP", extraLocalBackup.isSkipOffsiteBackup()));
        out.write(attribute("SET_LOCAL_COPY_PERMISSION", extraLocalBackup.isLocalCopyPermission()));
        out.write(attribute("ENABLE_RETENTION", extraLocalBackup.isRetentionEnabled()));
        out.write(attribute("UNIT", extraLocalBackup.getUnit()));
        out.write(attribute("PERIOD", extraLocalBackup.getPeriod()));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Only the text is escaped with StringUtil.escapeXml; the element name is written as given. No
     * line separator is added, so callers add their own.
     */
    private void writeElement(Writer out, Object name, Object value) throws IOException
    {
        out.write("<");
        out.write(name.toString());
        out.write(">");
        out.write(StringUtil.escapeXml(value.toString()));
        out.write("</");
        out.write(name.toString());
        out.write(">");
    }

    /**
     * Integers, booleans, longs and dates are all turned into text and passed to the Object
     * overload, which builds the attribute.
     */
    private String attribute(Object name, int i)
    {
        return attribute(name, Integer.toString(i));
    }

    private String attribute(Object name, boolean b)
    {
        // true is written as "Y" and false as "N", the same values the readers test against.
        return attribute(name, b ? "Y" : "N");
    }

    private String attribute(Object name, long l)
    {
        return attribute(name, Long.toString(l));
    }

    /**
     * A date is written as its epoch milliseconds through the long overload.
     */
    private String attribute(Object name, java.util.Date d)
    {
        return attribute(name, d.getTime());
    }

    /**
     * Builds ' NAME="value"' with a leading space so attributes can follow a tag name directly. A
     * null name drops the attribute by returning "", and a null value writes empty quotes: ("ID",
     * 5) gives ' ID="5"', ("NAME", null) gives ' NAME=""'.
     */
    private String attribute(Object name, Object value)
    {
        if(name == null)
            return "";

        StringBuffer result = new StringBuffer(100);
        result.append(" ");
        result.append(name.toString());
        result.append("=\"");
        if(value != null)
            result.append(StringUtil.escapeXml(value.toString()));
        result.append("\"");
        return result.toString();
    }

    /**
     * Reads RETENTION_SETTING children of the policy element at currentNode without moving the
     * shared cursor. With no children the policy is returned without a settings list.
     */
    private RetentionPolicy readRetentionSettings(RetentionPolicy policy) throws XmlException
    {
        ArrayList retSettings = new ArrayList();
        Enumeration e1 = XmlUtil.children(this.currentNode);
        XmlElement retSetting = null;

        if(!e1.hasMoreElements())
            return policy;
        retSetting = (XmlElement) e1.nextElement();
        // Stops at the first child that is not a RETENTION_SETTING.
        while("RETENTION_SETTING".equals(XmlUtil.getName(retSetting)))
        {
            RetentionSetting rs = new RetentionSetting();
            String s = XmlUtil.getAttribute(retSetting, "ID");
            // A missing ID gives 0, a missing NAME "", and overlap sensitivity is on only for "Y".
            rs.setId((s == null || "".equals(s)) ? 0L : Long.parseLong(s));
            s = XmlUtil.getAttribute(retSetting, "NAME");
            rs.setName(s == null ? "" : s);
            s = XmlUtil.getAttribute(retSetting, "OVER_LAP_SENSITIVE");
            rs.setOverlapSensitive("Y".equals(s));
            retSettings.add(readRetentionSetting(rs, retSetting));
            if(e1.hasMoreElements() == false)
                break;
            retSetting = (XmlElement) e1.nextElement();
        }

        policy.setSettings(retSettings);
        return policy;
    }

    /**
     * Adds one RetentionSettingItem per consecutive SETTING child, stopping at the first child
     * with another name; the given setting is filled in place and returned.
     */
    private RetentionSetting readRetentionSetting(RetentionSetting setting,
            XmlElement retSetting) throws XmlException
    {
        Enumeration e2 = XmlUtil.children(retSetting);
        if(!e2.hasMoreElements())
            return setting;

        String s;
        RetentionSettingItem item;
        XmlElement settingItem = (XmlElement) e2.nextElement();
        while("SETTING".equals(XmlUtil.getName(settingItem)))
        {
            long id;
            s = XmlUtil.getAttribute(settingItem, "ID");

            id = (s == null || "".equals(s)) ? 0 : Long.parseLong(s);

            String name = XmlUtil.getAttribute(settingItem, "NAME");
            name = name == null ? "" : name;

            String type = XmlUtil.getAttribute(settingItem, "TYPE");
            type = type == null ? "" : type;

            String numberOfSet = XmlUtil.getAttribute(settingItem, "NUMBERS_TO_KEEP");
            // Missing or empty numeric fields become -1 here and for DAY, WEEK, MONTH and YEAR
            // below; for example an item with only DAY="15" gets day 15 and -1 for the rest.
            numberOfSet = (numberOfSet == null || "".equals(numberOfSet)) ? "-1" : numberOfSet;
            int numbersToKeep = Integer.parseInt(numberOfSet);

            String dateType = XmlUtil.getAttribute(settingItem, "DATE_TYPE");
            dateType = dateType == null ? "" : dateType;

            boolean sun = "Y".equals(XmlUtil.getAttribute(settingItem, "SUN"));
            boolean mon = "Y".equals(XmlUtil.getAttribute(settingItem, "MON"));
            boolean tue = "Y".equals(XmlUtil.getAttribute(settingItem, "TUE"));
            boolean wed = "Y".equals(XmlUtil.getAttribute(settingItem, "WED"));
            boolean thu = "Y".equals(XmlUtil.getAttribute(settingItem, "THU"));
            boolean fri = "Y".equals(XmlUtil.getAttribute(settingItem, "FRI"));
            boolean sat = "Y".equals(XmlUtil.getAttribute(settingItem, "SAT"));

            String day = XmlUtil.getAttribute(settingItem, "DAY");
            day = (day == null || "".equals(day)) ? "-1" : day;
            int day1 = Integer.parseInt(day);

            String week = XmlUtil.getAttribute(settingItem, "WEEK");
            week = (week == null || "".equals(week)) ? "-1" : week;
            int week1 = Integer.parseInt(week);

            String month = XmlUtil.getAttribute(settingItem, "MONTH");
            month = (month == null || "".equals(month)) ? "-1" : month;
            int month1 = Integer.parseInt(month);

            String year = XmlUtil.getAttribute(settingItem, "YEAR");
            year = (year == null || "".equals(year)) ? "-1" : year;
            int year1 = Integer.parseInt(year);

            item = new RetentionSettingItem(id, name, type, numbersToKeep, dateType, sun, mon, tue, wed, thu, fri,
                    sat, day1, week1, month1, year1);

            setting.addItem(item);

            if(e2.hasMoreElements() == false)
                break;
            settingItem = (XmlElement) e2.nextElement();
        }

        return setting;
    }

    /**
     * Writes each setting of the policy as a RETENTION_SETTING element with its items nested
     * inside; overlap sensitivity is written as Y or N.
     */
    private void writeRetentionSettings(Writer out, BackupSet bset) throws IOException
    {
        RetentionPolicy policy = bset.getRetentionPolicy();
        RetentionSetting retSetting;
        boolean overlapSensitive;

        ArrayList retSettingList = policy.getSettings();
        for(Iterator i = retSettingList.iterator(); i.hasNext();)
        {
            retSetting = (RetentionSetting) i.next();
            out.write("<");
            out.write("RETENTION_SETTING");
            out.write(attribute("ID", retSetting.getId()));
            out.write(attribute("NAME", retSetting.getName()));

            overlapSensitive = retSetting.isOverlapSensitive();
            out.write(attribute("OVER_LAP_SENSITIVE", (overlapSensitive ? "Y" : "N")));
            out.write(">");
            out.write(lineSeparator);

            writeRetentionSettingItems(out, retSetting.getItems());

            out.write("</RETENTION_SETTING>");
            out.write(lineSeparator);
        }

    }

    /**
     * Each item becomes a self-closing SETTING element whose attribute names match those
     * readRetentionSetting reads.
     */
    private void writeRetentionSettingItems(Writer out, ArrayList itemList) throws IOException
    {
        for(Iterator j = itemList.iterator(); j.hasNext();)
        {
            RetentionSettingItem item = (RetentionSettingItem) j.next();
            out.write("<");
            out.write("SETTING");
            out.write(attribute("ID", item.getId()));
            out.write(attribute("NAME", item.getName()));
            out.write(attribute("TYPE", item.getType()));
            out.write(attribute("NUMBERS_TO_KEEP", item.getNumbersToKeep()));
            out.write(attribute("DATE_TYPE", item.getDateType()));
            out.write(attribute("SUN", item.isSunday()));
            out.write(attribute("MON", item.isMonday()));
            out.write(attribute("TUE", item.isTuesday()));
            out.write(attribute("WED", item.isWednesday()));
            out.write(attribute("THU", item.isThursday()));
            out.write(attribute("FRI", item.isFriday()));
            out.write(attribute("SAT", item.isSaturday()));
            out.write(attribute("DAY", item.getDay()));
            out.write(attribute("WEEK", item.getWeek()));
            out.write(attribute("MONTH", item.getMonth()));
            out.write(attribute("YEAR", item.getYear()));
            out.write("/>");
            out.write(lineSeparator);
        }
    }

    // replaces a path by its canonical form when they differ only in letter case
    private void canonicalizePaths(ArrayList list)
    {
        if(list == null)
            return;

        for(int i = 0; i < list.size(); i++)
        {

            String sSource = (String) list.get(i);
            try
            {
                // getCanonicalPath asks the file system for the real path and may throw, for
                // example on an invalid path.
                String sCanonicalSource = new File(sSource).getCanonicalPath();
                // Only a case-only difference is taken: "c:\data" canonicalised to "C:\Data" is
                // replaced, while a path that resolves to a different name is kept.
                if(!sSource.equals(sCanonicalSource)
                        && sSource.toLowerCase().equals(sCanonicalSource.toLowerCase()))
                {
                    // Removing and re-adding at the same index keeps the order of the list.
                    list.remove(i);
                    list.add(i, sCanonicalSource);
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Day indexes run from 0 for Sunday to 6 for Saturday, the same indexes
     * writeDeltaWeeklySchedule reads from getDays.
     */
    private DeltaWeeklySchedule readDeltaWeeklySchedule() throws XmlException
    {
        DeltaWeeklySchedule result = new DeltaWeeklySchedule();
        while("DELTA_WEEKLY_SCHEDULE".equals(XmlUtil.getName(this.currentNode)))
        {
            result.setDay(0, XmlUtil.getAttribute(this.currentNode, "SUN"));
            result.setDay(1, XmlUtil.getAttribute(this.currentNode, "MON"));
            result.setDay(2, XmlUtil.getAttribute(this.currentNode, "TUE"));
            result.setDay(3, XmlUtil.getAttribute(this.currentNode, "WED"));
            result.setDay(4, XmlUtil.getAttribute(this.currentNode, "THU"));
            result.setDay(5, XmlUtil.getAttribute(this.currentNode, "FRI"));
            result.setDay(6, XmlUtil.getAttribute(this.currentNode, "SAT"));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }
        return result;
    }

    private void writeDeltaWeeklySchedule(Writer out, BackupSet bset) throws IOException
    {
        DeltaWeeklySchedule deltaWeeklySchedule = bset.getDeltaWeeklySchedule();
        out.write("<");
        String[] days = deltaWeeklySchedule.getDays();
        out.write("DELTA_WEEKLY_SCHEDULE");
        out.write(attribute("SUN", days[0]));
        out.write(attribute("MON", days[1]));
        out.write(attribute("TUE", days[2]));
        out.write(attribute("WED", days[3]));
        out.write(attribute("THU", days[4]));
        out.write(attribute("FRI", days[5]));
        out.write(attribute("SAT", days[6]));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * A missing or empty DATE gives 0; month indexes run from 0 for January to 11 for December.
     */
    private DeltaMonthlySchedule readDeltaMonthlySchedule() throws XmlException
    {
        DeltaMonthlySchedule result = new DeltaMonthlySchedule();
        while("DELTA_MONTHLY_SCHEDULE".equals(XmlUtil.getName(this.currentNode)))
        {
            String s = XmlUtil.getAttribute(this.currentNode, "DATE");
            result.setDate(s == null || "".equals(s) ? 0 : Integer.parseInt(s));
            result.setOccurrence(XmlUtil.getAttribute(this.currentNode, "OCCURRENCE"));
            result.setCriteria(XmlUtil.getAttribute(this.currentNode, "CRITERIA"));
            result.setMonth(0, XmlUtil.getAttribute(this.currentNode, "JAN"));
            result.setMonth(1, XmlUtil.getAttribute(this.currentNode, "FEB"));
            result.setMonth(2, XmlUtil.getAttribute(this.currentNode, "MAR"));
            result.setMonth(3, XmlUtil.getAttribute(this.currentNode, "APR"));
            result.setMonth(4, XmlUtil.getAttribute(this.currentNode, "MAY"));
            result.setMonth(5, XmlUtil.getAttribute(this.currentNode, "JUN"));
            result.setMonth(6, XmlUtil.getAttribute(this.currentNode, "JUL"));
            result.setMonth(7, XmlUtil.getAttribute(this.currentNode, "AUG"));
            result.setMonth(8, XmlUtil.getAttribute(this.currentNode, "SEP"));
            result.setMonth(9, XmlUtil.getAttribute(this.currentNode, "OCT"));
            result.setMonth(10, XmlUtil.getAttribute(this.currentNode, "NOV"));
            result.setMonth(11, XmlUtil.getAttribute(this.currentNode, "DEC"));
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }
        return result;
    }

    private void writeDeltaMonthlySchedule(Writer out, BackupSet bset) throws IOException
    {
        DeltaMonthlySchedule deltaMonthlySchedule = bset.getDeltaMonthlySchedule();
        out.write("<");
        // This array holds the month values, indexed as readDeltaMonthlySchedule stored them.
        String[] days = deltaMonthlySchedule.getMonths();
        out.write("DELTA_MONTHLY_SCHEDULE");
        out.write(attribute("DATE", deltaMonthlySchedule.getDate()));
        out.write(attribute("OCCURRENCE", deltaMonthlySchedule.getOccurrence()));
        out.write(attribute("CRITERIA", deltaMonthlySchedule.getCriteria()));

        out.write(attribute("JAN", days[0]));
        out.write(attribute("FEB", days[1]));
        out.write(attribute("MAR", days[2]));
        out.write(attribute("APR", days[3]));
        out.write(attribute("MAY", days[4]));
        out.write(attribute("JUN", days[5]));
        out.write(attribute("JUL", days[6]));
        out.write(attribute("AUG", days[7]));
        out.write(attribute("SEP", days[8]));
        out.write(attribute("OCT", days[9]));
        out.write(attribute("NOV", days[10]));
        out.write(attribute("DEC", days[11]));

        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Without a server login the loaded host list is returned unchanged.
     */
    private String resolveLoadedScheduleHost(String value, String accountID)
    {
        ServerLogin login = server.getServerLogin();
        String result = value;

        if(login == null)
            return result;
        try
        {
            // When the login does not mark this account as a local schedule host, this computer's
            // name is removed from the list; otherwise the list is replaced by this computer's
            // name alone. Any failure is printed and the list kept.
            if(login.isLocalScheduleHost(accountID) == false)
                result = removeLocalHost(value);
            else
                result = AppConfig.getComputerName();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns a set's schedule host list into the value to save. A set without local scheduling
     * loses this computer's name from the list, and with isMask a set whose computer names are not
     * visible yields "?".
     */
    public static String resolveScheduleHost(BackupSet bset, boolean isMask)
    {
        String sHosts = bset.getScheduleHost();

        if(!bset.isLocalScheduleEnabled())
        {
        	String newHosts = removeLocalHost(sHosts);
        	if (isMask) {
                if (bset.isComputerNameVisible()) {
                    return newHosts;
                } else {
                    return "?";
                    }
        	}
        	return newHosts;
        }
        else if(!bset.isMultiHostSchedule())
            sHosts = AppConfig.getComputerName();
        else if("*".equals(sHosts))// backup to any
            sHosts = AppConfig.getComputerName();
        else
        // backup to current and other
            sHosts = mergeBackupLocation(sHosts);

        return sHosts;
    }

    /**
     * This computer's name is written for a local reminder, a name equal to this computer becomes
     * "", and another computer's name is kept only when names are visible. Otherwise the set's
     * logout flag is switched off and "?" is returned.
     */
    private String resolveLogoutComputerName(BackupSet bset)
    {
        String computerName = bset.getLogoutBackupComputerName();

        if(bset.isLogoutBackupLocal())
        {
            computerName = AppConfig.getComputerName();
        }
        // Remove local computer name
        else if(computerName.equals(AppConfig.getComputerName()))
        {
            computerName = "";
        }
        // Keep the other computer's name
        else if(bset.isComputerNameVisible())
        {
            computerName = computerName;
        }
        else
        {
            bset.setEnabledLogoutBackup(false);
            computerName = "?";
        }

        return computerName;
    }

    /**
     * Same rules as the logout reminder name, applied to the offline backup name and its flag.
     */
    private String resolveOfflineComputerName(BackupSet bset)
    {
        String computerName = bset.getOfflineBackupComputerName();

        if(bset.isOfflineBackupLocal())
        {
            computerName = AppConfig.getComputerName();
        }
        // Remove local computer name
        else if(computerName.equals(AppConfig.getComputerName()))
        {
            computerName = "";
        }
        // Keep the other computer's name
        else if(bset.isComputerNameVisible())
        {
            computerName = computerName;
        }
        else
        {
            bset.setEnabledOfflineBackup(false);
            computerName = "?";
        }

        return computerName;
    }

    /**
     * Returns a default CdpSettings when no CDP element is at the cursor; if several follow one
     * another, the last one wins.
     */
    private CdpSettings readCdp() throws XmlException
    {
        CdpSettings result = null;
        while("CDP".equals(XmlUtil.getName(this.currentNode)))
        {
            // default setting
            String cdpComputerName = "", type = "all-volume";
            int cdpTimeMarkInterval = 60;
            int cdpMinimumUpdateInterval = 10;
            boolean excludeSystemFiles = false;
            ArrayList selSources = new ArrayList(), filters = null;
            // stop when idle option
            boolean isConsiderCpu = false, isConsiderNetwork = false, isCosiderIoThroughput = false;
            long cpuThreshold = 0, networkThreshold = 0;
            int ioObsrverSecond = 0;
            // end stop when idle option
            
            boolean enabledCdp = false;

            // Name, flag and type come straight from the attributes, so the "all-volume" type
            // default set above is replaced even when TYPE is missing.
            cdpComputerName = XmlUtil.getAttribute(this.currentNode, "CDP_COMPUTER_NAME");
            enabledCdp = "Y".equals(XmlUtil.getAttribute(this.currentNode, "ENABLED_CDP"));
            type = XmlUtil.getAttribute(this.currentNode, "TYPE");

            String s = XmlUtil.getAttribute(this.currentNode, "CDP_TIME_MARK_INTERVAL");
            if(s != null && !"".equals(s))
                cdpTimeMarkInterval = Integer.parseInt(s);

            s = XmlUtil.getAttribute(this.currentNode, "CDP_MIN_UPDATE_INTERVAL");
            if(s != null && !"".equals(s))
                cdpMinimumUpdateInterval = Integer.parseInt(s);

            excludeSystemFiles = "Y".equals(XmlUtil.getAttribute(this.currentNode, "EXCLUDE_SYSTEM_FILES"));
            // Selected sources and filters come from the CDP element's own children, so they must
            // be read before the cursor moves past it.
            selSources = readCdpSelectedSources();
            filters = readCdpFilters();

            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_IS_CONSIDER_CPU");
            isConsiderCpu = "Y".equals(s);

            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_CPU_TSH");
            // Each idle condition counts only when its threshold is present:
            // IDLEBKP_IS_CONSIDER_CPU="Y" without IDLEBKP_CPU_TSH leaves the CPU condition off
            // with threshold 0. Network and I/O follow the same rule.
            if(s != null && !"".equals(s))
                cpuThreshold = Long.parseLong(s);
            else
                isConsiderCpu = false;

            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_IS_CONSIDER_NWK");
            isConsiderNetwork = "Y".equals(s);
            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_NWK_TSH");
            if(s != null && !"".equals(s))
                networkThreshold = Long.parseLong(s);
            else
                isConsiderNetwork = false;

            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_IS_CONSIDER_IPT");
            isCosiderIoThroughput = "Y".equals(s);
            s = XmlUtil.getAttribute(this.currentNode, "IDLEBKP_IPT_OBSERVE_FOR_SECOND");
            if(s != null && !"".equals(s))
                ioObsrverSecond = Integer.parseInt(s);
            else
                isCosiderIoThroughput = false;

            result = new CdpSettings(cdpTimeMarkInterval, cdpMinimumUpdateInterval,
                    excludeSystemFiles, type, selSources, filters, cdpComputerName,
                enabledCdp, isConsiderCpu, cpuThreshold, isConsiderNetwork,
                networkThreshold, isCosiderIoThroughput, ioObsrverSecond);

            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        if(result != null)
            return result;
        else
            return new CdpSettings();
    }

    /**
     * A local CDP set always counts as enabled; a set whose CDP computer name equals this
     * computer's name, ignoring case, counts as disabled; any other uses the set's stored flag.
     */
    public static boolean isCdpEnabled(BackupSet bset)
    {
        if(bset == null)
            return false;

        if(bset.isCdpLocal())
            return true;

        String cdpComputerName = bset.getCdpComputerName();

        if(AppConfig.getComputerName().equalsIgnoreCase(cdpComputerName))
            return false;

        return bset.isEnabledCdp();
    }

    /**
     * Gives this computer's name for a local CDP set and "" for an enabled set already named after
     * this computer. With isMask, a set whose names are not visible gives "?"; otherwise the
     * stored name is returned.
     */
    public static String resolveCdpComputerName(BackupSet bset, boolean isMask)
    {
        if(bset == null)
            return null;

        if(bset.isCdpLocal())
            return AppConfig.getComputerName();

        String cdpComputerName = bset.getCdpComputerName();

        if(bset.isEnabledCdp() && AppConfig.getComputerName().equalsIgnoreCase(cdpComputerName))
            cdpComputerName = "";
        else if(isMask && bset.isComputerNameVisible() == false)
            cdpComputerName = "?";

        return cdpComputerName;
    }

    /**
     * The computer name and enabled flag are resolved relative to this computer before writing;
     * the selected sources and filters are nested inside the CDP element.
     */
    private void writeCdp(Writer out, BackupSet bset, boolean isMask) throws IOException
    {
        out.write("<");
        out.write("CDP");

        String cdpComputerName = resolveCdpComputerName(bset, isMask);

        out.write(attribute("CDP_COMPUTER_NAME", cdpComputerName));
        boolean isEnabledCdp = isCdpEnabled(bset);
        out.write(attribute("ENABLED_CDP", isEnabledCdp));
        out.write(attribute("TYPE", bset.getCdpType()));
        out.write(attribute("CDP_TIME_MARK_INTERVAL", bset.getCdpTimeMarkInterval()));
        out.write(attribute("CDP_MIN_UPDATE_INTERVAL", bset.getCdpMinUpdateInterval()));
        out.write(attribute("EXCLUDE_SYSTEM_FILES", bset.isExcludeSystemFiles()));
        out.write(attribute("IDLEBKP_IS_CONSIDER_CPU", bset.isConsiderCpu()));
        out.write(attribute("IDLEBKP_CPU_TSH", bset.getCpuThreshold()));
        out.write(attribute("IDLEBKP_IS_CONSIDER_NWK", bset.isConsiderNetwork()));
        out.write(attribute("IDLEBKP_NWK_TSH", bset.getNetworkThreshold()));
        out.write(attribute("IDLEBKP_IS_CONSIDER_IPT", bset.isConsiderIoThroughput()));
        out.write(attribute("IDLEBKP_IPT_OBSERVE_FOR_SECOND", bset.getIoObserveSeconds()));

        out.write(">");
        out.write(lineSeparator);

        writeCdpSelectedSources(out, bset);
        writeCdpFilters(out, bset);

        out.write("</CDP>");
        out.write(lineSeparator);
    }

    /**
     * Collects every CDP_FILTER child of the CDP element, skipping other children, with the same
     * pattern and top-directory handling as readFilters.
     */
    private ArrayList readCdpFilters() throws XmlException
    {
        ArrayList result = new ArrayList();
        for(Enumeration e1 = XmlUtil.children(this.currentNode); e1.hasMoreElements();)
        {
            XmlElement filter = (XmlElement) e1.nextElement();
            if(!"CDP_FILTER".equals(XmlUtil.getName(filter)))
                continue;

            String sId = XmlUtil.getAttribute(filter, "ID");
            String sName = XmlUtil.getAttribute(filter, "NAME");
            String sTopDir = XmlUtil.getAttribute(filter, "TOP_DIR");
            String sType = XmlUtil.getAttribute(filter, "TYPE");
            String isInclude = XmlUtil.getAttribute(filter, "INCLUDE");
            String isOnly = XmlUtil.getAttribute(filter, "ONLY");
            String isApplyDir = XmlUtil.getAttribute(filter, "APPLY_DIR");
            String isApplyFile = XmlUtil.getAttribute(filter, "APPLY_FILE");

            ArrayList patterns = new ArrayList();
            for(Enumeration e2 = XmlUtil.children(filter); e2.hasMoreElements();)
            {
                XmlElement pattern = (XmlElement) e2.nextElement();
                if("PATTERN".equals(XmlUtil.getName(pattern)))
                    patterns.add(XmlUtil.getText(pattern, "PATTERN"));
            }

            boolean isWindowsBackup = AppConfig.isWindows && sTopDir.endsWith(":\\");
            boolean isUnixBackup = AppConfig.isDriveRootOs && sTopDir.endsWith(":\\");
            if(!isWindowsBackup && !isUnixBackup && !sTopDir.equals("\\\\") && !sTopDir.equals("/"))
            {
                if(sTopDir.endsWith("\\"))
                    sTopDir = sTopDir.substring(0, sTopDir.lastIndexOf("\\"));
                else if(sTopDir.endsWith("/"))
                    sTopDir = sTopDir.substring(0, sTopDir.lastIndexOf("/"));
            }

            result.add(new Filter(sId, sName, sTopDir, sType, "Y".equals(isInclude), "Y"
                    .equals(isOnly), "Y".equals(isApplyDir), "Y".equals(isApplyFile),
                    patterns));
        }

        return result;
    }

    private void writeCdpFilters(Writer out, BackupSet bset) throws IOException
    {
        ArrayList v = bset.getCdpFilters();
        if(v == null)
            return;

        for(Iterator iter = v.iterator(); iter.hasNext();)
        {
            Filter filter = (Filter) iter.next();

            out.write("<");
            out.write("CDP_FILTER");
            out.write(attribute("ID", filter.getId()));
            out.write(attribute("NAME", filter.getName()));
            out.write(attribute("TYPE", filter.getType()));
            out.write(attribute("TOP_DIR", filter.getTopDir()));
            out.write(attribute("INCLUDE", filter.isInclude()));
            out.write(attribute("ONLY", filter.isOnly()));
            out.write(attribute("APPLY_DIR", filter.isApplyDir()));
            out.write(attribute("APPLY_FILE", filter.isApplyFile()));
            out.write(">");

            ArrayList patns = filter.getPatterns();
            for(int i = 0; (patns != null) && (i < patns.size()); i++)
                writeElement(out, "PATTERN", (String) patns.get(i));

            out.write("</CDP_FILTER>");
            out.write(lineSeparator);
        }
    }

    /**
     * Collects CDP_SEL_SOURCE children of the CDP element with the same path rules as
     * readSelectedSources; other children are skipped.
     */
    private ArrayList readCdpSelectedSources() throws XmlException
    {
        ArrayList result = new ArrayList();
        String sSource;
        XmlElement selSource;
        for(Enumeration e1 = XmlUtil.children(this.currentNode); e1.hasMoreElements();)
        {
            selSource = (XmlElement) e1.nextElement();
            if(!"CDP_SEL_SOURCE".equals(XmlUtil.getName(selSource)))
                continue;

            sSource = XmlUtil.getText(selSource, "CDP_SEL_SOURCE");
            // An empty text, or one character other than "/", stops the scan, so no later
            // CDP_SEL_SOURCE children are read.
            if("".equals(sSource) || ((sSource.length() == 1) && !"/".equals(sSource)))
                break;

            // patch to support using just the drive letter as the file system selection
            if(AppConfig.isWindows && sSource.endsWith(":"))
                sSource = sSource + File.separator;

            boolean isWindowsBackup = AppConfig.isWindows && sSource.endsWith(":\\");
            boolean isUnixBackup = AppConfig.isDriveRootOs && sSource.endsWith(":\\");
            if(!isWindowsBackup && !isUnixBackup && !sSource.equals("\\\\") && !sSource.equals("/"))
            {
                if(sSource.endsWith("\\"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("\\"));
                else if(sSource.endsWith("/"))
                    sSource = sSource.substring(0, sSource.lastIndexOf("/"));
            }

            result.add(sSource);
        }

        canonicalizePaths(result);

        return result;
    }

    private void writeCdpSelectedSources(Writer out, BackupSet bset) throws IOException
    {
        ArrayList selSources = bset.getCdpSelectedSources();

        for(int i = 0; (selSources != null) && (i < selSources.size()); i++)
        {
            writeElement(out, "CDP_SEL_SOURCE", (String) selSources.get(i));
            out.write(lineSeparator);
        }
    }

    /**
     * Returns a default EncryptingKey when no ENCRYPTING_KEY element is at the cursor.
     */
    private EncryptingKey readEncryptingKey() throws XmlException
    {
        EncryptingKey result = new EncryptingKey();
        while("ENCRYPTING_KEY".equals(XmlUtil.getName(this.currentNode)))
        {
            result.setKeyType(XmlUtil.getAttribute(this.currentNode, "KEY_TYPE"));
            result.setAlgorithm(XmlUtil.getAttribute(this.currentNode, "ALGORITHM"));
            result.setMode(XmlUtil.getAttribute(this.currentNode, "MODE"));
            result.setKeyString(XmlUtil.getAttribute(this.currentNode, "KEY"));

            String s = XmlUtil.getAttribute(this.currentNode, "LENGTH");
            // LENGTH is set only when present, so a missing value leaves the key's own length.
            if(s != null && !"".equals(s))
                result.setLength(Integer.parseInt(s));

            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }
        return result;
    }

    /**
     * Writes nothing for a null or self-managed set; for other sets the key details come from the
     * server login, not from the XML that was read.
     */
    private void writeEncryptingKey(Writer out, BackupSet bset) throws IOException
    {
        if(bset == null || bset.isSelfManaged())
            // backup set is null or manages its own key
            return;

        // The set's own context, which a cloned account keeps in its sets, holds the key info.
        ServerLogin sl = bset.getContext().getServerLogin();
        // Key information is looked up by the set's ID; with no entry, no ENCRYPTING_KEY element
        // is written at all.
        EncryptingKeyInfo keyInfo = sl.getEncryptingKeyInfo(bset.getId());

        if(keyInfo == null)
            return;

        EncryptingKey encKey = bset.getEncryptingKey();
        // The looked-up values are copied into the set's own EncryptingKey before writing, so
        // writing changes the set.
        encKey.setAlgorithm(keyInfo.getAlgorithm());
        encKey.setMode(keyInfo.getMode());
        encKey.setKey(keyInfo.getKey());
        encKey.setLength(keyInfo.getLength());

        out.write("<");
        out.write("ENCRYPTING_KEY");
        out.write(attribute("ALGORITHM", encKey.getAlgorithm()));
        out.write(attribute("MODE", encKey.getMode()));
        out.write(attribute("KEY", encKey.getKey()));
        out.write(attribute("LENGTH", Integer.toString(encKey.getLength())));
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * RUN is true only for "Y", and JOB_ID is set only when non-empty; without a RUN_BACKUP
     * element a default RunBackup is returned.
     */
    private RunBackup readRunBackup() throws XmlException
    {
        RunBackup result = new RunBackup();

        while("RUN_BACKUP".equals(XmlUtil.getName(this.currentNode)))
        {
            String isEnabled = XmlUtil.getAttribute(this.currentNode, "RUN");
            result.setRun((isEnabled == null ? false : "Y".equals(isEnabled)));

            String sBackupType = XmlUtil.getAttribute(this.currentNode, "BACKUP_TYPE");
            result.setBackupType(sBackupType);

            String sJobID = XmlUtil.getAttribute(this.currentNode, "JOB_ID");
            if (sJobID != null && !"".equals(sJobID)) {
            	result.setJobId(sJobID);
            }
            
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }

        return result;
    }

    private void writeRunBackup(Writer out, BackupSet bset) throws IOException
    {
        RunBackup runBackupSchedule = bset.getRunBackup();
        out.write("<");
        out.write("RUN_BACKUP");
        out.write(attribute("RUN", runBackupSchedule.isRun() ? "Y" : "N"));

        // Null backup type and job ID are written as empty strings rather than dropped.
        String backupType = runBackupSchedule.getBackupType() == null ? "" : runBackupSchedule.getBackupType();
        out.write(attribute("BACKUP_TYPE", backupType));
        
        String sJobID = runBackupSchedule.getJobId();
        out.write(attribute("JOB_ID", sJobID == null ? "" : sJobID));
        
        out.write("/>");
        out.write(lineSeparator);
    }

    /**
     * Each SERVER element at the cursor passes its OBS_VERSION to the server context, "" when
     * missing; the last one wins.
     */
    private void readServer() throws XmlException
    {
        String version = "";
        while(("SERVER".equals(XmlUtil.getName(this.currentNode))))
        {
            String str = XmlUtil.getAttribute(this.currentNode, "OBS_VERSION");
            version = (str == null || "".equals(str)) ? "" : str;
            server.setServerVersion(version);
            if(!this.enumerator.hasMoreElements())
                break;
            this.currentNode = (XmlElement) this.enumerator.nextElement();
        }
    }

    
    /**
     * Returns the same list for any type other than the two it recognises. For those, it builds a
     * new list of only the paths under the type's "Data" folder.
     */
    public ArrayList filterLotusPaths(ArrayList list, String type)
    {
        String prefix;
        if("Lotus Domino".equals(type))
        {
            prefix = "Lotus Domino";
        }
        else if("Lotus Notes".equals(type))
        {
            prefix = "Lotus Notes";
        }
        else
        {
            return list;
        }

        ArrayList result = new ArrayList();
        for(int i = 0; i < list.size(); i++)
        {
            String path = (String) list.get(i);
            // The prefix is the type string itself, with either separator: the type followed by
            // "\Data\mail" is kept, while the type followed by "\Program" is dropped.
            if(path.startsWith(prefix + "\\" + "Data") || path.startsWith(prefix + "/" + "Data"))
            {
                result.add(path);
            }
            else
            {
                continue;
            }
        }

        return result;
    }

    /**
     * Returns false early when the contact or backup-set lists differ in size or content; the
     * scalar properties are combined only at the end. Collections.sort reorders both accounts'
     * lists in place, so calling equals changes their order.
     */
    public boolean equals(Object target)
    {
        UserAccount ua = (UserAccount) target;
        boolean eLOGINNAME = getLoginName().equals(ua.getLoginName());
        boolean ePASSWORD = getPassword().equals(ua.getPassword());
        boolean eALIAS = getAlias().equals(ua.getAlias());
        boolean eLANGUANGE = getLanguage().equals(ua.getLanguage());
        boolean eTYPE = getType().equals(ua.getType());
        boolean eTIMEZONE = getTimezone().equals(ua.getTimezone());
        boolean eBACKUPHOST = getBackupHost().equals(ua.getBackupHost());
        boolean eDISABLED = getDisabled().equals(ua.getDisabled());
        boolean eREGISTRATIONDATE = getRegistrationDate().equals(ua.getRegistrationDate());
        boolean eLASTLOGIN = getLastLogin().equals(ua.getLastLogin());
        boolean eLASTBACKUP = getLastBackup().equals(ua.getLastBackup());
        boolean eDATASIZE = getDataSize() == ua.getDataSize();
        boolean eDATAFILE = getDataFile() == ua.getDataFile();
        boolean eRETAINSIZE = getRetainSize() == ua.getRetainSize();
        boolean eRETAINFILE = getRetainFile() == ua.getRetainFile();
        boolean eTOTALUPLOADSIZE = getTotalUploadSize() == ua.getTotalUploadSize();
        boolean eTOTALUPLOADFILE = getTotalUploadFile() == ua.getTotalUploadFile();
        boolean eTOTALRESTORESIZE = getTotalRestoreSize() == ua.getTotalRestoreSize();
        boolean eTOTALRESTOREFILE = getTotalRestoreFile() == ua.getTotalRestoreFile();
        boolean eLASTUPLOADSIZE = getLastUploadSize() == ua.getLastUploadSize();
        boolean eLASTUPLOADFILE = getLastUploadFile() == ua.getLastUploadFile();
        boolean eQUOTA = getQuota() == ua.getQuota();
        boolean eUPGRADE = getUpgrade().equals(ua.getUpgrade());
        boolean eTOTALBACKUPJOB = getTotalBackupJob() == ua.getTotalBackupJob();
        boolean eLASTINACTIVEREPORT = getLastInactiveReport() == ua.getLastInactiveReport();
        boolean eTOTALRESTOREJOB = getTotalRestoreJob() == ua.getTotalRestoreJob();
        boolean eLASTBACKUPREMINDERREPORT = getLastBackupReminderReport() == ua.getLastBackupReminderReport();
        boolean eEMAILNOTIFY = getEmailNotify().equals(ua.getEmailNotify());
        boolean eENABLEDMSSQL = isEnabledMsSql() == ua.isEnabledMsSql();
        boolean eENABLEDMSEXCHANGE = isEnabledMsExchange() == ua.isEnabledMsExchange();
        boolean eENABLEDMSORACLE = isEnabledOracle() == ua.isEnabledOracle();
        boolean eENABLEDLOTUSDOMINO = isEnabledLotusDomino() == ua.isEnabledLotusDomino();
        boolean eENABLEDLOTUSNOTES = isEnabledLotusNotes() == ua.isEnabledLotusNotes();
        boolean eENABLEDLOTUSMYSQL = isEnabledMySql() == ua.isEnabledMySql();
        boolean eENABLEDDELTABLOCK = isEnabledDeltaBlock() == ua.isEnabledDeltaBlock();
        boolean eENABLEDDELTAMERGE = isEnabledDeltaMerge() == ua.isEnabledDeltaMerge();
        boolean eENABLEDNASCLIENT = getEnabledNasClient().equals(ua.getEnabledNasClient());
        boolean eENABLEDSHADOWCOPY = isEnabledShadowCopy() == ua.isEnabledShadowCopy();
        boolean eENABLEDOFFLINEBACKUP = isEnabledOfflineBackup() == ua.isEnabledOfflineBackup();
        boolean eENABLEDLOGOUTBACKUP = isEnabledLogoutBackup() == ua.isEnabledLogoutBackup();
        boolean eLICENSETYPE = getLicenseType() == ua.getLicenseType();
        // For Exchange License
        boolean eENABLEDEXCHANGEMAILBOX = isEnabledExchangeMailbox() == ua.isEnabledExchangeMailbox();
        boolean eENABLEDEXCHANGEQUOTA = getExchangeMailboxQuota() == ua.getExchangeMailboxQuota();
        boolean eTOTALUNCOMPRESSFILESIZE = getTotalUncompressFileSize() == ua.getTotalUncompressFileSize();
        boolean eTOTALRETAINUNCOMPRESS = getTotalRetainUncompress() == ua.getTotalRetainUncompress();
        boolean eENABLEDCDP = isEnabledCdp() == ua.isEnabledCdp();
        boolean eENABLEDWINDOWSSERVER2008BAREMETAL = isEnabledWinServer2008BareMetal() == ua.isEnabledWinServer2008BareMetal();
        boolean eENABLEDSHADOWPROTECTBAREMETAL = isEnabledShadowProtectBareMetal() == ua.isEnabledShadowProtectBareMetal();
        boolean serverLogin = true;
        // The group quota is compared only when both accounts have one; if either lacks it, it
        // does not affect the result.
        if(getGroupQuota() != null && ua.getGroupQuota() != null)
            serverLogin = getGroupQuota().equals(ua.getGroupQuota());

        ArrayList thisContacts = getContacts(), targetContacts = ua.getContacts();
        if(thisContacts.size() != targetContacts.size())
            return false;

        // Both contact lists are sorted with the same comparator so equal contacts meet at the
        // same index.
        Collections.sort(thisContacts, this.contactComparator);
        Collections.sort(targetContacts, this.contactComparator);
        for(int i = 0; i < thisContacts.size(); i++)
            if(!((Contact) thisContacts.get(i)).equals((Contact) targetContacts.get(i)))
                return false;

        targetContacts = ua.getBackupSets();
        thisContacts = getBackupSets();
        if(targetContacts.size() != thisContacts.size())
            return false;

        // The backup sets are sorted the same way and compared with BackupSet.equals.
        Collections.sort(targetContacts, this.backupSetComparator);
        Collections.sort(thisContacts, this.backupSetComparator);
        for(int i = 0; i < targetContacts.size(); i++)
            if(!((BackupSet) targetContacts.get(i)).equals((BackupSet) thisContacts.get(i)))
                return false;

        return eLOGINNAME && ePASSWORD && eALIAS && eLANGUANGE && eTYPE && eTIMEZONE
                && eBACKUPHOST && eDISABLED && eREGISTRATIONDATE && eLASTLOGIN && eLASTBACKUP
                && eDATASIZE && eDATAFILE && eRETAINSIZE && eRETAINFILE && eTOTALUPLOADSIZE
                && eTOTALUPLOADFILE && eTOTALRESTORESIZE && eTOTALRESTOREFILE && eLASTUPLOADSIZE
                && eLASTUPLOADFILE && eQUOTA && eUPGRADE && eTOTALBACKUPJOB && eLASTINACTIVEREPORT
                && eTOTALRESTOREJOB && eLASTBACKUPREMINDERREPORT && eEMAILNOTIFY && eENABLEDMSSQL
                && eENABLEDMSEXCHANGE && eENABLEDMSORACLE && eENABLEDLOTUSDOMINO
                && eENABLEDLOTUSNOTES && eENABLEDLOTUSMYSQL && eENABLEDDELTABLOCK && eENABLEDNASCLIENT
                && eENABLEDDELTAMERGE && eENABLEDSHADOWCOPY && eENABLEDOFFLINEBACKUP
                && eENABLEDLOGOUTBACKUP
                && eLICENSETYPE && eENABLEDEXCHANGEMAILBOX
                && eENABLEDEXCHANGEQUOTA && eTOTALUNCOMPRESSFILESIZE
                && eTOTALRETAINUNCOMPRESS && eENABLEDCDP && eENABLEDWINDOWSSERVER2008BAREMETAL
                && eENABLEDSHADOWPROTECTBAREMETAL
                && serverLogin;

    }

    /**
     * Creates and returns a copy of this object. This implementation
     * just calls the copy constructor.
     *
     * @return a clone of this instance.
     */
    public Object clone()
    {
        return new UserAccount(this);
    }
    
    /**
     * Marks the login so that later loads keep stored schedule hosts, and saves it at once; a save
     * failure throws IOException.
     */
    protected void setScheduleTag(ServerLogin login) throws IOException
    {
        login.setProperty("SET_VERSION_52_SCHEDULE_TAG", "Y");
        login.save();
    }
    /**
     * Keeps a single b-set (the self-managed one if present, else the first)
     * when the server does not allow multiple b-sets.
     * @param vector the b-set vector
     */
    public void setBackupSets(ArrayList vector)
    {
        // Applies only with a server context that disallows several sets and a list of more than
        // one. The first self-managed set wins, else the first set: [A, B(self-managed), C]
        // becomes [B], and [A, B] becomes [A].
        if(server != null && server.isMultipleBackupSetsAllowed() == false && vector != null && vector.size() > 1)
        {
            BackupSet bset = null;
            for(int i = 0; i < vector.size(); i ++)
            {
                BackupSet ibset = (BackupSet) vector.get(i);
                if(ibset.isSelfManaged())
                {
                    bset = ibset;
                    break;
                }
                else if(bset == null)
                    bset = ibset;
            }
            // The caller's list object is emptied and refilled, not replaced.
            vector.clear();
            vector.add(bset);
        }
        super.setBackupSets(vector);
    }

    /**
     * Only the first backslash-separated part is tested. An entry such as "dom@host\vm1" becomes
     * "vm1"; an entry with no "@" in its first part, or with no backslash, is kept.
     */
    protected void stripDomainPrefix(ArrayList dbInstances, String version, String host)
    {
        for(int i = 0; dbInstances != null && i < dbInstances.size(); i ++)
        {
            String dbInstance = (String) dbInstances.get(i);
            // remove DomainName@Sqlserver\InstanceName
            String[] parts = StringUtil.split(dbInstance, "\\");
            if(parts.length > 1 && parts[0].indexOf("@") != -1)
            {
                dbInstances.set(i, dbInstance.substring(parts[0].length() + 1));
            }
        }
    }   
      
    /**
     * Change the path to upper case if the path contains uuid
     * @param selSources
     */
    public void replaceUuidFolders(ArrayList selSources)
    {
        // Matches a whole segment of 8, 4, 4, 4 and 12 hex digits separated by hyphens, in either
        // letter case.
        String uuidPattern = "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}";
        Pattern pattern = java.util.regex.Pattern.compile(uuidPattern);
        if(pattern == null)
        {
            return;
        }
        for(int i = 0; selSources != null && i < selSources.size(); i ++)
        {
           String selSource = (String) selSources.get(i);
           String[] paths = StringUtil.split(selSource, "\\");
           for(int j = 0; j < paths.length; j ++)
           {
               String path = paths[j];
               if(pattern.matcher(path).matches() == true)
               {
                   // Only the first matching segment of each path is handled: StringUtil.replace
                   // swaps it for its upper-case form, and the path is put back at the same index.
                   selSource = StringUtil.replace(selSource, path, path.toUpperCase());
                   selSources.remove(i);
                   selSources.add(i, selSource);
                   break;
               }
           }
        }
    }
    
    /**
     * A blank list becomes this computer's name; a list that already holds the name is returned
     * unchanged; otherwise the name is appended. With this computer named C, "A,B" gives "A,B,C"
     * and "A,C" stays "A,C".
     */
    private static String mergeBackupLocation(String location){
        String currentHost = AppConfig.getComputerName();
        if("".equals(location.trim()))
            return currentHost;
        String[] hosts = StringUtil.split(location, ",");
        for(String host : hosts){
            if(host.equals(currentHost))
                return location;
        }
        
        return StringUtil.join(StringUtil.append(hosts, currentHost), ",");
    }
    
    /**
     * A list without this computer's name is returned unchanged. Otherwise the name is dropped and
     * the rest rejoined with commas: with this computer named C, "A,C,B" gives "A,B".
     */
    private static String removeLocalHost(String location) {
        String currentHost = AppConfig.getComputerName();
        String[] hosts = StringUtil.split(location, ",");
        ArrayList list = new ArrayList();
        for (String host : hosts) {
                list.add(host);
        }
        if (!list.contains(currentHost)) {
                return location;
        }
        for (int i = 0; i < list.size(); i++) {
                if (((String) list.get(i)).equals(currentHost)) {
                        list.remove(i);
                }
        }
        String[] results = new String[list.size()];
        results = (String[]) list.toArray(results);
        return StringUtil.join(results, ",");
    }

    static
    {
        // line.separator is read once when the class is loaded.
        lineSeparator = System.getProperty("line.separator");
    }
}
