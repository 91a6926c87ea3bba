package com.ixdaria.afc.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Sorts listed files by name in place. */
public class FileSorter
{
	public static void sortAscending(File[] files)
	{
		Arrays.sort(files);
	}

	public static void sortDescending(File[] files)
	{
		Arrays.sort(files, Collections.reverseOrder());
	}
}
