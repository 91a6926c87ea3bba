package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Opens the input streams of local files for backup and decryption.
 */
public class StreamFactory
{
	private static final int BUFFER_SIZE = 65536;

	/**
	 * Opens path buffered, for a reader that must not see checked exceptions.
	 */
	public static InputStream createInputStream(String path, boolean buffered)
	{
		try
		{
			return openInput(path, buffered, true);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Opens path; buffered unless allowCache is false (reads then go straight to the file).
	 */
	public static InputStream openInput(String path, boolean buffered, boolean allowCache) throws IOException
	{
		InputStream in = new FileInputStream(path);
		if (buffered && allowCache)
		{
			in = new BufferedInputStream(in, BUFFER_SIZE);
		}
		return in;
	}
}
