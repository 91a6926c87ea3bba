package com.ixdaria.obc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file as it is on disk (no EFS decryption). BackupSet opens every plain file of a backup
 * through {@link #open(String, boolean)}.
 */
public class PlainFileInputStream extends FileInputStream
{
	private PlainFileInputStream(String path) throws IOException
	{
		super(path);
	}

	/** @param backupSemantics asks Windows to open with backup rights; a plain open elsewhere */
	public static InputStream open(String path, boolean backupSemantics) throws IOException
	{
		return new PlainFileInputStream(path);
	}
}
