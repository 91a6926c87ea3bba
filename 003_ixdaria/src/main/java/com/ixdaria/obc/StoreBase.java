package com.ixdaria.obc;

import java.io.File;

/**
 * The replication side of a backup store: the queue of backup files that wait to be sent to the
 * replication destination, and the file being sent.
 */
public abstract class StoreBase
{
	public abstract boolean isEnabled();

	/** True when replication runs in sync with the backup (files are moved in the queue too). */
	public abstract boolean isSync();

	public abstract boolean isInQueue(String path);

	public abstract long getQueueOrder(String path);

	public abstract void addToQueue(String path, long order);

	public abstract void removeFromQueue(String path);

	/** Sends the file before the others in the queue. */
	public abstract void addPriorityPath(File file);

	/** Tells the store that a queued file was moved. */
	public abstract void setMoved(String path);

	/** The file being sent now, "" when none. */
	public abstract String getSendingFile();

	/** The root path being replicated, "" when none. */
	public abstract String getReplicatingPath();
}
