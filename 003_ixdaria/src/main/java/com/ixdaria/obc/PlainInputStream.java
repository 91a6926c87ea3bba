package com.ixdaria.obc;

import java.io.InputStream;

/**
 * Reads a file's data unchanged (no compression, no encryption), with its checksum and count.
 */
public class PlainInputStream extends CipherInputStream
{
	public PlainInputStream(InputStream in, long totalSize)
	{
		super(in, null, totalSize, "");
	}

	/** Opens path as CompressedInputReader does: buffered unless isLegacyEncryption. */
	public PlainInputStream(String path, long totalSize, boolean isLegacyEncryption)
	{
		this(StreamFactory.createInputStream(path, !isLegacyEncryption), totalSize);
	}
}
