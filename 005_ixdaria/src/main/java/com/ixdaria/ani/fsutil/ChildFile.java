package com.ixdaria.ani.fsutil;

import java.io.File;

/** An entry of a folder listed by a DirectoryIterator. */
public class ChildFile extends File
{
	public ChildFile(File parent, String name)
	{
		super(parent, name);
	}
}
