package com.ixdaria.ani.util;

import com.ixdaria.afc.util.MacFileList;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.WinFileList;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.FilterFlags;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
	protected final static boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.FileUtil.debug"));
	protected final static boolean SKIP_WIN_UTIL = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.FileUtil.skipWinUtil"));
	private static NixUtil nixUtil = null;
	private static WindowsUtil windowsUtil = null;
	private static MacUtil macUtil = null;
	
	// initialisation block
	static
	{
		// At most one utility is loaded, checked in this order. Throwable is caught, so a missing
		// native library leaves it null and the methods fall back to java.io.File. With
		// SKIP_WIN_UTIL set, the Windows branch is passed over and the later checks decide.
		if (WindowsUtil.IS_AVAILABLE && !SKIP_WIN_UTIL)
		{
			try
			{
				windowsUtil = new WindowsUtil();
			}
			catch (Throwable t)
			{
				// only load on windows platform
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] Unable to load WindowsUtil.dll");
					t.printStackTrace();
				}
			}
		}
		else if (FilterFlags.IS_LINUX || FilterFlags.IS_BSD)
		{
			try
			{
				nixUtil = NixUtil.getInstance();
			}
			catch (Throwable t)
			{
				// only load on unix platform
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] NixUtil.getInstance() failed");
					t.printStackTrace();
				}
			}
		}
		else if (MacUtil.IS_AVAILABLE)
		{
			try
			{
				macUtil = new MacUtil();
			}
			catch (Throwable t)
			{
				// only load on mac platform
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] Unable to load MacUtil");
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * path must not be null. On Mac, "/Volumes/Data/" is a root if it is a directory, but
	 * "/Volumes/Data/x" is not. On Windows, "\\server" and "\\server\share\" are roots, while
	 * "\\server\share\dir", "\\?\..." paths and drive paths such as "C:\" are not.
	 */
	public static boolean isRootPath(String path)
	{
		// root path of Mac:
		// <1> "/"
		// <2> "/Volumes/"
		// <3> "/Volumes/<volume_name>" with or without the final "/"
		if (FilterFlags.IS_MAC)
		{
			if ("/".equals(path) || "/Volumes/".equals(path))
			{
				return true;
			}
			
			path = StringUtil.removeTrailing(path, "/");
			if (!path.startsWith("/Volumes/"))
			{
				return false;
			}
			
			if (path.length() <= "/Volumes/".length())
			{
				return false;
			}
			
			// A further "/" after the volume name means a path inside the volume.
			if (path.indexOf("/", "/Volumes/".length() + 1) != -1)
			{
				return false;
			}
			
			if (new File(path).isDirectory())
			{
				return true;
			}
		}
		
		// root path of Windows:
		// <1> "\\<server_name>" with or without the final "\"
		// <2> "\\<server_name>\<share_name>" with or without the final "\"
		if (FilterFlags.IS_WINDOWS)
		{
			if (path.startsWith("\\\\") && !path.startsWith("\\\\?\\"))
			{
				path = StringUtil.removeLeading(path, "\\\\");
				path = StringUtil.removeTrailing(path, "\\");
				
				int index = path.indexOf("\\");
				if (index == -1) // case 1
				{
					return true;
				}
				else
				{
					index = path.indexOf("\\", index + 1);
					if (index == -1)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean exists(File file)
	{
		if (file == null)
		{
			return false;
		}
		
		boolean exists = file.exists();
		
		// On Windows the native check replaces File.exists for every path not ending in "\"; paths
		// such as "C:\" keep the java.io result.
		boolean isDriverLetterRoot = (FilterFlags.IS_WINDOWS_FAMILY && !file.getAbsolutePath().endsWith("\\"));
		if (isDriverLetterRoot && windowsUtil != null)
		{
			exists = windowsUtil.exists(file.getAbsolutePath());
		}
		
		// A loaded Unix or Mac utility decides alone, and the File.exists result is dropped.
		if (nixUtil != null)
		{
			return nixUtil.isFileExist(file.getAbsolutePath());
		}
		else if (macUtil != null)
		{
			return macUtil.doesExistAtPath(file.getAbsolutePath());
		}
		return exists;
	}
	
	public static boolean isNotDirectory(File file)
	{
		return !isDirectory2(file);
	}
	
	/**
	 * Checks whether the file is a directory, using the native Windows utility where available and
	 * treating network server and share paths as directories.
	 */
	public static boolean isDirectory2(File file)
	{
		if (!FilterFlags.IS_WINDOWS_FAMILY)
		{
			return file.isDirectory();
		}
		
		if (file.getAbsolutePath().endsWith(":\\"))
		{
			return file.isDirectory();
		}
		
		// Short UNC paths count as directories without any file system access, so an unreachable
		// share still gives true.
		if (file.getAbsolutePath().startsWith("\\\\"))
		{
			String[] tokens = StringUtil.stringToArray(file.getAbsolutePath(), java.io.File.separator);
			if (tokens.length <= 4)
			{
				return true;
			}
			else if (windowsUtil != null)
			{
				return windowsUtil.isDir(file.getAbsolutePath());
			}
			else
			{
				return file.isDirectory();
			}
		}
		else if (windowsUtil != null)
		{
			return windowsUtil.isDir(file.getAbsolutePath());
		}
		else
		{
			return file.isDirectory();
		}
	}
	
	/**
	 * Split str at every occurrence of token, keeping empty parts at the front, between two adjacent
	 * tokens and at the end. If str or token is null or token is empty, <code>{str}</code> is returned.
	 */
	public static final String[] split(String str, String token)
	{
		// Examples: split("a,,b,", ",") gives {"a", "", "b", ""}. split("aaa", "aa") gives {"",
		// "a"}, as the search restarts after the whole token.
		java.util.Vector v = new java.util.Vector(16, 16);
		int begin = 0;
		int end = 0;
		if (str != null && token != null && !token.equals(""))
		{
			while ((end = str.indexOf(token, begin)) != -1)
			{
				v.addElement(str.substring(begin, end));
				begin = end + token.length();
			}
			v.addElement(str.substring(begin));
			
			String[] result = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
			{
				result[i] = (String) v.elementAt(i);
			}
			return result;
		}
		else
		{
			return new String[] {str};
		}
	}
	
	/**
	 * Returns the type of the object the file finally points to, using the native utility of the platform.
	 */
	public static byte getFileType(File file)
	{
		if (windowsUtil != null && file instanceof WinFileList.WinFile)
		{
			return ((WinFileList.WinFile) file).getFinalTargetType();
		}
		else if (nixUtil != null)
		{
			if (file instanceof com.ixdaria.ani.util.nix.NixFileList.NixFile)
			{
				String path = nixUtil.getLinkAbsolutePath((com.ixdaria.ani.util.nix.NixFileList.NixFile) file);
				path = normalizePath(path);
				
				if (!nixUtil.isFileExist(path))
				{
					// 1 is returned for a missing target and whenever no branch below decides.
					return 1;
				}
				
				if (nixUtil.getIsPathLink(path))
				{
					return nixUtil.getFinalTargetType(path);
				}
				else if (nixUtil.getIsPathDir(path))
				{
					return 0;
				}
				else if (nixUtil.getIsPathFile(path))
				{
					return 2;
				}
				else if (nixUtil.getIsPathNamedPipe(path))
				{
					return 34;
				}
			}
		}
		else if (macUtil != null)
		{
			if (file instanceof MacFileList.MacFile)
			{
				MacFileList.MacFile macFile = (MacFileList.MacFile) file;
				return macUtil.getTypeAtTargetPath_ofSymlinkFilePath_(macFile.getCanonicalPath(), macFile.getPath());
			}
		}
		else
		{
			// Reached when no branch above applies, including a Windows file that is not a
			// WinFile, since only one utility is ever loaded. The file must then be a TypedFile.
			return ((TypedFile) file).getType();
		}
		return 1;
	}
	
	/**
	 * Resolves "." and ".." parts of the path and removes a final separator,
	 * e.g. "C:/dir/lib/./../" gives "C:/dir".
	 */
	public static String normalizePath(String path)
	{
		// With "/" as separator, "/a//b/./../c" gives "/a/c". With "\" as separator,
		// "\\server\share\..\x" gives "\\server\x".
		char[] pathlist = path.toCharArray();
		int length = -1;
		int offset = -1;
		java.util.List pathItemList = new java.util.ArrayList(100);
		StringBuffer concatStrBuf = new StringBuffer(50);
		char ch;
		String fileName;
		
		while (offset < pathlist.length - 1)
		{
			if ((ch = pathlist[++offset]) == File.separatorChar)
			{
				fileName = concatStrBuf.toString();
				concatStrBuf.setLength(0);
				if (fileName.equals(".."))
				{
					// The first item holds the root, so ".." never removes it: "/../x" gives "/x".
					if (pathItemList.size() > 1)
					{
						// Remove Upper Level
						pathItemList.remove(pathItemList.size() - 1);
					}
				}
				else if (fileName.equals("."))
				{
					// drop whole current level
				}
				else if (fileName.equals(""))
				{
					// With "\" as separator, a leading "\\" becomes one item, and the server name
					// is joined to it below, so ".." cannot climb above "\\server\".
					if (pathItemList.size() == 1 && ch == '\\')
					{
						String item = (String) pathItemList.get(0);
						if (item.equals("\\"))
						{
							pathItemList.set(0, "\\\\");
						}
						else
						{
							if (pathItemList.size() == 0)
							{
								fileName = fileName + ch;
								pathItemList.add(fileName);
							}
						}
					}
					else
					{
						// Empty names after the first item are dropped, collapsing repeated
						// separators.
						if (pathItemList.size() == 0)
						{
							fileName = fileName + ch;
							pathItemList.add(fileName);
						}
					}
				}
				else
				{
					// Normal path
					if (pathItemList.size() == 1)
					{
						String item = (String) pathItemList.get(0);
						if (item.equals("\\\\"))
						{
							item = "\\\\" + fileName + ch;
							pathItemList.set(0, item);
						}
						else
						{
							fileName = fileName + ch;
							pathItemList.add(fileName);
						}
					}
					else
					{
						fileName = fileName + ch;
						pathItemList.add(fileName);
					}
				}
			}
			else
			{
				concatStrBuf.append(ch);
			}
		}
		
		if (concatStrBuf.length() > 0)
		{
			fileName = concatStrBuf.toString();
			concatStrBuf.setLength(0);
			if (fileName.equals(".."))
			{
				// A final ".." without a trailing separator never removes the root either, so
				// "/a/b/.." gives "/a" and "/a/.." resolves to the root.
				if (pathItemList.size() > 1)
				{
					// Remove Upper Level
					pathItemList.remove(pathItemList.size() - 1);
				}
				// ... ignore the wrong dir "../"
			}
			else if (fileName.equals("."))
			{
				// drop ./
			}
			else
			{
				// just add to the list
				pathItemList.add(fileName);
			}
		}
		
		length = 0;
		for (int i = 0; i < pathItemList.size(); i++)
		{
			fileName = (String) pathItemList.get(i);
			char[] fileNameArray = fileName.toCharArray();
			// Reuses the input array; the rebuilt path is never longer than the input.
			System.arraycopy(fileNameArray, 0, pathlist, length, fileNameArray.length);
			length += fileNameArray.length;
		}
		
		// An empty path throws ArrayIndexOutOfBoundsException here, and "/" alone gives "".
		if (pathlist[length - 1] == File.separatorChar)
		{
			length--;
		}
		
		// Uppercases a drive letter, e.g. "c:\dir" gives "C:\dir".
		if (length >= 2 && pathlist[1] == ':' && Character.isLetter(pathlist[0]))
		{
			pathlist[0] = Character.toUpperCase(pathlist[0]);
		}
		
		return new String(pathlist, 0, length);
	}
	
	public static boolean isSymbolicLink(File file)
	{
		try
		{
			// On Mac no utility is asked; the path comparison below decides.
			if (windowsUtil != null)
			{
				return windowsUtil.isLink(file.getAbsolutePath());
			}
			
			if (nixUtil != null)
			{
				try
				{
					return nixUtil.isLink(file.getAbsolutePath());
				}
				catch (UnsatisfiedLinkError ule)
				{
					// the native library lacks this function; fall back to comparing the paths
				}
			}
			
			String absolutePath = file.getAbsolutePath();
			String canonicalPath = file.getCanonicalPath();
			
			if (FilterFlags.IS_WINDOWS_VISTA_OR_LATER) // compare ignoring case and a final "\"
			{
				boolean isDiff = !absolutePath.equalsIgnoreCase(canonicalPath);
				if (isDiff && !canonicalPath.equalsIgnoreCase(absolutePath + "\\") && !absolutePath.equalsIgnoreCase(canonicalPath + "\\"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// Any difference, even in case only, counts as a link here.
				if (!absolutePath.equals(canonicalPath))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as not a link.
			return false;
		}
	}
	
	public static String getCanonicalPath2(String path) throws IOException
	{
		File file = null;
		String canonicalPath = null;
		
		file = new File(path);
		
		canonicalPath = file.getCanonicalPath();
		
		return canonicalPath;
	}
}
