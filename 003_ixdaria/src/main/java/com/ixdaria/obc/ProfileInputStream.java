package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Reads the locally saved profile (Profile.sys), which BackupSetCatalog.saveTo writes as the
 * profile XML.
 */
public class ProfileInputStream extends BufferedInputStream
{
	public ProfileInputStream(InputStream in)
	{
		super(in, 65536);
	}
}
