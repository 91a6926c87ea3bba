package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

import java.io.File;

/** The sizes of the data fork and the resource fork of a Mac file (the resource fork exists only on a Mac). */
public class ForkSizeCalculator extends FileSizeReader
{
	public static final boolean enabled = FilterFlags.IS_MAC;

	public long getDataSize(String path)
	{
		return new File(path).length();
	}

	public long getResourceSize(String path)
	{
		return enabled ? new File(path, "..namedfork/rsrc").length() : 0L;
	}
}
