/*
 * Backs up a Lotus Notes data directory into a backup root. archiveTranslogs first copies the ini
 * file, then backupDirectory walks the data directory recursively, skipping the transaction log
 * directory and anything the backup set does not include. Database files go through the manager's
 * backupDB when archiving is requested and other files through its copyFile, each to a path timed
 * by backupTime. A static cancelled flag, set by the NotesBackupListener registered during the
 * run, is checked before each step and ends the walk early. Progress and results go to the
 * BackupSetEvent log channels.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.PathHelper;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the Lotus Notes part of the Lotus Backup process
 *
 * <b>Note:</b> the data directory is saved as "Lotus Notes/Data/..."
 */
public class LotusNotesBackup extends LotusBackupBase
{
    /**
     * Prefix under which data-directory paths are checked against the backup set's include rules,
     * so mail/a.nsf is checked as Lotus Notes/Data/mail/a.nsf with the platform separator.
     */
    public final static String dataDirName = "Lotus Notes" + File.separator + "Data";

    /**
     * Extensions treated as Notes databases, kept in lower case because isNotesExtension
     * lowercases before comparing.
     */
    public static final String[] EXTENSIONS     = new String[] {"box", "nsf", "ntf"};
    public static final List     EXTENSION_LIST = Arrays.asList(EXTENSIONS);


    /**
     * Registered on the backup set event only while archiveTranslogs runs.
     */
    private    BackupSetListener     listener       = new NotesBackupListener(this);
    /**
     * Static, so one flag is shared by every instance; archiveTranslogs resets it and
     * NotesBackupListener sets it.
     */
    private    static boolean        cancelled      = false;


    protected String            iniFilePath              = "";
    protected String	        notesDataDir             = "";
    protected String            dataDirRelPath           = "";
    protected String            transactionLogDir        = "";
    protected String            transactionLogDirRelPath = "";

    /**
     * Timestamp given to getTimedPath for every output path and to the manager's backupDB.
     */
    protected long          backupTime;

    private   BackupSetEvent     mBackupSetEvent;
    private   BackupSet      mBackupSetSettings;
    private   PathHelper         pathHelper = new PathHelper();
    private   LotusBackupManager notesManager;


    public LotusNotesBackup(String            backupRootPath,
                            long              backupTime,
                            String            iniFile,
                            BackupSet backupSetSettings,
                            BackupSetEvent    backupSetEvent,
                            AppConfig         appConfig)
    throws
        LotusExpt
    {
        super(backupRootPath);

        mBackupSetEvent    = backupSetEvent;
        this.backupTime    = backupTime;
        this.iniFilePath   = iniFile;

        mBackupSetSettings = backupSetSettings;

        notesManager             = LotusBackupManager.getNotesManager(mBackupSetSettings.getLotusConfig(), appConfig.getBaseDir().getAbsolutePath());
        notesDataDir             = notesManager.getDataDir();
        dataDirRelPath           = resolvePath(notesDataDir);
        // getPath reads from notesManager, so it must be assigned above before this call.
        transactionLogDir        = getPath();
        transactionLogDirRelPath = resolvePath(transactionLogDir);
    }


    protected LotusBackupManager getBackupManager()
    {
        return notesManager;
    }


    /**
     * Passes the default path and timestamp to FileUtil.deleteOlderThan; a null or empty path does
     * nothing.
     */
    public void purgeOlderThan(long timestamp)
    {
        String defPath = super.resolveDefaultPath();

        if (null == defPath || "".equals(defPath))
        {
            return;
        }

        FileUtil.deleteOlderThan(new File(defPath), timestamp, false);
    }


