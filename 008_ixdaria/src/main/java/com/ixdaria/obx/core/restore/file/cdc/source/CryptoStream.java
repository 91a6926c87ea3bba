package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** A source stream of the stored (still encoded) segment data of a BAK file; chunks are decoded one by one. */
public class CryptoStream extends DirectStream
{
	public CryptoStream(InputStream in, int bufferSize)
	{
		super(new BufferedInputStream(in, bufferSize));
	}
}
