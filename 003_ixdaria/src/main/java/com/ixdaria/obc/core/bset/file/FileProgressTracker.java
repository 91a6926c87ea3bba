/*
 * Keeps backup progress statistics and, on each period of the inherited periodic task, turns them
 * into percent, transfer-rate, time-left and uploaded-count events. Two families of counters meet
 * in the percent. countObject and addTransferredBytes set the expected total, at 2048 bytes per
 * non-data object plus file bytes. countNewObject and addTransfer grow the done side in the same
 * units. A 64-slot ring holds per-period byte counts, so the rate is an average over recent
 * periods, while the closing rate covers the whole run. Subclasses choose which events carry the
 * percent and the counts.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.TimeLeftInfo;
import com.ixdaria.afc.event.UploadedInfo;
import com.ixdaria.afc.util.PeriodicTask;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.FileChangeType;

import java.util.Arrays;

public class FileProgressTracker extends PeriodicTask
{
	private static final String[] MEDIA_EXTENSIONS = {"aac",
                                                	   "aif",
                                                	   "aifc",
                                                	   "aiff",
                                                	   "avi",
                                                	   "asf",
                                                	   "asx",
                                                	   "au",
                                                	   "cda",
                                                	   "emf",
                                                	   "divx",
                                                	   "gif",
                                                	   "ivf",
                                                	   "jfif",
                                                	   "jpeg",
                                                	   "jpg",
                                                	   "m4v",
                                                	   "mid",
                                                	   "midi",
                                                	   "mov",
                                                	   "mp3",
                                                	   "mpg",
                                                	   "m1v",
                                                	   "mp2",
                                                	   "mp2v",
                                                	   "mpa",
                                                	   "mpe",
                                                	   "mpeg",
                                                	   "mpv2",
                                                	   "qt",
                                                	   "rmi",
                                                	   "png",
                                                	   "ra",
                                                	   "ram",
                                                	   "rjs",
                                                	   "rm",
                                                	   "r.mm",
                                                	   "rsml",
                                                	   "rv",
                                                	   "smi",
                                                	   "smil",
                                                	   "snd",
                                                	   "ssm",
                                                	   "wav",
                                                	   "wax",
                                                	   "wm",
                                                	   "wma",
                                                	   "wmd",
                                                	   "wmf",
                                                	   "wmp",
                                                	   "wms",
                                                	   "wmv",
                                                	   "wmx",
                                                	   "wmz",
                                                	   "wvx",
                                                	   "iso",
                                                	   "vmdk",
                                                	   "gz",
                                                	   "zip",
                                                	   "bz2",
                                                	   "rar"};

    /**
     * Sorts the list in place once at class load into natural String order, so the order of the
     * literal above does not matter.
     */
    static
    {
        Arrays.sort(MEDIA_EXTENSIONS);
    }

    // ring of per-interval byte counters; -1 marks a slot that has not been used yet
    protected int[] blockTotalBytes = new int[64];
	/**
	 * Slot i here pairs with slot i of blockTotalBytes. The total side takes the sizes given to
	 * addTransfer and the done side takes the bytes actually transferred. countNewObject adds 2048
	 * to both sides.
	 */
	protected int[] blockDoneBytes  = new int[64];
	/**
	 * This is the slot that receives bytes now. updateProgress moves it forward by one on each
	 * report and wraps it from 63 back to 0.
	 */
	protected int   currentBlock = 0;

	protected BackupSetEvent event;

	/**
	 * Each counter below belongs to one feeder. newFileCount, dirCount, linkCount, symlinkDirCount
	 * and the deleted, updated, copy and moved counters are changed by countObject.
	 * unchangedCount, newDirCount, symlinkCount, newSymlinkDirCount, the changed counters,
	 * checksumPairCount and the total copy and moved counters are raised by countNewObject.
	 * uploaded and blockDelta bytes come from addTransfer and removeTransfer.
	 */
	private int  newFileCount	 = 0;
	private long newFileBytes	 = 0; // file size with checksum tagged
	private int  unchangedCount	 = 0;
	private long uploadedBytes	 = 0;
	private long uploadedSize	 = 0;
	private int	 dirCount		 = 0; // created folders
	private int  newDirCount 	 = 0;
	private int  linkCount		 = 0;
	private int  symlinkCount	 = 0;
	private int  symlinkDirCount = 0; // created symlink directory
	private int  newSymlinkDirCount = 0;

	private int  deletedFileCount	 = 0;
	private long deletedFileBytes  	 = 0;
	private int  changedFileCount	 = 0;
	private long changedFileBytes  	 = 0;
	private int	 dirUpdatedCount	 = 0;
	private int  dirChangedCount	 = 0;
	private int  linkUpdatedCount	 = 0;
	private int  linkChangedCount	 = 0;
	private int  linkDirUpdatedCount = 0;
	private int  changedDirCount	 = 0;

	private int  updatedFileCount = 0;
	private long updatedFileBytes = 0; // with checksum tagged
	private int  checksumPairCount = 0;
	private long blockDeltaBytes   = 0;
	private long blockDeltaSize    = 0;

	private int  copyFileCount = 0;
	private long copyFileBytes = 0;
	private int  totalCopyFileCount = 0;
	private long totalCopyFileBytes = 0;
	private int  movedFileCount = 0;
	private long movedFileBytes = 0;
	private int  totalMovedFileCount = 0;
	private long totalMovedFileBytes = 0;
	private int  movedDirCount = 0;
	private long movedDirBytes = 0;
	private int  totalMovedDirCount = 0;
	private long totalMovedDirBytes = 0;
	
	private long totalDeltaBytes = 0, deltaBytes = 0;
	/**
	 * Taken when the tracker is constructed. getTransferRate measures the whole run from this
	 * point.
	 */
	private long startTime = System.currentTimeMillis();
	
	public FileProgressTracker( BackupSetEvent a_event)
	{
		// Hands the period of 500 to PeriodicTask, which is the period at which onInterval
		// produces reports.
		super(500);
		
		event = a_event;
		// Slots start at -1, and getBlockRate skips any slot below 0. A slot therefore takes part
		// in the average only once bytes have been added to it or a report has cleared it.
		for (int i = 0; i < blockTotalBytes.length; i++)
		    blockTotalBytes[i] = blockDoneBytes[i] = -1;
	}

	/**
	 * Raises the expected byte total for new or updated items only and ignores every other change
	 * type. Nothing is counted as done here.
	 */
	public synchronized void addTransferredBytes( FileChangeType a_changeType, long a_size)
	{
		if (a_changeType.isNewItem())
			newFileBytes += a_size;
		else if (a_changeType.isUpdateFile())
 			updatedFileBytes += a_size;
	}
	
	public synchronized void countObject( BackupFile3 a_file, boolean a_positive)
	{
		countObject(a_file,a_positive,0);
	}
	
	/**
	 * The shorter overloads pass zero for the missing sizes, so countObject(file, positive)
	 * becomes countObject(file, positive, 0, 0).
	 */
	public synchronized void countObject( BackupFile3 a_file, boolean a_positive, long a_size)
	{
	    countObject(a_file, a_positive, 0L, a_size);
	}
	
	/**
	 * Adds the file to, or with a_positive false takes it out of, the expected totals for its
	 * change type. Every kind except new and updated regular files counts as one 2048-byte object
	 * through getObjectCount.
	 */
	public synchronized void countObject( BackupFile3 a_file, boolean a_positive, long a_oldSize, long a_size)
	{
		FileChangeType type = a_file.getChangeType();
		if (type.isNewItem())
		{
			// The kind checks run in a fixed order: file-system object to a directory, then
			// file-system object, then directory, then regular file. An item matching more than
			// one check is counted only in the first.
			if( a_file.isFileSystemObjectToDir())
			{
				if( a_positive)
					symlinkDirCount++;
				else
					symlinkDirCount--;
			}			
			else if( a_file.isFileSystemObject())
			{
				if( a_positive)
					linkCount++;
				else
					linkCount--;
			}
			else if( a_file.isDir())
			{
				if( a_positive)
					dirCount++;
				else
					dirCount--;
			}
			else
			{
				if( a_positive) 
				{
					newFileCount++;
					// For an isDeleted2 file the expected bytes use the guessed checksum size
					// instead of the file size.
					if (a_file.isDeleted2())
					{
					 	newFileBytes += a_file.getGuessChecksumSize();
					}
					else
					{
						newFileBytes += a_file.getFileSize();
					}
					
				}
				else
				{
					// For an isDeleted2 file, the negative call swaps the guess for the real size
					// and leaves the count alone. With a guess of 100 and an a_size of 130,
					// newFileBytes grows by 30.
					if (a_file.isDeleted2())
					{
						newFileBytes += a_size  - a_file.getGuessChecksumSize();
					}
					else
					{
						newFileCount--;
						newFileBytes -= a_file.getFileSize();
					}
				}
			}
		}
		else if (type.isUpdateFile())
		{
			if( a_positive) 
			{
				updatedFileCount++;
				updatedFileBytes += a_file.getFileSize();
			}
			else
			{
				// With a_size 0, the negative call removes one updated file and, if no old size
				// was given, takes away its file size. Otherwise the count stays and the bytes
				// move from a_oldSize to a_size. For example, countObject(f, false, 1000, 1200)
				// adds 200.
				if (a_size == 0)
				{
					updatedFileCount--;
					if (a_oldSize == 0)
						a_oldSize = a_file.getFileSize();
				}				
				updatedFileBytes += a_size  - a_oldSize;
			}
		}
		else if (type.isDeleteItem())
		{
			if( a_file.isFileSystemObjectToDir())
			{
				if( a_positive) 
					linkDirUpdatedCount++;
				else
					linkDirUpdatedCount--;
			}
			else if( a_file.isFileSystemObject())
			{
				if( a_positive)
					linkUpdatedCount++;
				else
					linkUpdatedCount--;
			}			
			else if (a_file.isDir())
			{
				if( a_positive) 
					dirUpdatedCount++;
				else
					dirUpdatedCount--;
			}
			else
			{
				if( a_positive)
				{
					deletedFileCount++;
					deletedFileBytes += a_file.getFileSize();
				}
				else
				{
					deletedFileCount--;
					deletedFileBytes -= a_file.getFileSize();
				}
			}
		}
		else if (type.isCopyFile())
		{
			if( a_positive)
			{
				copyFileCount++;
				copyFileBytes += a_file.getFileSize();
			}
			else
			{
				copyFileCount--;
				copyFileBytes -= a_file.getFileSize();
			}
		}
		else if (type.isMoveFile())
		{
			// Move-file changes go into movedDirCount and movedDirBytes, while permission and
			// header updates go into movedFileCount and movedFileBytes. getMovedDirCount and
			// getMovedFileCount read these counters respectively.
			if( a_positive)
			{
				movedDirCount++;
				movedDirBytes += a_file.getFileSize();
			}
			else
			{
				movedDirCount--;
				movedDirBytes -= a_file.getFileSize();
			}
		}
		else if (type.isUpdatePermission() || type.isUpdateHeader())
		{
			if( a_positive)
			{
				movedFileCount++;
				movedFileBytes += a_file.getFileSize();
			}
			else
			{
				movedFileCount--;
				movedFileBytes -= a_file.getFileSize();
			}
		}
	}
	
	/**
	 * Records progress on data transfers for new or updated regular files. a_size goes to the
	 * smooth side and a_transferredBytes to the exact side, both in the running counters and in
	 * the current ring slot.
	 */
	public synchronized void addTransfer(BackupFile3 a_file, long a_transferredBytes, long a_size)
	{
	    FileChangeType type = a_file.getChangeType();
		if (type.isNewItem())
		{
		    // Only regular files that are not file-system objects carry data bytes. Links and
		    // directories are counted as 2048-byte objects by countNewObject instead.
		    if (a_file.isFile() && !a_file.isFileSystemObject())
			{
				uploadedBytes += a_transferredBytes;
				uploadedSize += a_size;
				blockTotalBytes[currentBlock] += a_size;
				blockDoneBytes[currentBlock] += a_transferredBytes;
			}
		}
		else if (type.isUpdateFile())
		{
		    if (a_file.isFile() && !a_file.isFileSystemObject())
		    {
				blockDeltaBytes += a_transferredBytes;
				blockDeltaSize += a_size;
				blockTotalBytes[currentBlock] += a_size;
				blockDoneBytes[currentBlock] += a_transferredBytes;		        
		    }
		}
	}
	
	/**
	 * Takes back the running uploaded or delta counters. The ring slot is left as it is, so bytes
	 * already added still count toward the current rate.
	 */
	public synchronized void removeTransfer(BackupFile3 a_file, long a_transferredBytes, long a_size)
	{
	    FileChangeType type = a_file.getChangeType();
		if (type.isNewItem())
		{
		    if (a_file.isFile() && !a_file.isFileSystemObject())
			{
				uploadedBytes -= a_transferredBytes;
				uploadedSize -= a_size;
			}
		}
		else if (type.isUpdateFile())
		{
		    if (a_file.isFile() && !a_file.isFileSystemObject())
		    {
				blockDeltaBytes -= a_transferredBytes;
				blockDeltaSize -= a_size;
		    }
		}
	}

	/**
	 * Marks one item as done. Each non-data item adds 2048 bytes to both sides of the current
	 * slot, matching the 2048 per item that getBlockCount adds to the progress bytes. New and
	 * updated regular files add no slot bytes here, because their data arrives through
	 * addTransfer.
	 */
	public synchronized void countNewObject( BackupFile3 a_file)
	{				
		FileChangeType type = a_file.getChangeType();
		if (type.isNewItem())
		{
			if( a_file.isFileSystemObjectToDir())
			{
				newSymlinkDirCount++;
				blockTotalBytes[currentBlock] += 2048;
				blockDoneBytes[currentBlock] +=  2048;
			}
			else if( a_file.isFileSystemObject())
			{
				symlinkCount++;
				blockTotalBytes[currentBlock] += 2048;
				blockDoneBytes[currentBlock] +=  2048;
			}
			else if( a_file.isDir()) 
			{
				newDirCount++;
				blockTotalBytes[currentBlock] += 2048;
				blockDoneBytes[currentBlock] +=  2048;
			}
			else
			{		
				// Non-checksum-pair new files are counted only in unchangedCount, which feeds
				// getNewCount but not the progress bytes.
				if (!a_file.isChecksumPairFile())
				{
					unchangedCount++;
				}
			}
		}
		else if (type.isUpdateFile())
		{
			if (!a_file.isChecksumPairFile())
			{
				checksumPairCount++; 
			}
		}
		else if (type.isDeleteItem())
		{
			// Every delete item adds its 2048 bytes before the branch picks which counter to
			// raise.
			blockTotalBytes[currentBlock] += 2048;
			blockDoneBytes[currentBlock] +=  2048;
			
			if( a_file.isFileSystemObjectToDir())
			{
				changedDirCount++;
			}
			else if( a_file.isFileSystemObject())
			{
				linkChangedCount++;
			}
			else if (a_file.isDir())
			{
				dirChangedCount++;
			}
			else
			{
				changedFileCount++;
				changedFileBytes += a_file.getFileSize();
			}
		}
		else if (type.isCopyFile())
		{
			blockTotalBytes[currentBlock] += 2048;
			blockDoneBytes[currentBlock] +=  2048;			
			totalCopyFileCount++;
			totalCopyFileBytes += a_file.getFileSize();
		}
		else if (type.isMoveFile())
		{
			blockTotalBytes[currentBlock] += 2048;
			blockDoneBytes[currentBlock] +=  2048;
			totalMovedDirCount++;
			totalMovedDirBytes += a_file.getFileSize();
		}
		else if (type.isUpdatePermission() || type.isUpdateHeader())
		{
			blockTotalBytes[currentBlock] += 2048;
			blockDoneBytes[currentBlock] +=  2048;
			totalMovedFileCount++;
			totalMovedFileBytes += a_file.getFileSize();
		}
	}
	
	// The periodic action of the task: a progress report every interval
	protected void onInterval()
	{
		updateProgress();
	}

	// When the task stops: the last counts, then the closing state
	protected void onFinish()
	{
		updateProgress();
		fireFinalProgress();
	}

	protected synchronized void updateProgress()
	{
		// Moves to the next slot, wrapping from index 63 to 0. Because this happens under the same
		// lock as the counting methods, the slot is cleared before it takes new bytes.
		currentBlock++;
		if (currentBlock == blockTotalBytes.length)
		{
			currentBlock = 0;
		}
		// Only positive values are reset to 0. A slot still at -1 stays excluded from getBlockRate
		// until bytes arrive.
		if (blockTotalBytes[currentBlock] > 0)
		{
		    blockTotalBytes[currentBlock] =  0;
		}
		if (blockDoneBytes[currentBlock] > 0)
		{
		    blockDoneBytes[currentBlock] =  0;
		}
		
		long totalSize = getTotalSize();
		long progressBytes = getProgressBytes(false);
		long totalBytesToCopy = totalSize - progressBytes;
		// For example, 3 finished directories plus 5000 of 10000 uploaded bytes give progress 6144
		// + 5000 = 11144 out of a total of 6144 + 10000 = 16144, which is 69 percent. A total of 0
		// gives 0 percent.
		int percent = totalSize == 0 ? 0 : (int) (progressBytes * 100 / totalSize);
		
		long blockRate = getBlockRate(true);
		long progressRate = getBlockRate(false);
		
		// getBlockRate returns its average shifted left by 4, so any nonzero rate is at least 16
		// and the divisor progressRate >> 3 is at least 2. For example, 1,000,000 remaining bytes
		// at a rate of 80000 gives 1,000,000 / 10000 = 100.
		long timeLeft = progressRate == 0 ? 0 : totalBytesToCopy / (progressRate >> 3);
		
		TimeLeftInfo statusEvent = new TimeLeftInfo();
		statusEvent.remainingBytes = totalBytesToCopy;
		statusEvent.remainingTime = timeLeft;
		
		fireTotalPercent( percent);
		event.fireSetTransferRateEvent(new Long(blockRate));
		event.fireSetEstimatedTimeLeftInfoEvent(statusEvent);
		
		// The count comes from the done-side counters. The size is the exact progress bytes,
		// including 2048 per finished non-data item.
		fireUploadedInfo(getNewCount(), progressBytes, getDirCount(), getLinkCount());
		
		if( totalDeltaBytes > 0)
		{
			// The division runs in long arithmetic, so the result is already truncated before it
			// becomes a float. For example, 1 of 3 gives 33.
			float deltaPercent = deltaBytes * 100 / totalDeltaBytes;
			Float deltaPercentValue = new Float( deltaPercent);
			event.fireSetTotalDeltaPercentEvent( new Integer( deltaPercentValue.intValue()));
		}
	}

	/**
	 * Hook that subclasses override to send the counts through another event. This default fires
	 * an UploadedInfo event.
	 */
	protected void fireUploadedInfo( long a_count, long a_size, long a_folder, long a_link)
	{
		UploadedInfo detailEvent = new UploadedInfo();
		detailEvent.size = a_size;
		detailEvent.count = a_count;
		detailEvent.dirCount = a_folder;
		detailEvent.linkCount = a_link;
		event.fireSetUploadedInfoEvent(detailEvent);
	}

	protected void fireTotalPercent(int percent)
	{
		event.fireSetTotalPercentEvent(new Integer(percent));
	}

	/**
	 * The closing state is fixed at 0 bytes and 0 time left and 100 percent for both total and
	 * delta. Only the rate is computed, and it comes from the whole run.
	 */
	protected void fireFinalProgress()
	{
		TimeLeftInfo statusEvent = new TimeLeftInfo();
		statusEvent.remainingBytes = 0L;
		statusEvent.remainingTime = 0L;			
		event.fireSetEstimatedTimeLeftInfoEvent(statusEvent);
		
		event.fireSetTotalPercentEvent(new Integer(100));
		
		event.fireSetTotalDeltaPercentEvent( new Integer(100));
		
		long transferRate = getTransferRate();
		event.fireSetTransferRateEvent(new Long(transferRate));
	}

	/**
	 * Counts 2048 bytes per finished non-data item. The smooth form adds the sizes passed to
	 * addTransfer, and the exact form adds the bytes actually transferred.
	 */
	public long getProgressBytes(boolean a_isSmoothProgress)
	{
		long progressBytes = getBlockCount() * 2048;

		if (a_isSmoothProgress)
			return progressBytes + uploadedSize + blockDeltaSize;
		else
			return progressBytes + uploadedBytes + blockDeltaBytes;
	}
	
	/**
	 * Counts finished items only. Unchanged new files and checksum-pair updates are included here,
	 * although they add nothing to the progress bytes.
	 */
	public int getTotalCount() {
	    return getNewCount() + getDirCount() + getLinkCount();
	}

	public int getNewCount() {
	    return unchangedCount + changedFileCount + checksumPairCount + totalCopyFileCount + totalMovedFileCount + totalMovedDirCount;
	}

	public int getDirCount() {
	    return newDirCount + dirChangedCount;
	}

	public int getLinkCount() {
	    return symlinkCount + newSymlinkDirCount + linkChangedCount + changedDirCount;
	}

	/**
	 * Adds 2048 per expected non-data object to the expected new and updated file bytes. For
	 * example, 3 directories and one 10000-byte new file give 16144.
	 */
	public long getTotalSize() {
		return getObjectCount() * 2048 + newFileBytes + updatedFileBytes;
	}
	
	/**
	 * Expected items: new and updated regular files plus every object counted by getObjectCount.
	 */
	public int getFileCount() {
	    return newFileCount + updatedFileCount + getObjectCount();
	}

	/**
	 * Sums every countObject counter except newFileCount and updatedFileCount. These are the items
	 * that add 2048 bytes to the total size.
	 */
	protected int getObjectCount() {
		return linkCount + symlinkDirCount + linkUpdatedCount + linkDirUpdatedCount + deletedFileCount
				+ copyFileCount + movedFileCount + movedDirCount + dirCount + dirUpdatedCount;
	}
	
	/**
	 * Sums every countNewObject counter except unchangedCount and checksumPairCount. These are the
	 * same items for which countNewObject adds 2048 bytes to the ring.
	 */
	protected int getBlockCount()
	{
		return symlinkCount + newSymlinkDirCount + linkChangedCount + changedDirCount + changedFileCount + totalCopyFileCount + totalMovedFileCount + totalMovedDirCount +
		       newDirCount + dirChangedCount;
	}
	
	/**
	 * Averages the used slots and then shifts left by 1 and by 3, which multiplies by 16. For
	 * example, slots averaging 5000 done bytes give 5000 → 10000 → 80000. No used slot gives 0.
	 */
	protected long getBlockRate(boolean a_isSmoothRate)
	{
		int encounterCnt = 0;
		long totalRate   = 0;
		
		for (int i = 0; i < blockTotalBytes.length; i++)
		{
			if (blockTotalBytes[i] >= 0 && blockDoneBytes[i] >= 0)
			{
				encounterCnt++;
				if (a_isSmoothRate)
				{
					totalRate += blockTotalBytes[i];
				}
				else
				{
					totalRate += blockDoneBytes[i];
				}
			}
		}
		
		totalRate = encounterCnt == 0 ? 0 : totalRate / encounterCnt;
		totalRate = totalRate << 1;
		return totalRate << 3;
	}
	
	/**
	 * Divides the smooth progress bytes by the milliseconds since construction, scales to bytes
	 * per second and multiplies by 8. For example, 10,000,000 bytes over 20,000 ms gives 500,000,
	 * then 4,000,000.
	 */
	protected long getTransferRate()
	{		
		long progressBytes = getProgressBytes(true);
		long timeInterval = System.currentTimeMillis() - startTime;
		long transferRate = timeInterval == 0 ? 0 : progressBytes * 1000 / timeInterval;
		return transferRate << 3;
	}
	
	public int getNewFileCount()
	{
	    return newFileCount;
	}
	
	/**
	 * Returns dirCount, the counter that countObject changes for new directories.
	 */
	public int getDeletedDirCount()
	{
	    return dirCount;
	}
	
	public int getDeletedFileCount()
	{
	    return deletedFileCount;
	}
	
	public int getNewLinkCount()
	{
		return linkCount + symlinkDirCount;
	}
	
	public int getUpdatedDirCount()
	{
	    return dirUpdatedCount;
	}
	
	public int getUpdatedLinkCount()
	{
		return linkUpdatedCount + linkDirUpdatedCount;
	}
	
	public int getUpdatedFileCount()
	{
	    return updatedFileCount;
	}
	
	public int getMovedFileCount()
	{
		return movedFileCount;
	}
	
	public int getMovedDirCount()
	{
		return movedDirCount;
	}	
	
	/**
	 * Feeds the delta percent that updateProgress reports only while the total delta bytes are
	 * above 0.
	 */
	public synchronized void addDeltaBytes(long a_deltaBytes)
	{
		this.deltaBytes += a_deltaBytes;
	}

	public synchronized void addTotalDeltaBytes( long totalDeltaBytes)
	{
		this.totalDeltaBytes += totalDeltaBytes;
	}
}
