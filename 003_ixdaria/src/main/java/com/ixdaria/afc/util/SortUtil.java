package com.ixdaria.afc.util;

import java.util.Arrays;

/** Sorts names (any objects, by their text) in place. */
public class SortUtil
{
	public static void sort(Object[] items)
	{
		Arrays.sort(items, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
	}

	public static void sortIgnoreCase(Object[] items)
	{
		Arrays.sort(items, (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
	}
}
