package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Uncompresses the gzip data that CompressingInputStream makes (file data, and the lists and
 * indexes that the server sends compressed).
 */
public class DecodingInputStream extends GZIPInputStream
{
	public DecodingInputStream(InputStream in) throws IOException
	{
		super(in, 8192);
	}
}
