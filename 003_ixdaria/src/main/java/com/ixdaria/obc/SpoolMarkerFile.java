package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

/**
 * A marker file that tells other processes about a spool or daemon state ("running", "stop",
 * "SpoolFailed"); an IpcLock under the names its callers use.
 */
public class SpoolMarkerFile extends IpcLock
{
	public SpoolMarkerFile(File file)
	{
		super(file);
	}

	/** Creates the marker with the text as its content. */
	public void create(String text) throws IOException
	{
		write(text);
	}

	public boolean exists()
	{
		return isActive();
	}
}
