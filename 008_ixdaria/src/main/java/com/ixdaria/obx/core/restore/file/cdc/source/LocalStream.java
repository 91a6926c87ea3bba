package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** A source stream of a file on this computer, read through a buffer of the storage's size. */
public class LocalStream extends DirectStream
{
	public LocalStream(String localFile, int bufferSize) throws IOException
	{
		super(new BufferedInputStream(new FileInputStream(localFile), bufferSize));
	}
}
