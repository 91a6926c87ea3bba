package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The drives (Windows) or file-system roots of this machine and their types, with the Windows
 * drive type numbers: 1 missing, 2 removable, 3 local disk, 4 network, 5 CD, 6 RAM disk.
 * Windows asks the native helper; elsewhere the type comes from the file store.
 */
public class DriveUtil
{
	public static final int DRIVE_NO_ROOT_DIR = 1;
	public static final int DRIVE_FIXED = 3;
	public static final int DRIVE_REMOTE = 4;
	public static final int DRIVE_RAMDISK = 6;

	public static String[] listRoots()
	{
		File[] roots = File.listRoots();
		String[] names = new String[roots == null ? 0 : roots.length];
		for (int i = 0; i < names.length; i++)
			names[i] = roots[i].getPath();
		return names;
	}

	public static String[] getRoots()
	{
		return listRoots();
	}

	public static String[] getDrives()
	{
		return listRoots();
	}

	public static String[] getRootPaths()
	{
		return listRoots();
	}

	public static ArrayList getRootList()
	{
		ArrayList list = new ArrayList();
		String[] roots = listRoots();
		for (int i = 0; i < roots.length; i++)
			list.add(roots[i]);
		return list;
	}

	/** The root of the path: "C:\\" or "/". */
	public static String getRootPath(String path)
	{
		String root = PathUtil.getRoot(path);
		return root == null || root.length() == 0 ? File.separator : root;
	}

	public static String getDriveRoot(String path)
	{
		return getRootPath(path);
	}

	/** A root written the one way: drive letter upper case with its backslash ("c:" gives "C:\\"). */
	public static String normalizeRoot(String root)
	{
		if (root != null && root.length() >= 2 && root.charAt(1) == ':')
			return Character.toUpperCase(root.charAt(0)) + ":\\";
		return root;
	}

	/** A drive written the one way: upper-case letter and colon ("c:\\" gives "C:"). */
	public static String normalize(String drive)
	{
		if (drive != null && drive.length() >= 2 && drive.charAt(1) == ':')
			return Character.toUpperCase(drive.charAt(0)) + ":";
		return drive;
	}

	public static int getDriveType(String root)
	{
		if (FilterFlags.IS_WINDOWS && WindowsUtil.available)
			return new WindowsUtil().getDriveType(root);
		File f = new File(root);
		if (!f.exists())
			return DRIVE_NO_ROOT_DIR;
		try
		{
			String type = Files.getFileStore(f.toPath()).type().toLowerCase();
			if (type.startsWith("nfs") || type.contains("cifs") || type.contains("smb") || type.startsWith("fuse.sshfs"))
				return DRIVE_REMOTE;
			if (type.equals("tmpfs") || type.equals("ramfs"))
				return DRIVE_RAMDISK;
		}
		catch (IOException e)
		{
			// keep the default
		}
		return DRIVE_FIXED;
	}

	/** A name that identifies the volume of the drive: its file store's name, or the drive itself. */
	public static String getVolumeID(String drive)
	{
		try
		{
			FileStore store = Files.getFileStore(new File(drive).toPath());
			return store.name();
		}
		catch (IOException e)
		{
			return drive;
		}
	}
}
