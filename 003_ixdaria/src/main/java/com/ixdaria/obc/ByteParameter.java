package com.ixdaria.obc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A parameter entry that can write its framed bytes.
 */
public interface ByteParameter
	extends ParamEntry
{
	public byte[] toBytes();

	public int writeTo(OutputStream out) throws IOException;
}
