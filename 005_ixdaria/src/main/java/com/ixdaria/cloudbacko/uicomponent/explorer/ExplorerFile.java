package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.ani.fsutil.ChildFile;

import java.io.File;

/**
 * A folder entry as an explorer lists it.
 */
class ExplorerFile extends File
{
	ExplorerFile(ChildFile file)
	{
		super(file.getPath());
	}
}
