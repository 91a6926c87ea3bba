package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * The storage that holds the files of a backup destination (a local copy, a seed-load folder).
 * The backup file classes go through it when one is given, and to the local file system when it
 * is null. Paths are the storage's own path strings.
 */
public interface BackupFileLister
{
	boolean exists(String path);

	boolean dirExists(String path);

	long getLength(String path);

	boolean delete(String path);

	boolean deleteFile(String path) throws IOException;

	boolean deleteDir(String path);

	boolean makeDirs(String path);

	boolean mkdirs(String path) throws IOException;

	boolean renameFile(String from, String to);

	void setLastModified(String path, long time);

	/** True when the storage keeps file times itself (setLastModified after each write). */
	boolean isTimestampTracked();

	/** Called before a file is written; updateTimeStamp tells if its time is to change. */
	void prepareWrite(String path, boolean updateTimeStamp);

	boolean isLogEnabled();

	/** The entries of a folder (File objects or backup job entries). */
	Collection listChildren(String path);

	/** The backup jobs found under a folder. */
	Collection listJobs(String path);

	InputStream getInputStream(String path) throws IOException;

	InputStream openInput(String path) throws IOException;

	/** Opens for reading; the code tells the caller's purpose (for the storage's log). */
	InputStream openInputStream(String path, int code) throws IOException;

	OutputStream openOutput(String path, boolean append) throws IOException;

	OutputStream openOutputStream(String path, boolean append, boolean rw, String caller) throws IOException;

	BufferedRandomAccessFile openRandomAccessFile(String path, String mode, boolean rw, boolean purgeIfExists) throws IOException;

	BufferedRandomAccessFile openRandomAccessFile(String path, String mode, byte blockUnitBitSize, boolean purgeIfExists, int cacheBitSize,
			int cacheCount, boolean lock) throws IOException;

	/** Same as renameFile. */
	default boolean rename(String from, String to)
	{
		return renameFile(from, to);
	}

	/** Moves a file; replace tells if an existing target may be overwritten. */
	default boolean moveFile(String from, String to, boolean replace)
	{
		if(!replace && exists(to)) return false;
		return renameFile(from, to);
	}

	long lastModified(String path);

	default InputStream openInputStream(String path) throws IOException
	{
		return openInput(path);
	}

	default OutputStream openOutputStream(String path, boolean append) throws IOException
	{
		return openOutput(path, append);
	}
}
