/*
 * Keeps a backup run's pending file changes as rows in a BlockDB table, keyed by
 * BackupFileChangeKey with the BackupFile3 as the value. open must run first because it creates
 * the table, and flush commits it and sets the table field to null, so open is needed again before
 * further use. Each add method is synchronized, goes through maybeBegin, builds a key from a
 * change type and the file, and puts the row. addNew and addDelete also record which directory
 * levels they saw. Readers use findNextFile, bounded by lowerBound and upperBound, or range
 * iterators over one change type.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.zip.CRC32;

public class BackupFileChangeTable
{
    /**
     * Counts every call that goes through maybeBegin; only its low 13 bits are ever tested.
     */
    private int opCount = 0;
    /**
     * Start key for findNextFile. It is volatile because findNextFile and the bound setters run
     * without the object's lock while the add methods hold it.
     */
    private volatile BackupFileChangeKey lowerBound = null;
    /**
     * findNextFile returns null once the row it finds has a key greater than this; setUpperType
     * and setUpperBound replace it.
     */
    private volatile BackupFileChangeKey upperBound = null;

    /**
     * Null until open runs, and set back to null by a successful flush.
     */
    public BlockDB table;
    /**
     * One flag per directory level, 2048 slots. A level of 2048 or more throws inside addNew or
     * addDelete; the exception is logged (and rethrown by addNew), and that row is never stored.
     */
    private boolean[] newFlags = new boolean[2048];
    /**
     * Filled by addDelete under the same 2048-slot rule that addNew follows for newFlags.
     */
    private boolean[] deleteFlags = new boolean[2048];
    /**
     * Starts above maxNew so the first addNew at level L sets both to L; while minNew is greater
     * than maxNew no new row has been recorded. For example, levels 3 and then 1 leave minNew 1
     * and maxNew 3.
     */
    private int minNew = 2047;
    private int maxNew = 0;
    /**
     * Same scheme as minNew and maxNew, fed by addDelete.
     */
    private int minDelete = 2047;
    private int maxDelete = 0;

    public final static String SEPARATOR = File.separator;

    public BackupFileChangeTable()
    {
        // By default the window runs from the lowest GEN_DELTA key to the highest UPDATE_FILE key.
        this.lowerBound = BackupFileChangeKey.newMinimumKey(FileChangeType.GEN_DELTA);
        this.upperBound = BackupFileChangeKey.newMaximumKey(FileChangeType.UPDATE_FILE);
        for (int i = 0; i < 2048; i++)
        {
            newFlags[i] = false;
            deleteFlags[i] = false;
        }
    }

    /**
     * Any existing dbType + ".bdb" file under dbHome is deleted first, so every open starts with
     * an empty table.
     */
    public void open(File dbHome, String dbType)
    {
        // the table lives in the set's own folder, made on first use
        dbHome.mkdirs();
        // any table left over from an earlier run is discarded
        File mapFile = new File(dbHome, dbType + ".bdb");
        if (mapFile.exists())
        {
            mapFile.delete();
        }

        // Creates the table with BackupFileChangeKey as the key class and BackupFile3 as the row
        // class, in "rw" mode; the remaining arguments are passed to BlockDB unchanged.
        this.table = BlockDB.create(dbHome,
                                    dbType,
                                    BackupFileChangeKey.class,
                                    BackupFile3.class,
                                    true,
                                    true,
                                    "rw",
                                    268435584,
                                    128,
                                    (short) 64,
                                    24,
                                    (byte) 9,
                                    12,
                                    2,
                                    Integer.MAX_VALUE,
                                    Integer.MIN_VALUE
        );
    }

    /**
     * Counts toward maybeBegin like the add methods, then removes the row by passing the
     * BackupFile3 itself.
     */
    public synchronized void remove(BackupFile3 k)
    {
        maybeBegin();
        this.table.removeRow(k);
    }

    /**
     * If commit throws, the message is printed and table is left set, because the null assignment
     * comes after commit.
     */
    public synchronized void flush()
    {
        try
        {
            if (table != null)
            {
                // commit deletes the table's file: the queue has no table after it
                table.commit();
                table = null;
            }
        }
        catch (Exception ex)
        {
            System.out.println("[BackupFileChangeTable]Cannot delete Table reason:" + ex.getMessage());
        }
    }

    // only every 8192nd call reaches the table
    public synchronized void maybeBegin()
    {
        // For example, opCount 8192 gives 8192 & 8191 == 0, so begin runs, while 8191 returns
        // early. When the int wraps to Integer.MIN_VALUE the test is still 0, because 2^31 is a
        // multiple of 8192, so the 8192-call rhythm holds past overflow.
        opCount++;
        if ((opCount & 8191) != 0) return;
        table.begin();
    }

    public synchronized boolean isReadOnly() {
        // Needs open to have run, since it reads table directly.
        return table.isReadOnly();
    }

    /**
     * The file decides among four types: isFileSystemObject picks the link variants and isDir
     * picks the directory variants. addNew and addUpdate rethrow failures as RuntimeException;
     * addUpdatePermission, addMove, addDelete, addUpdateHeader, addFinish and addGenDelta only
     * print them.
     */
    public synchronized void addNew(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k;
            FileChangeType fileType;
            if (backupFile.isFileSystemObject())
            {
                if (backupFile.isDir())
                {
                    fileType = FileChangeType.NEW_LINK_DIRECTORY;
                }
                else
                {
                    fileType = FileChangeType.NEW_LINK_FILE;
                }
            }
            else
            {
                if (backupFile.isDir())
                {
                    fileType = FileChangeType.NEW_DIRECTORY;
                }
                else
                {
                    fileType = FileChangeType.NEW_FILE;
                }
            }
            k = new BackupFileChangeKey(fileType, backupFile);
            // The level bounds and flag are set before putRow, so they stay set even if storing
            // the row then fails.
            int level = k.getDirLevel();
            if (level > maxNew) maxNew = level;
            if (level < minNew) minNew = level;
            newFlags[level] = true;
            this.table.putRow(k, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add new to Table reason:" + msg);
            ex.printStackTrace();
            throw new RuntimeException("[BackupFileChangeTable]Cannot add new to Table reason:" + msg, ex);
        }
    }

    /**
     * Always stores an UPDATE_FILE key. The second log line appears only if putRow returns, so a
     * lone first line marks a failed put.
     */
    public synchronized void addUpdate(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k;
            k = new BackupFileChangeKey(FileChangeType.UPDATE_FILE, backupFile);
            BackupLogger.log("BackupFileChangeTable", "BackupFileChangeKey =" + k.toString() + " add to=" + this.table.getName());
            this.table.putRow(k, backupFile);
            BackupLogger.log("BackupFileChangeTable", "BackupFileChangeKey =" + k.toString() + " add to=" + this.table.getName() + " Finish");
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add update to Table reason:" + msg);
            throw new RuntimeException("[BackupFileChangeTable]Cannot add update to Table reason:" + msg, ex);
        }
    }

    /**
     * Stores an UPDATE_PERMISSION key; failures are printed with their cause chain and not
     * rethrown.
     */
    public synchronized void addUpdatePermission(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k;
            k = new BackupFileChangeKey(FileChangeType.UPDATE_PERMISSION, backupFile);
            this.table.putRow(k, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add updatePermission to Table reason:" + msg);
        }
    }

    /**
     * Stores a MOVE_FILE key; the failure text says "Copy", and the error is not rethrown.
     */
    public synchronized void addMove(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey kCopy = new BackupFileChangeKey(FileChangeType.MOVE_FILE, backupFile);
            this.table.putRow(kCopy, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add Copy to Table reason:" + msg);
        }
    }

    /**
     * Mirrors addNew with the DELETE_* types and feeds deleteFlags, minDelete and maxDelete, but
     * swallows failures.
     */
    public synchronized void addDelete(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k;
            FileChangeType fileType;
            if (backupFile.isFileSystemObject())
            {
                if (backupFile.isDir())
                {
                    fileType = FileChangeType.DELETE_LINK_DIRECTORY;
                }
                else
                {
                    fileType = FileChangeType.DELETE_LINK_FILE;
                }
            }
            else
            {
                if (backupFile.isDir())
                {
                    fileType = FileChangeType.DELETE_DIRECTORY;
                }
                else
                {
                    fileType = FileChangeType.DELETE_FILE;
                }
            }
            k = new BackupFileChangeKey(fileType, backupFile);
            int level = k.getDirLevel();
            if (level > maxDelete) maxDelete = level;
            if (level < minDelete) minDelete = level;
            deleteFlags[level] = true;
            this.table.putRow(k, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable] Cannot add delete to Table reason:" + msg);
        }
    }

    /**
     * Stores an UPDATE_HEADER key; failures are printed only.
     */
    public synchronized void addUpdateHeader(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k = new BackupFileChangeKey(FileChangeType.UPDATE_HEADER, backupFile);
            this.table.putRow(k, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add updateHeader to Table reason:" + msg);
        }
    }

    /**
     * Widens or narrows the window so that it ends at the highest key of the given change type.
     */
    public void setUpperType(FileChangeType type)
    {
        this.upperBound = BackupFileChangeKey.newMaximumKey(type);
    }

    public void setUpperBound(BackupFileChangeKey fk)
    {
        this.upperBound = fk;
    }

    /**
     * Finds and returns the next row in the table, starting from the lower bound key.
     * 
     * @return BackupFile3 The next row, or null if there is none or its key lies beyond the upper bound.
     */
    public BackupFile3 findNextFile()
    {
        // lowerBound is never moved here, so the same row comes back on each call until it is
        // removed from the table or the bounds change.
        BackupFile3 file = (BackupFile3) this.table.getRowFromKey(lowerBound);
        if (file == null) return null;
        BackupFileChangeKey k = (BackupFileChangeKey) file.getKey();
        if (k == null) return null;
        if (k.compareTo(upperBound) > 0) return null;
        return file;
    }

    public Iterator newFileIterator()
    {
        // Covers only the NEW_FILE range, so rows stored as NEW_DIRECTORY or NEW_LINK_* through
        // addNew need their own range.
        BackupFileChangeKey min = BackupFileChangeKey.newMinimumKey(FileChangeType.NEW_FILE);
        BackupFileChangeKey max = BackupFileChangeKey.newMaximumKey(FileChangeType.NEW_FILE);
        return this.table.rangeIterator(min, max, true);
    }

    public Iterator deletedIterator()
    {
        // Likewise covers only the DELETE_FILE range, not the directory or link delete types.
        BackupFileChangeKey min = BackupFileChangeKey.newMinimumKey(FileChangeType.DELETE_FILE);
        BackupFileChangeKey max = BackupFileChangeKey.newMaximumKey(FileChangeType.DELETE_FILE);
        return this.table.rangeIterator(min, max, true);
    }

    public Iterator iteratorFor(String id, FileChangeType fcType, long day, long sequence)
    {
        // Both range ends are built from the same type, id, day and sequence, so the range covers
        // the keys for that one entry and type.
        BackupFileChangeKey min = BackupFileChangeKey.fromFileMinimum(fcType, id, day, sequence);
        BackupFileChangeKey max = BackupFileChangeKey.fromFileMaximum(fcType, id, day, sequence);
        return this.table.rangeIterator(min, max, true);
    }

    private String describeError(Throwable ex)
    {
        // Joins the message of every throwable along the cause chain, each preceded by ", ". For
        // example, a RuntimeException "a" caused by an IOException "b" gives ", a, b", and a null
        // message adds ", null".
        String result = "";
        Throwable tmp = ex;
        while (tmp != null)
        {
            result += ", " + tmp.getMessage();
            tmp = tmp.getCause();
        }
        return result;
    }

    protected final static long crc32Of(String str)
    {
        // Returns -1 for null or empty text. A real CRC32 value lies between 0 and 2^32-1, so -1
        // cannot be mistaken for one.
        if (str == null || "".equals(str)) return -1;

        try
        {
            //calculate checksum
            CRC32 crc = new CRC32();
            // The checksum covers the UTF-8 bytes, so the same path gives the same value whatever
            // the platform encoding.
            crc.update(str.getBytes("UTF8")); //update crc
            return crc.getValue();
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("[BackupSetIndex.getCRC] Unexpected UnsupportedEncodingException", ex);
        }
    }

    /**
     * Stores a FINISH key for the file; the failure text reads as if from addUpdatePermission.
     */
    public synchronized void addFinish(BackupFile3 file)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k = new BackupFileChangeKey(FileChangeType.FINISH, file);
            this.table.putRow(k, file);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add updatePermission to Table reason:" + msg);
        }
    }

    /**
     * Stores a GEN_DELTA key, the type whose lowest key is the default lowerBound.
     */
    public synchronized void addGenDelta(BackupFile3 backupFile)
    {
        try
        {
            maybeBegin();
            BackupFileChangeKey k;
            k = new BackupFileChangeKey(FileChangeType.GEN_DELTA, backupFile);
            this.table.putRow(k, backupFile);
        }
        catch (Exception ex)
        {
            String msg;
            msg = describeError(ex);
            System.out.println("[BackupFileChangeTable]Cannot add gen delta to Table reason:" + msg);
        }
    }
}
