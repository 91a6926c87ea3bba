package com.ixdaria.ani.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a properties file into a set of properties (e.g. an options file into the system
 * properties). A file that cannot be read leaves the properties as they are.
 */
public class PropertiesLoader
{
	public static boolean load(Properties properties, File file)
	{
		try (InputStream in = new FileInputStream(file))
		{
			Properties p = new Properties();
			p.load(in);
			properties.putAll(p);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
