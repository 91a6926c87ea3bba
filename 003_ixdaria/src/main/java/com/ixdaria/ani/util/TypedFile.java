package com.ixdaria.ani.util;

import java.io.File;

/** A file that carries the type code of what it points to (0 folder, 1 missing, 2 file, 34 pipe). */
public class TypedFile extends File
{
	private final byte type;

	public TypedFile(String path, byte type)
	{
		super(path);
		this.type = type;
	}

	public byte getType()
	{
		return type;
	}
}
