package com.ixdaria.afc.util;

import java.io.File;
import java.util.ArrayList;

/** The entries of a folder as the native Windows lister reports them. */
public class WinFileList extends ArrayList<WinFileList.WinFile>
{
	/** Called by the native side for each entry. */
	public void addFile(String path, byte type, byte finalTargetType)
	{
		add(new WinFile(path, type, finalTargetType));
	}

	/** An entry with its type and, for links, the type of what it finally points to (0 folder, 1 missing, 2 file). */
	public static class WinFile extends File
	{
		private final byte type;
		private final byte finalTargetType;

		public WinFile(String path, byte type, byte finalTargetType)
		{
			super(path);
			this.type = type;
			this.finalTargetType = finalTargetType;
		}

		public byte getType()
		{
			return type;
		}

		public byte getFinalTargetType()
		{
			return finalTargetType;
		}
	}
}
