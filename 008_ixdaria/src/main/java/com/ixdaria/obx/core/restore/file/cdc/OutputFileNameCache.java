package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.db.tmp.TemporaryTable;

/** The names that the files of a file set are restored under, by file ID, kept in a temporary table. */
public class OutputFileNameCache
{
	private final LocalRestoreFileSetV2 owner;
	private TemporaryTable<LocalRestoreFileSetV2.OutputFileNameRow> table;

	public OutputFileNameCache(LocalRestoreFileSetV2 owner)
	{
		this.owner = owner;
	}

	private synchronized TemporaryTable<LocalRestoreFileSetV2.OutputFileNameRow> table()
	{
		if (table == null)
			table = new TemporaryTable<LocalRestoreFileSetV2.OutputFileNameRow>(owner.context.tempTableDb, LocalRestoreFileSetV2.OutputFileNameRow.class, true, 32);
		return table;
	}

	public synchronized void put(long fileId, String name)
	{
		LocalRestoreFileSetV2.OutputFileNameRow row = new LocalRestoreFileSetV2.OutputFileNameRow(fileId, name);
		LocalRestoreFileSetV2.OutputFileNameRow old = table().find(row);
		if (old == null)
			table().insert(row);
		else
			table().update(old, row);
	}

	/** The name the file is restored under, or null when none was recorded. */
	public synchronized String getNewName(long fileId)
	{
		LocalRestoreFileSetV2.OutputFileNameRow row = table().find(new LocalRestoreFileSetV2.OutputFileNameRow(fileId));
		return row == null ? null : row.sName;
	}

	public synchronized void clear()
	{
		if (table != null)
		{
			table.drop();
			table = null;
		}
	}
}
