/*
 * Chains several BackupFileIterator instances into one, draining each in list order and passing
 * over null slots.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

public class CompositeFileIterator extends BackupFileIterator
{
	private ArrayList items;

	private BackupFileIterator current;

	/**
	 * Starts at the first non-null iterator; a list of only nulls leaves current null, so hasNext
	 * is false.
	 */
	public CompositeFileIterator(ArrayList china)
	{
		super(null, null, null);
		items = china;
		for (BackupFileIterator i : (ArrayList<BackupFileIterator>) china)
		{
			if (i != null)
			{
				current = i;
				break;
			}
		}
	}

	@Override
	public boolean hasNext()
	{
		if (current == null)
		{
			return false;
		}
		try
		{
			if (current.hasNext())
			{
				return true;
			}
			// When current runs dry, moves to the next non-null entry after it and checks again
			// recursively, so empty iterators are passed over.
			for (int pp = items.indexOf(current) + 1; pp < items.size(); pp++)
			{
				BackupFileIterator jj = (BackupFileIterator) items.get(pp);

				if (jj != null)
				{
					current = jj;
					return hasNext();
				}
			}
			return false;
		}
		catch (Throwable ex)
		{
			String sMsg = "[BackupFileIterator.Combined.hasNext] Throwable=" + ex.getMessage() + ". " + this.toString();
			throw new RuntimeException(sMsg, ex);
		}
	}

	@Override
	public Object next()
	{
		if (current == null)
		{
			return null;
		}
		// Does not advance by itself: once current runs dry, hasNext must be called first, or
		// current returns null.
		return current.next();
	}

	@Override
	public void remove()
	{
		throw new RuntimeException("[BackupFileIterator.Combined.remove] This method should never be called");
	}

	@Override
	public String toString()
	{
		return "[BackupFileIterator.Combined.toString] bfCurrentItr=" + current;
	}
}
