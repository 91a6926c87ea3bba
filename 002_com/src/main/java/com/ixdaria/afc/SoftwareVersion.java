/*
 * Holds a version string and reads an installation's version from the product.properties file in
 * its home folder.
 */
package com.ixdaria.afc;

public class SoftwareVersion
{
	private String version;

	public SoftwareVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * The version of an installation, from its <code>product.properties</code> (empty when
	 * unknown).
	 */
	public static SoftwareVersion of(java.io.File fAppHome)
	{
		java.util.Properties p = new java.util.Properties();
		java.io.File f = new java.io.File(fAppHome, "product.properties");
		// If the file is missing or cannot be read, p stays empty and the default below applies.
		if (f.exists())
		{
			try (java.io.InputStream in = new java.io.FileInputStream(f))
			{
				p.load(in);
			}
			catch (java.io.IOException e)
			{
				// unknown version
			}
		}
		// A missing version key gives an empty string, never null.
		return new SoftwareVersion(p.getProperty("version", ""));
	}
}
