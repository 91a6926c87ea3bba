package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.FileChangeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The changed-file queue of a RequestGenerator: the BackupFileChangeTable under the calls the
 * generator makes. Rows come out in key order (change type first) up to the type marked done.
 */
public class RequestQueue extends BackupFileChangeTable
{
	/** An empty folder name (a set without a root folder) is the current folder, not the file system's root. */
	public void openTable(String dir, String name)
	{
		open(new File(dir).getAbsoluteFile(), name);
	}

	/** The next row to work on, or null; it stays queued until removed. */
	public BackupFile3 poll()
	{
		return findNextFile();
	}

	public void addNewFile(BackupFile3 file)
	{
		addNew(file);
	}

	public void addUpdatedFile(BackupFile3 file)
	{
		addUpdate(file);
	}

	public void addDeletedFile(BackupFile3 file)
	{
		addDelete(file);
	}

	public void addMovedFile(BackupFile3 file)
	{
		addMove(file);
	}

	public synchronized void addCopyFile(BackupFile3 file)
	{
		maybeBegin();
		table.putRow(new BackupFileChangeKey(FileChangeType.COPY_FILE, file), file);
	}

	public void addHeaderUpdate(BackupFile3 file)
	{
		addUpdateHeader(file);
	}

	public void addGenerateDelta(BackupFile3 file)
	{
		addGenDelta(file);
	}

	/** Rows of every type up to this one are handed out from now on. */
	public void markTypeDone(FileChangeType type)
	{
		setUpperType(type);
	}

	public Iterator deletedFileIterator()
	{
		return deletedIterator();
	}

	/** Rows of the change type with this file name, modification time and size. */
	public Iterator findMatches(String name, FileChangeType type, long lastModified, long size)
	{
		return iteratorFor(name, type, lastModified, size);
	}

	/** A key taken from a row holds nothing of the table, so there is nothing to give back. */
	public void releaseKey(BackupFileChangeKey key)
	{
	}

	public void commit()
	{
		flush();
	}

	public synchronized boolean isEmpty()
	{
		return table == null || table.size() == 0;
	}

	public synchronized void clear()
	{
		if (table == null) return;
		ArrayList rows = new ArrayList();
		for (Iterator i = table.iterateAll(); i.hasNext();)
		{
			rows.add(i.next());
		}
		for (int i = 0; i < rows.size(); i++)
		{
			remove((BackupFile3) rows.get(i));
		}
		flush();
	}
}
