package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders restore files by full path, then by backup job name in descending order, so for one path
 * job B sorts before job A.
 */
class BackupJobComparator implements Comparator
{

	//--- Private class variables -------------------------------------------

	private final RestoreSet owner;
	
	//--- Public instance methods -------------------------------------------
	
	public int compare(Object o1, Object o2)
	{
		return compareJobs((RestoreFile)o1, (RestoreFile)o2);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param restoreSet a RestoreSet that is being compared. 
	 */
	BackupJobComparator(RestoreSet restoreSet)
	{
		this.owner = restoreSet;
	}

	// compare full path and descending job name 
	public int compareJobs(RestoreFile rf1, RestoreFile rf2)
	{
		int result = 0;
		
		// A null on either side returns 0 and counts as equal.
		if (rf1 != null && rf2 != null)
		{
			String path1 = rf1.getFullPath();
			String path2 = rf2.getFullPath();
			String jobName1 = rf1.getBackupJob();
			String jobName2 = rf2.getBackupJob(); 
		
		
			// A job named Current is compared as ALL, so it sorts like a job of that name.
			if (jobName1.equals("Current"))
				jobName1 = "ALL";
			if (jobName2.equals("Current"))
				jobName2 = "ALL";
		 			
			if (Platform.IGNORE_CASE) // ignore case where the platform does
				result = path1.compareToIgnoreCase(path2);
			else
				result = path1.compareTo(path2);
		
			if (result != 0)
				return result;
		
			if (Platform.IGNORE_CASE) // ignore case where the platform does
				result = jobName2.compareToIgnoreCase(jobName1);
			else
				result = jobName2.compareTo(jobName1);
		}
		
		return result;
	}
}