    public void archiveTranslogs(boolean fArchive)
    throws
        LotusException
    {
        // Clears any cancellation left from an earlier run before the listener is registered.
        cancelled = false;

        mBackupSetEvent.addListener(listener);

        try
        {
            backupIniFile();

            String startInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_UPDATED_START", getRootPath());
            mBackupSetEvent.fireLogInfoEvent(startInfo);
            mBackupSetEvent.fireLogLocalInfoEvent(startInfo);

            FileStatusEvent fse = new FileStatusEvent();
            fse.fileName = startInfo;
            fse.fileSize = "";
            fse.rate = -1;
            mBackupSetEvent.fireLogBackupEvent(fse);

            // An empty name starts the walk at the data directory root.
            backupDirectory("", fArchive);

            String endInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_UPDATED_END");
            mBackupSetEvent.fireLogInfoEvent(endInfo);
        }
        catch (LotusExpt e)
        {
            // A LotusExpt from any step is logged on the error, backup and local error channels
            // and not rethrown, so the walk stops at the failing item but the method returns
            // normally; I/O failures are rethrown as LotusException instead.
            String errorMessage = e.getMessage();
            mBackupSetEvent.fireLogErrorEvent(errorMessage);

            FileStatusEvent fse = new FileStatusEvent();
            fse.fileName = errorMessage;
            fse.fileSize = "";
            fse.rate = -1;
            mBackupSetEvent.fireLogBackupEvent(fse);
            mBackupSetEvent.fireLogLocalErrorEvent(errorMessage);
        }
        catch (IOException e)
        {
            throw new LotusException(e.getMessage(), e);
        }
        finally
        {
            // Done in finally so that later events on this BackupSetEvent no longer reach the
            // listener, whether the run succeeded or failed.
            mBackupSetEvent.removeListener(listener);
        }
    }


    /**
     * dirName is relative to the data directory, with "" for its root; subdirectories are visited
     * depth first through the relative paths the manager returns.
     */
    public void backupDirectory(String dirName, boolean fArchive)
    throws
        LotusExpt
    {
        if (cancelled)
        {
            return;
        }

        if (isTransactionLogDir(dirName))
        {
            return;      // skip the transaction log directory
        }

        // Construct notes dir
        String notesDirPath = dataDirName;

        if (!"".equals(dirName))
        {
            notesDirPath = notesDirPath + File.separator + dirName;
        }

        // Construct the fullpath of the dir
        String   fullDir  = StringUtil.removeTrailing(notesDataDir, File.separator);
        // Example: data dir C:\Notes\Data\ and dirName mail give fullDir C:\Notes\Data and dirPath
        // C:\Notes\Data\mail; removing the trailing separator first avoids a doubled one.
        String   dirPath  = fullDir + File.separator + dirName;
        boolean  includes = FileFilter2.isCoveredBy(mBackupSetSettings.getFilterList(), dirPath);

        // A directory is listed when it is itself included, has an included descendant, or is
        // covered by the filter list; entering it does not include its files, which backupDatabase
        // and copyFile each check again.
        if (mBackupSetSettings.isIncluded(notesDirPath) || mBackupSetSettings.hasIncludedChild(notesDirPath) || includes)
        {
            LotusFile[] files = notesManager.listFiles(dirName);
            // A null listing is treated as an empty directory.
            if (files == null)
            {
                return;
            }
    
            for (int i=0; i<files.length; i++)
            {
                // Checked per entry so a cancel takes effect between files, not only between
                // directories.
                if (cancelled)
                {
                    return;
                }

                // Backup all files in current directory
                if (files[i].isDir())
                {
                    backupDirectory(files[i].getRelativeFilePath(), fArchive);
                }
                // Ignore the .ini file
                else if (!isNotesFile(files[i]))
                {
                    // The ini file is already copied by backupIniFile at the start of
                    // archiveTranslogs, so it is skipped here.
                    if (!files[i].getFullPath().equals(iniFilePath))
                    {
                        copyFile(files[i]);
                    }
                }
                else if (fArchive)
                {
                    // When fArchive is false, database files are neither backed up nor copied;
                    // only non-database files are.
                    backupDatabase(files[i]);
                }
            }
        }
    }


