/*
 * Finds icons and display names for files, folders, drives and paths. It asks the native helper
 * from EventBus when one is available and the JFileChooser otherwise, and falls back to bundled
 * images when neither gives an icon. Generic folder, file and extension icons come from a probe
 * folder under the user's home directory and empty probe files created in it. The chooser, probe
 * folder and generic icons are static caches created on first use, which init fills up front.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.NativeFileSystem;
import com.ixdaria.ani.util.NativeFile;
import com.ixdaria.obc.Platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class SystemFileIcons
{
	/**
	 * Bundled fallback images, loaded from the class path when the class is first used.
	 */
	public static final Icon COMPUTER_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_computer.png"));

	public static final Icon FILE_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_file.png"));

	public static final Icon DIR_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_dir.gif"));

	public static final Icon OPEN_DIR_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_dir-open.png"));

	public static final Icon NET_DIR_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_netdir.png"));

	public static final Icon ROOT_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_root.png"));

	public static final Icon SERVER_ICON = new ImageIcon(SystemFileIcons.class.getResource("/images/fs16_server.png"));

	/**
	 * Created lazily by getFileChooser and reused for every icon, name and type lookup.
	 */
	private static JFileChooser fileChooser = null;

	private static FileSystemView fileSystemView = null;

	private static Icon dirIcon = null;

	private static Icon fileIcon = null;

	/**
	 * Marks that the home-folder default was already tried, so a failed attempt is not repeated.
	 * defaultDir then stays null unless setDefaultDir later succeeds.
	 */
	private static boolean defaultDirSet = false;

	private static File defaultDir = null;

	/**
	 * Creates an empty probe file if it is missing and schedules it for deletion at JVM exit.
	 * Failures are ignored; a file that was not created just yields no system icon later.
	 */
	private static void ensureFile(File file)
	{
		try
		{
			if(file != null && !file.exists())
			{
				file.createNewFile();
				file.deleteOnExit();
			}
		}
		catch(Exception exp)
		{
		}
	}

	/**
	 * Sets up the icon cache at start-up: the probe folder and the folder and file icons. The
	 * native helpers are taken from the application object when asked for.
	 */
	public static void init(com.ixdaria.obc.ui.EventBus env)
	{
		// The probe folder must be set first, because both generic icons are taken from it.
		getDefaultDir();
		getDirIcon();
		getFileIcon();
	}

	private static JFileChooser getFileChooser()
	{
		if(fileChooser == null)
		{
			fileChooser = new JFileChooser();
		}

		return fileChooser;
	}

	public static FileSystemView getFileSystemView()
	{
		if(fileSystemView == null)
		{
			fileSystemView = FileSystemView.getFileSystemView();
		}

		return fileSystemView;
	}

	/**
	 * Returns the text after the last dot of the final path element, or an empty string. Examples:
	 * dir/report.pdf gives pdf. .profile gives an empty string because its only dot is its first
	 * character. file. also gives an empty string.
	 */
	private static String getExtension(String inPath)
	{
		if(inPath == null || "".equals(inPath))
		{
			return "";
		}

		String path = substringAfterLast(inPath, "/");

		if(!"".equals(path))
			inPath = path;

		path = substringAfterLast(inPath, "\\");

		if(!"".equals(path))
			inPath = path;

		path = substringAfterLast(inPath, ".");

		if("".equals(path)  ||  (inPath.length() <= path.length() + 1))
			return "";

		return path;
	}


	/**
	 * Returns the cached probe folder. Only on the first call does it try to create .temp under
	 * the user's home directory.
	 */
	public static File getDefaultDir()
	{
		if(defaultDir != null)
			return defaultDir;

		if(!defaultDirSet)
		{
			setDefaultDir(new File(System.getProperty("user.home"), ".temp"));
			defaultDirSet = true;
		}

		return defaultDir;
	}

	/**
	 * Keeps the folder only if it already exists or mkdirs succeeds. On failure or exception the
	 * previous value stays as it was.
	 */
	public static void setDefaultDir(File inDir)
	{
		try
		{
			if(!inDir.exists())
			{
				// create the directory if necessary.
				if(!inDir.mkdirs())
					return;
			}
		}
		catch(Exception exp)
		{
			return;
		}

		defaultDir = inDir;
	}


	/**
	 * Returns the text after the last occurrence of find. The result is empty when inPath is null
	 * or empty, when find is absent, or when find ends the string. It is all of inPath when find
	 * is null or empty.
	 */
	private static String substringAfterLast(String inPath, String find)
	{
		if(inPath == null || "".equals(inPath))
		{
			return "";
		}
		else if(find == null || "".equals(find))
		{
			return inPath;
		}

		int pos = inPath.lastIndexOf(find);

		if(pos == -1)
		{
			return "";
		}
		else if(pos + find.length() >= inPath.length())
		{
			return "";
		}

		return inPath.substring(pos + find.length());
	}


	/**
	 * Returns the probe folder's system icon and caches it. DIR_ICON is used and cached when there
	 * is no probe folder or no system icon is found.
	 */
	private static Icon getDirIcon()
	{
		if(dirIcon != null)
			return dirIcon;

		File defaultDir = null;

		defaultDir = getDefaultDir();

		if(defaultDir != null)
			dirIcon = getSystemIcon(defaultDir);

		if(dirIcon == null)
			dirIcon = DIR_ICON;

		return dirIcon;
	}


	/**
	 * Decodes the image bytes the native helper returns for the path; any exception while reading
	 * gives null.
	 */
	private static Icon loadLibraryIcon(File inFile)
	{
		NativeFileSystem u = com.ixdaria.obc.ui.EventBus.getNativeFileSystem();

		if(u != null)
		{
			byte[] iconData = u.getLibraryIcon(inFile.getPath());

			try
			{
				BufferedImage iconImage = ImageIO.read(new ByteArrayInputStream(iconData));

				return new ImageIcon(iconImage);
			}
			catch(Exception exp)
			{
			}
		}

		return null;
	}


	/**
	 * For paths the helper reports as libraries it tries the native library icon first; otherwise
	 * it asks the file chooser. Missing files and any Throwable give null.
	 */
	private static Icon getSystemIcon(File inFile)
	{
		try
		{
			if(inFile == null || !inFile.exists())
				return null;

			NativeFileSystem u = com.ixdaria.obc.ui.EventBus.getNativeFileSystem();

			if(u != null  &&  u.isLibrary(inFile.getPath()))
			{
				Icon iconImage = loadLibraryIcon(inFile);

				if(iconImage != null)
					return iconImage;
			}

			return getFileChooser().getIcon(inFile);
		}
		catch(Throwable exp)
		{
			return null;
		}
	}


	private static Icon getIconForPath(String inPath)
	{
		if(inPath == null || "".equals(inPath))
		{
			return null;
		}

		return getSystemIcon(new File(inPath));
	}


	private static Icon getFileIcon()
	{
		if(fileIcon != null)
			return fileIcon;

		File defaultDir = getDefaultDir();

		if(defaultDir != null)
		{
			File tmpFile = null;

			// The generic file icon is the icon of an empty probe file named a, with no extension.
			tmpFile = new File(defaultDir, "a");
			ensureFile(tmpFile);

			fileIcon = getSystemIcon(tmpFile);
		}

		if(fileIcon == null)
			fileIcon = FILE_ICON;

		return fileIcon;
	}


	private static Icon getIconOrDefault(File inFile, Icon defIcon)
	{
		Icon iconImage = getSystemIcon(inFile);

		if(iconImage != null)
			return iconImage;

		return defIcon;
	}



	/**
	 * A null or empty path gives null, not defIcon.
	 */
	private static Icon getIconOrDefaultForPath(String inPath, Icon defIcon)
	{
		if(inPath == null || "".equals(inPath))
		{
			return null;
		}

		File tmpFile = new File(inPath);

		return getIconOrDefault(tmpFile, defIcon);
	}



	/**
	 * get the file type icon based on its extension
	 */
	private static Icon getIconForExtension(String inPath)
	{
		File defaultDir = null;

		defaultDir = getDefaultDir();

		if(defaultDir == null  ||  inPath == null  ||  "".equals(inPath))
			return getFileIcon();

		String ext = getExtension(inPath);

		if(ext == null  || "".equals(ext))
			return getFileIcon();

		File tmpFile = null;
		Icon iconImage = null;

		// Example: for docs/report.pdf the probe file is a.pdf in the probe folder, so the icon
		// depends only on the extension.
		tmpFile = new File(defaultDir, "a." + ext);

		ensureFile(tmpFile);

		iconImage = getSystemIcon(tmpFile);

		if(iconImage == null)
			iconImage = getFileIcon();

		return iconImage;
	}

	/**
	 * Returns the icon of the existing path, or the generic folder icon when the path is empty,
	 * missing or has no icon.
	 */
	public static Icon getPathIcon(String inPath)
	{
		Icon iconImage = getIconForPath(inPath);

		if(iconImage != null)
			return iconImage;

		return getDirIcon();
	}


	/**
	 * Returns the icon of the existing path, or else an icon chosen by the path's extension, so
	 * files that do not exist still get a typed icon.
	 */
	public static Icon getFileTypeIcon(String inPath)
	{
		Icon iconImage = getIconForPath(inPath);

		if(iconImage != null)
			return iconImage;

		return getIconForExtension(inPath);
	}


	public static Icon getFileSystemIcon(File inFile)
	{
		if(inFile == null)
			return getFileIcon();

		Icon iconImage = getSystemIcon(inFile);

		if(iconImage != null)
			return iconImage;

		// A directory without a system icon gets the generic folder icon; anything else falls back
		// to its extension icon.
		if(inFile.isDirectory())
			return getDirIcon();

		return getIconForExtension(inFile.getPath());
	}


	public static long getFileSize(File inFile)
	{
		if(inFile == null)
			return 0;

		return FileUtil.getFileSize(inFile);
	}


	/**
	 * The root paths made of two backslashes or a single slash are returned unchanged. Paths
	 * starting with \\?\ are named by the native helper when it is present. Everything else goes
	 * to the chooser, and an exception gives an empty string.
	 */
	public static String getDisplayName(File file)
	{
		if(file == null)
			return "";

		String path = file.getPath();

		if ("\\\\".equals(path) ||
				"/".equals(path))
			return path;

		if (path != null && path.startsWith("\\\\?\\"))
		{
			NativeFileSystem u = com.ixdaria.obc.ui.EventBus.getNativeFileSystem();
			if ( u != null )
				return u.toDisplayName(path);
		}

		try
		{
			return getFileChooser().getName(file);
		}
		catch(Throwable exp)
		{
		}

		return "";
	}

	public static Icon getNetworkIcon(String inPath)
	{
		return getIconOrDefaultForPath(inPath, NET_DIR_ICON);
	}

	public static Icon getRootIcon(File inFile)
	{
		return getIconOrDefault(inFile, ROOT_ICON);
	}

	public static Icon getRootIconForPath(String inPath)
	{
		return getIconOrDefaultForPath(inPath, ROOT_ICON);
	}

	public static File[] filterFiles(File[] files)
	{
		return filterFilesByType(files, false);
	}

	/**
	 * Returns null for a null or empty array, and when nothing is kept. With a native helper, a
	 * file is kept when its drive type is 3, or 1 if inIncludeRemovable is true. Without one,
	 * files are kept whose type description matches that of C:\. The input array is returned
	 * unchanged when C:\ does not exist or has no description.
	 */
	public static File[] filterFilesByType(File[] files, boolean inIncludeRemovable)
	{
		JFileChooser fileChooser = null;

		fileChooser = getFileChooser();

		if(fileChooser == null  ||  files == null  ||  files.length <= 0)
			return null;

		NativeFileSystem u = com.ixdaria.obc.ui.EventBus.getNativeFileSystem();

		File cFile = new File("C:\\");

		String cDesc = "";

		if(u == null)
		{
			try
			{
				if(!cFile.exists())
				{
					return files;
				}
			}
			catch(Throwable exp)
			{
				return files;
			}

			cDesc = fileChooser.getTypeDescription(cFile);

			if(cDesc == null  ||  "".equals(cDesc))
			{
				return files;
			}
		}

		ArrayList items = new ArrayList();

		for(int i = 0; i < files.length; i++)
		{
			if(u == null)
			{
				if(cDesc.equals(fileChooser.getTypeDescription(files[i])))
				{
					items.add(files[i]);
				}
			}
			else
			{
				int driveType = u.getDriveType(files[i].getPath());

				if(driveType == 3  ||  (inIncludeRemovable && driveType == 1))
					items.add(files[i]);
			}

		}


		if(items.size() <= 0)
			return null;

		File[] result = new File[items.size()];

		for(int i = 0; i < result.length; i++)
			result[i] = (File) items.get(i);

		return result;
	}


	public static boolean isValidFile(File inFile)
	{
		return (inFile != null  &&  FileUtil.isValid(inFile));
	}

	public static boolean isSupportedLink(File tmpFile)
	{
		if (!isValidFile(tmpFile))
			return false;

		// Without native support, every valid file counts as a supported link.
		if (!Platform.NATIVE_SUPPORTED)
			return true;

		NativeFile reparsePoint = FileUtil.getNativeFile(tmpFile.getPath(), false);

		String path = reparsePoint.getPath();
		String canonicalPath = reparsePoint.getCanonicalPath();

		if (Platform.DEBUG)
		{
			System.out.println("[SystemFile.isSupportedLink(File)] Path: " + path + "; Canonical Path (Native): " + canonicalPath);
		}

		// A link is reported when the native canonical path is known and differs from the plain
		// path.
		return canonicalPath != null && !canonicalPath.equals(path);
	}
}
