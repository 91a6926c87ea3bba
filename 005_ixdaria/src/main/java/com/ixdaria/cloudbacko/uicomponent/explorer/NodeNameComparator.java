/*
 * Orders restore files by the name part of their unique key, with null keys last. Ties are broken
 * by backup job in descending order, so the newest job comes first. dedupeFiles relies on this
 * order to keep the newest file of each key.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.FileUtil;

import java.util.Comparator;

class NodeNameComparator implements Comparator
{

	public int compareFiles(RestoreFile file1, RestoreFile file2)
	{
		String name1 = DatabaseRestoreTreeNode.getKey(file1);
		String name2 = DatabaseRestoreTreeNode.getKey(file2);
		if (name1 == null)
		{
			return name2 == null ? 0 : 1;
		}
		else if (name2 == null)
		{
			return -1;
		}
		else
		{
			int rc = FileUtil.getName(name1).compareTo(FileUtil.getName(name2));
			if (rc != 0)
			{
				return rc;
			}

			// By job time reverse order
			Long job1 = file1.getLongBackupJob();
			Long job2 = file2.getLongBackupJob();
			// Jobs 200 and 100 give a negative result, so the job-200 file sorts first.
			return job2.compareTo(job1);
		}
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareFiles((RestoreFile)o1, (RestoreFile)o2);
	}

}