    /**
     * Backs up one database through the manager; null, directory and excluded entries return
     * silently.
     */
    protected void backupDatabase(LotusFile file)
    throws
        LotusExpt
    {
        if (cancelled)
        {
            return;
        }

        if ((file == null) || (file.isDir()))
        {
            return;
        }

        // Make sure database is not excluded from backup
        String notesDirPath = dataDirName + File.separator + file.getRelativeFilePath();

        // Uses isIncluded only, unlike backupDirectory, so a file in a directory entered through
        // hasIncludedChild or the filter list is skipped unless it is itself included.
        if (!mBackupSetSettings.isIncluded(notesDirPath))
        {
            return;		// DB is excluded from the backup.
        }

        String localPath = toRootPath(file.getFullPath());
        File   parent    = new File(localPath).getParentFile();

        if (!parent.exists())
        {
            try
            {
                // Platform.useLotusMkdirs picks whether the manager or FileUtil creates a missing
                // parent folder; a LotusExpt from it is rethrown with the folder path in the
                // message.
                if (Platform.useLotusMkdirs)
                {
                    notesManager.mkdirs(parent.getAbsolutePath());
                }
                else
                {
                    FileUtil.mkdirs(parent, true);
                }
            }
            catch (LotusExpt e)
            {
                String errorMsg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", parent.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(errorMsg, e);
            }
        }

        // The output path comes from getTimedPath on localPath and backupTime, as in copyFile and
        // backupIniFile.
        String dbPath = pathHelper.getTimedPath(localPath, backupTime);

        String startInfo = obcRes.getMessage("BS_LOTUS_NOTES_START_BACKUP_DB", file.getFullPath());
        mBackupSetEvent.fireLogInfoEvent(startInfo);
        mBackupSetEvent.fireLogLocalInfoEvent(startInfo);

        // The same event object is reused for the result message below.
        FileStatusEvent fse = new FileStatusEvent();
        fse.fileName = startInfo;
        fse.fileSize = "";
        fse.rate = -1;
        mBackupSetEvent.fireLogBackupEvent(fse);
            
        String result = notesManager.backupDB(file.getRelativeFilePath(), dbPath, backupTime);
    
        // The manager reports its outcome as a string code: success and
        // AFC_LOTUS_ERR_DB_NOT_LOGGED are both logged as information on four channels, and any
        // other code throws LotusExpt, which ends the walk.
        if ("AFC_LOTUS_SUCCESS".equals(result))
        {
            String endInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_DB_SUCCESS", file.getFullPath());
            mBackupSetEvent.fireLogInfoEvent(endInfo);
            mBackupSetEvent.fireLogLocalInfoEvent(endInfo);

            fse.fileName = endInfo;
            fse.fileSize = "";
            fse.rate = -1;
            mBackupSetEvent.fireLogBackupEvent(fse);
            mBackupSetEvent.fireLogServerInfoEvent(endInfo);

        }
        else if ("AFC_LOTUS_ERR_DB_NOT_LOGGED".equals(result))
        {
            String endInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_DB_NOT_LOGGED", file.getFullPath(), getRootPath());
            mBackupSetEvent.fireLogInfoEvent(endInfo);
            mBackupSetEvent.fireLogLocalInfoEvent(endInfo);

            fse.fileName = endInfo;
            fse.fileSize = "";
            fse.rate = -1;
            mBackupSetEvent.fireLogBackupEvent(fse);
            mBackupSetEvent.fireLogServerInfoEvent(endInfo);
        }
        else
        {
            String errorMsg = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_DB_UNKNOWN_ERROR", file.getFullPath(), translateMessage(result));
            throw new LotusExpt(errorMsg);
        }
    }


    /**
     * Copies one non-database file through the manager, passing its last-modified time; the
     * checks, folder creation and timed path match backupDatabase, but every result other than
     * success throws.
     */
    protected void copyFile(LotusFile file)
    throws
        LotusExpt
    {
        if (cancelled)
        {
            return;
        }

        if ((file == null) || (file.isDir()))
        {
            return;
        }

        // Make sure file is not excluded from backup
        String notesDirPath = dataDirName + File.separator + file.getRelativeFilePath();

        if (!mBackupSetSettings.isIncluded(notesDirPath))
        {
            return;		// File is excluded from the backup.
        }

        String localPath = toRootPath(file.getFullPath());
        long   lastMod   = file.getLastModified();
        File   parent    = new File(localPath).getParentFile();

        if (!parent.exists())
        {
            try
            {
                if (Platform.useLotusMkdirs)
                {
                    notesManager.mkdirs(parent.getAbsolutePath());
                }
                else
                {
                    FileUtil.mkdirs(parent, true);
                }
            }
            catch (LotusExpt e)
            {
                String errorMsg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", parent.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(errorMsg, e);
            }
        }

        String dbPath = pathHelper.getTimedPath(localPath, backupTime);

        String startInfo = obcRes.getMessage("BS_LOTUS_NOTES_START_BACKUP_DB", file.getFullPath());
        mBackupSetEvent.fireLogInfoEvent(startInfo);
        mBackupSetEvent.fireLogLocalInfoEvent(startInfo);

        FileStatusEvent fse = new FileStatusEvent();
        fse.fileName = startInfo;
        fse.fileSize = "";
        fse.rate = -1;
        mBackupSetEvent.fireLogBackupEvent(fse);

        String result = notesManager.copyFile(file.getRelativeFilePath(), dbPath, lastMod);

        if ("AFC_LOTUS_SUCCESS".equals(result))
        {
            String endInfo = obcRes.getMessage("BS_LOTUS_NOTES_COPY_FILE_SUCCESS", file.getFullPath());
            mBackupSetEvent.fireLogInfoEvent(endInfo);
            mBackupSetEvent.fireLogLocalInfoEvent(endInfo);

            fse.fileName = endInfo;
            fse.fileSize = "";
            fse.rate = -1;
            mBackupSetEvent.fireLogBackupEvent(fse);
            mBackupSetEvent.fireLogServerInfoEvent(endInfo);
        }
        else
        {
            String errorMsg = obcRes.getMessage("BS_LOTUS_NOTES_COPY_FILE_UNKNOWN_ERROR", file.getFullPath(),
                getRootPath(), translateMessage(result));
            throw new LotusExpt(errorMsg);
        }
    }


