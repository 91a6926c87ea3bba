package com.ixdaria.obc;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cache entry for one opened backup set. It holds the tight reference count, the backup job IDs
 * using the set, an optional owning thread and the time of the last commit by ResourceMonitor.
 */
class OpenedBfs
{
	volatile int refCount = 0;

	final ArrayList backupJobs = new ArrayList(4);

	volatile long lastAccess = System.currentTimeMillis();

	final BackupSetBasic fileSystem;

	volatile Thread owner;

	private volatile int openCount = 0;

	public OpenedBfs(BackupSetBasic fileSystem, Thread owner)
	{
		this.fileSystem = fileSystem;
		this.owner = owner;
		// Each instance starts with an open count of 1.
		++openCount;
	}

	final void decrementOpenCount()
	{
		--openCount;
	}

	final int getOpenCount()
	{
		return openCount;
	}

	// True when the last access is more than 20 seconds ago.
	public boolean isIdle()
	{
		// For example, with lastAccess at 1000 the entry becomes idle once the clock passes 21000.
		// At exactly 21000 it is not idle yet.
		return this.lastAccess < System.currentTimeMillis() - 20000L;
	}

	public boolean isUnused()
	{
		boolean noTightRef = (this.refCount <= 0);
		// Unused means no tight reference, plus either no recorded backup jobs or an inactive
		// backup set.
		boolean hasActiveJobs = (this.backupJobs.size() <= 0 || !this.fileSystem.isActive());
		return (noTightRef && hasActiveJobs);
	}

	public String toString()
	{
		String backupJobIDs = "";
		Iterator iter = this.backupJobs.iterator();
		while (iter.hasNext())
		{
			if (!"".equals(backupJobIDs))
				backupJobIDs += ",";
			backupJobIDs += (String)iter.next();
		}

		// In a MessageFormat pattern, '' stands for one literal quote.
		String s = "(OpenedBFS@{0} BackupSetHome=''{1}'' iTightRef={2} sActiveBackupJobs={3} isActive={4})";
        s = MessageFormat.format(s, Integer.toHexString(this.hashCode()), this.fileSystem
            .getHomeDir().getPath(), new Integer(this.refCount), backupJobIDs,
            new Boolean(this.fileSystem.isActive()));
        return s;
	}

	/**
     * Gets the current tight reference count for this object.
     * 
     * @return Tight reference count.
     */
    public int getTightRef()
    {
        return refCount;
    }

    /**
     * Is backup set activated.
     * 
     * @return <code>true</code> if backup set is activated else <code>false</code>.
     */
    public boolean isActive()
    {
        return this.fileSystem.isActive();
    }

    /**
     * Get number of active jobs
     * 
     * @return Number of active jobs
     */
    public int getBackupJobCount()
    {
        return this.backupJobs.size();
    }
}
