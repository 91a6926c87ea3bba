/*
 * Decides, file by file, how each entry found on the source should change a backup set's stored
 * file tree, and puts the result on a RequestGenerator queue. processFile and addOrCompare look a
 * file up by listing its parent in the RemoteBdb tree. A file that is not found is queued as new.
 * A found file goes through compareWithForce, which weighs modification time, size, object type
 * and permission strings, then queues an update, a permission or name change, or nothing. The
 * stopped flag is set by the listener registered in the constructor and makes processing return
 * early, while hasChanges records any change to a file other than the system state file. Once the
 * source is listed, finishListing (release) marks the source done and detaches the listener, and
 * commit flushes the queue.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.ani.util.MacUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.AniUtilBase;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.KeyCodes;
import com.ixdaria.obc.OnShallUploadWatcher;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.SystemStateBackup2;
import com.ixdaria.obc.ValidatedIterator;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class BackupSetChangeFile
{

    /**
     * Chooses the Windows token comparison in isEqualPermission when two permission strings
     * differ; it is taken from the platform flag once, when the class loads.
     */
    private static final boolean debugMode = Platform.IS_WIN_FILE_PERMISSION_OS;
    private static final Object[] mediaExtensions = new Object[] { "aac", "aif", "aifc", "aiff", "avi", "asf", "asx", "au", "cda", "emf", "divx", "gif", "ivf", "jfif", "jpeg", "jpg", "m4v", "mid", "midi", // 
                                                                   "mov", "mp3", "mpg", "m1v", "mp2", "mp2v", "mpa", "mpe", "mpeg", "mpv2", "qt", "rmi", "png", "ra", "ram", "rjs", "rm", "rmm", "rsml", // 
                                                                   "rv", "smi", "smil", "snd", "ssm", "wav", "wax", "wm", "wma", "wmd", "wmf", "wmp", "wms", "wmv", "wmx", "wmz", "wvx" };

    /**
     * Receives the warning and log events, and is the source the interruption listener attaches
     * to.
     */
    protected BackupSetEvent backupSetEvent;

    protected BackupSet backupSet;

    /**
     * Set by compareWithForce and addOrCompare when a queued change concerns a file other than the
     * system state file; nothing in this class resets it to false.
     */
    protected boolean hasChanges = false;

    /**
     * Queue that receives every decision: new, updated, moved, permission, link and header
     * requests, plus flush and reset calls.
     */
    protected RequestGenerator changeTree;

    /**
     * When true, a permission difference always counts as a change, and the value is passed to the
     * Mac info comparison; the compareWithForce parameter of the same name only bypasses the
     * unchanged test.
     */
    protected boolean forceUpdate = false;

    protected SleepTimer stopWatch = new SleepTimer();

    private File rootDir;

    /**
     * Stored tree of earlier backups; when it is null, every file is queued as new and isComplete
     * reports true.
     */
    protected RemoteBdb fileTree;

    /**
     * Registered in the constructor and removed in release; while attached, any interruption event
     * sets stopped.
     */
    protected com.ixdaria.afc.event.BackupSetListener listener = new BackupSetChangeFileListener(this);

    protected boolean deltaEnabled = false;

    protected boolean encryptEnabled = false;

    /**
     * A file must be larger than this for the delta-with-encryption full re-queue in
     * compareWithForce.
     */
    private long minFileSize = 0L;

    protected AppConfig appConfig;

    /**
     * Checked at the start of processFile and addOrCompare; once it is true, later files are
     * ignored without being queued.
     */
    protected boolean stopped = false;

    private static boolean fullPermissionCheck = (!Platform.IS_MAC && !Platform.IS_WINDOWS);

    /**
     * Used by compareInfo to compare decoded Mac info blocks; it is null when no AppConfig is
     * given.
     */
    protected MacUtil infoUtil = null;

    protected static ObcRes res = AppConfig.getObcRes();

    public BackupSetChangeFile(AppConfig appConfig, BackupSet backupSet, RemoteBdb fileTree, BackupSetEvent backupSetEvent, boolean forceUpdate, RequestGenerator changeTree)
    {
        this.backupSet = backupSet;
        this.appConfig = appConfig;
        infoUtil = appConfig != null ? appConfig.getFolderIterator() : null;

        this.backupSetEvent = backupSetEvent;
        this.rootDir = new File(backupSet.getRootDir());

        // Falls back to the home directory when the set reports that its configured root directory
        // does not exist.
        if (!backupSet.isDirExist(rootDir))
        {
            rootDir = new File(backupSet.getHomeDir());
        }

        this.forceUpdate = forceUpdate;
        this.changeTree = changeTree;
        this.fileTree = fileTree;
        // Encryption is read from the whole backup set list and delta from this set; both must be
        // on for the full re-queue in compareWithForce.
        this.encryptEnabled = appConfig.getBackupSetList().isEncryptEnabled();
        this.deltaEnabled = backupSet.isDeltaEnabled();

        this.minFileSize = backupSet.getMinFileSize();

        // From here until release, interruption events from this event source set stopped.
        backupSetEvent.addListener(listener);

    }

    public boolean isComplete()
    {
        //If no fileTree is specified, then the file tree is trusted.

        if (fileTree != null)
        {
            // With a tree present, completeness is whatever the tree reports as its validity.
            return fileTree.isBdbValid();
        }
        return true;
    }

    /**
     * A path is special when it starts with any root path from DriveUtil, so paths below a listed
     * root match as well as the root itself.
     */
    public boolean isSpecialPath(String backupFilePath)
    {
        boolean isSpecial = false;
        String[] specialPath = DriveUtil.getRootPaths();
        for (int i = 0; i < specialPath.length; i++)
        {
            if (backupFilePath.startsWith(specialPath[i]))
            {
                isSpecial = true;
                break;
            }
        }

        return isSpecial;
    }

    protected boolean isNetworkPath(BackupFile backupFile)
    {
        return PathUtil.isNetworkPath(backupFile.getFullPath());
    }

    //Returns true if the drive is empty and should be skipped.
    public boolean isSkippedDrive(BackupFile backupFile)
    {
        // Only Windows FILE sets can skip a drive; every other set type and platform returns
        // false.
        boolean rc = false;
        if (Platform.IS_WINDOWS == false)
        {
            return rc;
        }

        String driveName = backupFile.getFullPath();
        File driveF = new File(driveName);

        if (backupSet.getType().equals("FILE"))
        {
            boolean isEmptyDrive = false;
            //Check for all drives that is not readable.
            String[] driveContent = driveF.list();
            // Unreadable drives, drives whose list returns null and drives with zero entries all
            // count as empty.
            if (!driveF.canRead() || driveContent == null || driveContent.length == 0)
            {
                isEmptyDrive = true;
            }

            // An empty network drive is skipped with a warning, whatever its drive type.
            if (isNetworkPath(backupFile))
            {
                if (isEmptyDrive)
                {
                    //Its empty so don't add.
                    String errorMsg = res.getMessage("BS_SKIPPING_EMPTY_NETWORK_DRIVE", backupFile.getFullPath());
                    backupSetEvent.fireLogWarnEvent(errorMsg);
                    rc = true;
                }
            }
            else
            {
                //Removable devices.
                if (isEmptyDrive)
                {
                    // An empty local drive is skipped only when its type string parses to a
                    // removable code and its path is not under one of DriveUtil's root paths.
                    if (isRemovableType(backupFile.getExtType()))
                    {
                        if (!isSpecialPath(backupFile.getFullPath()))
                        {
                            //skipping empty drive. 
                            String errorMsg = res.getMessage("BS_SKIPPING_EMPTY_REMOVABLE_DRIVE", backupFile.getFullPath());
                            backupSetEvent.fireLogWarnEvent(errorMsg);
                            return true;
                        }
                    }
                }

                // A drive that does not exist is not skipped; both this case and falling through
                // give false.
                if (!driveF.exists())
                {
                    return false;
                }
            }
        }
        return rc;
    }

    public boolean isRootPath(String path)
    {
        // On Windows a root must be an exact, case-sensitive match with one of DriveUtil's root
        // paths; elsewhere only "/" is a root.
        if (Platform.IS_WINDOWS)
        {
            String[] rootPath = DriveUtil.getRootPaths();
            for (int i = 0; i < rootPath.length; i++)
            {
                if (path.equals(rootPath[i]))
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return "/".equals(path);
        }

    }

    /**
     * Returns true when two permission strings are to be treated as the same, with relaxations
     * that depend on the set type and the platform.
     */
    public boolean isEqualPermission(BackupFile backupFileLeft, BackupFile backupFileRight)
    {
        // Mail messages in a MAPI set, whose extension type contains IPM.Note, never count as
        // permission changes.
        if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()) && backupFileLeft.getExtType().indexOf("IPM.Note") != -1)
        {
            return true;
        }

        String filePermission1 = backupFileLeft.getFilePermission();
        String filePermission2 = backupFileRight.getFilePermission();

        // VMware and MAPI sets compare the raw permission strings with no tolerance, and root
        // paths are not exempt for them.
        if ("VMware Virtualization".equals(backupSet.getType()) || "Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
        {
            return filePermission1.equals(filePermission2);
        }

        //compare permission
        if (isRootPath(backupFileLeft.getFullPath()))
        {
            //if is a Root Path, then return as true
            return true;
        }
        else if (filePermission1.equals(filePermission2))
        {
            return true;
        }
        else
        {
            // Reached only when the strings differ; on Windows permission systems they are split
            // into tokens, so some differences can still count as equal.
            if (debugMode)
            {
                //Log or print the difference permission for isEqualPermission checking
                if (BackupLogger.debug)
                {
                    BackupLogger.logDebug("BackupSetChangeFile", "isEqualPermission", "IS_WIN_FILE_PERMISSION_OS : local=" + filePermission1 + " " + "and remote =" + filePermission2);
                }
                String permissionToken1 = "";
                String permissionToken2 = "";
                String permissionToken3 = "";
                String permissionToken4 = "";

                String permissionToken5 = "";
                String permissionToken6 = "";
                String permissionToken7 = "";
                String permissionToken8 = "";

                // Each token is the text between one marker and the next, so a string is expected
                // to carry OS=, ATTR= and SD= in that order, with EFS= before OS= when present. If
                // OS, ATTR or SD is missing, every token of that side stays empty.
                int EFSStartPosition = filePermission1.indexOf("EFS=");
                int OSStartPosition = filePermission1.indexOf("OS=");
                int ATTRStartPosition = filePermission1.indexOf("ATTR=");
                int SDStartPosition = filePermission1.indexOf("SD=");

                if ((OSStartPosition != -1) && ATTRStartPosition != -1 && SDStartPosition != -1)
                {
                    if (EFSStartPosition != -1)
                    {
                        permissionToken1 = filePermission1.substring(EFSStartPosition + "EFS=".length(), OSStartPosition);
                    }

                    permissionToken2 = filePermission1.substring(OSStartPosition + "OS=".length(), ATTRStartPosition);
                    permissionToken3 = filePermission1.substring(ATTRStartPosition + "ATTR=".length(), SDStartPosition);
                    permissionToken4 = filePermission1.substring(SDStartPosition + "SD=".length());
                }

                EFSStartPosition = filePermission2.indexOf("EFS=");
                OSStartPosition = filePermission2.indexOf("OS=");
                ATTRStartPosition = filePermission2.indexOf("ATTR=");
                SDStartPosition = filePermission2.indexOf("SD=");

                if ((OSStartPosition != -1) && ATTRStartPosition != -1 && SDStartPosition != -1)
                {
                    if (EFSStartPosition != -1)
                    {
                        permissionToken5 = filePermission2.substring(EFSStartPosition + "EFS=".length(), OSStartPosition);
                    }

                    permissionToken6 = filePermission2.substring(OSStartPosition + "OS=".length(), ATTRStartPosition);
                    permissionToken7 = filePermission2.substring(ATTRStartPosition + "ATTR=".length(), SDStartPosition);
                    permissionToken8 = filePermission2.substring(SDStartPosition + "SD=".length());
                }

                // The EFS, OS and ATTR tokens must match exactly; two strings that both lack the
                // markers leave all tokens empty and pass this test.
                if (permissionToken5.equals(permissionToken1) && permissionToken6.equals(permissionToken2) && permissionToken7.equals(permissionToken3))
                {
                    try
                    {
                        // Only the UTF-8 byte lengths of the SD tokens are compared, not their
                        // content. For example, 10 and 12 bytes differ by 2, the length of AI, so
                        // the files count as equal, while equal lengths give false.
                        int lengthOfToken4 = permissionToken4.getBytes("UTF-8").length;
                        int lengthOfToken8 = permissionToken8.getBytes("UTF-8").length;
                        int lenCompare = ("AI").getBytes("UTF-8").length;

                        //the SD values match when they differ only by the length of "AI"
                        return Math.abs(lengthOfToken4 - lengthOfToken8) == lenCompare;
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        // UTF-8 support is required of every Java runtime, so this branch is not
                        // expected to run.
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            if (MacUtil.IS_SUPPORTED)
            {
                //Log or print the difference permission for isEqualPermission checking
                if (BackupLogger.debug)
                {
                    BackupLogger.logDebug("BackupSetChangeFile", "isEqualPermission", "MacUtil.IS_SUPPORTED : local=" + filePermission1 + " and remote =" + filePermission2);
                }

                String permissionToken2 = "";
                String permissionToken3 = "";
                String permissionToken4 = "";
                String permissionToken6 = "";
                String permissionToken7 = "";
                String permissionToken8 = "";

                // Mac strings are split on OS=, VERSION=, INFO= and FORK=, in that order; the INFO
                // token is the text between INFO= and FORK=.
                int osStartPosition = filePermission1.indexOf("OS=");
                int versionStartPosition = filePermission1.indexOf("VERSION=");
                int infoStartPosition = filePermission1.indexOf("INFO=");
                int forkStartPosition = filePermission1.indexOf("FORK=");

                if (osStartPosition != -1 && versionStartPosition != -1 && infoStartPosition != -1 && forkStartPosition != -1)
                {
                    permissionToken2 = filePermission1.substring(osStartPosition + "OS=".length(), versionStartPosition);
                    permissionToken3 = filePermission1.substring(versionStartPosition + "VERSION=".length(), infoStartPosition);
                    permissionToken4 = filePermission1.substring(infoStartPosition + "INFO=".length(), forkStartPosition);
                }

                osStartPosition = filePermission2.indexOf("OS=");
                versionStartPosition = filePermission2.indexOf("VERSION=");
                infoStartPosition = filePermission2.indexOf("INFO=");
                forkStartPosition = filePermission2.indexOf("FORK=");

                if (osStartPosition != -1 && versionStartPosition != -1 && infoStartPosition != -1 && forkStartPosition != -1)
                {
                    permissionToken6 = filePermission2.substring(osStartPosition + "OS=".length(), versionStartPosition);
                    permissionToken7 = filePermission2.substring(versionStartPosition + "VERSION=".length(), infoStartPosition);
                    permissionToken8 = filePermission2.substring(infoStartPosition + "INFO=".length(), forkStartPosition);
                }

                // Only the OS tokens must match here; the INFO tokens then decide through
                // compareInfo, without attribute comparison.
                if (permissionToken2.equals(permissionToken6) )
                {
                    return compareInfo(permissionToken4, permissionToken8, false);
                }
            }
            // On other platforms, and for Mac strings whose OS tokens differ, any textual
            // difference counts as a permission change.
            return false;
        }
    }

    //Will use this routine to compare the info for equality
    //The info is based from the macUtil.
    public boolean compareInfo(String info1, String info2, boolean useAttr)
    {
        String encodeStr1 = info1;
        String encodeStr2 = info2;

        try
        {
            // Both strings are decoded with AniUtilBase.decode; any exception while decoding or
            // comparing, including one from a null infoUtil, makes the result false.
            byte[] decode1Data = AniUtilBase.decode(encodeStr1);
            byte[] decode2Data = AniUtilBase.decode(encodeStr2);

            // Blocks of different decoded length are unequal without consulting infoUtil.
            if (decode1Data.length != decode2Data.length)
            {
                return false;
            }

            // The instance forceUpdate flag is passed along with useAttr.
            return infoUtil.isInfoEqual(decode1Data, decode2Data, useAttr, this.forceUpdate);
        }
        catch (Exception e)
        {
        }
        return false;

    }

    public static boolean isEqualSize(BackupFile backupFileLeft, BackupFile backupFileRight)
    {
        long fileSize1 = backupFileLeft.getActualOrgFileSizeLong();
        long fileSize2 = backupFileRight.getActualOrgFileSizeLong();

        if (BackupLogger.debug)
        {
            BackupLogger.logDebug("BackupSetChangeFile", "[Checking File Size]", "local Size " + fileSize1 + " Remote size " + fileSize2);
        }

        // A stored size of zero matches any local size: local 500 against remote 0 gives true,
        // while local 0 against remote 500 gives false.
        if (fileSize2 == 0L)
        {
            return true;
        }
        else
        {
            return fileSize1 == fileSize2;

        }
    }

    protected boolean isEnabled()
    {
        // Gate for addToDelete; it is true here and in the local subclass, so deletion depends
        // only on exclusion and CDP.
        return true;
    }

    public void compareWith(BackupFile3 newBackupFile, BackupFile oldBackupFile)
    {
        compareWithForce(newBackupFile, oldBackupFile, false);
    }

    /**
     * Compares a newly listed file with its stored entry and queues the requests described below;
     * the forceUpdate parameter only skips the unchanged branch.
     */
    public void compareWithForce(BackupFile3 newBackupFile, BackupFile oldBackupFile, boolean forceUpdate)
    {
        String xName = newBackupFile.getFullPath();

        // Edits below are made on this BackupFile3 built from the stored entry, and that object is
        // what gets queued.
        BackupFile3 updBackupFile3 = new BackupFile3(oldBackupFile);
        // The same object typed as BackupFile, passed to isEqualPermission as the stored side of
        // the MAPI check.
        BackupFile oldBackupFile3 = (BackupFile) updBackupFile3;
        // MAPI folders are checked first. A changed extension type requeues the folder as new, and
        // a public folder whose permission differs gets its copy updated and queued through
        // queueDeletedDirectory; both cases return at once.
        if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()) && newBackupFile.isDir())
        {
            if (newBackupFile.getExtType().equals(oldBackupFile.getExtType()) == false)
            {
                //Not match. Update
                changeTree.queueNewFile(newBackupFile);
                return;
            }

            if (MAPIExMessageBackupManager.isPublicFolder(xName, newBackupFile.isDir()))
            { // Exchange Public Folder

                if (isEqualPermission(newBackupFile, oldBackupFile3) == false)
                { // Folder Permission mismatch
                    updBackupFile3.setFilePermission(newBackupFile.getFilePermission());
                    changeTree.queueDeletedDirectory(updBackupFile3);
                    return;
                }
            }
        }

        // The unchanged branch runs only when the stored checksum is not -2, time, size and object
        // type match, and the caller did not force it; otherwise the file is handled as modified
        // in the else branch.
        if (oldBackupFile.getCheckSum() != -2 && isUnchanged(newBackupFile, updBackupFile3) && !forceUpdate)
        {
            // Because && binds tighter than ||, a permission difference counts in a FILE set on a
            // Mac, or whenever the instance forceUpdate is true; elsewhere differing permissions
            // alone queue nothing.
            boolean isPermissionChange = isEqualPermission(newBackupFile, updBackupFile3) == false ? //
            ("FILE".equals(backupSet.getType()) && Platform.IS_MAC == true || this.forceUpdate == true)
            : false;

            //Check for filename.
            boolean isDisplayNameChange = updBackupFile3.getDisplayName().equals(newBackupFile.getDisplayName()) == false;
            if (isPermissionChange)
            {
                if (BackupLogger.debug)
                {
                    BackupLogger.logMessage("BackupSetChangeFile", "Add to Update Permission tree: " + "'New=" + newBackupFile.getFilePermission() + ", Old=" + updBackupFile3.getFilePermission() + "'");
                }
            }
            // The handling depends on which AppConfig token is accepted. With the first,
            // permission and name changes are merged into one queueMovedFile request. With the
            // second, a permission change goes through queueDeletedDirectory and takes precedence
            // over a name change. Otherwise only permission changes are queued.
            if (appConfig.checkToken("6.23.2.1"))
            {
                //queue both file permission.
                if (isPermissionChange)
                {
                    updBackupFile3.setFilePermission(newBackupFile.getFilePermission());
                }

                //Check for filename.
                if (isDisplayNameChange)
                {
                    updBackupFile3.setDisplayName(newBackupFile.getDisplayName());
                }

                if (isPermissionChange || isDisplayNameChange)
                {
                    changeTree.queueMovedFile(updBackupFile3);
                }
            }
            else if (appConfig.checkToken("6.12.1.0"))
            {
                if (isPermissionChange == true)
                {
                    updBackupFile3.setFilePermission(newBackupFile.getFilePermission());
                    changeTree.queueDeletedDirectory(updBackupFile3);
                }
                else
                {
                    //Only update filename.
                    if (isDisplayNameChange == true)
                    {
                        updBackupFile3.setDisplayName(newBackupFile.getDisplayName());
                        changeTree.queueMovedFile(updBackupFile3);
                    }
                }

            }
            else
            {
                if (isPermissionChange)
                {
                    //Set permission of updBackupFile3
                    updBackupFile3.setFilePermission(newBackupFile.getFilePermission());
                    changeTree.queueDeletedDirectory(updBackupFile3);
                }
            }

            //Check only if its a actual change or not
            String systemStateName = PathUtil.getName(xName);
            // Changes to the system state file are queued but do not raise hasChanges.
            if ((isPermissionChange || isDisplayNameChange) && !systemStateName.equals(SystemStateBackup2.defaultFileName))
            {
                hasChanges = true;
            }

            //Re-queue a full backup file as new when delta and encryption are enabled.
            if (updBackupFile3.isFile() && !BackupFile3.isSpecialFileType(newBackupFile.getFileSystemObjectType()))
            {
                // An unchanged regular file larger than minFileSize, in a set with delta and
                // encryption on, is also marked for full backup and queued as new. This happens
                // when its entry is a full backup or links to one, and its delta count is -1.
                if (deltaEnabled && encryptEnabled && newBackupFile.getFileSize() > minFileSize && newBackupFile.getFileSize() > 0)
                {
                    if (updBackupFile3.isFullBackupFile() || updBackupFile3.isLink2Full())
                    {
                        if (updBackupFile3.getNumOfDeltaMade() == -1)
                        {
                            newBackupFile.markForFullBackup();
                            changeTree.queueNewFile(newBackupFile);
                        }
                    }
                }
            }

        }
        else
        {
            // For a modified regular file, type, jobs, delta block size and count, full backup
            // size and crypto are carried over from the stored entry. The file is then placed in
            // the Current job and queued as an update.
            if (newBackupFile.isFile() && !isDirectFile(newBackupFile))
            {
                newBackupFile.setType(updBackupFile3.getType());
                newBackupFile.setBackupJob(updBackupFile3.getBackupJob());
                newBackupFile.setDeltaBlockSize(updBackupFile3.getDeltaBlockSize());
                newBackupFile.setNumOfDeltaMade(updBackupFile3.getNumOfDeltaMade());
                newBackupFile.setFullBackupJob(updBackupFile3.getFullBackupJob());
                newBackupFile.setFullBackupFileSize(updBackupFile3.getFullBackupFileSize());
                newBackupFile.setCrypto(updBackupFile3.getCrypto());
                newBackupFile.setInBackupJob("Current");
                // copyFrom runs after the carry-over, so the queued object holds the new file's
                // data together with the kept fields.
                updBackupFile3.copyFrom(newBackupFile);
                changeTree.queueUpdatedFile(updBackupFile3);

                //Check only if its a actual change or not
                String systemStateName = PathUtil.getName(xName);
                if (!systemStateName.equals(SystemStateBackup2.defaultFileName))
                {
                    hasChanges = true;
                }
            }
            else
            {
                // Directories, and entries whose object type KeyCodes treats as special, never get
                // an update request. Only their permission is refreshed and queued through
                // queueDeletedDirectory, and hasChanges is left alone.
                updBackupFile3.setFilePermission(newBackupFile.getFilePermission());
                changeTree.queueDeletedDirectory(updBackupFile3);
            }
        }
    }

    protected BackupFile findBackupFile(BackupFile3 bf) throws BfsAccessException
    {
        String xName = bf.getFullPath();
        // Lists the stored entries of the parent directory and scans them linearly, returning the
        // first whose full path equals the new file's path exactly; entries with a null path are
        // skipped, and the result is null when nothing matches.
        String parentDir = PathUtil.getParent(xName);

        ValidatedIterator it = fileTree.getFileTask(parentDir);

        while (it.hasNext())
        {
            BackupFile oldBackupFile = (BackupFile) it.next();

            String oName = oldBackupFile.getFullPath();
            if (oName != null && oName.equals(xName))
            {
                return oldBackupFile;
            }
        }
        return null;

    }

    /**
     * Queues a header update for a file that has been backed up.
     */
    public void addFinished(BackupFile3 bf)
    {
        if (OnShallUploadWatcher.debugEnabled)
        {
            BackupLogger.logInfo("BackupSetChangeFile", "addToFinish", "FINISH " + (bf.isFile() ? "File" : "Directory") + ": " + bf.getFullPath());
        }
        changeTree.queueHeaderUpdate(bf);
    }

    public void addNew(BackupFile3 bf)
    {
        if (OnShallUploadWatcher.debugEnabled)
        {
            BackupLogger.logInfo("BackupSetChangeFile", "addToNew", "NEW " + (bf.isFile() ? "File" : "Directory") + ": " + bf.getFullPath());
        }
        changeTree.queueNewFile(bf);
    }

    public boolean addToDelete(BackupFile3 bf)
    {
        // A stored entry is removed only when deletion is enabled, the file is not excluded and
        // CDP does not keep it; the request is sent with queueLink, and true reports that it was
        // queued.
        if (isEnabled() && !isExcluded((BackupFile) bf) && !shouldKeepByCdp((BackupFile) bf))
        {
            if (OnShallUploadWatcher.debugEnabled)
            {
                BackupLogger.logInfo("BackupSetChangeFile", "addToDelete", "DELETE " + (bf.isFile() ? "File" : "Directory") + ": " + bf.getFullPath());
            }
            changeTree.queueLink(bf);
            return true;
        }

        if (OnShallUploadWatcher.debugEnabled)
        {
            BackupLogger.logInfo("BackupSetChangeFile", "addToDelete", "Skip DELETE: " + bf.getFullPath());
        }
        return false;
    }

    public void flush()
    {
        changeTree.queueFlush();
    }

    protected boolean isUnchanged(BackupFile3 newBackupFile, BackupFile3 oldBackupFile)
    {
        // Two directories always count as unchanged, so directories only reach the permission and
        // name checks in compareWithForce.
        if (newBackupFile.isDir() && oldBackupFile.isDir())
        {
            return true; // we always upload directory
        }

        // In Exchange VSS sets, every file that does not end with .log counts as changed on every
        // run.
        if (isExchangeLogSkipped((BackupFile) newBackupFile))
        {
            return false;
        }

        long a = oldBackupFile.getLongLastModified();
        long b = newBackupFile.getLongLastModified();
        boolean isSameTime = (a == b);
        String xName = newBackupFile.getFullPath();
        if (BackupLogger.debug)
        {
            BackupLogger.logDebug("BackupSetChangeFile", "[Checking update]", "local LastModifed " + b + " Remote LastModifed " + a);
        }
        if (isSameTime == false)
        {
            // Network paths, which start with two backslashes, accept a time gap within one second
            // of exactly one hour. For example, stored 0 and local 3600500 give a gap of 3600500;
            // 3600000 minus that is -500, whose absolute value 500 is under 1000, so the times
            // count as equal.
            if (xName.startsWith("\\\\"))
            {
                // network paths may differ by exactly one hour
                long timeDiff = Math.abs(a - b);
                long hrInMills = 3600000 - timeDiff;
                long absDiff = Math.abs(hrInMills);
                if (absDiff < 1000)
                {
                    isSameTime = true;
                }

            }
        }

        // A stored object type of -1 matches any new type.
        boolean isSameFileSystemObjectType = (oldBackupFile.getFileSystemObjectType() == -1 || newBackupFile.getFileSystemObjectType() == oldBackupFile.getFileSystemObjectType());

        // All three must hold; the size test uses isEqualSize, so a stored size of zero passes.
        return isSameTime && isEqualSize(newBackupFile, oldBackupFile) && isSameFileSystemObjectType;
    }

    /**
     * Returns true for any file not ending with ".log" in a VSS based Exchange Server backup set.
     * @param bf
     * @return
     */
    protected boolean isExchangeLogSkipped(BackupFile bf)
    {
        boolean isSkipped = false;
        isSkipped = ("Microsoft Exchange Server".equals(backupSet.getType()) && MSExchangeBackupManager.isExchangeVSSType(backupSet.getExchangeType()));

        if (isSkipped)
        {
            String fullPath = bf.getFullPath();

            // The suffix test is case-sensitive.
            return !fullPath.endsWith(".log");

        }

        return false;

    }

    public void prepare()
    {
    }

    /**
     * Looks the BackupFile3 object up in the BDB and queues it as new or compares it.
     * @param bf
     */
    public synchronized void processFile(BackupFile3 bf)
    {
        // processFile and addOrCompare are both synchronized on this instance, so files are
        // compared one at a time even when several threads feed them.
        try
        {
            if (stopped)
            {
                return;
            }

            addOrCompare(bf);
        }
        catch (BfsAccessException e)
        {
            // A failed tree lookup is logged as a warning, and the file is queued as new rather
            // than dropped.
            backupSetEvent.fireLogWarnEvent(bf.getFullPath() + ": " + e.getMessage());
            changeTree.queueNewFile(bf);
        }
        catch (Exception e)
        {
            // Any other exception is only printed, and the file gets no request.
            e.printStackTrace();
        }
    }

    protected synchronized void addOrCompare(BackupFile3 bf) throws BfsAccessException
    {

        if (this.stopped)
        {
            return;
        }

        BackupFile oldFile = null;

        // Without a stored tree every file is new, and hasChanges is not raised on this path.
        if (fileTree == null)
        {
            changeTree.queueNewFile(bf);
        }
        else
        {
            oldFile = findBackupFile(bf);
            if (oldFile != null)
            {
                compareWith(bf, oldFile);
            }
            else
            {
                //not added before. Add new.
                changeTree.queueNewFile(bf);
                // These flags are set on the same object after it has been handed to queueNewFile.
                bf.setCompressed(true);//Set the file is compressed
                bf.setInBackupJob("Current");
                if (BackupLogger.debug)
                {
                    BackupLogger.logMessage("BackupSetChangeFile", "Add To New Tree: " + "File:" + bf.getName());
                }
                //Check only if its a actual change or not
                if (!bf.getName().equals(SystemStateBackup2.defaultFileName))
                {
                    // The system state file alone never marks the set as changed.
                    hasChanges = true;
                }
            }
        }
    }

    private static boolean isDirectFile(BackupFile3 bf)
    {
        // True for object types that KeyCodes reports as special keys; such files skip the update
        // path in compareWithForce.
        return KeyCodes.isSpecialKey(bf.getFileSystemObjectType());
    }

    public void finishUpdates()
    {
        // Queues a header refresh without marking the source done, unlike release.
        changeTree.queueRefreshHeaders();
    }

    public void finishAll()
    {
        changeTree.queueReset();
    }

    public ValidatedIterator listFiles(String path) throws BfsAccessException
    {
        // Returns null, not an empty iterator, when there is no stored tree.
        if (this.fileTree != null)
        {
            return this.fileTree.getFileTask(path);
        }
        return null;
    }

    public void release()
    {
        // The source is marked done before the header refresh is queued. The listener is removed
        // afterwards, so later interruption events no longer set stopped.
        this.changeTree.markSourceDone();
        this.changeTree.queueRefreshHeaders();

        //Also cleanup events.
        backupSetEvent.removeListener(listener);

    }

    /** Every file of the source has been fed: the change tree may finish (see release). */
    public void finishListing()
    {
        release();
    }

    /** After the transfer: the queued changes are written out (see flush). */
    public void commit()
    {
        flush();
    }

    public String toString()
    {
        return "BackupSetChangeFile";
    }

    private boolean isRemovableType(String type)
    {
        if (Platform.IS_WINDOWS)
        {
            // Only Windows type strings that parse to the integer 2 or 6 count; empty, non-numeric
            // and other values, and every non-Windows platform, give false.
            if ("".equals(type))
            {
                return false;
            }

            int intVal;

            try
            {
                intVal = Integer.parseInt(type);
            }
            catch (Exception e)
            {
                return false;
            }

            switch (intVal)
            {
                case 6:
                case 2:
                    return true;

                default:
                    return false;

            }
        }
        return false;
    }

    protected boolean isExcluded(BackupFile bf)
    {
        // Never excludes a file, so addToDelete depends only on isEnabled and shouldKeepByCdp.
        return false;
    }

    private boolean shouldKeepByCdp(BackupFile bf)
    {
        //check if is in file backupSet by CDP and is now excluded.
        if ("FILE".equals(backupSet.getType()))
        {
            if (!BackupSetCatalog.isCdpEnabled(backupSet))
            {
                return false;
            }

            if (!bf.getCdp())
            {
                return false;
            }

            if (backupSet.isSelected(bf.getFullPath()))
            {
                //Selected by folder cdp. Do not delete even if it doesn't exist on client

                if (backupSet.getListStatus(bf.getFullPath(), backupSet.getFileFilters(), Platform.isWindows) == 1)
                {
                    //Also its excluded in the new filter. Delete this excluded file from server.
                    String msg = res.getMessage("BS_DELETE_SELECTED_BY_SRC_FILTER_CDP_FILE", bf.getFullPath());
                    backupSetEvent.fireLogInfoEvent(msg);
                }
                else
                {
                    //Not excluded.
                    String msg = res.getMessage("BS_KEEP_SELECTED_BY_SRC_FILTER_CDP_FILE", bf.getFullPath());
                    backupSetEvent.fireLogHideInfoEvent(msg);
                    return true;
                }
            }
            else
            {
                String msg = res.getMessage("BS_DELETE_NOT_SELECTED_BY_CDP_FILE", bf.getFullPath());
                backupSetEvent.fireLogInfoEvent(msg);
            }
        }
        return false;
    }

}
