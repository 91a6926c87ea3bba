/*
 * Checks that an SQL Server data path holds a full database file. hasNext advances the wrapped
 * iterator and, when the last completed file listed under a data path is a full database file,
 * sets a flag. onEnd, only when isCancelled() is true, records NO_DB_FILE_TPLATE for that path if
 * no such file was seen, then clears the flag.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.microsoft.SQLServerMgr;

import java.util.ArrayList;

public class MSSQLBSetValidator extends BackupItemIteratorWrapper
{
	/*
	 *The backup file should under data path contains the DB files
	 */
	private boolean dbFileFound = false;

	public MSSQLBSetValidator(FileBSetValidator validator)
	{

		super(validator);
	}

	@Override
	public boolean hasNext()
	{
		boolean r = super.hasNext();

		if (isDbPath(getName()))
		{
			ArrayList files = getFileList();

			if (files != null && !files.isEmpty())
			{
				BackupFile file = (BackupFile) files.get(files.size() - 1);

				if (!file.isDir() && file.isCompleted())
				{
					String fullName = com.ixdaria.afc.util.PathNameUtil.getFileName(file.getFullPath());

					if (SQLServerMgr.isFullDataBaseFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSSQLBSetValidator][hasNext] DB File Found");
						}

						dbFileFound = true;

					}
				}
			}
		}

		return r;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixdaria.obc.BackupItemIteratorWrapper#onEnd()
	 */
	@Override
	protected void onEnd()
	{
		if (!isCancelled())
		{
			return;
		}

		if (isDbPath(getName()))
		{
			if (!dbFileFound)
			{
				setEnabled(true);

				Object args[] =
				{ getName() };

				Message msg = new Message("NO_DB_FILE_TPLATE", args);

				if (!getErrorList().contains(msg))
				{
					addError(msg);
				}
			}
			// reset
			dbFileFound = false;
		}

	}

	private boolean isDbPath(String path)
	{
		return SQLServerMgr.isDataBasePath(path);
	}

}
