package com.ixdaria.afc.bfs;

/**
 * A backed-up file of the index that a restore writes back: an index entry with the size the
 * file had when it was backed up.
 */
public interface BackupFileObject extends FileEntry
{
	public long getOriginalFileSize();
}
