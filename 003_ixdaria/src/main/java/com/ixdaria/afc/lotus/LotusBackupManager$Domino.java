/*
 * Domino-server flavour of LotusBackupManager: nearly every operation forwards to an inherited
 * native method, with server-specific steps added on top. The two listing methods turn a flat
 * string array from native code into LotusFile objects. For a database whose title is "$NOTEFILE",
 * they replace the file-system timestamp with one computed from native fields. backupDB and
 * copyFile stamp the target with the caller's timestamp only when dbPath is the two-quote value
 * that the base-class overloads pass. restore runs a fixed sequence: check transaction logging,
 * put archived logs back, prepare the log control file, restore and recover every database, then
 * copy notes.ini.
 */
package com.ixdaria.afc.lotus;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LotusBackupManager$Domino extends LotusBackupManager
{
    /**
     * Read once when the manager is built, from the default time zone and the DST state at that
     * moment; both values are added to native timestamps in the listing methods.
     */
    private final int zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
    private final int dstOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
    /**
     * Each cache is filled on the first lookup; while the native call returns null, the lookup
     * repeats on the next call.
     */
    private String cachedAppDir = null;
    private String cachedDataDir = null;

    protected LotusBackupManager$Domino(String notesIniPath) throws LotusExpt
    {
        super("Domino", notesIniPath);
    }

    public String getAppDir()
    {
        if (cachedAppDir != null)
        {
            return cachedAppDir;
        }

        // Passes 1 where the Notes class passes 0, the same values the factories give initNotes
        // for Domino and Notes.
        cachedAppDir = getNotesAppDir(1);

        return cachedAppDir;
    }

    public String getDataDir()
    {
        if (cachedDataDir != null)
        {
            return cachedDataDir;
        }

        cachedDataDir = getNotesDataDir();

        return cachedDataDir;
    }

    public String getVersion()
    {
        return getNotesVersion();
    }

    /**
     * Each entry takes six consecutive strings, and a trailing group shorter than six is dropped
     * by the integer division, so 13 strings give 2 files. Paths here are rebuilt from dir and the
     * data directory rather than taken from the native array.
     */
    public LotusFile[] listFiles(String dbPath, String dir)
    {
        // Locks on an interned string literal, so the four listing methods in this class and the
        // Notes class exclude one another.
        synchronized ("\"\"")
        {
            String[] info = listNotesFiles(dbPath, dir); // 6 values per file, see the INFO_* indexes below

            // A null array from native code yields an empty result, not null.
            if (info == null)
            {
                return new LotusFile[0];
            }

            final int INFO_NAME = 0;
            final int INFO_DB_TITLE = 1;
            final int INFO_ATTR = 2;
            final int INFO_LAST_MOD_SEC = 4;
            final int INFO_NANO_SEC = 5;
            final int INFO_NUM = INFO_NANO_SEC + 1;

            LotusFile[] listFiles = new LotusFile[info.length / INFO_NUM];

            for (int i = 0; i < listFiles.length; i++)
            {
                int j = i * INFO_NUM;
                String name = info[j + INFO_NAME];
                String title = info[j + INFO_DB_TITLE];
                String attr = info[j + INFO_ATTR];

                // Joins dir and the base name with one separator: dir "mail" and base name
                // "user.nsf" give "mail/user.nsf" on Linux. An empty dir gives just "user.nsf",
                // and a dir that already ends in a separator gets none added.
                String relPath = dir + (dir.equals("") || dir.endsWith(File.separator) ? "" : File.separator) + FileUtil.getBaseName(name);

                String root = getDataDir();
                // Makes sure the data directory and relPath are joined by a separator even when
                // native code returns the directory without one.
                if (!root.endsWith(File.separator)) // normalize
                    root += File.separator;
                String fullPath = root + relPath;

                // When relPath ends in a separator, that separator is trimmed so File gets a plain
                // path.
                if (fullPath.endsWith(File.separator))
                    fullPath = StringUtil.trimTrailing(fullPath, File.separator);
                File f = new File(fullPath);
                // File.lastModified gives 0 for a path that does not exist; that value stands
                // unless the database branch below replaces it.
                long lastModified = f.lastModified();

                String ext = "";
                // ext is set only when the split gives two or more pieces; otherwise it stays
                // empty, which isDatabase rejects.
                String[] tmp = relPath != null ? FileUtil.split(relPath, ".") : null;
                if (tmp != null && tmp.length >= 2)
                    ext = tmp[tmp.length - 1];

                if (isDatabase(ext))
                {
                    // Only databases whose title field is exactly "$NOTEFILE" get the native
                    // timestamp; all other entries keep the file-system one.
                    if ("$NOTEFILE".equals(title))
                    {
                        Date date = DebugUtil.toDate(Long.parseLong(info[j + INFO_LAST_MOD_SEC]));
                        // The value parsed from the nanosecond field is added unchanged, then both
                        // offsets: getTime 1,000,000, field "250", zoneOffset 3,600,000 and
                        // dstOffset 0 give 3,601,250. A non-numeric field makes Long.parseLong
                        // throw NumberFormatException out of the loop.
                        lastModified = date.getTime() + Long.parseLong(info[j + INFO_NANO_SEC]) + zoneOffset + dstOffset;
                    }
                }

                LotusFile file = new LotusFile(relPath, title, attr, lastModified, fullPath);

                listFiles[i] = file;
            }

            return listFiles;
        }
    }

    /**
     * Uses the same six-string layout as listFiles, but the full path comes from native index 3
     * and the native name is used as the relative path.
     */
    public LotusFile[] listDBFiles(String dbPath, String dir)
    {
        synchronized ("\"\"")
        {
            String[] info = listNotesDBFiles(dbPath, dir); // list = [name, “$NOTEFILE”, attr, fullPath, lastModified, nano]

            if (info == null)
            {
                return new LotusFile[0];
            }

            final int INFO_NAME = 0;
            final int INFO_DB_TITLE = 1;
            final int INFO_ATTR = 2;
            final int INFO_PATH = 3;
            final int INFO_LAST_MOD_MSEC = 4;
            final int INFO_NANO_SEC = 5;
            final int INFO_NUM = INFO_NANO_SEC + 1;

            LotusFile[] listFiles = new LotusFile[info.length / INFO_NUM];

            for (int i = 0; i < listFiles.length; i++)
            {
                int j = i * INFO_NUM;
                String name = info[j + INFO_NAME];
                String title = info[j + INFO_DB_TITLE];
                String attr = info[j + INFO_ATTR];
                String fullPath = info[j + INFO_PATH];

                File f = new File(fullPath);
                long lastModified = f.lastModified();

                String ext = "";
                // The extension comes from the native name, not a rebuilt path; a null name leaves
                // it empty.
                String[] tmp = name != null ? FileUtil.split(name, ".") : null;
                if (tmp != null && tmp.length >= 2)
                    ext = tmp[tmp.length - 1];

                if (isDatabase(ext))
                {
                    if ("$NOTEFILE".equals(title))
                    {
                        Date date = DebugUtil.toDate(Long.parseLong(info[j + INFO_LAST_MOD_MSEC]));
                        lastModified = date.getTime() + Long.parseLong(info[j + INFO_NANO_SEC]) + zoneOffset + dstOffset;
                    }
                }

                LotusFile file = new LotusFile(name, title, attr, lastModified, fullPath);

                listFiles[i] = file;
            }

            return listFiles;
        }
    }

    /**
     * Only sourcePath and targetPath reach native code; dbPath only decides whether the target's
     * timestamp is reset afterwards. The native result string is returned as is.
     */
    public String backupDB(String dbPath, String sourcePath, String targetPath, long lastModified)
    {
        String ret = backupNotesDB(sourcePath, targetPath);
        // The base-class overloads that take no dbPath pass this two-quote value, so calls through
        // them get the target stamped with lastModified. The boolean from setLastModified is not
        // checked.
        if ("\"\"".equals(dbPath))
        {
            // reset last modified time
            File f = new File(targetPath);
            f.setLastModified(lastModified);
        }
        return ret;
    }

    public String spoolArchiveLogs(String archiveFilename, String archiveFolder)
    {
        return spoolNotesArchiveLogs(archiveFilename, archiveFolder);
    }

    public String copyFile(String dbPath, String sourcePath, String targetPath, long lastModified)
    {
        // Unlike backupDB, this passes dbPath on to native code, and dbPath also selects the
        // timestamp reset.
        String ret = copyNotesDataFile(dbPath, sourcePath, targetPath);
        if ("\"\"".equals(dbPath))
        {
            // reset last modified time
            File f = new File(targetPath);
            f.setLastModified(lastModified);
        }
        return ret;
    }

    public String getEnvironmentString(String variable)
    {
        return getNotesEnvironmentString(variable);
    }

    public String recoverBackupFile(String filename, String path, boolean unused, boolean forceRecover, boolean sign)
    {
        return recoverNotesBackupFile(filename, path, unused, forceRecover, sign);
    }

    public String restoreDB(String dbPath, String templateDbPath, String logDir)
    {
        return restoreNotesDB(dbPath, templateDbPath, logDir);
    }

    public boolean setEnvironmentInt(String variable, int value)
    {
        return setNotesEnvironmentInt(variable, value);
    }

    public boolean setEnvironmentVariable(String variable, String value)
    {
        return setNotesEnvironmentVariable(variable, value);
    }

    public String getTransLogStyle()
    {
        return getNotesTransLogStyle();
    }

    /**
     * Lombok's SneakyThrows lets any checked exception raised in the body leave without a throws
     * clause.
     */
    @lombok.SneakyThrows
    public void restore(String sourcPath, String restoreUserRelPath, String destPath, String archiveLogDir,
                        String tempDirectory, boolean recoverFiles, boolean createIndex, boolean sign)
    {
        // Fails before anything is written when getTransactionLogDir yields null or empty. The
        // throw keyword only tells the compiler that control ends here, since sneakyThrow throws
        // by itself.
        if (!isTransLogEnabled()) // Domino restore needs transaction logging
            throw sneakyThrow(new Exception("transaction log must be enabled"));

        // Logs go back first, with nlogctrl.lfh excluded, so that startDominoRestore can then
        // delete the old control file and request a new one before any database is restored.
        restoreTransLog(archiveLogDir);
        startDominoRestore(notesIniPath);

        // Databases are taken from the data subfolder of the backup, while notes.ini is read from
        // the backup root.
        String srcPath = sourcPath + File.separator + "data";
        // tempDirectory becomes the recovery folder, and recoverFiles and createIndex fill the
        // slots restoreAll names unused and forceRecover. The final true turns on recovery of each
        // database after it is restored.
        restoreAll(srcPath, restoreUserRelPath, destPath, tempDirectory, recoverFiles, createIndex, sign, true);

        // apply notes.ini at the end
        String newIniPath = sourcPath + File.separator + "notes.ini";
        FileUtil.copyFile(newIniPath, getNotesIniPath());
    }

    /**
     * Thrown by detectLibraryArchitecture when the installed libraries are 32-bit but the JVM is
     * 64-bit; require64BitJvm covers the opposite case.
     */
    protected void require32BitJvm() throws LotusExpt$InvalidVM
    {
        throw new LotusExpt$InvalidVM("Please use a 32-bit JVM to backup IBM Domino Server");
    }

    protected void require64BitJvm() throws LotusExpt$InvalidVM
    {
        throw new LotusExpt$InvalidVM("Please use a 64-bit JVM to backup IBM Domino Server");
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
