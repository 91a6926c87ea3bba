package com.ixdaria.obcs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Opens the output file of a restore, creating its folder first. */
public class aF
{
	public static OutputStream a(String path) throws IOException
	{
		File f = new File(path);
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		return new BufferedOutputStream(new FileOutputStream(f));
	}
}
