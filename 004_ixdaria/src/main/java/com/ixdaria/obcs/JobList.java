package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders backup sets and their backup jobs by name, the last name first.
 */
public class JobList
{
	public List sortJobs(List jobs)
	{
		List result = new ArrayList(jobs);
		Collections.sort(result, new JobNameComparator(this));
		return result;
	}

	public List sortItems(List items)
	{
		List result = new ArrayList(items);
		Collections.sort(result, new ItemNameComparator(this));
		return result;
	}
}
