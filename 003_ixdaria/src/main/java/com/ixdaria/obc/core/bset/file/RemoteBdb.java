/*
 * Keeps a local BlockDB copy of a backup set's "Current" index and answers file queries from it.
 * The index is either downloaded as a ready BDB file, retried with a growing delay until stop or a
 * six-hour deadline, or rebuilt by parsing XML fetched from the server into a new BlockDB. openBdb
 * (through initialize) must run before lookups and removals, since those use the bdb field
 * directly. When opening fails once, it deletes the file and forces one XML rebuild. Query results
 * are wrapped in a validator chosen by backup set type, and stop() ends the retry loops and wakes
 * any sleep.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.GeneralEventListener;
import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.BackupFileIterator;
import com.ixdaria.obc.BackupFileSystem;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obc.BptreeStore;
import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.FileBSetValidator;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.PathMatchFilter;
import com.ixdaria.obc.ValidatedIterator;
import com.ixdaria.obc.ValidatorHandler;
import com.ixdaria.obc.EmptyBSetValidator;
import com.ixdaria.obc.DefaultBSetValidator;
import com.ixdaria.obc.MSExchangeBSetValidator;
import com.ixdaria.obc.MSSQLBSetValidator;
import com.ixdaria.obc.MSVmBSetValidator;
import com.ixdaria.obc.PlainBSetValidator;
import com.ixdaria.obc.BasicBSetValidator;
import com.ixdaria.obc.RestoreFileTask;
import com.ixdaria.obc.ReportFileTask;
import com.ixdaria.obc.VerifyFileTask;
import com.ixdaria.obc.SilentException;
import com.ixdaria.obc.RemoteFileDeleter;
import com.ixdaria.obc.RequestSender;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.FileIo;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.rpc.CurrentIndexRpc;
import com.ixdaria.obc.core.bset.rpc.XmlIndexRpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RemoteBdb {
    /**
     * When set, openBdb touches the database through flushBdb after each open.
     */
    public static boolean printEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.RemoteBDB.print"));

    /**
     * When set, the constructor marks a rebuild as pending, so the index is built from XML and
     * never downloaded.
     */
    public static boolean forceRebuild = "true"
            .equalsIgnoreCase(System.getProperty("com.ixdaria.obc.RemoteBDB.forceRebuild"));

    // when set, the downloaded index XML is kept on disk
    public static boolean saveXml = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.RemoteBDB.SaveXML"));

    /**
     * Registered on eventSource in the constructor and removed in close().
     */
    private GeneralEventListener listener = new LogEventForwarder(this);

    private static Comparator entryComparator = new ReverseBackupJobComparator();

    private static Comparator pathComparator = new BackupFileComparator();

    /**
     * Enables the tracing lines written to standard output.
     */
    private static final boolean printOut = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.file.RemoteBDB.printout"));

    public AppConfig backupSetHandle;

    public BackupSet sourceInfo;

    protected String pendingName = null;

    protected boolean complete = false;

    /**
     * Set by stop(). Each download, copy and rebuild loop checks it and ends early.
     */
    protected boolean stopped = false;

    protected File directory;

    /**
     * Built from the directory plus getFileNamePrefix() and ".bdb", so a subclass prefix also
     * renames the file.
     */
    protected File bdbFile;

    /**
     * Null until openBdb succeeds. Lookup, removal and flush methods depend on it.
     */
    protected BlockDB bdb = null;

    /**
     * Counts rebuildBdb runs that reached the end. openBdb rethrows instead of rebuilding again
     * once this is above zero.
     */
    protected int rebuildCount = 0;

    protected BackupSetEvent event;

    protected ObcRes resources;

    protected GeneralEvent eventSource = new GeneralEvent();

    /**
     * Captured once at construction and passed to every query task. Stream methods instead re-read
     * the user config on each call.
     */
    private String remoteUser;

    private String remoteToken;

    // last XML file and directory seen while parsing, reported on parse errors
    private String lastXmlFile = "";

    private String lastXmlDir = "";

    // whether the index is rebuilt from XML instead of downloaded
    protected boolean rebuildPending = false;

    protected ChangeFileInputBackupSet filter = null;

    /**
     * stop() wakes this timer, so a pending retry sleep ends at once.
     */
    private SleepTimer retryTimer = new SleepTimer();

    protected String instanceId;

    protected boolean closed = false;

    /**
     * Milliseconds between download retries. It starts at 5000, doubles after each failed attempt
     * and is capped at 300000. Being a field, it keeps its value across loadRemoteBdb calls.
     */
    private long retryDelay = 5000L;

    private String sourceName;

    /**
     * Both classes are loaded lazily by name on first use and then shared by all instances.
     */
    static Class indexKeyClass;

    static Class indexValueClass;

    public RemoteBdb(AppConfig backupSetHandle, BackupSet info, String dirName, BackupSetEvent event,
            String instanceId, String sourceName) {
        this.backupSetHandle = backupSetHandle;
        ServerInfo userConfig = backupSetHandle.getUserConfig();
        remoteUser = userConfig.getUser();
        remoteToken = userConfig.getPassword();
        sourceInfo = info;
        directory = new File(dirName);
        // Example: the base prefix gives a file named Remote.bdb inside dirName.
        bdbFile = new File(directory, getFileNamePrefix() + ".bdb");
        this.event = event;
        this.resources = AppConfig.getObcRes();
        eventSource.addListener(listener);
        this.instanceId = instanceId;

        if (forceRebuild) {
            this.rebuildPending = true;
        }

        this.sourceName = sourceName;
    }

    // allows derived classes to create the BDB with a different prefix
    protected String getFileNamePrefix() {
        return "Remote";
    }

    public void loadRemoteBdb() throws IOException {
        // Any old file is removed first. A pending rebuild therefore returns with no BDB file,
        // leaving the XML rebuild as the only source.
        if (FileUtil.exists(bdbFile)) {
            FileUtil.delete(bdbFile);
        }
        // no download when a rebuild is pending
        if (rebuildPending) {
            return;
        }

        // The deadline is six hours after the call. Once it passes, the loop ends without an
        // exception even if no download succeeded.
        long time_to_stop = System.currentTimeMillis() + 21600000L;

        for (;;) {
            if (stopped || System.currentTimeMillis() > time_to_stop) {
                break;
            }
            byte[] bs = new byte[4096];
            InputStream is = null;

            try {
                is = openRemoteStream();
                if (is == null) {
                    throw new IOException("Cannot get BDB InputStream");
                }

                FileStatusEvent fse = new FileStatusEvent();
                fse.message = sourceName;
                fse.detail = "";
                fse.progress = -1;
                event.fireLogBackupEvent(fse);
                if (printOut) {
                    System.out.println(toString() + " loadRemoteBDB mkdirs " + directory.getAbsolutePath());
                }
                FileUtil.mkdirs(directory, true);
                // The download overwrites bdbFile. Setting stop mid-copy ends the copy, and after
                // both streams close, the break below leaves the outer loop.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(bdbFile));
                try {
                    for (;;) {
                        if (stopped) {
                            break;
                        }
                        int len = is.read(bs);
                        if (len == -1) {
                            break;
                        }
                        os.write(bs, 0, len);
                    }
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                // With retry allowed, the delay grows 5 s, 10 s, 20 s … up to 160 s; 160000
                // doubled is 320000, which is cut to 300000, and later retries wait 300 s each.
                if (shouldRetry()) {
                    if (!stopped) {
                        // retry to open socket connection
                        String msg = resources.getMessage("BS_RETRY_BLOCK", new Long(retryDelay / 1000));
                        FileStatusEvent fse = new FileStatusEvent();
                        fse.message = msg;
                        fse.detail = "";
                        fse.progress = -1;
                        event.fireLogBackupEvent(fse);
                        retryTimer.sleep(retryDelay);

                        if (retryDelay != 300000L) {
                            retryDelay *= 2;
                            if (retryDelay > 300000L) {
                                retryDelay = 300000L;
                            }
                        }
                    }
                    continue;
                }

                // Without a retry, the failure goes to the caller after the finally block closes
                // the input stream.
                throw e;
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            // Reached only after a completed or stopped copy. Failures loop through the continue
            // above instead.
            break;
        }
    }

    /**
     * Synchronized so that concurrent callers do not open or rebuild the same files twice.
     */
    public synchronized void openBdb() {
        try {
            if (printOut) {
                System.out.println(toString() + " getBDB");
            }
            if (bdb == null) {
                // A missing or zero-length file is filled first, by download or XML rebuild
                // depending on rebuildPending.
                if (!bdbFile.exists() || bdbFile.length() == 0L) {
                    rebuildBdb();
                }
                try {
                    bdb = new BlockDB(null, directory, getFileNamePrefix(),
                            indexKeyClass == null ? (indexKeyClass = loadClass("com.ixdaria.obc.aj"))
                                    : indexKeyClass,
                            indexValueClass == null ? (indexValueClass = loadClass("com.ixdaria.obc.ab"))
                                    : indexValueClass,
                            false, true, "rw", 268435584, 512, (short) 128, 320, (byte) 9, 12, 2,
                            Integer.MAX_VALUE, Integer.MIN_VALUE);

                    // make sure the BDB is not read only, otherwise rebuild it
                    if (bdb.isReadOnly() && !allowRebuild()) {
                        throw new Exception("Rebuild non empty index");
                    }

                    // Force open iterator here, so a damaged BDB gets rebuilt
                    bdb.iterateAll().hasNext();
                } catch (Exception ex) {
                    // If a rebuild has already run, the error goes up. Otherwise the file is
                    // deleted, a rebuild is made pending and the method calls itself once, so at
                    // most one XML rebuild happens per failure.
                    if (rebuildCount > 0) {
                        throw ex;
                    }

                    if (bdb != null) {
                        bdb.compact();
                        bdb.commit();
                    }

                    FileUtil.delete(bdbFile);
                    bdb = null;

                    // when the BDB is corrupted, rebuild it
                    rebuildPending = true;
                    openBdb();
                }
            }
            if (printEnabled) {
                flushBdb();
            }
        } catch (Throwable t) {
            // rethrow throws t itself, so checked exceptions escape without being declared. The
            // throw keyword only satisfies the compiler.
            throw rethrow(t);
        }
    }

    public ValidatedIterator getFileTask(String fullPath) throws BfsAccessException {
        // Lists the entries stored under fullPath in the "Current" tree. The iterator is then
        // wrapped in the validator for this set's type.
        BackupFileIterator fileIter = lookupEntry(fullPath);
        return wrapTask(eventSource, fileIter, fullPath);
    }

    public void removeEntriesUnder(String prefix) {
        // Scans the whole index and removes each entry whose full path begins with the prefix,
        // using a plain string prefix test. openBdb must have run first.
        Iterator iter = bdb.rangeIterator(null, BptreeStore.INFINITY_KEY, false);
        while (iter.hasNext()) {
            com.ixdaria.obc.ab child = ((com.ixdaria.obc.ab) iter.next());
            if (child.getFullPath().startsWith(prefix)) {
                iter.remove();
            }
        }
    }

    public void removeByUuid(String uuid) throws BfsAccessException {
        // Example: uuid "42" gives the target "uuid=42". That string is searched for inside each
        // entry's permission text.
        String target = "uuid=" + uuid;
        String hostPath = null;

        Iterator iter = lookupEntry("");
        // Walks the root entries. The first hypervisor node has its children searched and then
        // ends the walk, found or not. Entries seen before it are checked directly.
        nodeLoop: for (; iter.hasNext();) {
            com.ixdaria.obc.ab child = (com.ixdaria.obc.ab) iter.next();
            if ("HYPERVISOR_NODE".equals(child.getExtType())) {
                Iterator eiter = lookupEntry(child.getFullPath());
                for (; eiter.hasNext();) {
                    com.ixdaria.obc.ab ent = (com.ixdaria.obc.ab) eiter.next();
                    String uuids = ent.getFilePermission();
                    if (uuids != null && uuids.indexOf(target) > -1) {
                        hostPath = ent.getFullPath();
                        break nodeLoop;
                    }
                }
                // the search ends with the first hypervisor node
                break nodeLoop;
            } else {
                String uuids = child.getFilePermission();
                if (uuids != null && uuids.indexOf(target) > -1) {
                    hostPath = child.getFullPath();
                    break nodeLoop;
                }
            }
        }

        // When no entry carries the uuid, nothing is removed.
        if (hostPath == null) {
            return;
        }

        // A second full scan removes the matched entry and everything whose path begins with its
        // path.
        iter = bdb.rangeIterator(null, BptreeStore.INFINITY_KEY, false);
        for (; iter.hasNext();) {
            com.ixdaria.obc.ab child = ((com.ixdaria.obc.ab) iter.next());
            if (child.getFullPath().startsWith(hostPath)) {
                iter.remove();
            }
        }
    }

    protected BackupFileIterator lookupEntry(String path) throws BfsAccessException {
        // An empty path lists the root. Every lookup reads the "Current" tree with an empty
        // trailing argument.
        return BackupFileSystem.listStoredFiles(bdb, "Current", path, new PathMatchFilter(), "");
    }

    public void close() {
        // The listener is removed even when no database was opened. An opened one is compacted and
        // committed so that changes reach disk.
        eventSource.removeListener(listener);
        if (bdb != null) {
            bdb.compact();
            bdb.commit();
        }
    }

    public String toString() {
        return "[RemoteBDB] BDB Filename: " + bdbFile.getName();
    }

    public void stop() {
        // The flag is set before the wake-up, so a woken sleeper sees it and leaves its loop.
        stopped = true;
        retryTimer.wakeUp();
    }

    public void initialize() {
        if (printOut) {
            System.out.println(toString() + " initAllBDB");
        }
        openBdb();
    }

    protected void rebuildBdb() throws IOException {
        // Attempt 0 runs at once. Attempts 1 to 5 each wait 900000 ms (15 minutes) first, and a
        // failure on attempt 5 throws, for six tries in all.
        final int RETRY_INDEX_REBUILD_COUNT = 5;
        final int RETRY_INDEX_REBUILD_DELAY = 900000;

        if (printOut) {
            System.out.println(toString() + " ReBuild BDB");
        }

        // rebuild from XML or download the BDB
        if (rebuildPending) {
            FileStatusEvent fse = new FileStatusEvent();
            String rebuildMsg = resources.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
            resources.getMessage("BS_REBUILD_INDEX"));
            fse.message = rebuildMsg;
            fse.detail = "";
            fse.progress = -1;
            event.fireLogBackupEvent(fse);
            event.fireLogLocalInfoEvent(rebuildMsg);
            event.fireLogInfoEvent(rebuildMsg);

            // A stop returns from inside this loop. rebuildPending then stays set, and
            // rebuildCount is not increased.
            for (int i = 0;; ++i) {
                if (stopped) {
                    return;
                }

                if (i > 0) {
                    retryTimer.sleep(RETRY_INDEX_REBUILD_DELAY);
                }
                if (stopped) {
                    return;
                }
                try {
                    InputStream input = openRebuildStream();
                    try {
                        loadFromStream(input);
                    } finally {
                        input.close();
                    }
                    break;
                } catch (Exception ex) {
                    if (stopped || i == RETRY_INDEX_REBUILD_COUNT) {
                        if (stopped) {
                            return;
                        }

                        String errMsg = resources.getMessage("BS_RETRY_REBUILD_INDEX_FAILED",
                        new Integer(RETRY_INDEX_REBUILD_COUNT), ex.getMessage());
                        throw new InterruptedIOException(errMsg);
                    }

                    String msg = resources.getMessage("BS_RETRY_BLOCK", new Long(
                    RETRY_INDEX_REBUILD_DELAY / 1000));

                    event.fireRetryLogInfoEvent(msg);

                    // Exceptions other than SilentException always have their message logged.
                    // SilentException messages are logged only in debug mode.
                    if (BackupLogger.debug || !(ex instanceof SilentException)) {
                        msg = ex.getMessage();
                        event.fireLogInfoEvent(msg);
                    }

                    continue;
                }
            }

            String msg = resources.getMessage("BS_GENERAL_MSG", rebuildMsg, resources.getMessage("BS_COMPLETE"));
            fse.message = msg;
            fse.detail = "";
            fse.progress = -1;
            event.fireLogBackupEvent(fse);
            event.fireLogLocalInfoEvent(msg);
            event.fireLogInfoEvent(msg);

            // Cleared only after a successful parse. Any earlier exit leaves the next open still
            // set to rebuild from XML.
            rebuildPending = false;
        } else {
            loadRemoteBdb();
        }
        // Counts both completed XML rebuilds and downloads, including a download that ended by
        // stop or deadline.
        rebuildCount++;
    }

    protected InputStream openRemoteStream() throws IOException {
        // Credentials are read again on each call rather than taken from the values stored at
        // construction.
        ServerInfo userConfig = backupSetHandle.getUserConfig();

        String user = userConfig.getUser();
        String password = userConfig.getPassword();

        BackupOptions2 bo = new BackupOptions2();
        return CurrentIndexRpc.fetchIndexStream(user, password, sourceInfo.getId(), bo.getSettings(),
        backupSetHandle);
    }

    private ValidatedIterator wrapTask(GeneralEvent eventGen, Iterator tree, String rootPath) {
        // Each listed set type gets its own wrapper around the same base query task. Any other
        // type gets the unwrapped task.
        FileBSetValidator task = createQuery(eventGen, tree, rootPath);
        if ("Lotus Domino".equals(sourceInfo.getType())) {
            return new ValidatorHandler(task);
        } else if ("Lotus Notes".equals(sourceInfo.getType())) {
            return new EmptyBSetValidator(task);
        } else if ("Microsoft Exchange Mail (MAPI)".equals(sourceInfo.getType())) {
            return new DefaultBSetValidator(task);
        } else if ("Microsoft Exchange Server".equals(sourceInfo.getType())) {
            return new MSExchangeBSetValidator(task, sourceInfo.getExchangeSetting());
        } else if ("Microsoft SQL Server".equals(sourceInfo.getType())) {
            return new MSSQLBSetValidator(task);
        } else if ("Microsoft Windows Virtualization".equals(sourceInfo.getType())) {
            return new MSVmBSetValidator(task);
        } else if ("MySQL".equals(sourceInfo.getType())) {
            return new PlainBSetValidator(task);
        } else if ("Oracle Database Server".equals(sourceInfo.getType())) {
            return new BasicBSetValidator(task);
        } else if ("System State".equals(sourceInfo.getType())) {
            return new RestoreFileTask(task);
        } else if ("VMware Virtualization".equals(sourceInfo.getType())) {
            return new ReportFileTask(task);
        } else if ("Microsoft Windows System Backup".equals(sourceInfo.getType())) {
            return new VerifyFileTask(task);
        }
        return task;
    }

    protected String formatEventMessage(Message msgObject) {
        String msgId = msgObject.getPattern();
        Object[] arguments = msgObject.getArguments();

        String msg;
        // For a deletion message, the first argument is replaced in the caller's array by its
        // localized text. The checksum case uses the fifth argument. The whole message is then
        // formatted by the general call at the end.
        if ("DELETING_FILE_TPLATE".equals(msgId)) {
            if ("DELETE_INCORRECT_CHECKSUM_TPLATE".equals(arguments[0].toString())) {
                arguments[0] = resources.getMessage("DELETE_INCORRECT_CHECKSUM_TPLATE", arguments[4].toString());
            } else if ("BROKEN_LINK_DELTA_TPLATE".equals(arguments[0].toString())) {
                arguments[0] = resources.getMessage("BROKEN_LINK_DELTA_TPLATE");
            } else if ("DELETE_ORPHAN_CHECKSUM_REASON_TPLATE".equals(arguments[0].toString())) {
                arguments[0] = resources.getMessage("DELETE_ORPHAN_CHECKSUM_REASON_TPLATE");
            } else {
                arguments[0] = resources.getMessage(arguments[0].toString());
            }
        }
        else if ("BROKEN_LINK_DELTA_TPLATE".equals(msgId)) {
            String dPath = (String) arguments[0];
            String sPath = (String) arguments[2];
            msg = resources.getMessage("CORRUPTED_DELTA_FILE", dPath, sPath);

            return msg;
        } else if ("NO_COMPONENTS_XML_TPLATE".equals(msgId) || "NO_WRITERS_XML_TPLATE".equals(msgId)) {
            // A null argument array gives an empty server name instead of failing.
            String serverName = arguments != null ? (String) arguments[0] : "";
            msg = resources.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", resources.getMessage(msgId), serverName);
            return msg;
        }

        msg = resources.getMessage(msgId, arguments);
        return msg;
    }

    protected InputStream openRebuildStream() throws IOException {
        ServerInfo userConfig = backupSetHandle.getUserConfig();

        String user = userConfig.getUser();
        String password = userConfig.getPassword();
        BackupOptions2 bo = new BackupOptions2();
        XmlIndexRpc rpc = new XmlIndexRpc(user, password, sourceInfo.getId(), "Current", bo.getSettings(),
        backupSetHandle);
        // The request is sent once with no retry here, since rebuildBdb supplies the retries. The
        // reply is decoded and then buffered.
        InputStream is = new RequestSender(rpc).sendOnce();
        DecodingInputStream di = new DecodingInputStream(is);
        return new BufferedInputStream(di);
    }

    public void loadFromStream(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        // With saveXml set, the stream is copied to RemoteBDB_<instanceId>.xml, the original is
        // closed, and parsing reads the copy. Only that copy is closed in the finally block below.
        if (saveXml) {
            File xmlOut = new File(directory, "RemoteBDB_" + instanceId + ".xml");
            FileIo.copyStreamToFile(is, xmlOut.getAbsolutePath());
            is.close();
            event.fireInfoEvent("BDB XML file \"" + xmlOut.getAbsolutePath() + "\" saved");
            is = new FileInputStream(xmlOut);
        }

        if (BackupLogger.debug) {
            BackupLogger.traceDetail("FileTreeRemote", "parse tree ", "begin");
        }

        try {
            if (stopped) {
                return;
            }

            // This local BlockDB uses the same directory and prefix that openBdb opens later. The
            // handler fills it, and the finally block compacts it after parsing.
            BlockDB bdb = new BlockDB(null, directory, getFileNamePrefix(),
                    indexKeyClass == null ? (indexKeyClass = loadClass("com.ixdaria.obc.aj"))
                            : indexKeyClass,
                    indexValueClass == null ? (indexValueClass = loadClass("com.ixdaria.obc.ab"))
                            : indexValueClass,
                    true, true, "rw", 268435584, 512, (short) 128, 320, (byte) 9, 12, 12,
                    Integer.MAX_VALUE, Integer.MIN_VALUE);

            // The XML is read as UTF-8 regardless of any encoding it declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
            InputSource input = new InputSource(reader);
            FileTreeXmlHandler handler = new FileTreeXmlHandler(this, bdb);

            if (BackupLogger.debug) {
                BackupLogger.traceDetail("bdbRebuild", "parse", "setValidating");
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);

            // disable secure processing when javax.xml.XMLConstants is available
            try {
                // Looks up the feature name by reflection and turns that feature off. Any failure
                // is ignored, and the factory keeps its default.
                Class secureClass = Class.forName("javax.xml.XMLConstants");
                if (secureClass != null) {
                    Field field = secureClass.getField("FEATURE_SECURE_PROCESSING");
                    String feature = (String) field.get(new String());
                    factory.setFeature(feature, false);
                }
            } catch (Exception ex) {
            }

            // never resolve external entities or DTDs from the received XML
            try {
                // Each feature that the parser rejects is ignored, so parsing still goes ahead
                // with that parser's defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ex) {
            }

            SAXParser parser = factory.newSAXParser();

            // Checked again because building the database and parser may take time after the first
            // check.
            if (stopped) {
                return;
            }

            try {
                if (BackupLogger.debug) {
                    BackupLogger.traceDetail("bdbRebuild", "parse", "parse");
                }
                parser.parse(input, handler);
            } finally {
                bdb.compact();
            }
        } catch (org.xml.sax.SAXException e) {
            // The rethrown message carries the last directory and file recorded through the static
            // setters, to show where parsing stopped.
            String msg = e.getMessage() + " LastXMLDir='" + StringUtil.toDisplay(lastXmlDir) + "'" + " LastXMLFile='"
                    + StringUtil.toDisplay(lastXmlFile) + "'";
            throw new org.xml.sax.SAXException(msg);
        } finally {
            if (saveXml) {
                is.close();
            }
        }
    }

    public void flushBdb() {
        // Needs an opened database. openBdb calls this when printEnabled is set.
        bdb.touch();
    }

    public boolean isBdbValid() {
        return bdb.isReadOnly();
    }

    protected FileBSetValidator createQuery(GeneralEvent eventGen,
            Iterator tree, String rootPath) {
        // Queries read the "Current" tree with the credentials captured at construction and the
        // filter field, which is null here.
        FileBSetValidator task = new RemoteFileDeleter(sourceInfo.getName(), sourceInfo.getId(), "Current",
                false, eventGen, filter, tree, rootPath, backupSetHandle, remoteUser, remoteToken, event);
        return task;
    }

    protected boolean shouldRetry() {
        // The base class always retries, so a download ends only by success, stop or the six-hour
        // deadline.
        return true;
    }

    protected boolean allowRebuild() {
        return true;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its
            // cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    /**
     * Returns its argument so the call can sit inside an expression while recording the position
     * reported on parse errors.
     */
    static String setLastXmlDir(RemoteBdb bdb, String dir) {
        bdb.lastXmlDir = dir;
        return dir;
    }

    static String setLastXmlFile(RemoteBdb bdb, String file) {
        bdb.lastXmlFile = file;
        return file;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
