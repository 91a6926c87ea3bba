/*
 * Notes-client flavour of LotusBackupManager, built like the Domino class but fed different native
 * inputs. Both listing methods read six strings per entry from native code and take the full path
 * straight from the array. For "$NOTEFILE" databases they replace the file-system timestamp with
 * one built from native fields and the time-zone offsets. backupDB and copyFile stamp the target
 * with the caller's timestamp only when dbPath is the two-quote value the base-class overloads
 * pass. restore copies files back without requiring transaction logging or recovering databases,
 * then copies notes.ini over the live one.
 */
package com.ixdaria.afc.lotus;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LotusBackupManager$Notes extends LotusBackupManager
{
    /**
     * Captured once at construction from the default time zone; DST changes after that do not
     * affect the timestamps built in the listing methods.
     */
    private final int zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
    private final int dstOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
    /**
     * Each directory is cached after the first non-null native answer; a null answer is asked for
     * again on the next call.
     */
    private String cachedAppDir = null;
    private String cachedDataDir = null;

    protected LotusBackupManager$Notes(String notesIniPath) throws LotusExpt
    {
        super("Notes", notesIniPath);
    }

    public String getAppDir()
    {
        if (cachedAppDir != null)
        {
            return cachedAppDir;
        }

        // Passes 0, the same module number getNotesManager gives initNotes; the Domino class
        // passes 1.
        cachedAppDir = getNotesAppDir(0);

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
     * Unlike the Domino listFiles, which rebuilds paths from dir and the data directory, this uses
     * the name and full path exactly as native code returns them. A trailing partial group is
     * dropped, so 13 strings give 2 files.
     */
    public LotusFile[] listFiles(String dbPath, String dir)
    {
        // Uses the same interned literal as the other listing methods, so all four exclude one
        // another.
        synchronized ("\"\"")
        {
            String[] info = listNotesFiles(dbPath, dir); // [name, “$NOTEFILE”, attr, fullPath, lastModified, nano]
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
                // File.lastModified gives 0 if the path does not exist; the value is kept unless
                // the database branch below replaces it.
                long lastModified = f.lastModified();

                String ext = "";
                // A null name leaves ext empty, so the entry is not treated as a database.
                String[] tmp = name != null ? FileUtil.split(name, ".") : null;

                if (tmp != null && tmp.length >= 2)
                {
                    ext = tmp[tmp.length - 1];
                }

                if (isDatabase(ext))
                {
                    // Only an exact "$NOTEFILE" title switches to the native timestamp.
                    if ("$NOTEFILE".equals(title))
                    {
                        Date date = DebugUtil.toDate(Long.parseLong(info[j + INFO_LAST_MOD_MSEC]));
                        // Sum of the Date built from field 4, the field-5 value and both offsets:
                        // 1,000,000 + 250 + 3,600,000 + 0 = 3,601,250. A non-numeric field throws
                        // NumberFormatException and aborts the whole listing.
                        lastModified =
                            date.getTime() + Long.parseLong(info[j + INFO_NANO_SEC]) + zoneOffset + dstOffset;
                    }
                }

                LotusFile file = new LotusFile(name, title, attr, lastModified, fullPath);
                listFiles[i] = file;
            }

            return listFiles;
        }
    }

    /**
     * Same conversion as listFiles, but fed by the native database listing.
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
                String[] tmp = name != null ? FileUtil.split(name, ".") : null;

                if (tmp != null && tmp.length >= 2)
                {
                    ext = tmp[tmp.length - 1];
                }

                if (isDatabase(ext))
                {
                    if ("$NOTEFILE".equals(title))
                    {
                        Date date = DebugUtil.toDate(Long.parseLong(info[j + INFO_LAST_MOD_MSEC]));
                        lastModified =
                            date.getTime() + Long.parseLong(info[j + INFO_NANO_SEC]) + zoneOffset + dstOffset;
                    }
                }

                LotusFile file = new LotusFile(name, title, attr, lastModified, fullPath);
                listFiles[i] = file;
            }

            return listFiles;
        }
    }

    /**
     * dbPath is not passed to native code; it only decides the timestamp reset.
     */
    public String backupDB(String dbPath, String sourcePath, String targetPath, long lastModified)
    {
        String ret = backupNotesDB(sourcePath, targetPath);
        // Calls through the base-class backupDB(sourcePath, targetPath, lastModified) pass this
        // two-quote value, so they get the target's modification time set to lastModified. The
        // returned boolean is not checked.
        if ("\"\"".equals(dbPath))
        {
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
        // Here dbPath goes to native code and also selects the reset below.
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
     * SneakyThrows lets any checked exception from the body escape undeclared.
     */
    @lombok.SneakyThrows
    public void restore(String sourcPath, String restoreUserRelPath, String destPath, String archiveLogDir,
                        String tempDirectory, boolean recoverFiles, boolean createIndex, boolean sign)
    {
        // Reads from the backup root itself rather than a data subfolder. The final false means no
        // database goes through recoverBackupFile.
        restoreAll(sourcPath, restoreUserRelPath, destPath, tempDirectory, recoverFiles, createIndex, sign, false);
        // apply notes.ini at the end
        String srcIniPath = sourcPath + File.separator + "notes.ini";
        FileUtil.copyFile(srcIniPath, getNotesIniPath());
    }

    /**
     * Thrown by detectLibraryArchitecture when 32-bit client libraries meet a 64-bit JVM; the base
     * constructor already refuses a 64-bit JVM for Notes before this check runs.
     */
    protected void require32BitJvm() throws LotusExpt$InvalidVM
    {
        throw new LotusExpt$InvalidVM("Please use a 32-bit JVM to backup IBM Notes Client");
    }

    /**
     * Reached when the libraries are 64-bit and the JVM is 32-bit.
     */
    protected void require64BitJvm() throws LotusExpt$InvalidVM
    {
        throw new LotusExpt$InvalidVM("Please use a 64-bit JVM to backup IBM Notes Client");
    }
}
