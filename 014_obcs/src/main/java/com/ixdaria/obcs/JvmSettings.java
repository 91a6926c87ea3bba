package com.ixdaria.obcs;

import java.io.File;

/**
 * Heap sizes of the child JVMs of a database scheduler, from the application home's config.ini.
 */
public class JvmSettings extends MemorySettings
{
	public JvmSettings(File configIni)
	{
		super(configIni);
	}
}
