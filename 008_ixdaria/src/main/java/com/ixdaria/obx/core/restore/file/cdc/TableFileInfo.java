/*
 * Temporary-table row that tracks one file being restored. It holds the path and backup job as its
 * key, plus a temp file path, three sizes, a restore statistic, a sequential-write flag, a numeric
 * and a text status, and two prompt flags. Rows sort and compare by path, then by backup job.
 * Every constructor leads to the twelve-argument one, and the values are read through getters
 * only.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BackupFileObject;
import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.afc.util.CompareUtil;
import com.ixdaria.cloudbacko.TableColumn;
import com.ixdaria.obx.core.restore.file.FileSizeUtil;
import com.ixdaria.obx.core.restore.file.RestoreStatistic;

@SortKey(columns = {"sFilePath", "lBackupByJob"}, orders = {SortOrder.ASCEND, SortOrder.ASCEND})
public class TableFileInfo implements TableRow
{
    // -1 marks an unset backup job or size.
    public static final int iUndefinedValue = -1;
    // Numeric status codes: 0 is in progress, 1 completed, 2 skipped.
    public static final int iInProgressStatus = 0;
    public static final int iCompletedStatus = 1;
    public static final int iSkipStatus = 2;


    @TableColumn private String sFilePath;
    @TableColumn private long lBackupByJob;
    @TableColumn private String sTempFilePath;
    @TableColumn private long lExpectedFileSize;
    @TableColumn private long lCompressedRestoreSize;
    @TableColumn private long lRestoredSize;
    @TableColumn private RestoreStatistic statistic; // restore statistic of the file
    @TableColumn private boolean bSequenceWrite;
    @TableColumn private int iStatus;
    @TableColumn private String sStringStatus;
    @TableColumn private boolean bPromptReadyToRestore;
    @TableColumn private boolean bPromptCorruption;

    public TableFileInfo()
    {
        // Default row: null path, -1 for the job and all sizes, in-progress status, text
        // "Default", and both prompt flags true.
        this(null, iUndefinedValue, null, iUndefinedValue, iUndefinedValue, iUndefinedValue, null, false, iInProgressStatus, "Default", true, true);
    }

    public TableFileInfo(BackupFileObject backupFile)
    {
        // Starts with no temp path and no statistic, not sequential, in progress, text
        // "DefaultWithSize", and both prompt flags true.
        this(backupFile, null, null, false, iInProgressStatus, "DefaultWithSize", true, true);
    }

    public TableFileInfo(BackupFileObject backupFile, String sTempFilePath, RestoreStatistic statistic, boolean bSequenceWrite, int iStatus, String sStringStatus, boolean bPromptReadyToRestore, boolean bPromptCorruption)
    {
        // Compressed and restored sizes start at -1. The expected size comes from FileSizeUtil for
        // the backup file.
        this(backupFile.getFullPath(), backupFile.getLongBackupJob(), sTempFilePath, iUndefinedValue, iUndefinedValue, FileSizeUtil.getExpectedFileSize(backupFile), statistic, bSequenceWrite, iStatus, sStringStatus, bPromptReadyToRestore, bPromptCorruption);
    }


    // Sizes are taken in the order compressed, restored, expected, unlike the order of the field
    // declarations.
    public TableFileInfo(String sFilePath, long lBackupByJob, String sTempFilePath, long lCompressedRestoreSize, long lRestoredSize, long lExpectedFileSize, RestoreStatistic statistic, boolean bSequenceWrite, int iStatus, String sStringStatus, boolean bPromptReadyToRestore, boolean bPromptCorruption)
    {
        this.sFilePath = sFilePath;
        this.lBackupByJob = lBackupByJob;
        this.sTempFilePath = sTempFilePath;
        this.lCompressedRestoreSize = lCompressedRestoreSize;
        this.lRestoredSize = lRestoredSize;
        this.lExpectedFileSize = lExpectedFileSize;
        this.statistic = statistic;
        this.bSequenceWrite = bSequenceWrite;
        this.iStatus = iStatus;
        this.sStringStatus = sStringStatus;
        this.bPromptReadyToRestore = bPromptReadyToRestore;
        this.bPromptCorruption = bPromptCorruption;
    }

    public String getFilePath() { return sFilePath; }

    public long getBackupByJob() { return lBackupByJob; }

    public String getTempFilePath() { return sTempFilePath; }

    public long getCompressedRestoreSize() { return lCompressedRestoreSize; }

    public long getRestoredSize() { return lRestoredSize; }

    public long getExpectedFileSize() { return lExpectedFileSize; }

    public RestoreStatistic getStatistic() { return statistic; }

    public boolean isSequenceWrite() { return bSequenceWrite; }

    // Only status 0 counts; completed, skipped and -1 all return false.
    public boolean isInProgress() { return iStatus == iInProgressStatus; }

    public int getStatus() { return iStatus; }

    public String getStringStatus() { return sStringStatus; }

    public boolean isPromptReadyToRestore() { return bPromptReadyToRestore; }

    public boolean isPromptCorruption() { return bPromptCorruption; }

    @Override
    public int compareTo(Object o)
    {
        if(this == o) { return 0; }

        // Any other type raises a RuntimeException.
        if(!(o instanceof TableFileInfo))
        {
            throw new RuntimeException("[TableFileInfo.compareTo] other is not of TableFileInfo type!");
        }

        TableFileInfo fileInfo = (TableFileInfo)o;

        // Path decides first; equal paths fall back to comparing the backup job through
        // CompareUtil.
        int result = this.sFilePath.compareTo(fileInfo.sFilePath);

        if(result != 0) return result;

        return CompareUtil.compare(this.lBackupByJob, fileInfo.lBackupByJob);
    }

    @Override
    public boolean equals(Object o)
    {
        // Only path and job are compared, so rows that differ in temp path, sizes or status are
        // still equal.
        return compareTo(o) == 0;
    }

    @Override
    public String toString()
    {
        // A missing statistic prints as "null".
        return "[TableFileInfo][sFilePath=" + sFilePath + "][lBackupByJob=" + lBackupByJob + "][sTempFilePath=" + sTempFilePath + "][lRestoredSize=" + lRestoredSize + "][lExpectedFileSize=" + lExpectedFileSize + "][statistic=" + (statistic != null ? statistic.toString() : "null") + "][bSequenceWrite=" + bSequenceWrite + "][iStatus=" + iStatus + "][sStatus=" + sStringStatus + "][bPromptReadyToRestore=" + bPromptReadyToRestore + "][bPromptCorruption=" + bPromptCorruption + "]";
    }
}
