package com.ixdaria.obcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads an option file (afc.opt: key=value lines) into the given properties.
 */
public class OptionFileLoader
{
	/**
	 * An unreadable file leaves the properties as they were.
	 */
	public static void load(Properties props, File file)
	{
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			System.err.println("[OptionFileLoader.load] " + file + ": " + e.getMessage());
			return;
		}
		props.putAll(p);
	}
}
