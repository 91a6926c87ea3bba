package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.cxp.cloud.FileSettings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the Windows shortcuts (".lnk" files) selected as sources of a file set to the paths
 * they point to (the local base path of the shortcut's link info).
 */
public class ShortcutResolver
{
	/**
	 * Returns the targets of the set's shortcut sources; with removeShortcuts, the shortcuts are
	 * taken out of the set's selected sources. A shortcut without a local target is skipped.
	 */
	public static List<String> resolve(FileSettings fs, BackupSet backupSet, boolean removeShortcuts) throws IOException
	{
		List<String> targets = new ArrayList<String>();
		List<String> shortcuts = new ArrayList<String>();
		for (String s : fs.getSelectedSourceList())
		{
			if (ShortcutChecker.isShortcut(s))
			{
				shortcuts.add(s);
				String t = readTarget(new File(s));
				if (t != null)
				{
					targets.add(t);
				}
			}
		}
		if (removeShortcuts)
		{
			backupSet.getSelectedSourceList().removeAll(shortcuts);
		}
		return targets;
	}

	/** The local base path of a shell link file (MS-SHLLINK), or null. */
	static String readTarget(File lnk) throws IOException
	{
		if (!lnk.isFile())
		{
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(lnk.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		if (b.limit() < 0x4C || b.getInt(0) != 0x4C)
		{
			return null;
		}
		int flags = b.getInt(0x14);
		int pos = 0x4C;
		if ((flags & 0x01) != 0)
		{
			pos += 2 + (b.getShort(pos) & 0xFFFF);
		}
		if ((flags & 0x02) == 0 || pos + 0x1C > b.limit())
		{
			return null;
		}
		int linkInfoFlags = b.getInt(pos + 8);
		if ((linkInfoFlags & 0x01) == 0)
		{
			return null;
		}
		int start = pos + b.getInt(pos + 0x10);
		int end = start;
		while (end < b.limit() && b.get(end) != 0)
		{
			end++;
		}
		return new String(b.array(), start, end - start, StandardCharsets.ISO_8859_1);
	}
}
