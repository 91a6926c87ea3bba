/*
 * Pairs a backed-up file with the local File it is restored to; both are set once and only
 * returned.
 */
package com.ixdaria.afc.bfs;

import java.io.File;

/** Where a backed-up file is restored to. */
public class RestorePath
{
	private final RestoreFile file;
	private final File target;

	public RestorePath(RestoreFile file, File target)
	{
		this.file = file;
		this.target = target;
	}

	public RestoreFile getFile()
	{
		return file;
	}

	public File getTarget()
	{
		return target;
	}
}
