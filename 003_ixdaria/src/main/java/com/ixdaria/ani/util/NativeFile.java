package com.ixdaria.ani.util;

import com.ixdaria.obc.FilterFlags;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * A file as the backup lists it: type, size, time and permission text. The permission of a Unix
 * file reads "OS=LINGID=gUID=uSD=mode" (mode as a decimal number), the form the restore applies.
 */
public class NativeFile extends LinkAwareFile
{
	private String encryptedContent = null;

	public NativeFile(String path)
	{
		super(path);
	}

	/** Folders, files and links are backed up; pipes, sockets and devices are not. */
	public boolean isSupported()
	{
		byte t = getLinkType();
		return t != TYPE_MISSING && t != TYPE_PIPE && t != TYPE_SPECIAL;
	}

	public boolean isDir()
	{
		return getLinkType() == TYPE_DIR;
	}

	public long getSize()
	{
		return isDir() || isLink() ? 0L : length();
	}

	/** The bytes the file takes on disk. */
	public long getActualFileSize()
	{
		return getSize();
	}

	public long getLastModified()
	{
		return lastModified();
	}

	public String getFilePermission()
	{
		if (FilterFlags.IS_WINDOWS)
			return "";
		Path p = toPath();
		try
		{
			Object uid = Files.getAttribute(p, "unix:uid", LinkOption.NOFOLLOW_LINKS);
			Object gid = Files.getAttribute(p, "unix:gid", LinkOption.NOFOLLOW_LINKS);
			Object mode = Files.getAttribute(p, "unix:mode", LinkOption.NOFOLLOW_LINKS);
			return "OS=" + (FilterFlags.IS_MAC ? "MAC" : "LIN") + "GID=" + gid + "UID=" + uid + "SD=" + (((Integer) mode) & 07777);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** The EFS raw content of an encrypted Windows folder, kept with the listing. */
	public void setEncryptedContent(String content)
	{
		this.encryptedContent = content;
	}

	public String getEncryptedContent()
	{
		return encryptedContent;
	}
}
