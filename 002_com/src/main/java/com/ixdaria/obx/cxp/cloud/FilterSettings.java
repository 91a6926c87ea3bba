package com.ixdaria.obx.cxp.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a backup set.
 */
public class FilterSettings
{
	private final List<AbstractFilter> filterList = new ArrayList<AbstractFilter>();

	/** A copy of the filters, so that filters may be removed while it is walked. */
	public synchronized List<AbstractFilter> getFilterList()
	{
		return new ArrayList<AbstractFilter>(filterList);
	}

	public synchronized void addFilter(AbstractFilter filter)
	{
		filterList.add(filter);
	}

	public synchronized void removeFilter(AbstractFilter filter)
	{
		filterList.remove(filter);
	}

	public synchronized FilterSettings copy()
	{
		FilterSettings f = new FilterSettings();
		f.filterList.addAll(filterList);
		return f;
	}
}
