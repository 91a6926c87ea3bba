/*
 * Orders Jobs by name in descending order, e.g. "b" before "a"; a null on either side compares as
 * equal.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class JobNameComparator implements Comparator
{
	private final JobList jobList;

	JobNameComparator(JobList jobList)
	{
		this.jobList = jobList;
	}

	public int compare(Object o1, Object o2)
	{
		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		Job job1 = (Job)o1;
		Job job2 = (Job)o2;
		return (job2.getName().compareTo(job1.getName()));
	}
}
