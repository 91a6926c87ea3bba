/*
 * Orders BackupFile entries by full path, then by type code and backup job, with a descending mode
 * that reverses the job order and treats every entry as time-keyed. Type-0 entries whose job code
 * is one of two bound values act as lower or upper probes around other type-0 entries on the same
 * path. hashKey draws on the path, the type code and, for time-keyed entries, the job code, so it
 * should be kept in step with compare.
 */
package com.ixdaria.obc;

public final class BackupFileComparator implements java.util.Comparator
{
	private boolean ascending = true;

	public BackupFileComparator()
	{
		this(true);
	}

	public BackupFileComparator(boolean bAscending)
	{
		ascending = bAscending;
	}

	/**
	 * True for every entry when descending; when ascending, only for type codes 3 through 12,
	 * whose entries on one path are told apart by job code.
	 */
	private final boolean isTimeKeyed(BackupFile bfOne)
	{
		return ascending ? (bfOne.typeCode == 3 || bfOne.typeCode == 4 || bfOne.typeCode == 5 || bfOne.typeCode == 6 || bfOne.typeCode == 7 || bfOne.typeCode == 8 || bfOne.typeCode == 11 || bfOne.typeCode == 12 || bfOne.typeCode == 9 || bfOne.typeCode == 10) : true;
	}

	public int hashKey(BackupFile bfOne)
	{
		boolean x = isTimeKeyed(bfOne);
		// The job code is narrowed to its low 32 bits before mixing, and a null path contributes
		// 0.
		return (bfOne.fullPath == null ? 0 : bfOne.fullPath.hashCode()) ^ bfOne.typeCode ^ (x ? (int)bfOne.backupJobCode : 0);
	}

	public int compare(Object bColl,Object bInt)
	{
		// Nulls and non-BackupFile arguments compare as equal rather than throwing.
		if (bColl == null || bInt == null)
		{
			return 0;
		}
		if (bColl instanceof BackupFile == false)
		{
			return 0;
		}
		if (bInt instanceof BackupFile == false)
		{
			return 0;
		}

		BackupFile bfLeft = (BackupFile)bColl;
		BackupFile bfRight = (BackupFile)bInt;

		String colFullName = bfLeft.getFullPath();
		String intFullName = bfRight.getFullPath();
		if (colFullName == null)
		{
			colFullName = "";
		}
		if (intFullName == null)
		{
			intFullName = "";
		}
		int nPathRet = colFullName.compareTo(intFullName);

		byte colTypeCode = bfLeft.typeCode;
		byte intTypeCode = bfRight.typeCode;
		long colBackupJobCode = bfLeft.backupJobCode;
		long intBackupJobCode = bfRight.backupJobCode;

		// A job code of 19700100999999L or Long.MAX_VALUE marks a min or max bound, and two bounds
		// may never be compared with each other.
		boolean colIsMinMax = colBackupJobCode == 19700100999999L || colBackupJobCode == Long.MAX_VALUE;
		boolean intIsMinMax = intBackupJobCode == 19700100999999L || intBackupJobCode == Long.MAX_VALUE;

		if (colIsMinMax && intIsMinMax)
		{
			throw new RuntimeException("[BFS.BackupFileComparator] Both o1 and o2 are min/max values. o1=" + bfLeft.toString() + " o2=" + bfRight.toString());
		}

		// True when both entries have the same type code.
		boolean differentLevels = colTypeCode == intTypeCode;
		if (differentLevels && nPathRet == 0)
		{
			// On the same path with type 0, the min bound sorts before and the max bound after the
			// other entry; for example, a left job code of 19700100999999L returns -1, and two
			// ordinary codes compare equal.
			if (colTypeCode == 0)
			{
				if (colBackupJobCode == 19700100999999L)
				{
					return -1;
				}
				else if (intBackupJobCode == Long.MAX_VALUE)
				{
					return -1;
				}
				else if (colBackupJobCode == Long.MAX_VALUE)
				{
					return 1;
				}
				else if (intBackupJobCode == 19700100999999L)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
			else if (isTimeKeyed(bfLeft)) // Finds exact match.
			{
				// Time-keyed entries with the same path and type are equal only with the same job
				// code; otherwise they fall through to the job ordering below.
				if (colBackupJobCode == intBackupJobCode)
				{
					return 0;
				}
			}
			else
			{
				return 0;
			}
		}

		// Order by path name, next job, then type
		if (colTypeCode != 0 && intTypeCode != 0)
		{
			// For two non-zero types, the path decides first.
			if (nPathRet != 0)
			{
				return nPathRet;
			}

			// Ascending mode ranks type 1, then 2, then 8 ahead of other types on the same path;
			// for example, left type 5 against right type 1 returns 1.
			if (ascending)
			{
				if (colTypeCode == 1)
				{
					return -1;
				}
				if (intTypeCode == 1)
				{
					return 1;
				}

				if (colTypeCode == 2)
				{
					return -1;
				}
				if (intTypeCode == 2)
				{
					return 1;
				}

				if (colTypeCode == 8 && intTypeCode != 8)
				{
					return -1;
				}
				if (intTypeCode == 8 && colTypeCode != 8)
				{
					return 1;
				}
			}

			String colJob = bfLeft.getBackupJob();
			String intJob = bfRight.getBackupJob();
			int bonusRet;
			// Job text ascends normally and is reversed when descending.
			if (ascending)
			{
				bonusRet = colJob.compareTo(intJob);
			}
			else
			{
				bonusRet = intJob.compareTo(colJob);
			}
			if (bonusRet != 0)
			{
				return bonusRet;
			}

			// This step never returns 0, so equal type codes with equal job text yield 1.
			return colTypeCode < intTypeCode ? -1 : 1;
		}
		if (colTypeCode == 0 || intTypeCode == 0)
		{
			// A type-0 entry sorts before any non-zero type, whatever the paths.
			if (intTypeCode != 0)
			{
				return -1;
			}
			else if (colTypeCode != 0)
			{
				return 1;
			}
			else
			{
				return nPathRet;
			}
		}
		return nPathRet;
	}
}
