package com.ixdaria.cloudbacko.uicomponent.explorer;

import java.io.File;

/**
 * A path that the backup set names but the source does not list now, shown in the explorer with
 * the folder flag it was selected with.
 */
class VirtualFile extends File
{
	private final boolean dir;

	VirtualFile(String path, boolean dir)
	{
		super(path);
		this.dir = dir;
	}

	@Override
	public boolean isDirectory()
	{
		return dir;
	}

	@Override
	public boolean exists()
	{
		return false;
	}
}
