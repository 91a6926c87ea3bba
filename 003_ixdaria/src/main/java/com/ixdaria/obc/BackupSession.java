/*
 * Keeps the lookup table of a backup set's files in two BlockDb stores under home/files/<name>.
 * Rows of the job "Current" go to index and rows of every other job go to reverseIndex, each keyed
 * by BackupFileKey(job, file). The constructor creates the folder and opens both stores. Lookups
 * and listings that find nothing, and deletes that hit a DbFormatException, rebuild a folder's
 * rows from an index.dat file or from the backup file headers on disk, once per folder and job
 * while that pair stays in fileCache. Two sticky flags gate most methods: after markCorrupted or
 * interrupt, later calls throw BfsAccessException or BfsLockException, and checked failures in
 * methods that declare none escape unchecked through rethrow.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.CorruptedIndexEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.MessageException;
import com.ixdaria.afc.event.SimpleMessage;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.ani.fsutil.FolderIterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.CRC32;

public abstract class BackupSession implements BackupConstants, ByteSerializable
{
    private static final String debugProperty = System.getProperty("com.ixdaria.afc.bfs.BackupSetIndex.debug");

    /**
     * On when the shared DEBUG switch or this class's own property is "true", ignoring case.
     */
    private static final boolean debugEnabled = DEBUG || "true".equalsIgnoreCase(debugProperty);

    private static final String infoProperty = System.getProperty("com.ixdaria.afc.bfs.BackupSetIndex.info");

    /**
     * Info logging is on whenever debug logging is. Debug runs therefore also log deleteIndex,
     * closeIndex, the row writes, listings and refreshes.
     */
    private static final boolean infoEnabled = debugEnabled || "true".equalsIgnoreCase(infoProperty);

    public static final boolean tuningEnabled = "true"
        .equalsIgnoreCase(System.getProperty("internal.com.ixdaria.afc.bfs.BackupSetIndex.tuning"));

    /**
     * The storage to go through. Null means the local file system, and each file operation below
     * chooses between the two on this field.
     */
    protected BackupFileLister fileSystem;

    /** The order of the versions of a backup file (checksum and delta lists). */
    protected static final java.util.Comparator comparator = BackupFile.defaultComparer;

    protected GeneralEvent eventSender;

    protected CorruptedIndexEvent eventHandler;

    /**
     * Holds the rows of the job "Current"; reverseIndex holds the rows of every other job. Both
     * stay null until initIndex opens them.
     */
    private BlockDb index;

    private BlockDb reverseIndex;

    private File homeDir;

    /**
     * Holds home/files/<lastBackupTime>. getBackupJobName reads the home folder's name back from
     * it two levels up.
     */
    private File indexDir;

    /**
     * Sticky: markCorrupted sets it, and nothing in this class clears it. After that the guarded
     * methods throw BfsAccessException.
     */
    private boolean indexCorrupted = false;

    /**
     * Set once by interrupt, together with interruptMessage, which the BfsLockException of each
     * later guarded call carries.
     */
    private boolean interrupted = false;

    private String interruptMessage = null;

    /**
     * Records which client folder and job pairs refreshIndex has already tried. The key is the
     * folder followed by the job name, and the value is empty. closeIndex clears it.
     */
    private LruMap fileCache = new BoundedLruMap(16);

    protected BackupSession(
        String homePath,
        String lastBackupTime,
        BackupFileLister fileSystem,
        String logFileName,
        GeneralEvent eventSender,
        CorruptedIndexEvent eventHandler)
        throws BfsAccessException, DbIoException
    {
        // Example: homePath "/h" and lastBackupTime "x" give indexDir "/h/files/x". A missing
        // folder is made through the storage when one is given. File.mkdirs makes it when there is
        // no storage or when the storage throws IOException.
        indexDir = resolveClientDir(homePath, lastBackupTime);
        if (!indexDir.exists())
        {
            if (fileSystem != null)
            {
                try
                {
                    // create the directory through the file system, fall back to plain mkdirs
                    fileSystem.mkdirs(indexDir.getPath());

                }
                catch (IOException _IOEe)
                {
                    indexDir.mkdirs();
                }
            }
            else
            {
                indexDir.mkdirs();
            }
        }
        // These fields are set before initIndex because opening the stores uses fileSystem, and
        // the events it fires use eventSender and getBackupJobName.
        homeDir = new File(homePath);
        this.fileSystem = fileSystem;
        this.eventSender = eventSender;
        this.eventHandler = eventHandler;

        initIndex(logFileName);
    }

    /**
     * Gets a file inside the given directory under the files directory.
     * 
     * @param homeDir home directory
     * @param user name of the directory under the files directory
     * @param commonDir name of the file inside that directory
     * @return the resolved file
     */
    public static File resolveIndexFile(String homeDir, String user, String commonDir)
    {
        // Example: ("/h", "u", "c") gives "/h/files/u/c".
        File clientDir = resolveClientDir(homeDir, user);
        return new File(clientDir, commonDir);
    }

    /**
     * Method to get a directory under the files directory
     * 
     * @param homeDir - location of the home directory
     * @param user - name of the directory under the files directory
     * @return the resolved directory
     */
    public static File resolveClientDir(String homeDir, String user)
    {
        File filesDir = resolveFilesDir(homeDir);
        return new File(filesDir, user);
    }

    /**
     * Method to get the files directory
     * 
     * @param sHomeDir - location home directory
     * @return the files directory
     */
    public static File resolveFilesDir(String sHomeDir)
    {
        return new File(sHomeDir, "files");
    }

    /**
     * Finds the job name in a hashed data folder path by walking back over File.separator. A last
     * folder named "root" gives the name just above it: ".../JOB/root" gives "JOB". A
     * four-character last name starting "0x" gives the name four levels above it:
     * ".../JOB/a/b/c/0x1f" gives "JOB". Any other last name gives "". Too few separators throw
     * BfsException, and its message tells which search failed.
     */
    public static String parseBackupJob(String bfsBdbDir)
        throws BfsException
    {
        File bfsBdbDirFile = new File(bfsBdbDir);
        String backupJob = "";
        String errMsg = "[BackupSetIndex.getBackupJob] Unable to get backup job for path='" + bfsBdbDir + "'";

        // && binds tighter than ||, so the length check applies only to the "0x" test.
        if (bfsBdbDirFile.getName().equals("root") ||
            bfsBdbDirFile.getName().startsWith("0x") && bfsBdbDirFile.getName().length() == 4)
        {
            //This is a hack which checks for the 0x?? in the hashed directory structure.
            int iLastSep = bfsBdbDir.lastIndexOf(File.separator);
            if (iLastSep == -1)
            {
                errMsg += " because iLastSep == -1";
                throw new BfsException(errMsg);
            }
            String sDir = bfsBdbDir.substring(iLastSep + 1);

            // Searching back from just before the previous separator finds the one before it. Each
            // later step repeats this one level further up.
            int i2LastSep = bfsBdbDir.lastIndexOf(File.separator, iLastSep - 1);
            if (i2LastSep == -1)
            {
                errMsg += " because i2LastSep== -1";
                throw new BfsException(errMsg);
            }

            if ("root".equals(sDir))
            {
                backupJob = bfsBdbDir.substring(i2LastSep + 1, iLastSep);
            }
            else
            {
                int i3LastSep = bfsBdbDir.lastIndexOf(File.separator, i2LastSep - 1);
                if (i3LastSep == -1)
                {
                    errMsg += " because i3LastSep == -1";
                    throw new BfsException(errMsg);
                }

                int i4LastSep = bfsBdbDir.lastIndexOf(File.separator, i3LastSep - 1);
                if (i4LastSep == -1)
                {
                    errMsg += " because i4LastSep == -1";
                    throw new BfsException(errMsg);
                }

                int i5LastSep = bfsBdbDir.lastIndexOf(File.separator, i4LastSep - 1);
                if (i5LastSep == -1)
                {
                    errMsg += " because i5LastSep == -1";
                    throw new BfsException(errMsg);
                }

                backupJob = bfsBdbDir.substring(i5LastSep + 1, i4LastSep);
            }
        }
        return backupJob;
    }

    /**
     * Generate CRC code
     * 
     * @param clientPath String From a path
     * @return long CRC
     */
    protected static final long computeCrc(String clientPath)
    {
        // Null or empty gives -1. That value lies outside the CRC32 range of 0 to 4294967295, so
        // it cannot equal a real checksum.
        if (clientPath == null || "".equals(clientPath))
        {
            return -1;
        }
        try
        {
            CRC32 c = new CRC32();
            // Returns the CRC32 of the UTF-8 bytes. loadPre5530Index names the data file of a
            // non-file row with this value written in decimal.
            c.update(clientPath.getBytes("UTF8"));
            return c.getValue();
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException("[BackupSetIndex.getCRC] Unexpected UnsupportedEncodingException", e);
        }
    }

    public boolean isEmpty()
        throws BfsAccessException, BfsLockException
    {
        return checkEmpty(true);
    }

    /**
     * With checkFiles, the answer is false if index is not read-only or if any row of "Current"
     * exists under the root. Otherwise it is true only when both stores report read-only.
     */
    public boolean checkEmpty(boolean checkFiles)
        throws BfsAccessException, BfsLockException
    {
        String errMsg;

        // These are the two guards that open most methods. An interrupt throws BfsLockException
        // with its recorded message. A corrupted index throws BfsAccessException, calling
        // markCorrupted again so the message names this object and its folder.
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.isFilesEmpty]");
            throw new BfsAccessException(errMsg);
        }

        if (checkFiles)
        {
            if (!index.isReadOnly())
            {
                return false;
            }

            // A null start path covers every path of "Current". Because listFiles refreshes on an
            // empty result, this call can load rows through refreshIndex.
            if (listFiles("Current", null, new PathMatchFilter()).hasNext())
            {
                return false;
            }
        }
        return (index.isReadOnly() && reverseIndex.isReadOnly());
    }

    public void updateLockFiles()
        throws BfsAccessException, BfsLockException
    {
        String errMsg;

        if (debugEnabled)
        {
            errMsg = "[BackupSetIndex.updateBdbLockFiles][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.updateBdbLockFiles]");
            throw new BfsAccessException(errMsg);
        }

        // After the guards, this only calls close on both stores.
        index.close();
        reverseIndex.close();
    }

    public void commit()
        throws BfsAccessException, BfsLockException
    {
        String errMsg;

        if (debugEnabled)
        {
            errMsg = "[BackupSetIndex.commit][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.commit]");
            throw new BfsAccessException(errMsg);
        }
        try
        {
            // begin runs on index first and then, from finally, on reverseIndex, so the second
            // store is tried even when the first fails. Either failure marks the index corrupted.
            // If both fail, the exception thrown from finally replaces the first one.
            index.begin();
        }
        catch (DbException e)
        {
            errMsg = markCorrupted("[BackupSetIndex.commit] Unable to commit " + index.getName());
            throw new BfsAccessException(errMsg, e);
        }
        finally
        {
            try
            {
                reverseIndex.begin();
            }
            catch (DbException e)
            {
                errMsg = markCorrupted("[BackupSetIndex.commit] Unable to commit " + reverseIndex.getName());
                throw new BfsAccessException(errMsg, e);
            }
        }
    }

    public void freezeCurrentIndex()
        throws IOException
    {
        String errMsg;
        if (debugEnabled)
        {
            errMsg = "[BackupSetIndex.freezeCurrentIndex][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.freezeCurrentIndex]");
            throw new BfsAccessException(errMsg);
        }
        try
        {
            // Calls rollback and then backup on index only. Only a rollback failure is turned into
            // a corrupted mark.
            index.rollback();
        }
        catch (DbException e)
        {
            errMsg = markCorrupted("[BackupSetIndex.commit] Unable to commit " + index.getName());
            throw new BfsAccessException(errMsg, e);
        }
        index.backup();
    }

    public void unfreezeCurrentIndex()
        throws BfsAccessException, BfsLockException
    {
        String errMsg;
        if (debugEnabled)
        {
            errMsg = "[BackupSetIndex.unfreezeCurrentIndex][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.unfreezeCurrentIndex]");
            throw new BfsAccessException(errMsg);
        }
        // Calls sync on index only; reverseIndex is left as it is.
        index.sync();
    }

    public InputStream openStream(String bdbName, boolean sync)
        throws IOException
    {
        return new ManagedInputStream(this, bdbName, sync);
    }

    public InputStream getFreezedInputStream(String bdbName, boolean sync)
        throws BfsAccessException, BfsLockException
    {
        String errMsg;
        if (debugEnabled)
        {
            errMsg = "[BackupSetIndex.getFreezedInputStream][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.getFreezedInputStream]");
            throw new BfsAccessException(errMsg);
        }
        // Only "index" and "r-index" are accepted. Any other name throws an unchecked
        // RuntimeException, not a BfsException.
        if ("index".equals(bdbName))
        {
            return index.openStream(sync);
        }
        else if ("r-index".equals(bdbName))
        {
            return reverseIndex.openStream(sync);
        }
        else
        {
            throw new RuntimeException(
                "[BackupFileSystem.getFreezedInputStream]" + " sBdbName must be either index or r-index");
        }
    }

    public void deleteIndex()
        throws BfsAccessException, BfsLockException
    {
        String errMsg;

        if (infoEnabled)
        {
            errMsg = "[BackupSetIndex.deleteIndex][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }

        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }

        // Runs without the corrupted check, since initIndex calls it right after markCorrupted. A
        // store that never opened (null) has its .bdb file deleted by name, and an open one gets
        // commit. Any failure marks the index corrupted and throws BfsAccessException.
        try
        {
            if (index != null)
            {
                index.commit();
            }
            else
            {
                new File(indexDir, "index.bdb").delete();
            }
            if (reverseIndex != null)
            {
                reverseIndex.commit();
            }
            else
            {
                new File(indexDir, "r-index.bdb").delete();
            }
        }
        catch (Throwable t)
        {
            errMsg = markCorrupted("[BackupSetIndex.delete]");
            throw new BfsAccessException(errMsg, t);
        }
    }

    public void closeIndex()
        throws BfsLockException
    {
        String errMsg;
        if (infoEnabled)
        {
            errMsg = "[BackupSetIndex.closeIndex][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        // Each store is compacted in its own try, so a failure on the first does not skip the
        // second. Failures are sent as system error events and are not thrown.
        try
        {
            index.compact();
        }
        catch (Throwable t)
        {
            Exception e = new BfsException("[BackupSetIndex.closeIndex] Unable to close " + index.getName(), t);
            eventSender.fireSystemErrorEvent(new MessageException(e, getBackupJobName()));

        }
        try
        {
            reverseIndex.compact();
        }
        catch (Throwable t)
        {
            Exception e = new BfsException("[BackupSetIndex.closeIndex] Unable to close " + reverseIndex.getName(), t);
            eventSender.fireSystemErrorEvent(new MessageException(e, getBackupJobName()));
        }
        // Clearing the cache lets later refreshIndex calls load folders they had already tried.
        fileCache.clear();
    }

    public BackupFileLister getFileSystem()
    {
        return fileSystem;
    }

    public String getBackupJobName()
    {
        // indexDir is home/files/<name>, so two parents up is the home folder: home "/h/set1"
        // gives "set1".
        return indexDir.getParentFile().getParentFile().getName();
    }

    public File getIndexDir()
    {
        return indexDir;
    }

    public File getHomeDir()
    {
        return homeDir;
    }

    public GeneralEvent getEventSender()
    {
        return eventSender;
    }

    public boolean isIndexCorrupted()
    {
        return this.indexCorrupted;
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    /**
     * Sets the sticky flag and builds the message that the caller's exception carries: the prefix,
     * "@", this object's hash in hex, and the index folder.
     */
    public String markCorrupted(String s)
    {
        if (debugEnabled)
        {
            String debugMsg = "[BackupSetIndex.setIndexCorrupted][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(debugMsg);
        }
        indexCorrupted = true;
        return (s + "@" + Integer.toHexString(hashCode()) + " Index corrupted '" + indexDir.getPath() + "'");
    }

    /**
     * A second call throws with the first caller's message. The first call records the thread name
     * and method, and after it the guarded calls throw BfsLockException.
     */
    public void interrupt(Thread thread, String method)
        throws BfsLockException
    {
        if (debugEnabled)
        {
            String errMsg = "[BackupSetIndex.setIndexCorrupted][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        interrupted = true;
        interruptMessage =
            ("BackupSetIndex has been interrupted by Thread=" + thread.getName() + " Method=" + method);
    }

    public boolean isActive()
    {
        if (debugEnabled)
        {
            String s = "[BackupSetIndex.isActive][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(s);
        }
        // True when either store reports that it is open.
        return (index.isOpen() || reverseIndex.isOpen());
    }

    public void setLastActivity()
    {
        if (debugEnabled)
        {
            String s = "[BackupSetIndex.setLastActivity][" + indexDir.getPath() + "]";
            eventSender.fireDebugEvent(s);
        }
        // Calls open on both stores.
        index.open();
        reverseIndex.open();
    }

    public BackupFileIterator listFiles(
        String backupJob,
        String startPath,
        PathMatchFilter filter)
    {
        // Lists folder and file rows in the range that getPathMin and getPathMax build around
        // startPath plus a separator. It refreshes once on an empty result and leaves out the max
        // key.
        return listFilesDefault(backupJob, startPath, true, filter, true,
            true);
    }

    public BackupFileIterator listFilesDefault(
        String backupJob,
        String startPath,
        boolean startPathHasFS,
        PathMatchFilter filter,
        boolean bListDirs,
        boolean bListFiles)
    {
        // Checked failures, including the corrupted-index one, leave through rethrow even though
        // the method declares none.
        try
        {
            String errMsg;
            if (indexCorrupted)
            {
                errMsg = markCorrupted("[BackupSetIndex.listFiles]");
                throw new BfsAccessException(errMsg);
            }
            return listFilesWithFlags(backupJob, startPath, startPathHasFS, filter, bListDirs, bListFiles,
                true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    protected BackupFile getFirstBackupFile(
        String backupJob,
        BackupFile bf)
    {
        try
        {
            String errMsg;

            if (debugEnabled)
            {
                errMsg = MessageFormat.format(
                    "[BackupSetIndex.getFirstBackupFile][{0}] sBackupJob={1} bf=''{2}''",
                    indexDir.getPath(),
                    backupJob,
                    bf.getFullPath());
                eventSender.fireDebugEvent(errMsg);
            }
            if (indexCorrupted)
            {
                errMsg = markCorrupted("[BackupSetIndex.getFirstBackupFile]");
                throw new BfsAccessException(errMsg);
            }
            // Lookup failures are wrapped and mark the index corrupted, and the outer catch passes
            // them on unchecked. Passing true allows one refresh of the parent folder on a miss.
            try
            {
                return findBackupFile(backupJob, bf, true);
            }
            catch (Throwable t)
            {
                throw new BfsAccessException(markCorrupted("[BackupSetIndex.getFirstBackupFile]"), t);
            }
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    protected void deleteBackupFile(
        String backupJob,
        BackupFile bf)
        throws BfsAccessException
    {
        if (infoEnabled)
        {
            String errMsg = MessageFormat.format(
                "[BackupSetIndex.deleteBackupFile][{0}] sBackupJob={1} bf=''{2}'' ",
                indexDir.getPath(),
                backupJob,
                bf.getFullPath());
            eventSender.fireDebugEvent(errMsg);
        }

        if (indexCorrupted)
        {
            String
                errMsg =
                markCorrupted("[BackupSetIndex.deleteBackupFile]") + " sBackupJob=" + backupJob +
                    " bf=" +
                    (bf == null ? "null" : bf.toString());
            throw new BfsAccessException(errMsg);
        }

        try
        {
            // Any failure, including a DbFormatException still left after a refresh, marks the
            // index corrupted. It is wrapped in BfsAccessException with the job and file.
            deleteBackupFileInternal(backupJob, bf, true);
        }
        catch (Throwable t)
        {
            throw new BfsAccessException(markCorrupted("[BackupSetIndex.deleteBackupFile]") + " sBackupJob=" +
                backupJob + " bf=" + (bf == null ? "null" : bf.toString()), t);
        }
    }

    protected void updateBackupFile(
        String backupJob,
        BackupFile newBackupFile)
        throws BfsAccessException, BfsLockException
    {
        if (infoEnabled)
        {
            String errMsg = MessageFormat.format(
                "[BackupSetIndex.updateBackupFile][{0}] sBackupJob={1} bf=''{2}'' ",
                indexDir.getPath(),
                backupJob,
                newBackupFile.getFullPath());
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }

        if (indexCorrupted)
        {
            String
                errMsg =
                markCorrupted("[BackupSetIndex.updateBackupFile]") + " sBackupJob=" + backupJob + " bf=" +
                    (newBackupFile == null ? "null" : newBackupFile.toString());
            throw new BfsAccessException(errMsg);
        }
        try
        {
            // Store choice shared by every row write: "Current" goes to index and any other job to
            // reverseIndex. The key is built as findBackupFile builds it, so a later lookup with
            // the same job and file reaches this row.
            if ("Current".equals(backupJob))
            {
                index.putRow(new BackupFileKey(backupJob, newBackupFile), newBackupFile);
            }
            else
            {
                reverseIndex.putRow(new BackupFileKey(backupJob, newBackupFile), newBackupFile);
            }
        }
        catch (Throwable t)
        {
            throw new BfsAccessException(markCorrupted("[BackupSetIndex.updateBackupFile]") + " sBackupJob=" +
                backupJob + " bf=" + (newBackupFile == null ? "null" : newBackupFile.toString()), t);
        }
    }

    protected void insertBackupFile(
        String backupJob,
        BackupFile insertBackupFile)
        throws BfsAccessException, BfsLockException
    {
        if (infoEnabled)
        {
            String errMsg = MessageFormat.format(
                "[BackupSetIndex.insertBackupFile][{0}] sBackupJob={1} bf=''{2}''",
                indexDir.getPath(),
                backupJob,
                insertBackupFile.getFullPath());
            eventSender.fireDebugEvent(errMsg);
        }

        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }

        if (indexCorrupted)
        {
            String
                errMsg =
                markCorrupted("[BackupSetIndex.insertBackupFile]") + " sBackupJob=" + backupJob + " bf=" +
                    (insertBackupFile == null ? "null" : insertBackupFile.toString());
            throw new BfsAccessException(errMsg);
        }
        try
        {
            // Same store choice and key as updateBackupFile. The two differ only in their log and
            // error text.
            if ("Current".equals(backupJob))
            {
                index.putRow(
                    new BackupFileKey(backupJob, insertBackupFile),
                    insertBackupFile);
            }
            else
            {
                reverseIndex.putRow(
                    new BackupFileKey(backupJob, insertBackupFile),
                    insertBackupFile);
            }
        }
        catch (Throwable t)
        {
            throw new BfsAccessException(
                markCorrupted("[BackupSetIndex.insertBackupFile]") + " sBackupJob=" + backupJob + " bf=" +
                    (insertBackupFile == null ? "null" : insertBackupFile.toString()),
                t);
        }
    }

    protected void onOpened()
    {
    }

    private BackupFile findBackupFile(
        String backupJob,
        BackupFile fileToFind,
        boolean refreshIndex)
        throws BfsAccessException, BfsLockException
    {
        String errMsg;

        if (debugEnabled)
        {
            errMsg =
                MessageFormat.format(
                    "[BackupSetIndex.getFirstBackupFile][{0}]" +
                    " sBackupJob={1} bf=''{2}'' bRefreshIndex={3}",
                    indexDir.getPath(),
                    backupJob,
                    fileToFind.getFullPath(),
                    new Boolean(refreshIndex));
            eventSender.fireDebugEvent(errMsg);
        }
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        try
        {
            BackupFile currFile;

            if ("Current".equals(backupJob))
            {
                currFile =
                    (BackupFile) index.findRow(
                        new BackupFileKey(backupJob, fileToFind));
            }
            else
            {
                currFile =
                    (BackupFile) reverseIndex.findRow(
                        new BackupFileKey(backupJob, fileToFind));
            }
            // On a miss, the file's parent folder is loaded once through refreshIndex and the
            // lookup runs again with refreshing off, so the recursion stops after one round. A
            // refresh that loads nothing returns the null miss, and one that throws IOException
            // also gives null.
            if (refreshIndex && currFile == null)
            {
                String clientPath = PathUtil.getParent(fileToFind.getFullPath());

                try
                {
                    if (refreshIndex(backupJob, clientPath, true))
                    {
                        return findBackupFile(backupJob, fileToFind, false);
                    }
                }
                catch (IOException e)
                {
                    return null;
                }
            }
            if (currFile != null)
            {
                // Found rows are given this session's storage through setLFS.
                currFile.setLFS(fileSystem);
            }
            return currFile;
        }
        catch (Throwable t)
        {
            // Any other failure, including a lock exception from the retry, marks the index
            // corrupted and is wrapped with the job, file and refresh flag.
            throw new BfsAccessException(
                markCorrupted("[BackupSetIndex.getFirstBackupFile]") + " sBackupJob=" + backupJob + " bf=" +
                    (fileToFind == null ? "null" : fileToFind.toString()) + " bRefreshIndex=" + refreshIndex,
                t);
        }
    }

    private void deleteBackupFileInternal(
        String backupJob,
        BackupFile fileToDelete,
        boolean refreshIndex)
        throws BfsAccessException, BfsLockException, DbFormatException
    {
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (this.indexCorrupted)
        {
            String errMsg = markCorrupted("[BackupSetIndex.deleteBackupFile]");
            throw new BfsAccessException(errMsg);
        }

        try
        {
            if ("Current".equals(backupJob))
            {
                index.removeRow(fileToDelete);
            }
            else
            {
                reverseIndex.removeRow(fileToDelete);
            }
        }
        catch (DbFormatException e)
        {
            // Only a DbFormatException triggers one refresh of the parent folder and a single
            // retry with refreshing off. If the refresh loads nothing, or fails and is sent as a
            // system error event, the DbFormatException itself is thrown.
            if (refreshIndex)
            {
                try
                {
                    String clientPath = PathUtil.getParent(fileToDelete.getFullPath());

                    if (refreshIndex(backupJob, clientPath, true))
                    {
                        deleteBackupFileInternal(backupJob, fileToDelete, false);
                        return;
                    }
                }
                catch (IOException ioe)
                {
                    String errMsg =
                        "[BackupSetIndex.deleteBackupFile] Failed to delete backup file, sBackupJob=" +
                            backupJob +
                            " bf=" +
                            (fileToDelete == null ? "null" : fileToDelete.toString()) +
                            " bRefreshIndex=" + refreshIndex;
                    Exception ex = new BfsException(errMsg, ioe);
                    eventSender.fireSystemErrorEvent(new MessageException(ex, getBackupJobName()));
                }
            }
            throw e;
        }
    }

    public BackupFileIterator listFilesWithFlags(
        String backupJob,
        String startPath,
        boolean startPathHasFS,
        PathMatchFilter filter,
        boolean bListDirs,
        boolean bListFiles,
        boolean bRefreshIndex)
    {
        // Same as listFilesFull with the max key excluded.
        return listFilesFull(backupJob, startPath, startPathHasFS, filter,
            bListDirs, bListFiles, bRefreshIndex, true);
    }

    public BackupFileIterator listFilesFull(
        String backupJob,
        String startPath,
        boolean startPathHasFS,
        PathMatchFilter filter,
        boolean bListDirs,
        boolean bListFiles,
        boolean bRefreshIndex,
        boolean bExcludeMax)
    {
        String errMsg;

        if (infoEnabled)
        {
            errMsg =
                MessageFormat.format(
                    "[BackupSetIndex.listFiles][{0}]" +
                    " sBackupJob={1} sFullPath=''{2}'' bDirPath={3} ff=''{4}''" +
                    " bListDirs={5} bListFiles={6} bRefreshIndex={7} bExcludeMax={8}",
                    indexDir.getPath(),
                    backupJob,
                    startPath,
                    new Boolean(startPathHasFS),
                    filter == null ? "null" : filter.toString(),
                    new Boolean(bListDirs),
                    new Boolean(bListFiles),
                    new Boolean(bRefreshIndex),
                    new Boolean(bExcludeMax));
            eventSender.fireDebugEvent(errMsg);
        }

        if (startPath == null)
        {
            startPath = "";
        }
        String searchPath = startPath;
        char fileSep = '\\';
        // With startPathHasFS the path is treated as a folder and gets PathUtil's separator if it
        // lacks one. For example, "dir" with separator '\' becomes "dir\".
        if (searchPath.length() > 0)
        {
            fileSep = PathUtil.getSeparatorChar(searchPath);
            if ((searchPath.length() == 0 ||
                searchPath.charAt(searchPath.length() - 1) != fileSep) &&
                startPathHasFS)
            {
                searchPath = searchPath + fileSep;
            }
        }
        if (debugEnabled)
        {
            errMsg = MessageFormat.format(
                "[BackupSetIndex.listFiles][{0}] sSearchPath=''{1}''",
                indexDir.getPath(),
                searchPath);
            eventSender.fireDebugEvent(errMsg);
        }

        final int SIZE = 4;
        ArrayList iters = new ArrayList(SIZE);

        if (bListDirs)
        {
            BackupFile min =
                BackupFile.getPathMin(searchPath + (startPathHasFS ? "\0" : ""), "T");
            BackupFile max =
                BackupFile.getPathMax(searchPath + (startPathHasFS ? "\uFFFF" : ""), "T");

            iters.add(listBackupFiles(backupJob, new BackupFileKey(backupJob,
                min), new BackupFileKey(backupJob, max), bExcludeMax, filter));
        }
        if (bListFiles)
        {
            BackupFile min =
                BackupFile.getPathMin(
                    searchPath + (startPathHasFS ? "\0" : ""),
                    "F");
            BackupFile max =
                BackupFile.getPathMax(
                    searchPath + (startPathHasFS ? "\uFFFF" : ""),
                    "F");

            iters.add(listBackupFiles(backupJob, new BackupFileKey(backupJob,
                min), new BackupFileKey(backupJob, max), bExcludeMax, filter));
        }
        // A start path that holds none of the chosen separator is searched a second time with '/'
        // as the separator. So "data" is looked up both as "data" plus the first separator and as
        // "data/", giving up to four iterators.
        if (startPathHasFS &&
            startPath.length() > 0 &&
            startPath.indexOf(fileSep) < 0)
        {
            // search again with '/' as the separator
            String secondPath = startPath;

            if (secondPath.indexOf(fileSep) < 0)
            {
                fileSep = '/';
            }
            if (secondPath.length() > 0 && secondPath.charAt(secondPath.length() - 1) != fileSep)
            {
                secondPath = secondPath + fileSep;
            }
            if (debugEnabled)
            {
                errMsg =
                    MessageFormat.format(
                        "[BackupSetIndex.listFiles][{0}] sSecondSearchPath=''{1}''",
                        indexDir.getPath(),
                        secondPath);
                eventSender.fireDebugEvent(errMsg);
            }
            if (bListDirs)
            {
                BackupFile min =
                    BackupFile.getPathMin(
                        secondPath + (startPathHasFS ? "\0" : ""),
                        "T");
                BackupFile max =
                    BackupFile.getPathMax(
                        secondPath + (startPathHasFS ? "\uFFFF" : ""),
                        "T");

                iters.add(listBackupFiles(backupJob, new BackupFileKey(backupJob,
                    min), new BackupFileKey(backupJob, max), bExcludeMax, filter));
            }
            if (bListFiles)
            {
                BackupFile min =
                    BackupFile.getPathMin(
                        secondPath + (startPathHasFS ? "\0" : ""),
                        "F");
                BackupFile max =
                    BackupFile.getPathMax(
                        secondPath + (startPathHasFS ? "\uFFFF" : ""),
                        "F");

                iters.add(listBackupFiles(backupJob, new BackupFileKey(backupJob,
                    min), new BackupFileKey(backupJob, max), bExcludeMax, filter));
            }
        }

        BackupFileIterator it = new CompositeFileIterator(iters);

        // An empty result triggers one refreshIndex of startPath without the list-again check. If
        // the refresh returns true, the listing reruns with refreshing off so it cannot loop.
        if (bRefreshIndex)
        {
            if (!it.hasNext())
            {
                try
                {
                    if (refreshIndex(backupJob, startPath, false))
                    {
                        return listFilesFull(backupJob, startPath,
                            startPathHasFS, filter, bListDirs, bListFiles,
                            false, bExcludeMax);
                    }
                }
                catch (IOException e)
                {
                    // a failed refresh leaves the empty result as it is
                }
            }
        }
        return it;
    }

    private BackupFileIterator listBackupFiles(
        String backupJob,
        BackupFileKey bfkMin,
        BackupFileKey bfkMax,
        boolean bExcludeMax,
        PathMatchFilter filter)
    {
        try
        {
            String errMsg;
            if (interrupted)
            {
                throw new BfsLockException(interruptMessage);
            }
            if (indexCorrupted)
            {
                errMsg = markCorrupted("[BackupSetIndex.listBackupFiles]");
                throw new BfsAccessException(errMsg);
            }
            // The range comes from index for "Current" and from reverseIndex otherwise. The
            // iterator gets this session and the filter. Range errors mark the index corrupted and
            // leave unchecked through rethrow.
            try
            {
                Iterator iter;

                if ("Current".equals(backupJob))
                {
                    iter =
                        index.rangeIterator(bfkMin, bfkMax, bExcludeMax);
                }
                else
                {
                    iter =
                    reverseIndex.rangeIterator(
                        bfkMin,
                        bfkMax,
                        bExcludeMax);
                }
                return new BackupFileIterator(iter, this, filter);
            }
            catch (Throwable t)
            {
                throw new BfsAccessException(
                    markCorrupted("[BackupSetIndex.listBackupFiles]") + " sBackupJob=" + backupJob +
                        " bfkMin=" +
                        (bfkMin == null ? "null" : bfkMin.toString()) +
                        " bfkMax=" +
                        (bfkMax == null ? "null" : bfkMax.toString()) +
                        " bExcludeMax=" + bExcludeMax + " ff=" + (filter == null ? "null" : filter.toString()),
                    t);
            }
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public boolean isIndexEmpty()
        throws BfsAccessException, BfsLockException
    {
        String errMsg;
        if (interrupted)
        {
            throw new BfsLockException(interruptMessage);
        }
        if (indexCorrupted)
        {
            errMsg = markCorrupted("[BackupSetIndex.isFilesEmpty]");
            throw new BfsAccessException(errMsg);
        }
        // Reports only index's read-only state; reverseIndex is not asked.
        return index.isReadOnly();
    }

    protected static BackupFileIterator listAllBackupFiles(
        BlockDB index,
        String backupJob,
        String startPath,
        PathMatchFilter filter)
        throws BfsAccessException
    {
        if (startPath == null)
        {
            startPath = "";
        }
        String searchPath = startPath;
        char fileSep = '\\';

        if (searchPath.length() > 0)
        {
            fileSep = PathUtil.getSeparatorChar(searchPath);
            if (searchPath.length() == 0 || searchPath.charAt(searchPath.length() - 1) != fileSep)
            {
                searchPath = searchPath + fileSep;
            }
        }

        BackupFile min =
            BackupFile.getPathMin(searchPath + "\0", "T");
        BackupFile max =
            BackupFile.getPathMax(searchPath + "\uFFFF", "T");

        BackupFileIterator primIt =
            listBdbFiles(index, new BackupFileKey(backupJob, min), new BackupFileKey(backupJob,
                max), true, filter);

        min =
            BackupFile.getPathMin(searchPath + "\0", "F");
        max =
            BackupFile.getPathMax(searchPath + "\uFFFF", "F");

        BackupFileIterator secIt =
            listBdbFiles(index, new BackupFileKey(backupJob, min), new BackupFileKey(backupJob,
                max), true, filter);

        final int SIZE = 2;
        ArrayList iters = new ArrayList(SIZE);

        iters.add(primIt);
        iters.add(secIt);

        CompositeFileIterator it = new CompositeFileIterator(iters);

        // Same second search with '/' as the separator as in listFilesFull, for start paths that
        // hold none of the first separator.
        if (startPath.length() > 0 && startPath.indexOf(fileSep) < 0)
        {
            // search again with '/' as the separator
            String secondPath = startPath;

            if (secondPath.indexOf(fileSep) < 0)
            {
                fileSep = '/';
            }
            if (secondPath.length() > 0 && secondPath.charAt(secondPath.length() - 1) != fileSep)
            {
                secondPath = secondPath + fileSep;
            }

            min =
                BackupFile.getPathMin(secondPath + "\0", "T");

            max =
                BackupFile.getPathMax(secondPath + "\uFFFF", "T");

            primIt =
                listBdbFiles(index, new BackupFileKey(backupJob, min), new BackupFileKey(backupJob,
                    max), true, filter);

            min =
                BackupFile.getPathMin(secondPath + "\0", "F");

            max =
                BackupFile.getPathMax(secondPath + "\uFFFF", "F");

            secIt =
                listBdbFiles(index, new BackupFileKey(backupJob, min), new BackupFileKey(backupJob,
                    max), true, filter);

            iters.add(primIt);
            iters.add(secIt);
        }
        return it;
    }

    protected static BackupFileIterator listBdbFiles(
        BlockDB db,
        BackupFileKey bfkMin,
        BackupFileKey bfkMax,
        boolean bExcludeMax,
        PathMatchFilter filter)
        throws BfsAccessException
    {
        try
        {
            Iterator iter = db.rangeIterator(bfkMin, bfkMax, bExcludeMax);
            return new BackupFileIterator(iter, null, filter);
        }
        catch (Throwable t)
        {
            // Failures are wrapped in BfsAccessException naming the store and the bounds. There is
            // no corrupted mark, since no session exists here.
            String errMsg =
                "[BackupSetIndex.listBackupFiles] Index corrupted" +
                    ".  bdb=" +
                    (db == null ? "null" : db.getName()) +
                    " bfkMin=" +
                    (bfkMin == null ? "null" : bfkMin.toString()) +
                    " bfkMax=" +
                    (bfkMax == null ? "null" : bfkMax.toString()) +
                    " bExcludeMax=" + bExcludeMax +
                    " ff=" + (filter == null ? "null" : filter.toString());
            throw new BfsAccessException(errMsg, t);
        }
    }

    private void initIndex(String logFileName)
        throws BfsAccessException, DbIoException
    {
        String errMsg;
        if (infoEnabled)
        {
            errMsg =
                MessageFormat.format(
                    "[BackupSetIndex.init][{0}] sAccessMode={1}",
                    indexDir.getPath(),
                    logFileName);
            eventSender.fireSystemInfoEvent(new SimpleMessage(errMsg, getBackupJobName()));
        }

        // The map files are deleted each time the index opens.
        new File(indexDir, "map.bdb").delete();
        new File(indexDir, "map.bdb.tmp").delete();

        // BuildInfo.VERSION is compared with "6" as a string, character by character. Only below
        // that are the .tmp copies of the two stores removed.
        if (BuildInfo.VERSION.compareTo("6") < 0)
        {
            // remove temporary index files
            new File(indexDir, "index.bdb.tmp").delete();
            new File(indexDir, "r-index.bdb.tmp").delete();
        }

        try
        {
            // index opens first. If it throws, reverseIndex stays null, and both the cleanup below
            // and deleteIndex allow for that.
            index = openBdb("index", false, logFileName);
            reverseIndex = openBdb("r-index", false, logFileName);
        }
        catch (DbIoException e)
        {
            // A DbIoException compacts whichever store did open, ignoring runtime failures of that
            // step, and is then rethrown as it is.
            try
            {
                if (index != null)
                {
                    index.compact();
                }
            }
            catch (RuntimeException e2)
            {
            }
            try
            {
                if (reverseIndex != null)
                {
                    reverseIndex.compact();
                }
            }
            catch (RuntimeException e3)
            {
            }
            throw e;
        }
        catch (Throwable t)
        {
            // Any other failure marks the index corrupted and runs deleteIndex. If that also
            // fails, its exception becomes the cause in place of the first one.
            errMsg = markCorrupted("[BackupSetIndex.init]");
            try
            {
                deleteIndex();
            }
            catch (Throwable t2)
            {
                throw new BfsAccessException(errMsg, t2);
            }
            throw new BfsAccessException(errMsg, t);
        }
    }

    private BlockDB openBdb(
        String sBdbName,
        boolean noSync,
        String sAccessMode)
    {
        try
        {
            boolean sync = true;
            try
            {
                // The two stores share every setting except the name and the value 16 or 8 near
                // the end of the list. initIndex passes false for noSync in both calls, and sync
                // is always true.
                if ("index".equals(sBdbName))
                {
                    return new BlockDB(
                        fileSystem,
                        indexDir,
                        "index",
                        BackupFileKey.class,
                        BackupFile.class,
                        noSync,
                        sync,
                        sAccessMode,
                        128,
                        64,
                        (short) 64,
                        19,
                        (byte) 9,
                        16,
                        1);
                }
                else if ("r-index".equals(sBdbName))
                {
                    return new BlockDB(
                        fileSystem,
                        indexDir,
                        "r-index",
                        BackupFileKey.class,
                        BackupFile.class,
                        noSync,
                        sync,
                        sAccessMode,
                        128,
                        64,
                        (short) 64,
                        19,
                        (byte) 9,
                        8,
                        1);
                }
                else
                {
                    /*
                     * never reachable
                     */
                    throw new BfsException("[BackupSetIndex.getBfsBbd] Unknown sBdbName=" + sBdbName);
                }
            }
            catch (DbIoException e)
            {
                // A DbIoException is wrapped in another DbIoException so that initIndex's own
                // DbIoException branch still receives it.
                throw new DbIoException("[BackupSetIndex.getBfsBbd] Unable to open index file", e);
            }
            catch (Throwable t)
            {
                // Other failures print whether the folder exists, and its absolute and canonical
                // paths, to standard output before marking the index corrupted.
                System.out.println("********************************* Failed to open bdb." +
                    " fBSetHome exists = " +
                    this.indexDir.exists());
                try
                {
                    System.out.println("******************************** fBSetHome.getAbsolutePath() " +
                        this.indexDir.getAbsolutePath() +
                        " fBSetHome.getCanonicalPath " +
                        this.indexDir.getCanonicalPath());
                }
                catch (Exception e)
                {
                }
                String errMsg = markCorrupted("[BackupSetIndex.getBfsBbd] Unable to open index file");
                throw new BfsAccessException(errMsg, t);
            }
        }
        catch (Throwable t)
        {
            // rethrow lets the checked exceptions out even though openBdb declares none.
            throw rethrow(t);
        }
    }

    private boolean refreshIndex(
        String backupJob,
        String ClientPath,
        boolean bListAgain)
        throws BfsException
    {
        String errMsg;

        if (infoEnabled)
        {
            errMsg =
                MessageFormat
                    .format(
                        "[BackupSetIndex.refreshIndex][{0}] sBJob={1} sClientDir={2} bListAgain={3}",
                        indexDir.getPath(),
                        backupJob,
                        ClientPath,
                        new Boolean(bListAgain));
            eventSender.fireDebugEvent(errMsg);
        }

        // Only "Current", or four digits followed by five groups of a dash and two digits, is
        // accepted. Anything else throws BfsException before the cache is touched.
        if (!"Current".equals(backupJob) && !backupJob.matches("\\d{4}(-\\d{2}){5}"))
        {
            throw new BfsException("[BackupSetIndex.refreshIndex]" + " Invalid Backup Job \"" + backupJob + "\"");
        }
        String sClientDir = (ClientPath == null) ? "" : ClientPath;
        String sCacheKey = sClientDir + backupJob;

        // The pair is cached before any loading, so a folder whose load finds nothing or fails is
        // not tried again while the key stays in fileCache. A repeat call returns false at once.
        if (fileCache.get(sCacheKey) != null)
        {
            return false;
        }
        fileCache.put(sCacheKey, "");

        // The data folder comes from BackupFileSystem.getHashedDir for this index folder, job and
        // client path. An index.dat, if any, sits in it.
        File dataDir = BackupFileSystem.getHashedDir(indexDir, backupJob, ClientPath);
        File indexFile = new File(dataDir, "index.dat");

        // An index.dat in the folder takes precedence. If reading it fails for any reason, the
        // headers of the files beside it are read instead.
        if (indexFile.exists())
        {
            try
            {
                return loadPre5530Index(indexFile, ClientPath);
            }
            catch (Throwable e)
            {
                // fall back to reading the backup file headers
                return loadBackupFileHeaders(dataDir, ClientPath);
            }
        }
        else if (!dataDir.exists())
        {
            // A hashed folder that does not exist has nothing to load, so the result is false.
            return false;
        }
        else if (bListAgain)
        {
            // With bListAgain, a listing that already finds rows under the folder means they are
            // loaded, so nothing is read. The listing runs with refreshing off so it cannot call
            // back into refreshIndex.
            if (infoEnabled)
            {
                String msg = "[BackupSetIndex.refreshIndex] " +
                    "Listing sBJob='" + backupJob + "' " +
                    "sClientDir='" + ClientPath + "' again";
                eventSender.fireDebugEvent(msg);
            }
            BackupFileIterator i =
                listFilesWithFlags(backupJob, ClientPath, true, null, true, true, false);
            if (i.hasNext())
            {
                return false;
            }
        }
        return loadBackupFileHeaders(dataDir, ClientPath);
    }

    private synchronized boolean loadBackupFileHeaders(
        final File dataDir,
        final String ClientPath)
    {
        int iCount = 0;
        boolean refreshed = false;

        String path = dataDir.getPath();
        FolderIterator fi = FolderIterator.open(path);
        try
        {
            while (fi.hasNext())
            {
                String filename = (String) fi.next();

                // Skips index.dat and any .att or .tmp file. Every other name in the folder is
                // read as a backup file header.
                if ("index.dat".equals(filename) ||
                    filename.endsWith(".att") ||
                    filename.endsWith(".tmp"))
                {
                    continue;
                }
                // The start message fires while iCount is still 0, so it repeats for each header
                // before the first one that loads.
                if (iCount == 0)
                {
                    String s =
                        "[BackupSetIndex.loadBackupFileHeader]" +
                            Integer.toHexString(hashCode()) +
                            " Iterating all backup file headers in '" +
                            dataDir.getPath() + "' (" +
                            "ClientPath=" + ClientPath + ")";
                    eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
                }

                File file = new File(dataDir, filename);

                try
                {
                    BackupFile bf = new BackupFile(file, fileSystem);

                    bf.setFile(file);
                    // The row's store comes from the job the header names, not from the folder it
                    // was found in.
                    BackupFileKey key = new BackupFileKey(bf.getInBackupJob(), bf);

                    if ("Current".equals(bf.getInBackupJob()))
                    {
                        index.putRow(key, bf);
                    }
                    else
                    {
                        reverseIndex.putRow(key, bf);
                    }
                    iCount++;
                    refreshed = true;

                    // (iCount & 16383) == 0 holds when iCount is a multiple of 16384, such as
                    // 16384 or 32768.
                    if (debugEnabled || (iCount & (16384 - 1)) == 0)
                    {
                        String s = "[BackupSetIndex.loadBackupFileHeader]" +
                            " Backup file header of '" + file.getPath() + "' has been" +
                            " added to BackupSetIndex (" + "ClientPath=" + bf.getFullPath() + ")";
                        eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
                    }
                }
                catch (Throwable t)
                {
                    // delete the corrupted backup file
                    String s = "[BackupSetIndex.loadBackupFileHeader] Unable to load header information." +
                        " '" + file.getPath() + "' has been deleted";
                    Exception ex = new BfsException(s, t);
                    eventSender.fireSystemErrorEvent(new MessageException(ex, getBackupJobName()));

                    // A header that cannot be read is reported. The file and its .att companion
                    // are then deleted through the storage when there is one, and directly
                    // otherwise.
                    File attrFile = new File(dataDir, filename + ".att");

                    if (fileSystem != null)
                    {
                        fileSystem.delete(file.getPath());
                        if (fileSystem.exists(attrFile.getPath()))
                        {
                            fileSystem.delete(attrFile.getPath());
                        }
                    }
                    else
                    {
                        file.delete();
                        if (attrFile.exists())
                        {
                            attrFile.delete();
                        }
                    }
                }
                finally
                {
                    // Runs after each header, loaded or not, and calls begin on both stores every
                    // 4096 rows. While iCount is 0 the test also holds, so a failed header before
                    // any success calls begin too.
                    if ((iCount & (4096 - 1)) == 0)
                    {
                        index.begin();
                        reverseIndex.begin();
                    }
                    if ((iCount & (16384 - 1)) == 0)
                    {
                        String s = "[BackupSetIndex.loadBackupFileHeader](@" + Integer.toHexString(hashCode()) +
                            ")" + " There are more than " + iCount + " rows" + " in '" + path + "'" +
                            " to '" + indexDir.getPath() + "'";
                        eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
                    }
                }
            }
        }
        finally
        {
            fi.close();
        }
        // A last begin covers the rows added since the last multiple of 4096. The result is true
        // when at least one header loaded.
        if (iCount > 0)
        {
            index.begin();
            reverseIndex.begin();
        }
        return refreshed;
    }

    private synchronized boolean loadPre5530Index(
        final File indexFile,
        final String ClientPath)
    {
        try
        {
            String sJobName = "";
            String sType = "";
            String sClientPath = "";
            int iCount = 0;
            boolean refreshed = false;
            File indexFileDir = indexFile.getParentFile();

            if (infoEnabled)
            {
                String s = "[BackupSetIndex.loadPre5530Index]" +
                    Integer.toHexString(hashCode()) +
                    " Loading from index.dat ... " +
                    indexFile.getPath() + " (sClientDir=" + ClientPath + ")";

                eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
            }

            String path = indexFileDir.getPath();
            // Rows take their job from the folder path through parseBackupJob, not from each
            // line's job field. A folder name that is neither "root" nor a four-character "0x"
            // name gives "", which sends the rows to reverseIndex.
            String sBackupJob = parseBackupJob(path);
            final InputStream istream;
            // index.dat is read through the storage when one is given, and straight from disk
            // otherwise, as UTF-8 with a 65536-character buffer.
            if (fileSystem == null)
            {
                istream = new FileInputStream(indexFile);
            }
            else
            {
                istream = fileSystem.getInputStream(indexFile.getPath());
            }
            final String encoding = "UTF8";
            final BufferedReader in =
                new BufferedReader(
                    new InputStreamReader(istream, encoding),
                    65536);

            final String pattern = "nrtf";
            final String eolChars = "\n\r\t\f";
            final String lineComment = "#;!";
            final LineTokenizer t =
                new LineTokenizer(in, pattern, eolChars, lineComment);

            try
            {
                String[] field;
                while ((field = t.readFields()) != null)
                {
                    // Accepted field counts are 10 to 15 and 23 or more. A line with 16 to 22
                    // fields aborts the load.
                    if (field.length < 10)
                    {
                        throw new Exception(" index fields less than 10");
                    }
                    if (field.length > 15 && field.length < 23)
                    {
                        throw new Exception(
                            "[BackupSetIndex.loadPre5530Index]" +
                                " Index fields more than 15 but less than 23.");
                    }
                    sType = field[0];
                    sJobName = field[1];
                    sClientPath = field[2];
                    String sClientFileName = field[3];
                    long lFileLength = Long.parseLong(field[4]);
                    String sErrorBaseMessageRsrcKey = field[5];
                    boolean bIsSystemFile = "T".equals(field[6]);
                    String sErrorMessageArgumentRsrcKey1 = field[7];
                    String szBFSRelPath = field[8];
                    long lLastModified = Long.parseLong(field[9]);
                    // Fields past the tenth are optional, and a missing one takes the default
                    // shown. For example, a 12-field line has a permission but no owner CRC, so
                    // the owner CRC gets -1.
                    long lCreateTime = (field.length > 10) ? Long.parseLong(field[10]) : -1;
                    int iPermission = (field.length > 11) ? Integer.parseInt(field[11]) : -1;
                    int iOwnerCRC = (field.length > 12) ? Integer.parseInt(field[12]) : -1;
                    String szUserGroupName = (field.length > 13) ? field[13] : "-1";
                    String szGroupName = (field.length > 14) ? field[14] : "";
                    String szTarget = (field.length > 15) ? field[15] : "";
                    String szReverseLink = (field.length > 16) ? field[16] : "";
                    String szIndexChecksum = (field.length > 17) ? field[17] : "";
                    String szBackupStatus = (field.length > 18) ? field[18] : "";
                    String sTempRestorePath = (field.length > 19) ? field[19] : "";
                    String sCDProgress = (field.length > 20) ? field[20] : "";
                    String szExtBfsRelPath = (field.length > 21) ? field[21] : "";
                    String szExtChecksum = (field.length > 22) ? field[22] : "0";
                    String szBackupIDs = (field.length > 23) ? field[23] : "";
                    // Fields 24, 25 and 28 keep their default when the number is bad. A bad number
                    // in field 26 or in any earlier numeric field aborts the whole load.
                    long lCreateTimeInDec = 0;
                    try
                    {
                        lCreateTimeInDec = (field.length > 24) ? Long.parseLong(field[24]) : 0;
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    long lAccessTimeInDec = 0;
                    try
                    {
                        lAccessTimeInDec = (field.length > 25) ? Long.parseLong(field[25]) : 0;
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    long lModifyTimeInDec = (field.length > 26) ? Long.parseLong(field[26]) : -1;
                    // A modify time of 10000000000000 or more, a negative one, or an absent field
                    // 26 (read as -1) is stored as 0.
                    if (lModifyTimeInDec >= 10000000000000l || lModifyTimeInDec < 0)
                    {
                        lModifyTimeInDec = 0;
                    }

                    boolean bChangedRestorable = false;
                    if (field.length > 27)
                    {
                        bChangedRestorable = "T".equals(field[27]);
                    }
                    long lChangedRestoreID = -1;
                    try
                    {
                        lChangedRestoreID = (field.length > 28) ? Long.parseLong(field[28]) : -1;
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    BackupFile bf =
                        new BackupFile(fileSystem, sType, sJobName, sClientPath, sClientFileName, lFileLength,
                            sErrorBaseMessageRsrcKey, bIsSystemFile, sErrorMessageArgumentRsrcKey1,
                            lLastModified, lCreateTime, sBackupJob, iPermission, iOwnerCRC, szUserGroupName,
                            szGroupName, szTarget, szReverseLink, szIndexChecksum, szBackupStatus,
                            sTempRestorePath, sCDProgress, szExtBfsRelPath, szExtChecksum, szBackupIDs,
                            lCreateTimeInDec, lAccessTimeInDec, lModifyTimeInDec, bChangedRestorable,
                            lChangedRestoreID, "");
                    // Target, reverse link and exist-after are cleared after construction, so the
                    // values read from fields 15 and 16 are not kept.
                    bf.setTarget("");
                    bf.setReverseLink("");
                    bf.setExistAfter("");
                    if (bf.isFile())
                    {
                        bf.setFile(new File(indexFileDir, szBFSRelPath));
                    }
                    else
                    {
                        // Non-file rows point to a file named by the decimal CRC of the client
                        // path plus the text from the first dot of the stored relative path.
                        // "x.att" gives "<crc>.att", and a path without a dot gives just "<crc>".
                        String sBuffer = Long.toString(computeCrc(sClientPath));
                        int iExt = szBFSRelPath.indexOf(".");
                        if (iExt == -1)
                        {
                            bf.setFile(new File(indexFile.getParentFile(), sBuffer));
                        }
                        else
                        {
                            String sExt =
                                szBFSRelPath.substring(szBFSRelPath.indexOf("."), szBFSRelPath.length());
                            bf.setFile(new File(indexFile.getParentFile(), sBuffer + sExt));
                        }
                    }

                    // Same store choice as every other row write: "Current" goes to index and
                    // anything else to reverseIndex, keyed by BackupFileKey(job, row).
                    if ("Current".equals(sBackupJob))
                    {
                        BackupFileKey k = new BackupFileKey(sBackupJob, bf);

                        index.putRow(k, bf);
                    }
                    else
                    {
                        BackupFileKey k = new BackupFileKey(sBackupJob, bf);

                        reverseIndex.putRow(k, bf);
                    }
                    iCount++;
                    refreshed = true;
                    // Calls begin on both stores every 4096 rows and sends progress messages every
                    // 16384 rows, as loadBackupFileHeaders does.
                    if ((iCount & (4096 - 1)) == 0)
                    {
                        index.begin();
                        reverseIndex.begin();
                    }
                    if (debugEnabled || (iCount & (16384 - 1)) == 0)
                    {
                        String s =
                            "[BackupSetIndex.loadPre5530Index][" +
                                indexDir.getPath() + "]" +
                                " ClientPath='" + sClientPath + "'" +
                                " has been added";

                        eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
                    }
                    if ((iCount & (16384 - 1)) == 0)
                    {
                        String s = "[BackupSetIndex.loadPre5530Index](@" +
                            Integer.toHexString(hashCode()) + ")" +
                            " There are more than " + iCount + " rows" +
                            " in '" + indexFile.getPath() + "'";

                        eventSender.fireSystemInfoEvent(new SimpleMessage(s, getBackupJobName()));
                    }
                }
            }
            catch (Throwable t1)
            {
                String errorMessage = null;

                // When the path, job and type of the last line whose fields were read are all set,
                // the message names them. Otherwise it names only the index.dat path.
                if (sClientPath.length() > 0 && sJobName.length() > 0 && sType.length() > 0)
                {
                    String
                        sErrorBaseMessageRsrcKey =
                        "[BackupSetIndex.loadPre5530Index] Corrupted index," +
                            " Path=''{0}'' ClientPath=''{1}'' type=''{2}'' BackupByJob=''{3}''.";

                    errorMessage =
                        MessageFormat.format(sErrorBaseMessageRsrcKey, indexFile.getAbsolutePath(),
                            sClientPath, sType, sJobName);
                }
                else
                {
                    String
                        sErrorBaseMessageRsrcKey = "[BackupSetIndex.loadPre5530Index] Corrupted index," + " Path=''{0}''";

                    errorMessage = MessageFormat.format(sErrorBaseMessageRsrcKey, indexFile.getPath());
                }
                Exception e = new BfsException(errorMessage, t1);

                eventSender.fireSystemErrorEvent(new MessageException(e, getBackupJobName()));
                // The error is sent as an event and still thrown, and refreshIndex then falls back
                // to reading headers.
                throw e;
            }
            finally
            {
                t.close();
                // index.dat is deleted after the read, whether it loaded or failed, so the next
                // refresh of this folder reads the headers instead.
                indexFile.delete();
            }
            if (iCount > 0)
            {
                index.begin();
                reverseIndex.begin();
            }
            return refreshed;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Throws any Throwable without a checked-exception declaration. At the call, T is inferred as
     * an unchecked type, and the cast is erased at run time. The RuntimeException return type lets
     * callers write "throw rethrow(t)", so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        throw (T) t;
    }
}
