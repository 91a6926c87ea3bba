package com.ixdaria.ani.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A file that knows whether it is a symbolic link and what it points to. Type codes: 0 folder,
 * 1 missing, 2 file, 16 link to a folder, 17 broken link, 18 link to a file, 34 named pipe,
 * 49 other special file (socket, device).
 */
public class LinkAwareFile extends File
{
	public static final byte TYPE_DIR = 0;
	public static final byte TYPE_MISSING = 1;
	public static final byte TYPE_FILE = 2;
	public static final byte TYPE_LINK_DIR = 16;
	public static final byte TYPE_LINK_BROKEN = 17;
	public static final byte TYPE_LINK_FILE = 18;
	public static final byte TYPE_PIPE = 34;
	public static final byte TYPE_SPECIAL = 49;

	public LinkAwareFile(String path)
	{
		super(path);
	}

	public boolean isLink()
	{
		return Files.isSymbolicLink(toPath());
	}

	/** The type code of this entry itself (a link gives a link code). */
	public byte getLinkType()
	{
		Path p = toPath();
		if (Files.isSymbolicLink(p))
		{
			if (!Files.exists(p))
				return TYPE_LINK_BROKEN;
			return Files.isDirectory(p) ? TYPE_LINK_DIR : TYPE_LINK_FILE;
		}
		return typeOf(p, LinkOption.NOFOLLOW_LINKS);
	}

	/** The type code of what the entry finally points to. */
	public byte getTargetType()
	{
		return typeOf(toPath());
	}

	static byte typeOf(Path p, LinkOption... options)
	{
		try
		{
			BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class, options);
			if (a.isDirectory())
				return TYPE_DIR;
			if (a.isRegularFile())
				return TYPE_FILE;
			if (a.isOther())
			{
				Object mode = Files.getAttribute(p, "unix:mode", options);
				return mode instanceof Integer && (((Integer) mode) & 0170000) == 0010000 ? TYPE_PIPE : TYPE_SPECIAL;
			}
			return TYPE_SPECIAL;
		}
		catch (IOException | UnsupportedOperationException | IllegalArgumentException e)
		{
			return Files.exists(p, options) ? TYPE_SPECIAL : TYPE_MISSING;
		}
	}

	/** The target of a link as written in it; null for other entries. */
	public String FileSystemObjectTargetPath()
	{
		try
		{
			return isLink() ? Files.readSymbolicLink(toPath()).toString() : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The absolute path of a link's target (relative targets resolve against the link's folder). */
	public String getTargetAbsolutePath()
	{
		String t = FileSystemObjectTargetPath();
		if (t == null)
			return getAbsolutePath();
		File f = new File(t);
		return f.isAbsolute() ? f.getPath() : new File(getAbsoluteFile().getParentFile(), t).getAbsolutePath();
	}

	/** The canonical path, or the absolute one when it cannot be resolved. */
	@Override
	public String getCanonicalPath()
	{
		try
		{
			return super.getCanonicalPath();
		}
		catch (IOException e)
		{
			return getAbsolutePath();
		}
	}
}