    /**
     * Copies the ini file with FileUtil.copy rather than through the manager; an empty iniFilePath
     * means there is nothing to copy and nothing is logged.
     */
    protected void backupIniFile()
    throws
        LotusExpt, IOException
    {
        if (cancelled)
        {
            return;
        }

        // return if iniFilePath is ""
        if ("".equals(iniFilePath))
        {
            return;
        }

        // Back-up the iniFile
        String localPath = toRootPath(iniFilePath);
        String startInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_INI_START", localPath);
        mBackupSetEvent.fireLogInfoEvent(startInfo);
        mBackupSetEvent.fireLogLocalInfoEvent(startInfo);

        FileStatusEvent fse = new FileStatusEvent();
        fse.fileName = startInfo;
        fse.fileSize = "";
        fse.rate = -1;
        mBackupSetEvent.fireLogBackupEvent(fse);

        File parent = new File(localPath).getParentFile();
        if (!parent.exists())
        {
            try
            {
                if (Platform.useLotusMkdirs)
                {
                    notesManager.mkdirs(parent.getAbsolutePath());
                }
                else
                {
                    FileUtil.mkdirs(parent, true);
                }
            }
            catch (LotusExpt e)
            {
                String errorMsg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", parent.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(errorMsg, e);
            }
        }

        String iniFilePathAtBackupRoot = pathHelper.getTimedPath(localPath, backupTime);
        // An IOException from the copy propagates to archiveTranslogs, which rethrows it as
        // LotusException.
        FileUtil.copy(iniFilePath, iniFilePathAtBackupRoot);

        String endInfo = obcRes.getMessage("BS_LOTUS_NOTES_BACKUP_INI_END");
        mBackupSetEvent.fireLogInfoEvent(endInfo);
        mBackupSetEvent.fireLogLocalInfoEvent(endInfo);

        fse.fileName = endInfo;
        fse.fileSize = "";
        fse.rate = -1;
        mBackupSetEvent.fireLogBackupEvent(fse);
    }


    /**
     * Classifies a file as a Notes database by its extension alone.
     */
    public static boolean isNotesFile(LotusFile file)
    {
        return isNotesExtension(file.getFileExtension());
    }


    public static boolean isNotesExtension(String ext)
    {
        // Case-insensitive, so NSF and nsf both match; ext must not be null.
        return EXTENSION_LIST.contains(ext.toLowerCase());
    }


    /**
     * Compares File(notesDataDir, dirName) with the transaction log directory through File.equals,
     * which compares pathnames without touching the disk; data dir /notes/data, dirName logs and
     * log dir /notes/data/logs match. A null name never matches.
     */
    protected boolean isTransactionLogDir(String dirName)
    {
        if (null == dirName)
        {
            return false;
        }
        return new File(notesDataDir, dirName).equals(new File(transactionLogDir));
    }


    /**
     * Called by the constructor to fill transactionLogDir.
     */
    public String getPath()
    {
        return notesManager.getTransactionLogDir();
    }


    /**
     * Assigns the shared flag and returns the assigned value; package-private so
     * NotesBackupListener can reach it.
     */
    static boolean setCancelled(boolean b) { return LotusNotesBackup.cancelled = b; }
}
