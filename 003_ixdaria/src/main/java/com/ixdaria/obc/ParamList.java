package com.ixdaria.obc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A list of parameters that a connector sends as the body of a request.
 */
public interface ParamList
{
	/**
	 * Size in bytes of what {@link #write(OutputStream)} writes.
	 */
	public int size();

	public int write(OutputStream out) throws IOException;

	public String getString(String name);
}
