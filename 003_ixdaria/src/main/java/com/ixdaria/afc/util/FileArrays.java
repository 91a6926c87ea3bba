package com.ixdaria.afc.util;

import java.io.File;
import java.util.Arrays;

/** Sorts listed files in place: by name, ignoring case as Windows shows them, or by path. */
public class FileArrays
{
	public static void sortWindows(File[] files)
	{
		Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
	}

	public static void sortDefault(File[] files)
	{
		Arrays.sort(files);
	}
}
