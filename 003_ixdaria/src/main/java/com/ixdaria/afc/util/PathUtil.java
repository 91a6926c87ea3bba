package com.ixdaria.afc.util;

import java.io.File;

/**
 * Path text helpers for paths of any platform ('/' or '\\'), and the numbered segment suffix
 * (".001", ".002" ...) that split image files carry.
 */
public class PathUtil
{
	public static String getSeparator(String path)
	{
		return FileUtil.getSeparator(path);
	}

	public static char getSeparatorChar(String path)
	{
		return FileUtil.getSeparatorChar(path);
	}

	public static String getParent(String path)
	{
		return FileUtil.getParent(path);
	}

	public static String getParentPath(String path)
	{
		return FileUtil.getParent(path);
	}

	public static String getName(String path)
	{
		return FileUtil.getName(path);
	}

	public static String getFileName(String path)
	{
		return FileUtil.getName(path);
	}

	public static String[] split(String path, String separator)
	{
		return StringUtil.split(path, separator);
	}

	public static String normalizePath(String path)
	{
		return FileUtil.normalize(path);
	}

	/** A name for display: the path without trailing separators. */
	public static String getDisplayName(String path)
	{
		if (path == null)
			return null;
		String p = path;
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")) && !(p.length() == 3 && p.charAt(1) == ':'))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** Undoes the URL-style escaping (%XX) of a path; the path as it is when it holds none. */
	public static String decodePath(String path)
	{
		if (path == null || path.indexOf('%') < 0)
			return path;
		try
		{
			return java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		}
		catch (Exception e)
		{
			return path;
		}
	}

	/** The root of the path: "C:\\", "\\\\server\\share", "/" or "" for a relative path. */
	public static String getRoot(String path)
	{
		if (path == null)
			return null;
		if (path.startsWith("\\\\") || path.startsWith("//"))
			return FileUtil.getUncSharePath(path);
		if (path.length() >= 2 && path.charAt(1) == ':')
			return path.length() >= 3 && (path.charAt(2) == '\\' || path.charAt(2) == '/') ? path.substring(0, 3) : path.substring(0, 2);
		if (path.startsWith("/") || path.startsWith("\\"))
			return path.substring(0, 1);
		return "";
	}

	/** The drive or share of the path, upper case ("C:", "\\\\SERVER\\SHARE"); null for other paths. */
	public static String getVolumeName(String path)
	{
		if (path == null)
			return null;
		if (path.startsWith("\\\\") || path.startsWith("//"))
			return FileUtil.getUncSharePath(path).toUpperCase();
		if (path.length() >= 2 && path.charAt(1) == ':')
			return path.substring(0, 2).toUpperCase();
		return null;
	}

	public static boolean isNetworkPath(String path)
	{
		return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
	}

	/** Deletes the file, or the folder with what is in it when recursive. */
	public static boolean delete(File file, boolean recursive)
	{
		return recursive ? FileUtil.deleteAll(file) : FileUtil.delete(file);
	}

	/** The segment suffix of number n: "" for 0, ".001" for 1. */
	public static String toSuffix(long n)
	{
		return n <= 0 ? "" : String.format(".%03d", n);
	}

	public static boolean isSegmented(String name)
	{
		return name != null && name.matches(".*\\.\\d{3}");
	}

	public static Segment parse(String name)
	{
		return new Segment(name);
	}

	/** A file name split into its base name and segment number. */
	public static class Segment
	{
		private final String baseName;
		private final int number;

		Segment(String name)
		{
			if (isSegmented(name))
			{
				baseName = name.substring(0, name.length() - 4);
				number = Integer.parseInt(name.substring(name.length() - 3));
			}
			else
			{
				baseName = name;
				number = 0;
			}
		}

		public String getBaseName()
		{
			return baseName;
		}

		public int getNumber()
		{
			return number;
		}
	}
}
