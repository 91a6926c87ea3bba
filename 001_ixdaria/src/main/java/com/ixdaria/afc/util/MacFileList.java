package com.ixdaria.afc.util;

import java.io.File;
import java.util.ArrayList;

/** The entries of a folder listed on a Mac. */
public class MacFileList extends ArrayList<MacFileList.MacFile>
{
	/** A listed entry. */
	public static class MacFile extends File
	{
		public MacFile(String path)
		{
			super(path);
		}

		/** The canonical path, or the absolute one when it cannot be resolved. */
		public String getCanonicalPath()
		{
			try
			{
				return super.getCanonicalPath();
			}
			catch (java.io.IOException e)
			{
				return getAbsolutePath();
			}
		}
	}
}
