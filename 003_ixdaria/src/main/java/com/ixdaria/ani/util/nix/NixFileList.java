package com.ixdaria.ani.util.nix;

import java.io.File;
import java.util.ArrayList;

/** The entries of a folder listed on a Unix-like system. */
public class NixFileList extends ArrayList<NixFileList.NixFile>
{
	/** A listed entry; the link target is read when asked for. */
	public static class NixFile extends File
	{
		public NixFile(String path)
		{
			super(path);
		}

		public NixFile(File parent, String name)
		{
			super(parent, name);
		}
	}
}
