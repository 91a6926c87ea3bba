package com.ixdaria.obc;

import java.util.Collection;

/**
 * An entry of a chain of backup files of one path: the job it is in, the job it links to (a
 * delta's full file, a link's target), the entry before it and the collection it belongs to.
 */
public abstract class PairEntry implements Comparable
{
	private JobKey jobKey;
	private JobKey linkKey;
	private PairEntry previous;
	private Collection collection;
	private boolean link;

	protected PairEntry()
	{
	}

	protected PairEntry(JobKey jobKey, JobKey linkKey, PairEntry previous, Collection collection, boolean link)
	{
		this.jobKey = jobKey;
		this.linkKey = linkKey;
		this.previous = previous;
		this.collection = collection;
		this.link = link;
	}

	/** An empty entry of the same kind. */
	public abstract PairEntry newInstance();

	public JobKey getJobKey()
	{
		return jobKey;
	}

	public JobKey getLinkKey()
	{
		return linkKey;
	}

	public PairEntry getPrevious()
	{
		return previous;
	}

	public Collection getCollection()
	{
		return collection;
	}

	public boolean isLink()
	{
		return link;
	}
}
