package com.ixdaria.cloudbacko.core.profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the product profile of an installation, <code>&lt;root&gt;/product.properties</code>:
 * <code>version</code> and <code>managed</code> (true when a backup server manages this agent).
 * A missing file gives an empty profile.
 */
public class ProfileReader
{
	public static final String FILE_NAME = "product.properties";

	private final File root;

	public ProfileReader(File root)
	{
		this.root = root;
	}

	public Properties read() throws IOException
	{
		Properties p = new Properties();
		File f = new File(root, FILE_NAME);
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
		}
		return p;
	}
}
