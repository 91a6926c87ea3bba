package com.ixdaria.afc.util;

/** Sorts listed entries in place by their names; see SortUtil. */
public class FileSortUtil
{
	public static void sort(Object[] files)
	{
		SortUtil.sort(files);
	}

	public static void sortIgnoreCase(Object[] files)
	{
		SortUtil.sortIgnoreCase(files);
	}
}
