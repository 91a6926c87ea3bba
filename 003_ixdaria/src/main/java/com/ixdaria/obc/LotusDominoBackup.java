/*
 * Backs up a Lotus Domino server through LotusBackupManager into timestamped archive paths under
 * the backup root. archiveTranslogs drives a run. On a full backup it copies the INI file, then
 * walks the data folder recursively with backupFolder, sending plain files to backupFile and
 * Domino databases to backupDatabase. On every run it then spools the transaction logs. Folder
 * links read from .dir files are recorded in pathMapping, so later paths under them resolve to
 * their real locations. A static cancel flag, set by DominoListener, is polled between steps.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.afc.util.ArchiveEntry;
import com.ixdaria.afc.util.ArchiveHelper;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LotusDominoBackup extends LotusBackupBase
{
    /**
     * Prefix of every selection key checked against the backup set, e.g. "Lotus
     * Domino/Data/mail/a.nsf" on a system using "/".
     */
    public static final String dataDirName = "Lotus Domino" + File.separator + "Data";
    /**
     * Extensions treated as Domino databases. They are compared in lower case by
     * isDominoExtension.
     */
    public static final String[] extensions = {"box", "nsf", "ntf"};
    public static final List extensionList = Arrays.asList(extensions);
    
    private BackupSetListener listener = new DominoListener(this);
    /**
     * Static, so it is shared by every instance and by DominoListener. archiveTranslogs resets it
     * to false at the start of each run.
     */
    private static boolean cancelled = false;
    
    /**
     * An empty string means there is no INI file; backupIniFile then does nothing, and no file is
     * excluded from the folder walk.
     */
    protected String iniFile = "";
    protected String dataDir = "";
    protected String dataDirWithSeparator = "";
    protected String transactionLogDir = "";
    protected String transactionLogDirWithSeparator = "";
    
    /**
     * Archive timestamp of this run. It names the archive paths built by archiveHelper and is
     * passed to the manager's backup calls.
     */
    protected long timestamp;
    
    private BackupSetEvent event;
    private BackupSet backupSetSettings;
    
    private ArchiveHelper archiveHelper = new ArchiveHelper();
    private LotusBackupManager backupManager;
    /**
     * Holds the folder links discovered in .dir files during this instance's walk, in the order
     * they were found.
     */
    private PathMapping pathMapping;
    
    public LotusDominoBackup(String path, long timestamp, String iniFile, BackupSet backupSet, BackupSetEvent event, AppConfig appConfig)
        throws LotusExpt
    {
        super(path);
        this.event = event;
        this.timestamp = timestamp;
        this.iniFile = iniFile;
        this.backupSetSettings = backupSet;
        // Both the data directory and the transaction log directory come from this manager, so it
        // must exist before the lines below read them.
        backupManager = LotusBackupManager.getDominoManager(backupSet.getLotusDir(), appConfig.getBaseDir().getAbsolutePath());
        dataDir = backupManager.getDataDir();
        dataDirWithSeparator = resolvePath(dataDir);
        // getPath asks backupManager, which is why this assignment comes after the manager is
        // created.
        transactionLogDir = getPath();
        transactionLogDirWithSeparator = resolvePath(transactionLogDir);
        
        pathMapping = new PathMapping();        
    }
    
    protected LotusBackupManager getBackupManager()
    {
        return backupManager;
    }
    
    public void purgeOlderThan(long timestamp)
    {
        // A null or empty default path returns early, so nothing is purged from an unintended
        // location.
        String path = resolveDefaultPath();
        if (path == null || "".equals(path))
            return;
        File targetFolder = new File(path);
        FileUtil.purge(targetFolder, timestamp, false);
    }
    
    /**
     * Only IOException, which comes from copying the INI file, reaches the caller, wrapped in
     * LotusException. A LotusExpt from any step is logged and ends the run without being rethrown.
     */
    public void archiveTranslogs(boolean doFullBackup)
        throws LotusException
    {
        // Clears any cancel left over from an earlier run before the listener can set it again.
        cancelled = false;
        event.addListener(listener);
        try
        {
            // Back up INI file and folders only if full backup is required.
            if (doFullBackup)
            {
                backupIniFile();
                String msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_UPDATED_START", getRootPath());
                event.fireLogInfoEvent(msg);
                FileStatusEvent fileStatusEvent = new FileStatusEvent();
                fileStatusEvent.message = msg;
                fileStatusEvent.detail = "";
                fileStatusEvent.status = -1;
                event.fireLogBackupEvent(fileStatusEvent);
                event.fireLogLocalInfoEvent(msg);
                // An empty path starts the recursive walk at the data directory itself.
                backupFolder("", doFullBackup);
                msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_UPDATED_END");
                event.fireLogInfoEvent(msg);
                fileStatusEvent = new FileStatusEvent();
                fileStatusEvent.message = msg;
                fileStatusEvent.detail = "";
                fileStatusEvent.status = -1;
                event.fireLogBackupEvent(fileStatusEvent);
                event.fireLogLocalInfoEvent(msg);
            }
            
            // Back up translogs regardless of type of backup.
            backupTransactionLogs(doFullBackup);
        }
        catch (LotusExpt e)
        {
            // Reports the failure to the general, backup and local logs. Any remaining folders,
            // files and the log spooling are skipped, because the exception has already unwound
            // the walk.
            String msg = e.getMessage();
            event.fireLogErrorEvent(msg);
            FileStatusEvent fileStatusEvent = new FileStatusEvent();
            fileStatusEvent.message = msg;
            fileStatusEvent.detail = "";
            fileStatusEvent.status = -1;
            event.fireLogBackupEvent(fileStatusEvent);
            event.fireLogLocalErrorEvent(msg);
        }
        catch (IOException e)
        {
            throw new LotusException(e.getMessage(), e);
        }
        finally
        {
            // Always unregisters, so later events on this BackupSetEvent no longer touch the
            // shared flag.
            event.removeListener(listener);
        }
    }
    
    /**
     * Backs up one folder, given relative to the data directory, and recurses into its subfolders.
     * Recursion stops at the transaction log folder, at unselected branches, and on cancel. Domino
     * databases are backed up only when doFullBackup is true.
     */
    public void backupFolder(String path, boolean doFullBackup)
        throws LotusExpt
    {
        if (cancelled)
            return;
        
        // The transaction log folder is left to backupTransactionLogs.
        if (isTransactionLogDir(path))
            return;
        
        // Builds the selection key. An empty path gives just the data folder's key; "mail" gives
        // "Lotus Domino/Data/mail" with the platform separator.
        String dbFilePath = dataDirName; 
        if (!"".equals(path))
            dbFilePath += File.separator + path;
        
        // Builds the absolute folder path. For example, dataDir "C:\Domino\Data\" and path "mail"
        // give entireDataDir "C:\Domino\Data", filePath "\mail" and absPath "C:\Domino\Data\mail".
        String entireDataDir = StringUtil.trimEnd(dataDir, File.separator);
        String filePath = path.startsWith(File.separator) ? path : File.separator + path;
        String absPath = entireDataDir + filePath;
      

        // Check if the folder is not covered by the filters.
        boolean syncedDirectorySelected = PathFilter.isCoveredBy(backupSetSettings.getSyncedPaths(), absPath);
        
        // If not, then we will not back it up nor will we back up any lower level folder.
        if (!backupSetSettings.isSelected(dbFilePath) && !backupSetSettings.isDirectorySelected(dbFilePath)
            && !syncedDirectorySelected)
            return;
        
        // If an ancestor folder was a link, the companion .dir file is looked up at its real
        // location rather than under dataDir.
        String mappedAbsPath = absPath;
        String mappedPath = pathMapping.mapPath(absPath);
        if (!mappedPath.equals(""))
            mappedAbsPath = mappedPath;
        String dbFilesPath = mappedAbsPath + ".dir";
        File dbFilesFile = new File(dbFilesPath);
        if (dbFilesFile.exists())
        {
            try
            {
                // The first line of a non-empty .dir file names the folder's real location.
                // Recording the mapping here, before listFiles, means every file and subfolder
                // visited below resolves through it.
                if (dbFilesFile.length() > 0)
                {
                    BufferedReader in = new BufferedReader(new FileReader(dbFilesPath));
                    String path2 = in.readLine().trim();
                    in.close();
                    pathMapping.addMapping(absPath, path2);
                }
            }
            catch (IOException e)
            {
                System.err.println("Unable to read from: " + dbFilesPath);
            }
            
            // The .dir file itself is archived too. Its "dir" extension makes backupFile skip the
            // selection check and copy it by absolute path.
            backupFile(new LotusFile(dbFilesPath, "", "", 0, dbFilesPath));
        }
        
        // Get all the file under the folder.
        LotusFile[] allFiles = backupManager.listFiles(path);
        // A null listing ends this folder quietly.
        if (allFiles == null)
            return;
        for (int i = 0; i < allFiles.length; i++)
        {
            // Checked per entry, so a cancel takes effect mid-folder and also stops the callers'
            // loops up the recursion.
            if (cancelled)
                return;
            
            // If the file is a folder, we go one level down and continue there.
            if (allFiles[i].isDir())
                backupFolder(allFiles[i].getRelativeFilePath(), doFullBackup);
            // If the file is not a Domino file, then we back it up as is.
            else if (!isDominoFile(allFiles[i]))
            {
                // The INI file is excluded here because backupIniFile archives it separately.
                if (!allFiles[i].getFullPath().equals(iniFile))
                    backupFile(allFiles[i]);
            }
            // We need to back up the Domino databases separately using the Domino interface.
            else
            {
                // But we only do that for full back up!!
                if (doFullBackup)
                    backupDatabase(allFiles[i]);
            }
        }
    }
    
    /**
     * Backs up one selected Domino database through the manager's database backup. A "not logged"
     * result is reported but still counts as done. Any other code except success throws LotusExpt,
     * which ends the run.
     */
    protected void backupDatabase(LotusFile ldf)
        throws LotusExpt
    {
        if (cancelled)
            return;
        if (ldf == null || ldf.isDir())
            return;
        
        // Databases need an explicit file selection; folder selection alone, which backupFolder
        // accepts, is not enough here.
        String dbPath = dataDirName + File.separator + ldf.getRelativeFilePath();
        if (!backupSetSettings.isSelected(dbPath))
            return;
        
        // The archive target mirrors the source path under the backup root, so its parent folder
        // may need creating first.
        String localFullPath = toRootPath(ldf.getFullPath());
        File localFile = new File(localFullPath);
        File newParentFile = localFile.getParentFile();
        if (!newParentFile.exists())
        {
            try
            {
                // The platform flag picks whether folders are created through the Domino manager
                // or through FileUtil.
                if (Platform.useLotusMkdirs)
                    backupManager.mkdirs(newParentFile.getAbsolutePath());
                else
                    FileUtil.mkdirs(newParentFile, true);
            }
            catch (LotusExpt e)
            {
                String msg = 
                    obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", 
                                                       newParentFile.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(msg, e);
            }
            
        }
        
        String filePath = ldf.getFullPath();
        // The mapped path is used only in the log messages here. The manager is still given the
        // relative path.
        String mappedPath = pathMapping.mapPath(ldf.getFullPath());
        if (!mappedPath.equals(""))
            filePath = mappedPath;                         
        
        // The archive path depends on this run's timestamp.
        String archivedDbFilePath = archiveHelper.getArchivePath(localFullPath, timestamp);
        String msg = obcRes.getMessage("BS_LOTUS_DOMINO_START_BACKUP_DB", filePath);
        event.fireLogInfoEvent(msg);
        FileStatusEvent fileStatusEvent = new FileStatusEvent();
        fileStatusEvent.message = msg;
        fileStatusEvent.detail = "";
        fileStatusEvent.status = -1;
        event.fireLogBackupEvent(fileStatusEvent);
        event.fireLogLocalInfoEvent(msg);
        String returnCode = backupManager.backupDB(ldf.getRelativeFilePath(), 
                                                       archivedDbFilePath, timestamp);
        if ("AFC_LOTUS_SUCCESS".equals(returnCode))
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_SUCCESS", filePath, getRootPath());
            event.fireLogInfoEvent(msg);
            fileStatusEvent = new FileStatusEvent();
            fileStatusEvent.message = msg;
            fileStatusEvent.detail = "";
            fileStatusEvent.status = -1;
            event.fireLogBackupEvent(fileStatusEvent);
            event.fireLogLocalInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);
        }
        else if ("AFC_LOTUS_ERR_DB_NOT_LOGGED".equals(returnCode))
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_NOT_LOGGED", filePath, getRootPath());
            event.fireLogInfoEvent(msg);
            fileStatusEvent = new FileStatusEvent();
            fileStatusEvent.message = msg;
            fileStatusEvent.detail = "";
            fileStatusEvent.status = -1;
            event.fireLogBackupEvent(fileStatusEvent);
            event.fireLogLocalInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);
        }
        else
        {
            // The error message uses the unmapped full path and the raw return code.
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR",
                                                     ldf.getFullPath(), returnCode);
            throw new LotusExpt(msg);
        }
    }
    
    /**
     * Copies one non-database file into its archive path. .dir link files are copied by absolute
     * path. Files under a recorded link are copied from their mapped real location, and others by
     * relative path with their last-modified time. Any result other than success throws LotusExpt.
     */
    protected void backupFile(LotusFile ldf)
        throws LotusExpt
    {
        if (cancelled)
            return;
        if (ldf == null || ldf.isDir())
            return;
        
        String returnCode;
        
        // The extension test is case-insensitive, so "MAIL.DIR" also skips the selection check.
        if (!ldf.getFileExtension().toLowerCase().equals("dir"))
        {
            String dbPath = dataDirName + File.separator + ldf.getRelativeFilePath();
            if (!backupSetSettings.isSelected(dbPath))
                return;
        }
        
        // The local parent folder is created in the same way as in backupDatabase.
        String localFullPath = toRootPath(ldf.getFullPath());
        long lastModified = ldf.getLastModified();
        File localFile = new File(localFullPath);
        File newParentFile = localFile.getParentFile();
        if (!newParentFile.exists())
        {
            BackupLogger.log("DominoBackupManager backupFile", "mkdirs " + newParentFile.getAbsolutePath());
            
            try
            {
                if (Platform.useLotusMkdirs)
                    backupManager.mkdirs(newParentFile.getAbsolutePath());
                else
                    FileUtil.mkdirs(newParentFile, true);
            }
            catch (LotusExpt e)
            {
                String msg = 
                    obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", 
                                                       newParentFile.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(msg, e);
            }            
        }
        
        String filePath = ldf.getFullPath();
        String archivedDbFilePath = archiveHelper.getArchivePath(localFullPath, timestamp);
        String msg;
        
        if (ldf.getFileExtension().toLowerCase().equals("dir"))
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_START_BACKUP_DB", ldf.getFullPath());
            event.fireLogInfoEvent(msg);
            returnCode = backupManager.copyFileAbsolute(ldf.getFullPath(), archivedDbFilePath);
        } 
        else 
        {        
            // A non-empty result means the file lives under a linked folder; it must be read from
            // its real location with an absolute copy.
            String mappedPath = pathMapping.mapPath(ldf.getFullPath());         
            if (!mappedPath.equals(""))
            {            
                filePath = mappedPath;           
                msg = obcRes.getMessage("BS_LOTUS_DOMINO_START_BACKUP_DB", filePath);
                event.fireLogInfoEvent(msg);
                returnCode = backupManager.copyFileAbsolute(filePath, archivedDbFilePath);              
            }
            else 
            {
                msg = obcRes.getMessage("BS_LOTUS_DOMINO_START_BACKUP_DB", ldf.getFullPath());
                event.fireLogInfoEvent(msg);
                // The plain case lets the manager resolve the relative path against the data
                // directory, passing the source's last-modified time along.
                returnCode = backupManager.copyFile(ldf.getRelativeFilePath(), archivedDbFilePath,
                                                        lastModified);
            }   
        }
        
        if ("AFC_LOTUS_SUCCESS".equals(returnCode))
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_COPY_FILE_SUCCESS", filePath, getRootPath());
            event.fireLogInfoEvent(msg);
            FileStatusEvent fileStatusEvent = new FileStatusEvent();
            fileStatusEvent.message = msg;
            fileStatusEvent.detail = "";
            fileStatusEvent.status = -1;
            event.fireLogBackupEvent(fileStatusEvent);
            event.fireLogLocalInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);
        }
        // Currently, we are not handling any other case.
        else
        {
            // translateMessage turns the manager's return code into readable text for the error.
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_COPY_FILE_UNKNOWN_ERROR",
                                                     filePath, getRootPath(), translateMessage(returnCode));
            throw new LotusExpt(msg);
        }
    }
    
    /**
     * Spools Domino transaction logs into this timestamp's archive folder; this runs on every
     * backup type. On a full backup, the archives the helper lists for the current timestamp are
     * first moved to timestamp - 1, so this run's log archive starts empty.
     */
    protected void backupTransactionLogs(boolean doFullBackup)
        throws LotusExpt
    {
        if (doFullBackup)
        {
            String rootTranslogFolder = toRootPath(getPath());
            File rootTranslogFolderFile = new File(rootTranslogFolder);
            Iterator transactionLogsIterator = archiveHelper.listArchives(rootTranslogFolderFile, timestamp).iterator();
            ArchiveEntry dirInfo;
            while(transactionLogsIterator.hasNext())
            {
                dirInfo = (ArchiveEntry) transactionLogsIterator.next();
                try
                {
                    // An IOException from a move stops the method before any spooling and surfaces
                    // as LotusExpt.
                    archiveHelper.moveArchive(dirInfo.getDir(), timestamp - 1);
                }
                catch (IOException e)
                {
                    throw new LotusExpt(e.getMessage(), e);
                }
            }
        }
        
        // Cancellation is checked only after the archive moves, so a cancel never leaves a full
        // backup's move half done.
        if (cancelled)
            return;

        // If the folder does not exist, then we create it.
        File translogFile = new File(transactionLogDirWithSeparator);
        // Creates the transaction log folder when it is missing, before the manager spools into
        // paths derived from it.
        if (!FileUtil.exists(translogFile))
        {
            try
            {
                if (Platform.useLotusMkdirs)
                    backupManager.mkdirs(translogFile.getAbsolutePath());
                else
                    FileUtil.mkdirs(translogFile, true);
            }
            catch (LotusExpt e)
            {
                String msg = 
                    obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", 
                                                       translogFile.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(msg, e);
            }
        }
        
        // We let Domino back up the translog files.
        String archivedLogFolder = archiveHelper.getArchiveFolder(timestamp);
        String msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_LOG_START");
        event.fireLogInfoEvent(msg);
        FileStatusEvent fileStatusEvent = new FileStatusEvent();
        fileStatusEvent.message = msg;
        fileStatusEvent.detail = "";
        fileStatusEvent.status = -1;
        event.fireLogBackupEvent(fileStatusEvent);
        event.fireLogLocalInfoEvent(msg);
        event.fireLogServerInfoEvent(msg);
        // The manager receives the log folder with its trailing separator and the archive folder
        // for this timestamp.
        String returnCode = backupManager.spoolArchiveLogs(transactionLogDirWithSeparator,
                                                               archivedLogFolder);
        if ("AFC_LOTUS_SUCCESS".equals(returnCode))
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_LOG_SUCCESS", transactionLogDirWithSeparator);
            event.fireLogInfoEvent(msg);
            fileStatusEvent.message = msg;
            fileStatusEvent.detail = "";
            fileStatusEvent.status = -1;
            event.fireLogBackupEvent(fileStatusEvent);
            event.fireLogLocalInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);
        }
        else if ("AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE".equals(returnCode))
        {
            // This return code is reported as the server not being in archived transaction log
            // mode, and it fails the backup.
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_NOT_IN_ARCHIVED_LOG_MODE");
            throw new LotusExpt(msg);
        }
        else 
        {
            msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_LOG_FAILURE", translateMessage(returnCode));
            throw new LotusExpt(msg);
        }
    }
    
    /**
     * Copies the INI file directly with FileUtil rather than through the manager. An IOException
     * propagates to archiveTranslogs, which wraps it as LotusException.
     */
    protected void backupIniFile()
        throws LotusExpt, IOException
    {
        if (cancelled)
            return;
        if ("".equals(iniFile))
            return;
        
        String localPath = toRootPath(iniFile);
        String msg = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_INI_START", localPath);
        event.fireLogInfoEvent(msg);
        FileStatusEvent fileStatusEvent = new FileStatusEvent();
        fileStatusEvent.message = msg;
        fileStatusEvent.detail = "";
        fileStatusEvent.status = -1;
        event.fireLogBackupEvent(fileStatusEvent);
        event.fireLogLocalInfoEvent(msg);
        File localFile = new File(localPath);
        File newParentFile = localFile.getParentFile();
        if (!FileUtil.exists(newParentFile))
        {
            try
            {
                if (Platform.useLotusMkdirs)
                    backupManager.mkdirs(newParentFile.getAbsolutePath());
                else
                    FileUtil.mkdirs(newParentFile, true);
            }
            catch (LotusExpt e)
            {
                String msg2 = 
                    obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", 
                                                       newParentFile.getAbsolutePath(), e.getMessage());
                throw new LotusExpt(msg2, e);
            }
        }

        // The archive path follows the same timestamp scheme as the data files.
        String archivedFile = archiveHelper.getArchivePath(localPath, timestamp);
        FileUtil.copy(iniFile, archivedFile);
        event.fireLogInfoEvent(obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_INI_END"));
        fileStatusEvent.message = obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_INI_END");
        fileStatusEvent.detail = "";
        fileStatusEvent.status = -1;
        event.fireLogBackupEvent(fileStatusEvent);
        event.fireLogLocalInfoEvent(obcRes.getMessage("BS_LOTUS_DOMINO_BACKUP_INI_END"));
    }
        
    /**
     * Classifies a file by its extension only.
     */
    public static boolean isDominoFile(LotusFile ldf)
    {
        String fileExtension = ldf.getFileExtension();
        return isDominoExtension(fileExtension);
    }
    
    public static boolean isDominoExtension(String fileExtension)
    {
        // The argument is lower-cased first, so "Mail.NSF" matches "nsf".
        return extensionList.contains(fileExtension.toLowerCase());
    }
    
    /**
     * Resolves path against dataDir and compares it to the transaction log directory as File
     * paths. A null path is never treated as that directory.
     */
    protected boolean isTransactionLogDir(String path)
    {
        if (path == null)
            return false;
        File pathFile = new File(dataDir, path);
        if (pathFile.equals(new File(transactionLogDir)))
            return true;
        else
            return false;
    }
    
    /**
     * Returns the transaction log directory as reported by the manager on each call.
     */
    public String getPath()
    {
        return backupManager.getTransactionLogDir();
    }
    
    /**
     * Returns the value just stored, so callers can chain the result.
     */
    static boolean setCancelled(boolean benCancelled)
    {
        cancelled = benCancelled;
        
        return cancelled;
    }
}
